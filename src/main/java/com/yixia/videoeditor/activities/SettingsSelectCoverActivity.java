/*
 * Shows a grid of cover images loaded by CoverPreviewAdapter 40 at a time, and appends the next
 * batch when the user scrolls to the bottom. The adapter is given mainHandler; when message 105
 * arrives, the screen returns RESULT_OK and closes.
 */
package com.yixia.videoeditor.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.adapter.CoverPreviewAdapter;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;

public class SettingsSelectCoverActivity extends YixiaBaseActivity
		implements
			AbsListView.OnScrollListener {
	private GridView coverGridView;
	private CoverPreviewAdapter adapter;
	private TextView titleTextView;
	private View loadTipView;

	/**
	 * Message 105 sets RESULT_OK and closes the screen; other messages are ignored.
	 */
	private final Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 105 :
					setResult(RESULT_OK);
					finish();
					break;
				default :
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_select_cover_activity);
		titleTextView = ((TextView) findViewById(R.id.page_title_text));
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.recommend_cover_image);
		initTitlebar();
		loadTipView = (View) findViewById(R.id.load_tip_layout);
		coverGridView = (GridView) findViewById(R.id.cover_grid);
		coverGridView.setOnScrollListener(this);
		// Starts from an empty list, so nothing appears until fetchInitialContent delivers the
		// first batch of 40.
		adapter = new CoverPreviewAdapter(this, 0, new ArrayList<>());
		adapter.setHandler(mainHandler);
		adapter.setPerpage(40);

		coverGridView.setAdapter(adapter);
		//show loading tip
		adapter.showOrHideProgressDialog(true);
		adapter.fetchInitialContent();
	}

	private void initTitlebar() {
		ImageView qa_bar_menu = (ImageView) findViewById(R.id.qa_bar_menu);
		qa_bar_menu.setVisibility(View.VISIBLE);
		qa_bar_menu.setImageResource(R.drawable.icon_back_new);
		qa_bar_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SettingsSelectCoverActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.mobclick.android.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		com.mobclick.android.MobclickAgent.onPause(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Looks for more content both when scrolling stops and when a touch scroll begins; flings
		// alone do not trigger a fetch.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				tryFetchMoreContent(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				tryFetchMoreContent(view);
				break;
			default :
				break;
		}
	}

	/**
	 * Fetches only when the last item is visible, the previous fetch returned a full page and no
	 * fetch is running. For example, if the last fetch returned 40 items, more may exist; if it
	 * returned 23, the list is complete and no fetch starts.
	 */
	public void tryFetchMoreContent(AbsListView view) {
		if (view.getLastVisiblePosition() == view.getCount() - 1) { //already scroll to the bottom
			if (adapter.getLastFetchCount() == adapter.getPerpage() && !adapter.fetchingContent()) {
				adapter.showOrHideProgressDialog(true);
				adapter.appendMoreContent();
			}
		}
	}

	private void showOrHideLoadTipView(boolean show) {
		if (show) {
			loadTipView.setVisibility(View.VISIBLE);
		} else {
			loadTipView.setVisibility(View.GONE);
		}
	}
}
