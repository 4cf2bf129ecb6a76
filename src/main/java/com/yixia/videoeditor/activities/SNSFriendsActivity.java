/*
 * Shows a paged list of friends from a social network, with a footer row that reports whether more
 * items are loading, loading failed or everything is loaded. `onCreate` reads the network type
 * from the intent, builds the adapter, hands it `mainHandler` and starts the first fetch. The
 * handler reads `what` 1 as a finished fetch and 2 as a failed one, and updates the footer to
 * match. A zero-item fetch sets `isFetchAllContent`, which from then on stops both the handler and
 * the scroll listener from asking for more. More pages are requested either by the list's
 * auto-fetch callback or by the handler when the footer is still on screen.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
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
import com.yixia.videoeditor.adapter.SNSFriendsAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;

public class SNSFriendsActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener {

	public static final int FRIENDS_TYPE_TENCENT = 2;

	public static final int FRIENDS_TYPE_SINA = 3;

	/**
	 * Only a default; `getIntentBundle` overwrites it in `onCreate` before anything reads it.
	 */
	private int snsType = SNSFriendsActivity.FRIENDS_TYPE_SINA;

	private SNSFriendsAdapter adapter;

	private AutoFetchContentListView listView;
	private View fooderView;

	private boolean bIsFirsetFatchTask = true;

	/**
	 * Set once a fetch returns zero items and never cleared, so after that point
	 * `onAutoFetchContent` does nothing and the footer keeps the "all loaded" text.
	 */
	private boolean isFetchAllContent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before `setWindowTitle` and the adapter setup, since both read `snsType`.
		getIntentBundle();

		setContentView(R.layout.sns_friends_activity);
		setWindowTitle();

		adapter = new SNSFriendsAdapter(SNSFriendsActivity.this, 0,
				new ArrayList<>());
		adapter.setHandler(mainHandler);
		adapter.setSNSType(snsType);

		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);

		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder,
				null);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		textView.setTextColor(Color.parseColor("#ff333333"));
		// The footer starts in the loading state because `fetchInitialContent` is called at the
		// end of `onCreate`.
		updateListFooderView(UI_NOTIFIY_FETCH_CONTENT_TASK_BEGIN);

		// The footer is added before `setAdapter`, because older `ListView` versions reject
		// `addFooterView` once an adapter is set.
		listView.addFooterView(fooderView);
		listView.setAdapter(adapter);

		adapter.fetchInitialContent();

	}

	/**
	 * These are footer states for `updateListFooderView`. They are separate from the `what` codes
	 * 1 and 2 that `mainHandler` switches on.
	 */
	private static final int UI_NOTIFIY_FETCH_CONTENT_TASK_BEGIN = 1;

	private static final int UI_NOTIFIY_FETCH_CONTENT_TASK_FAILED = 2;

	private static final int UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED = 3;

	private static final int UI_NOTIFIY_FETCH_MORE_CONTENT_TASK_BEGIN = 4;

	/**
	 * 此函数在主线程中执行
	 * 
	 * @param state
	 */
	private void updateListFooderView(int state) {

		final ProgressBar progress_bar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		final TextView text_view = (TextView) fooderView
				.findViewById(R.id.text_view);

		// State 4 shows the same loading footer as state 1.
		switch (state) {

		case UI_NOTIFIY_FETCH_MORE_CONTENT_TASK_BEGIN:
		case UI_NOTIFIY_FETCH_CONTENT_TASK_BEGIN: {
			progress_bar.setVisibility(View.VISIBLE);
			text_view.setText(getString(R.string.progressbar_message_loading));
			break;
		}
		case UI_NOTIFIY_FETCH_CONTENT_TASK_FAILED: {
			progress_bar.setVisibility(ProgressBar.GONE);
			text_view
					.setText(getString(R.string.progressbar_message_loading_failed));

			break;
		}
		case UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED: {
			progress_bar.setVisibility(ProgressBar.GONE);
			text_view
					.setText(getString(R.string.progressbar_message_load_all));
			break;
		}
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

	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// the adapter finished a fetch successfully
			case 1:

				// A fetch that brought back nothing is taken as the end of the list.
				if (adapter.getLastFetchCount() == 0) {
					Log.d("lemonbox", "mainHandle: UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED last fetch ="
							+ adapter.getLastFetchCount() + "prepage ="
							+ adapter.getPerpage());
					updateListFooderView(UI_NOTIFIY_FETCH_CONTENT_TASK_SUCCESSED);
					isFetchAllContent = true;
				} else {

					// With one footer, the footer sits at position `adapter.getCount()`. For
					// example, with 20 rows at positions 0–19 the footer is at 20, so the check
					// passes when the footer is the last visible row, and the next page is chained
					// without waiting for another scroll.
					if (listView.getLastVisiblePosition() == adapter.getCount()
							&& !adapter.fetchingContent()) {
						adapter.appendMoreContent();
						updateListFooderView(UI_NOTIFIY_FETCH_MORE_CONTENT_TASK_BEGIN);
					}

				}

				break;
			// the adapter failed to fetch
			case 2: {

				updateListFooderView(UI_NOTIFIY_FETCH_CONTENT_TASK_FAILED);
				break;
			}
			}
			super.handleMessage(msg);
		}

	};

	private void getIntentBundle() {

		Intent it = getIntent();
		// `Bundle.getInt` returns 0 when the key is missing, which matches neither type constant.
		snsType = it.getExtras().getInt("snsType");
	}

	// ----Listener for AutoFetchContentListView --------------------

	@Override
	public void onAutoFetchContent() {
		if (isFetchAllContent) {
			return;
		}
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
			updateListFooderView(UI_NOTIFIY_FETCH_MORE_CONTENT_TASK_BEGIN);
		}
	}

	private void setWindowTitle() {
		ImageView btn = (ImageView) this.findViewById(R.id.qa_bar_menu);
		btn.setVisibility(View.VISIBLE);
		btn.setImageResource(R.drawable.icon_back_new);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTextView = ((TextView) findViewById(R.id.page_title_text));
		if (snsType == FRIENDS_TYPE_SINA) {
			titleTextView.setText(getString(R.string.activity_title_sns_friends));
		} else {
			titleTextView.setText(getString(R.string.activity_title_sns_friends));
		}
		titleTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out animation runs on every finish, including the back button's path.
		this.overridePendingTransition(R.anim.push_left_in2,
				R.anim.push_left_out2);
	}
}
