/*
 * Shows the accounts followed by the user from the launching Intent as a paged list with
 * pull-to-refresh and a status footer. FollowAdapter fetches pages and posts what 1 to mainHandler
 * after each one. The handler sets the footer to failed or all-loaded, or requests the next page
 * when the footer is already visible. Pulling hides the list and forces a reload, and the handler
 * restores it; finish and the back key are passed to the parent activity.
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
import com.yixia.videoeditor.adapter.FollowAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class FollowActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, PullToRefreshView.OnRefreshListener {
	private View fooderView;
	private FollowAdapter adapter;
	private AutoFetchContentListView listView;
	private User user;
	private PullToRefreshView mPullToRefreshView;

	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					updateListFooderView(2);
				} else {
					// A page of a different size than getPerpage() is the last one, e.g. 7 rows of
					// 20 shows all-loaded. A full page with the footer row (index getCount())
					// already visible loads the next page right away.
					if (adapter.getLastFetchCount() != adapter.getPerpage()) {
						updateListFooderView(3);
					} else if (listView.getLastVisiblePosition() == adapter
							.getCount() && !adapter.fetchingContent()) {
						// 已经拉倒底部,直接加载分页内容
						adapter.appendMoreContent();
					}
				}
				// The list is set to GONE only by onRefresh, so a hidden list here means a forced
				// reload has finished.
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
		setContentView(R.layout.follow_activity);
		// Fills user first; adapter.setUserId below needs it, so the Intent must carry the User
		// extra.
		getIntentBundle();
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		adapter = new FollowAdapter(this, new ArrayList<Friend>());
		adapter.setUserId(user.suid);
		adapter.setHandler(mainHandler);
		// 设置列表项样式
		adapter.setItemViewLayoutResource(R.layout.friends_follow_item);

		// 获取底部视图的指针
		fooderView = LayoutInflater.from(FollowActivity.this).inflate(
				R.layout.list_fooder2, null);
		updateListFooderView(1);

		// 设置列表的样式
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		// The footer goes in before setAdapter, as older ListView versions require.
		listView.addFooterView(fooderView);
		listView.setAdapter(adapter);

		adapter.fetchInitialContent();
	}

	/**
	 * Mode 1 shows the spinner and loading text, 2 the failed text and 3 the all-loaded text;
	 * other values leave the footer as it is.
	 */
	private void updateListFooderView(int mode) {
		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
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
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onAutoFetchContent() {
		// Guarded so a second page request is not started while one is pending.
		if (!adapter.fetchingContent()) {
			updateListFooderView(1);
			mPullToRefreshView.onRefreshComplete();
			adapter.appendMoreContent();
		}
	}

	private void getIntentBundle() {
		Intent it = this.getIntent();
		user = (User) it.getSerializableExtra(User.TOKEN.USERINFO.toString());
	}
	
	@Override
	public void onRefresh() {
		// A pull during a fetch is closed at once; otherwise the list is hidden until mainHandler
		// shows the new result.
		if(!adapter.fetchingContent()){
			adapter.forceRefresh();
			listView.setVisibility(View.GONE);
		}else{
			mPullToRefreshView.onRefreshComplete();
		}
	}

	@Override
    public void finish() {
        // Closes the parent activity that hosts this one as a tab.
        super.getParent().finish();
    }

	@Override
	public void onBackPressed() {
		super.getParent().onBackPressed();
	}
}
