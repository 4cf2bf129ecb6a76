/*
 * Shows a paged list of Feed items loaded through AtMsgAdapter, with a footer row that reports
 * loading state and a slide-up action bar for the tapped item. The adapter reports back through
 * mainHandler: what 1 after a fetch finishes, 2 after a failure, and 320 with the selected Feed to
 * show the action bar. Pull-to-refresh stays off until the first result arrives, and while a
 * refresh runs the footer is taken off the list and re-added when it ends. A static isForceRefresh
 * flag asks the next onResume to clear the list and reload.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.adapter.AtMsgAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class AtMsgActivity extends YixiaBaseActivity implements AutoFetchContentListView.AutoFetchContentListener,
		View.OnClickListener, PullToRefreshView.OnRefreshListener {
	private AutoFetchContentListView listView;
	private View fooderView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * True until the first fetch result arrives; used once to switch pull-to-refresh on.
	 */
	private boolean bIsFirsetFatchTask = true;
	/**
	 * Set while a pull-to-refresh is in progress, so the result handler knows to end it and
	 * restore the footer.
	 */
	private boolean isRefresh = false;
	private AtMsgAdapter adapter;
	private View popupMenu;
	/**
	 * Item carried by the last 320 message; the popup buttons read it, so they assume an item has
	 * been selected first.
	 */
	private Feed mCurSelectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_msg_activity);
		popupMenu = findViewById(R.id.popbar);
		registerOnClickListener();
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Disabled until the first fetch result arrives, when tryEnablePullRefresh turns it on.
		mPullToRefreshView.setPullToRefreshEnable(false);
		mPullToRefreshView.setOnRefreshListener(this);
		
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2, null);
		// The footer starts in the loading state because the initial fetch begins below.
		updateListFooderView(1);
		
		fooderView.setOnClickListener(this);
		listView.addFooterView(fooderView);
		adapter = new AtMsgAdapter(this, 0, new ArrayList<Feed>());
		// The adapter posts fetch results and item selections to mainHandler.
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		// Cleared because the initial fetch below already loads fresh content, so the first
		// onResume does not reload it again.
		isForceRefresh = false;
		adapter.fetchInitialContent();
	}

	// status: 1 loading, 2 loading failed, 3 all loaded, 4 click to load more
	private void updateListFooderView(int status) {
		ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		// The status is also stored as the footer's tag.
		fooderView.setTag(status);
		switch (status) {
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
	public void onRefresh() {
		// Hides the parent tab's message popup through its static instance before refreshing.
		MessageTabActivity.msgTabInstance.hideMsgPopupView(0);
		// A pull made while a fetch is running ends at once instead of starting a second request;
		// otherwise the footer is removed for the refresh and pullToRefreshComplete puts it back.
		if (!adapter.fetchingContent()){
			isRefresh = true;
			adapter.forceRefresh();
			listView.removeFooterView(fooderView);
		}else {
			mPullToRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAutoFetchContent() {
		// Ignored while a fetch is running, so reaching the end of the list cannot start
		// overlapping page requests.
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
		}
	}
	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				// An empty list, or a page shorter than the page size, means nothing more to load:
				// with 20 per page, a fetch returning 12 shows the all-loaded footer, while a full
				// page of 20 keeps paging.
				if (adapter.getContentTotal() == 0) {
					updateListFooderView(3);
				} else if (adapter.getLastFetchCount() != adapter.getPerpage()) {
					updateListFooderView(3);
				} else {
					// If the position just past the last item, where the footer sits, is already
					// visible, the next page is requested at once instead of waiting for a scroll.
					if (listView.getLastVisiblePosition() == adapter.getCount()
							&& !adapter.fetchingContent()){
						adapter.appendMoreContent();
					}
				}
				break;
			case 2:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				updateListFooderView(2);
				break;
			case 320:
				mCurSelectedItem = (Feed)msg.obj ;
				// Slides the bar up from one own-height below (y from 1.0 to 0.0) over 100 ms,
				// making it visible as the animation starts.
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
			            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
			            Animation.RELATIVE_TO_SELF, 0.0F);
				animation.setDuration(100);
				animation.setAnimationListener(new Animation.AnimationListener() {
		            public void onAnimationEnd(Animation animation) {
		            }
		            public void onAnimationRepeat(Animation animation) {
		            }
		            public void onAnimationStart(Animation animation) {
		               popupMenu.setVisibility(View.VISIBLE);
		            }
		        });
		        popupMenu.startAnimation(animation);
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void tryEnablePullRefresh() {
		if (bIsFirsetFatchTask) {
			mPullToRefreshView.setPullToRefreshEnable(true);
			bIsFirsetFatchTask = false;
		}
	}
	
	private void pullToRefreshComplete() {
		// Only a pull-started refresh removed the footer, so only then is it re-added; the guard
		// keeps it from being added twice.
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			listView.addFooterView(fooderView);
		}
	}

	public void registerOnClickListener() {
		View viewPreviewButton = this.findViewById(R.id.preview_video_button);
		viewPreviewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reads mCurSelectedItem, which a 320 message must have set.
				Utils.startVideoDetailActivity(AtMsgActivity.this, mCurSelectedItem.video.scid);
				popupMenu.setVisibility(View.GONE);
			}
		});
		View replyButton = this.findViewById(R.id.reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Slides the bar down out of view (y from 0.0 to 1.0) and hides it at the end,
				// while ForwardActivity opens as a reply carrying the selected item's id and its
				// author's nick.
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
			            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
			            Animation.RELATIVE_TO_SELF, 1.0F);
				animation.setDuration(100);
				animation.setAnimationListener(new Animation.AnimationListener() {
		            public void onAnimationEnd(Animation animation) {
		            	popupMenu.setVisibility(View.GONE);
		            }
		            public void onAnimationRepeat(Animation animation) {
		            }
		            public void onAnimationStart(Animation animation) {
		            	popupMenu.setVisibility(View.VISIBLE);
		            }
		        });
		        popupMenu.startAnimation(animation);
				Intent it = new Intent(AtMsgActivity.this, ForwardActivity.class);
				it.putExtra("useType", 1);
				it.putExtra("SCID", mCurSelectedItem.video.scid);
				it.putExtra("reply_nick", mCurSelectedItem.user.nick);
				it.putExtra("isReplyReview", true);
				startActivity(it);
			}
		});
		View cancelButton = this.findViewById(R.id.popbar_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
			            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
			            Animation.RELATIVE_TO_SELF, 1.0F);
				animation.setDuration(100);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						popupMenu.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						popupMenu.setVisibility(View.VISIBLE);
					}
				});
				popupMenu.startAnimation(animation);
			}
		});
	}

	/**
	 * Public static switch that makes the next onResume clear the list and reload from the start.
	 */
	public static boolean isForceRefresh = false;
	@Override
	protected void onResume() {
		if (isForceRefresh) {
			updateListFooderView(1);
			// Old rows are cleared before forceRefresh, and the footer is reset to loading first.
			adapter.clear();
			adapter.forceRefresh();
			isForceRefresh = false;
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// When this screen has a parent activity, back is handed to the parent instead of being
		// handled here.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

}
