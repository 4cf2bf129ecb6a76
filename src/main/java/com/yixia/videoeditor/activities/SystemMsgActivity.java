/*
 * Shows system messages as a paged list inside a pull-to-refresh view, with a footer row that
 * reports the loading state. onCreate wires the list, footer and SystemMsgAdapter, hands the
 * adapter mainHandler and starts the first fetch. mainHandler then ends any pull refresh, turns
 * pulling on after the first result, and either sets the footer or asks for the next page.
 * Reaching the list end and pulling to refresh both fetch only while the adapter is idle.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.adapter.SystemMsgAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class SystemMsgActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, View.OnClickListener,
		PullToRefreshView.OnRefreshListener {
	public static final String INTENT_KEY_HIDE_TITLEBAR = "hideTitleBar";
	private AutoFetchContentListView listView;
	private PullToRefreshView mPullToRefreshView;
	private SystemMsgAdapter adapter;
	private View fooderView;
	/**
	 * Shared static flag, reset to false by onCreate once the first fetch has been started.
	 */
	public static boolean isForceRefresh = false;
	/**
	 * Stays true until the first fetch result arrives, and pulling stays disabled until then.
	 */
	private boolean bIsFirsetFatchTask = true;
	/**
	 * True only while a pull-triggered refresh runs; the footer is detached during that time and
	 * re-attached when it completes.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_activity);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The title bar is hidden unless the extra is explicitly false, but only when the
				// intent carries extras at all; with no extras it stays visible.
				boolean bHideTitlebar = bundle.getBoolean(
						INTENT_KEY_HIDE_TITLEBAR, true);
				if (bHideTitlebar) {
					findViewById(R.id.titlebar).setVisibility(View.GONE);
				}
			}
		}
		setHeaderTitle();
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Pulling is off so a refresh cannot overlap the initial load; tryEnablePullRefresh turns
		// it on later.
		mPullToRefreshView.setPullToRefreshEnable(false);
		mPullToRefreshView.setOnRefreshListener(this);
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2,
				null);
		// The footer starts as loading (state 1) because fetchInitialContent is called below.
		updateListFooderView(1);
		fooderView.setOnClickListener(this);
		listView.addFooterView(fooderView);
		adapter = new SystemMsgAdapter(this, 0,
				new ArrayList<>());
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);

		adapter.setListView(listView);
		adapter.fetchInitialContent();
		isForceRefresh = false;
	}

	// Footer states: 1 loading, 2 loading failed, 3 all loaded, 4 click to load more
	private void updateListFooderView(int state) {
		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		// The current state is kept in the footer's tag.
		fooderView.setTag(state);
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
		case 4:
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_click_load_more));
			break;
		}
	}

	@Override
	public void onAutoFetchContent() {
		// This skips the request if a page is already in flight, so the same page is not requested
		// twice.
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
		}
	}

	private void tryEnablePullRefresh() {
		if (bIsFirsetFatchTask) {
			mPullToRefreshView.setPullToRefreshEnable(true);
			bIsFirsetFatchTask = false;
		}
	}

	@Override
	public void onClick(View view) {
	}

	private void pullToRefreshComplete() {
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			// Re-attaches the footer that onRefresh removed.
			listView.addFooterView(fooderView);
		}
	}

	@Override
	public void onRefresh() {
		MessageTabActivity.msgTabInstance.hideMsgPopupView(3);
		if (!adapter.fetchingContent()) {
			isRefresh = true;
			adapter.forceRefresh();
			// The footer is detached so it stays hidden while the list reloads.
			listView.removeFooterView(fooderView);
		} else {
			// A fetch is already running, so this only stops the pull animation and starts no
			// second fetch.
			mPullToRefreshView.onRefreshComplete();
		}
	}

	private void setHeaderTitle() {
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.menu_item_name_msg_box));
		textView.setVisibility(View.VISIBLE);
		ImageView leftButton = (ImageView) findViewById(R.id.qa_bar_menu);
		leftButton.setImageResource(R.drawable.icon_back_new);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void finish() {
		// Clears the stored new-message flag on leaving. If the main tab screen is not running, it
		// is started so the user lands somewhere.
		if (VideoApplication.isNewBroadcastMessage) {
			Utils.removeSharePreference(this, "preferences",
					"isNewSystemMessage");
			VideoApplication.isNewBroadcastMessage = false;
			if (MainTabActivity.mainTabActivity == null) {
				Utils.startMainTabActivity(this);
			}
		}
		VideoApplication.getInstance().popActivity(this);
		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	// what: 1 fetch complete, 2 fetch error
	private final Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every result, success or error, clears the system message count.
			clearSystemMessageNotification();
			switch (msg.what) {
			case 1:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				// Footer choice, for example with a page size of 20: no content gives "all
				// loaded". A last page of 13 items also means "all loaded". A full page of 20
				// while the footer (position getCount) is visible fetches the next page at once.
				// Otherwise the footer keeps its current state.
				if (adapter.getContentTotal() == 0) {
					updateListFooderView(3);
				} else if (adapter.getLastFetchCount() != adapter.getPerpage()) {
					updateListFooderView(3);
				} else if (listView.getLastVisiblePosition() == adapter
						.getCount()) {
					if (!adapter.fetchingContent()) {
						adapter.appendMoreContent();
					}
				}
				break;
			case 2:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				updateListFooderView(2);
				break;
			}
			super.handleMessage(msg);
		}
	};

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

	public void clearSystemMessageNotification() {
		VideoApplication.getInstance().clearSystemMessageCount();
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
