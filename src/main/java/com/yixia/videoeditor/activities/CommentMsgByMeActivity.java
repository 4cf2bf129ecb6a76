/*
 * Lists comment messages page by page, with a state footer, pull-to-refresh, and a slide-up popup
 * for acting on one selected message. Fetch outcomes arrive as messages on mainHandler, which is
 * given to the adapter. The handler finishes any refresh, turns pull-to-refresh on after the first
 * result, and updates the footer or loads another page. Message 309 records the selected
 * MessageEx, which the popup's preview, reply and delete buttons use. Delete runs RemoveReviewTask
 * after confirmation and drops the item from the adapter when the server call succeeds.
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
import com.yixia.videoeditor.adapter.CommentMsgByMeAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class CommentMsgByMeActivity extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, View.OnClickListener,
		PullToRefreshView.OnRefreshListener, View.OnTouchListener {

	/**
	 * Cleared by tryEnablePullRefresh on the first fetch result, whether it succeeds or fails, so
	 * pull-to-refresh is enabled only once.
	 */
	private boolean bIsFirsetFatchTask = true;
	/**
	 * True only between onRefresh starting a forced refresh and the next fetch message. It guards
	 * re-adding the footer.
	 */
	private boolean isRefresh = false;
	private CommentMsgByMeAdapter adapter;
	private AutoFetchContentListView listView;
	private PullToRefreshView mPullToRefreshView;
	private View fooderView;
	private View popupMenu;
	/**
	 * Assigned only by message 309 and read by the popup buttons and by RemoveReviewTask at
	 * creation.
	 */
	private MessageEx mCurSelectedItem;
	private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_msg_activity);
		// The grandparent activity is the dialog context, so this activity must be nested two
		// levels deep.
		progressDlg = new ProgressDialog(getParent().getParent());
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		// Safe to call before popupMenu is set, because the listeners only touch that field when a
		// button is pressed.
		this.registerOnClickListener();
		this.popupMenu = this.findViewById(R.id.popbar);
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(CommentMsgByMeActivity.this);
		listView.setOnTouchListener(CommentMsgByMeActivity.this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Disabled until the first fetch result reaches mainHandler.
		mPullToRefreshView.setPullToRefreshEnable(false);
		mPullToRefreshView.setOnRefreshListener(this);

		fooderView = LayoutInflater.from(CommentMsgByMeActivity.this).inflate(
				R.layout.list_fooder2, null);
		// The footer shows loading because the initial fetch is started at the end of onCreate.
		updateListFooderView(1);
		fooderView.setOnClickListener(CommentMsgByMeActivity.this);
		listView.addFooterView(fooderView);

		adapter = new CommentMsgByMeAdapter(CommentMsgByMeActivity.this, 0,
				new ArrayList<MessageEx>());
		// Lets the adapter post fetch results and selections back to the UI thread.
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
				// Zero items in total, or a page smaller than perpage, means the list is complete.
				// For example, 7 items when perpage is 20 shows state 3.
				if (adapter.getContentTotal() == 0) {
					updateListFooderView(3);
				} else if (adapter.getLastFetchCount() != adapter.getPerpage()) {
					updateListFooderView(3);
				} else if (listView.getLastVisiblePosition() == adapter
						.getCount()) {
					// When the footer at position getCount() is already visible after a full page,
					// the next page is fetched immediately, unless a fetch is in progress.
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
				// Moves the popup from one of its own heights below up into place over 100 ms.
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
		// The tag records the current status next to the shown text.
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
		// Avoids starting a second fetch while one is still running.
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
	 * Footer clicks reach this listener and are ignored.
	 */
	@Override
	public void onClick(View v) {
	}

	private void pullToRefreshComplete() {
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			// Re-adds the footer that onRefresh removed for the refresh.
			listView.addFooterView(fooderView);
		}
	}

	@Override
	public void onRefresh() {
		if (!adapter.fetchingContent()) {
			isRefresh = true;
			adapter.forceRefresh();
			// The footer is left off until pullToRefreshComplete runs on message 1 or 2.
			listView.removeFooterView(fooderView);
		} else {
			// A fetch is in progress, so the header is closed and no refresh is forced.
			mPullToRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void finish() {
		// Pops this activity from the application's stack before finishing.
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
		// Returning false lets the list keep handling the touch after the tab's popup is hidden.
		return false;
	}

	public void registerOnClickListener() {
		View viewPreviewButton = this.findViewById(R.id.preview_video_button);
		viewPreviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on mCurSelectedItem from the 309 branch, which is also what shows this
				// popup.
				Utils.startVideoDetailActivityWithScmtid(
						CommentMsgByMeActivity.this, mCurSelectedItem.scmtid,
						mCurSelectedItem.user);
				popupMenu.setVisibility(View.GONE);
			}
		});

		View replyButton = this.findViewById(R.id.reply_button);
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CommentMsgByMeActivity.this,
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
				// Cancel hides the popup at once, without a slide-out animation.
				popupMenu.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back is delegated to the parent activity.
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
								// Creating the task here fixes the item to the selection at
								// confirmation time.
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
		 * Captured at construction, so later selections do not change which comment is deleted.
		 */
		private final MessageEx item = mCurSelectedItem;

		@Override
		protected Boolean doInBackground(Void... params) {
			VideoApplication videoApplication = VideoApplication.getInstance();
			// Executes on a background thread. The returned Boolean selects the success or error
			// path.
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

			// If the call fails, the item and the open popup are left as they were.
			if (result) {
				CommentMsgByMeActivity.this.adapter.remove(item);
				popupMenu.setVisibility(View.GONE);
				Toast.makeText(
						CommentMsgByMeActivity.this.getParent().getParent(),
						getString(R.string.operation_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						CommentMsgByMeActivity.this.getParent().getParent(),
						getString(R.string.operation_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
