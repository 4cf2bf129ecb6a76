/*
 * Shows a paged list of follow messages with pull-to-refresh and a status footer. FollowMsgAdapter
 * posts what 1 to mainHandler after a successful load and what 2 after a failed one. The handler
 * ends any pull, turns on pull-to-refresh (it is off until the first result) and updates the
 * footer, or chains the next page until the screen is filled or a page comes back empty. onRefresh
 * and pullToRefreshComplete share the isRefresh flag: the footer is removed while a pull reloads
 * and put back when it ends. Other code can set the static isForceRefresh to make onResume clear
 * and reload the list.
 */
package com.yixia.videoeditor.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.FollowMsgAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * 关注我的
 */
public class FollowMsgActivity extends YixiaBaseActivity implements
AutoFetchContentListView.AutoFetchContentListener,
View.OnClickListener , PullToRefreshView.OnRefreshListener{

	/**
	 * Read and cleared in onResume, and reset in onCreate because the initial fetch there already
	 * loads the list.
	 */
	public static boolean isForceRefresh = false;
	private AutoFetchContentListView listView;
	private FollowMsgAdapter adapter;
	private View fooderView;
	private PullToRefreshView mPullToRefreshView;

	private boolean bIsFirsetFatchTask = true;
    private boolean isRefresh = false;


	private final Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pullToRefreshComplete();
				tryEnablePullRefresh();// 试图启用下拉刷新功能
				// An empty result set shows the all-loaded footer instead of a spinner.
				if(adapter.getContentTotal() == 0 ){
					updateListFooderView(3);
				}else{
					adapter.notifyDataSetChanged();
					// If the footer row (index getCount()) or position 0 is the last visible one,
					// the screen is not yet filled, so the next page is requested. A fetch that
					// returned 0 rows ends this chain with the all-loaded footer.
					if(listView.getLastVisiblePosition() == adapter.getCount() || listView.getLastVisiblePosition() == 0){
						if(adapter.getLastFetchCount() == 0){
							updateListFooderView(3);
						}else if(!adapter.fetchingContent()){
							updateListFooderView(1);
							adapter.appendMoreContent();
						}

					}
				}
				break;
			// A failed load still ends the pull and enables pull-to-refresh, then shows the failed
			// footer.
			case 2:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				updateListFooderView(2);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_msg_activity);
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		mPullToRefreshView.setPullToRefreshEnable(false);	// 页面加载的时候 暂停下拉刷新功能，图片文字获取完之后启动下拉刷新
        Log.d("lemonbox","FollowMsgActivity setPullToRefreshEnable(false)");
		mPullToRefreshView.setOnRefreshListener(this);
        fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2, null);
        updateListFooderView(1);
        fooderView.setOnClickListener(this);
        listView.addFooterView(fooderView);
        // The handler is attached before fetchInitialContent so that the first result reaches
        // mainHandler.
        adapter = new FollowMsgAdapter(this , 0,new ArrayList<>());
        adapter.setHandler(mainHandler);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        isForceRefresh = false;
        adapter.fetchInitialContent();
	}

	@Override
	public void onAutoFetchContent() {
		// Ignored while a fetch is running; the footer is updated later by mainHandler once the
		// page arrives.
		if(!adapter.fetchingContent()){
			adapter.appendMoreContent();
		}
	}

    private void tryEnablePullRefresh() {
        mPullToRefreshView.setPullToRefreshEnable(true);
    }

	@Override
	public void onClick(View v) {

	}

    /**
     * 当加载完成后需要触发的事情
     */
    private void pullToRefreshComplete() {
        // Acts only after onRefresh has started a reload, and puts back the footer that onRefresh
        // removed.
        if(isRefresh){
            mPullToRefreshView.onRefreshComplete();
            isRefresh = false;
            listView.addFooterView(fooderView);
        }
    }
	@Override
    public void onRefresh() {
		MessageTabActivity.msgTabInstance.hideMsgPopupView(2);//关注我新消息的提示
        // isRefresh is set only when a reload actually starts, so the footer is re-added only
        // after it was removed here.
        if(!adapter.fetchingContent()){
            isRefresh = true;
            adapter.forceRefresh();
            listView.removeFooterView(fooderView);
        }else{
            mPullToRefreshView.onRefreshComplete();
        }
    }

	private void updateListFooderView(int mode){
		ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		// The mode is stored as the footer's tag; mode 4 shows a click-to-load-more text without a
		// spinner.
		fooderView.setTag(mode);
		switch (mode) {
		case 1:
			progressbar.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.progressbar_message_loading));
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_loading_failed));
			break;
		case 3:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_load_all));
			break;
		case 4:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_click_load_more));
			break;
		default:
			break;
		}
	}
	/**
	 * Sets the title to the message-box string and shows a back icon that finishes this activity.
	 */
	private void setHeaderTitle(){
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(this.getString(R.string.menu_item_name_msg_box));
		textView.setVisibility(View.VISIBLE);
		ImageView leftButton = (ImageView) findViewById(R.id.qa_bar_menu);
		leftButton.setImageResource(R.drawable.icon_back_new);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FollowMsgActivity.this.finish();
			}
		});
	}
	@Override
	public void finish() {
		// Removes this activity from the application's activity stack before finishing; the
		// transition is set after super.finish() so it applies to this exit.
		VideoApplication.getInstance().popActivity(this);
		super.finish();
		overridePendingTransition(R.anim.push_left_in2,  R.anim.push_left_out2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Clears the shown rows and reloads behind the loading footer, then lowers the flag so
		// that the next resume does not reload again.
		if(isForceRefresh){
			updateListFooderView(1);
			adapter.clear();
			adapter.forceRefresh();
			isForceRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    @Override
    public void onBackPressed() {
        // Back is handled by the hosting parent activity, when there is one.
        if (super.getParent() != null) {
            super.getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
