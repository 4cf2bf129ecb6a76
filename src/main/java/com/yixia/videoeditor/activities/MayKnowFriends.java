/*
 * Shows a paged list of people the user may know, backed by MayKnowFriendsAdapter, with a
 * load-state footer and pull-to-refresh. The adapter reports fetch results to mainHandler as
 * message 30 or 31. Pull-to-refresh stays disabled until the first result arrives. Every onResume
 * forces a reload when no fetch is running. A pull refresh removes the footer until its result
 * comes back.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.MayKnowFriendsAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class MayKnowFriends extends Activity implements AutoFetchContentListView.AutoFetchContentListener,PullToRefreshView.OnRefreshListener{

	private AutoFetchContentListView listView;
	private MayKnowFriendsAdapter adapter;
	private View fooderView;
	/**
	 * True while a pull-to-refresh fetch runs; pullToRefreshComplete uses it to end the animation
	 * and re-add the footer.
	 */
	private boolean isRefresh = false;
	/**
	 * True until the first fetch result arrives.
	 */
	private boolean bIsFirsetFatchTask = true;
	private PullToRefreshView mPullToRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.may_know_friends_activity);
		setWindowTitle();
		adapter = new MayKnowFriendsAdapter(MayKnowFriends.this,  new ArrayList<>());
		adapter.setHandler(mainHandler);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		mPullToRefreshView.setOnRefreshListener(this);
		// Enabled later by tryEnablePullRefresh, so a pull cannot start before any data has
		// loaded.
		mPullToRefreshView.setPullToRefreshEnable(false);
		
		fooderView = LayoutInflater.from(this).inflate(
				R.layout.list_fooder2, null);
		updateListFooderView(1);

		listView = (AutoFetchContentListView) findViewById(R.id.list_view);		
		listView.setAutoFetchContentListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(fooderView);
		listView.setAdapter(adapter);
	}

	@Override
	public void onAutoFetchContent() {
		// Unlike the paging in mainHandler, this path does not check for the end of the list.
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
		}
	}
	private final Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A short page marks the end. If the last fetch count differs from the page size (for
			// example 7 against 20), the footer shows all loaded. With a full page, if the last
			// visible position equals the item count (the footer's position when there are no
			// headers), the next page is requested at once.
			case 30:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				if (adapter.getLastFetchCount() != adapter.getPerpage()) {
					updateListFooderView(3);
				} else {
					updateListFooderView(1);
					if (listView.getLastVisiblePosition() == adapter.getCount()) {
						if (!adapter.fetchingContent()) {
							adapter.appendMoreContent();
						
						}
					}
				}
				break;
			// The footer shows the failure text; pull-to-refresh is still enabled so the user can
			// retry.
			case 31: {
				pullToRefreshComplete();
				tryEnablePullRefresh();
				updateListFooderView(2);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void tryEnablePullRefresh()
	{
		if (bIsFirsetFatchTask)
		{
			mPullToRefreshView.setPullToRefreshEnable(true);
			bIsFirsetFatchTask = false;
		}
	}
	
	/**
	 * Re-adds the footer that onRefresh removed.
	 */
	private void pullToRefreshComplete()
	{
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;

			listView.addFooterView(fooderView);
		}
	}
	
	private void updateListFooderView(int state) {

		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);

		switch (state) {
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
	
	/**
	 * A refresh that arrives while a fetch is running only ends the pull animation. Otherwise the
	 * refresh is flagged, the list reloads from the start, and the footer is removed until
	 * pullToRefreshComplete restores it.
	 */
	@Override
	public void onRefresh() {
		if (!adapter.fetchingContent()) {
			isRefresh = true;
			adapter.forceRefresh();
			listView.removeFooterView(fooderView);
		} else {
			mPullToRefreshView.onRefreshComplete();
		}
	}
	
	private void setWindowTitle() {
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_maybe_know_friends));

		findViewById(R.id.qa_bar_menu).setVisibility(View.VISIBLE);
		findViewById(R.id.qa_bar_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
        overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onCreate fetches nothing, so this reload on each resume also performs the first fetch.
		if (!adapter.fetchingContent()) {
			updateListFooderView(1);
			adapter.forceRefresh();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
}
