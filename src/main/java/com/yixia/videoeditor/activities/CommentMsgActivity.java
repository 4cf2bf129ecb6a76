/*
 * Shows a paged list of comment messages with a footer that tracks loading state, pull-to-refresh,
 * and a slide-up action popup for one chosen message. Fetch results reach mainHandler, which is
 * handed to the adapter. The handler ends any running refresh, enables pull-to-refresh after the
 * first result, and then either sets the footer state or asks for the next page. Message 309
 * stores the chosen MessageEx in mCurSelectedItem for the popup's preview, reply and delete
 * buttons. Delete asks for confirmation, then RemoveReviewTask calls the HTTP service off the UI
 * thread and removes the item from the adapter on success.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.CommentMsgAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class CommentMsgActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, View.OnClickListener,
		PullToRefreshView.OnRefreshListener, View.OnTouchListener {

	/**
	 * Stays true until the first fetch result arrives. tryEnablePullRefresh then clears it, so
	 * pull-to-refresh is switched on exactly once.
	 */
	private boolean bIsFirsetFatchTask = true;
	/**
	 * Set by onRefresh while a forced refresh runs with the footer removed. pullToRefreshComplete
	 * checks it so the footer is added back only once per removal.
	 */
	private boolean isRefresh = false;
	private CommentMsgAdapter adapter;
	private AutoFetchContentListView listView;
	private PullToRefreshView mPullToRefreshView;
	private View fooderView;
	private View popupMenu;
	/**
	 * Set only in the 309 branch of mainHandler. Every popup button reads it, and RemoveReviewTask
	 * copies it when the task is created.
	 */
	private MessageEx mCurSelectedItem;
	private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_msg_activity);
		// The dialog uses the grandparent activity as its context, so this screen must be hosted
		// two levels inside parent activities.
		progressDlg = new ProgressDialog(getParent().getParent());
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		// Registering the popup buttons before popupMenu is assigned works because the listeners
		// read that field only when clicked.
		registerOnClickListener();

		this.popupMenu = this.findViewById(R.id.popbar);
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(CommentMsgActivity.this);
		listView.setOnTouchListener(CommentMsgActivity.this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Pull-to-refresh stays off until the first fetch reports back through mainHandler, as
		// either message 1 or message 2.
		mPullToRefreshView.setPullToRefreshEnable(false);
		mPullToRefreshView.setOnRefreshListener(this);

		fooderView = LayoutInflater.from(CommentMsgActivity.this).inflate(
				R.layout.list_fooder2, null);
		// The footer starts in the loading state because fetchInitialContent runs at the end of
		// onCreate.
		updateListFooderView(1);
		fooderView.setOnClickListener(CommentMsgActivity.this);
		listView.addFooterView(fooderView);

		adapter = new CommentMsgAdapter(CommentMsgActivity.this, 0,
				new ArrayList<MessageEx>());
		// The adapter gets the handler so that its fetch results come back as messages on the UI
		// thread.
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		adapter.fetchInitialContent();
	}

	// 1: fetch finished, 2: fetch failed, 309: show the popup menu for the selected message
	private final Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				// An empty result or a short page means there is nothing more to load. For
				// example, perpage 20 and a last fetch of 12 gives state 3.
				if (adapter.getContentTotal() == 0) {
					updateListFooderView(3);
				} else if (adapter.getLastFetchCount() != adapter.getPerpage()) {
					updateListFooderView(3);
				} else if (listView.getLastVisiblePosition() == adapter
						.getCount()) {
					// The footer sits at position getCount(), after the items. A last visible
					// position equal to getCount() after a full page therefore means the footer is
					// on screen, and the next page is requested at once unless a fetch is still
					// running.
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
			case 309:
				popupMenu.setVisibility(View.VISIBLE);
				mCurSelectedItem = (MessageEx) msg.obj;
				// Slides the popup up over 100 ms, from one of its own heights below its place to
				// its resting position.
				TranslateAnimation a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				a.setDuration(100);
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						popupMenu.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				popupMenu.startAnimation(a);
				break;
			}
			super.handleMessage(msg);
		};
	};

	// status: 1 loading, 2 failed, 3 all loaded, 4 click to load more
	private void updateListFooderView(int status) {
		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		// The status is also kept as the footer's tag, alongside the visible text.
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
	public void onAutoFetchContent() {
		// Skips the request while a fetch is running, so overlapping page loads are not started.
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

	/**
	 * The footer is registered with this listener, but clicks on it do nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	private void pullToRefreshComplete() {
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			// Puts back the footer that onRefresh removed before forcing the refresh.
			listView.addFooterView(fooderView);
		}
	}

	@Override
	public void onRefresh() {
		if (!adapter.fetchingContent()) {
			isRefresh = true;
			// The footer stays off the list until message 1 or 2 arrives and pullToRefreshComplete
			// re-adds it.
			adapter.forceRefresh();
			listView.removeFooterView(fooderView);
		} else {
			// A fetch is already running, so the refresh header is closed without a second fetch,
			// and isRefresh stays false.
			mPullToRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void finish() {
		// Removes this activity from the application's activity stack before the normal finish and
		// the slide transition.
		VideoApplication.getInstance().popActivity(this);
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in2,
				R.anim.push_left_out2);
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
	public boolean onTouch(View v, MotionEvent event) {
		if (null != CommentMsgTabActivity.instanceActivity) {
			CommentMsgTabActivity.instanceActivity.hidePopupMenu();
		}
		// Returning false leaves the event to the list, so scrolling still works after the tab
		// activity's popup is hidden.
		return false;
	}

	public void registerOnClickListener() {
		View viewPreviewButton = this.findViewById(R.id.preview_video_button);
		viewPreviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCurSelectedItem is assigned in the same 309 branch that makes this popup
				// visible.
				Utils.startVideoDetailActivityWithScmtid(CommentMsgActivity.this,
						mCurSelectedItem.scmtid, mCurSelectedItem.user);
				popupMenu.setVisibility(View.GONE);
			}
		});

		View replyButton = this.findViewById(R.id.reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CommentMsgActivity.this,
						ForwardActivity.class);
				it.putExtra("useType", 1);
				it.putExtra("SCID", mCurSelectedItem.channel.scid);
				it.putExtra("reply_nick", mCurSelectedItem.user.nick);
				it.putExtra("isReplyReview", true);
				startActivity(it);
				popupMenu.setVisibility(View.GONE);
			}
		});

		View deleteButton = this.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDeleteVideo();
			}
		});

		View cancelButton = this.findViewById(R.id.popbar_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reverse of the show animation: it slides down by its own height and hides
				// the popup when the animation ends.
				TranslateAnimation a = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1f);
				a.setDuration(100);
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						popupMenu.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popupMenu.setVisibility(View.GONE);
					}
				});
				popupMenu.startAnimation(a);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back presses are handled by the parent activity rather than by this one.
		super.getParent().onBackPressed();
	}

	public void tipDeleteVideo() {
		new AlertDialog.Builder(getParent().getParent())
				.setMessage(getString(R.string.dialog_msg_delete_video))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The task is built here, so it captures whatever mCurSelectedItem
								// holds at confirmation time.
								new RemoveReviewTask().execute();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	private class RemoveReviewTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Copied when the task is constructed, so a new selection made while the request runs
		 * cannot change which item is removed.
		 */
		private final MessageEx item = mCurSelectedItem;

		@Override
		protected Boolean doInBackground(Void... params) {
			VideoApplication videoApplication = VideoApplication.getInstance();
			// Runs on a background thread. The Boolean it returns decides both the toast and
			// whether the item leaves the adapter.
			return videoApplication.httpService.removeComment(
					item.scmtid, videoApplication.user.token);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg.show();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDlg.dismiss();

			// On failure the popup stays open, so the same item can be retried or the menu
			// cancelled.
			if (result) {
				CommentMsgActivity.this.adapter.remove(item);
				popupMenu.setVisibility(View.GONE);
				Toast.makeText(CommentMsgActivity.this.getParent().getParent(),
						getString(R.string.operation_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommentMsgActivity.this.getParent().getParent(),
						getString(R.string.operation_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
