/*
 * Shows the list of recent visitors for one user, taken from the USERINFO intent extra or, if that
 * is absent, the current app user. The adapter loads a single page of up to 50 entries and reports
 * back through mainHandler, which updates the footer text and shows the list again after a
 * pull-to-refresh. Any handled message also clears the application's unseen visitor count. finish
 * and back are forwarded to the parent activity that hosts this screen.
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
import com.yixia.videoeditor.adapter.RecentVisitPeopleAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

/*
 * 最近来访者界面
 */
public class RecentVisitPeopleActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, PullToRefreshView.OnRefreshListener {

	private User user;
	private RecentVisitPeopleAdapter adapter;
	private AutoFetchContentListView listView;
	private View fooderView;
	private PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_visit_people_activity);
		getIntentBundle();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2,
				null);
		updateListFooderView(1);

		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		listView.addFooterView(fooderView);
		adapter = new RecentVisitPeopleAdapter(this, 0,
				new ArrayList<>());
		adapter.setUserId(user.suid);
		adapter.setUserToken(user.token);
		adapter.setPerpage(50);
		adapter.setMaxPage(1);
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);

		adapter.fetchInitialContent();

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

	private void getIntentBundle() {
		Intent it = getIntent();
		user = (User) it.getSerializableExtra(User.TOKEN.USERINFO.toString());
		if (user == null) {
			user = VideoApplication.getInstance().user;
		}
	}

	private final Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, whatever its what code, so any adapter report counts the
			// visitors as seen.
			clearVisitorMessageNotification();
			switch (msg.what) {
			case 100:
				// For code 100, obj must be an Integer; -1 selects the failed footer and any other
				// value the all-loaded footer.
				if (((Integer) msg.obj).intValue() == -1) {
					updateListFooderView(2);
				} else {
					updateListFooderView(3);
				}

				// The list is hidden only while onRefresh is reloading, so this branch ends the
				// pull-to-refresh animation once new data arrives.
				if (!listView.isShown()) {
					listView.setVisibility(View.VISIBLE);
					mPullToRefreshView.onRefreshComplete();
				}

				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Footer states: 1 shows the spinner with a loading message, 2 a load-failed message, 3 an
	 * all-loaded message; other values change nothing.
	 */
	private void updateListFooderView(int type) {
		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		switch (type) {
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
		}
	}

	public void onAutoFetchContent() {

	}

	public void onRefresh() {
		// A refresh while the adapter is already fetching is dropped and the pull indicator closes
		// at once; otherwise the list stays hidden until mainHandler reports the result.
		if (!adapter.fetchingContent()) {
			adapter.setAppendMode(true);
			adapter.forceRefresh();
			listView.setVisibility(View.GONE);
		} else {
			mPullToRefreshView.onRefreshComplete();
		}
	}

	public void finish() {
		super.getParent().finish();
	}

	public void onBackPressed() {
		// Leaving the screen drops the new-visitor flag from the preferences file before the
		// parent handles back.
		Utils.removeSharePreference(this, "preferences", "isNewVisitorMessage");
		super.getParent().onBackPressed();
	}

	public void clearVisitorMessageNotification() {
		VideoApplication.getInstance().clearVisitorMessageCount();
	}
}
