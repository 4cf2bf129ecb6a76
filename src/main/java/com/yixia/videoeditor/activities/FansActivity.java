/*
 * Shows the followers of the user passed in the launching Intent as a paged list with
 * pull-to-refresh and a status footer. FansAdapter loads pages and reports each finished load to
 * mainHandler with what 20. The handler then sets the footer to failed or all-loaded, or chains
 * the next page when the footer row is already on screen. A pull hides the list and forces a
 * reload, and the handler shows the list again and ends the pull animation.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.FansAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class FansActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, PullToRefreshView.OnRefreshListener{
	private View fooderView;
	private FansAdapter fansAdpater;
	private AutoFetchContentListView listView;
	private User user;
	private PullToRefreshView mPullToRefreshView;

	private final Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch for every message, so any result from the adapter clears the
			// application's new-fans count.
			clearFansMessageNotification();
			switch (msg.what) {
			case 20:
				if(msg.obj == null){
					updateListFooderView(2);
				}else{
					// A null obj means the load failed. Otherwise a page whose size differs from
					// getPerpage() is taken as the last one: 12 rows when 20 are expected shows
					// the all-loaded footer. A full page fetches the next one at once if the last
					// visible position equals getCount(), the footer row's index, and no fetch is
					// running.
					if(fansAdpater.getLastFetchCount() != fansAdpater.getPerpage()){
						updateListFooderView(3);
					}else if(listView.getLastVisiblePosition() == fansAdpater.getCount() && !fansAdpater.fetchingContent()){
						// 已经拉倒底部,直接加载分页内容
						fansAdpater.appendMoreContent();
					}
				}
				// Only onRefresh hides the list, so this is where a forced reload is shown again
				// and the pull header released.
				if (!listView.isShown()) {
					listView.setVisibility(View.VISIBLE);
					mPullToRefreshView.onRefreshComplete();
				}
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
		setContentView(R.layout.fans_activity);
		// Must run before the adapter is built, since user.suid is read below; the launching
		// Intent has to carry the User extra.
		getIntentBundle();
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		fansAdpater = new FansAdapter(this, new ArrayList<Friend>());
		fansAdpater.setUserId(user.suid);
		fansAdpater.setHandler(mainHandler);
		//创建FansAdpater，设置吱语列表样式
		fansAdpater.setItemViewLayoutResource(R.layout.friends_fans_item);
		
		//获取底部视图的指针
		fooderView = LayoutInflater.from(FansActivity.this).inflate(R.layout.list_fooder2, null);
		updateListFooderView(1);
		
		//设置列表的样式
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(fooderView);
		listView.setAdapter(fansAdpater);
		
		fansAdpater.fetchInitialContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getIntentBundle(){
		Intent it = this.getIntent();
		user = (User) it.getSerializableExtra(User.TOKEN.USERINFO.toString());
	}
	
	/**
	 * Mode 1 shows the spinner with a loading text, 2 the failed text and 3 the all-loaded text;
	 * any other value changes nothing.
	 */
	private void updateListFooderView(int mode){
		ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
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
		default:
			break;
		}
	}
	
	@Override
	public void onAutoFetchContent() {
		// Skipped while a page is loading so requests never overlap; an open pull header is closed
		// first.
		if(!fansAdpater.fetchingContent()){
			mPullToRefreshView.onRefreshComplete();
			updateListFooderView(1);
			fansAdpater.appendMoreContent();
		}
	}
	
	@Override
	public void onRefresh(){
		// During a fetch the pull is simply closed; otherwise the list stays hidden until
		// mainHandler receives the reloaded result.
		if(!fansAdpater.fetchingContent()){
			fansAdpater.forceRefresh();
			listView.setVisibility(View.GONE);
		}else{
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	@Override
    public void finish() {
        // Delegates to the hosting parent activity, so closing this tab closes the whole screen.
        super.getParent().finish();
    }

    @Override
	public void onBackPressed() {
    	// Drops the stored new-fans flag before handing the back key to the parent.
    	Utils.removeSharePreference(this, "preferences", "isNewFansMessage");
		super.getParent().onBackPressed();
	}
    
    public void clearFansMessageNotification(){
		VideoApplication.getInstance().clearFansMessageCount();
    }
}
