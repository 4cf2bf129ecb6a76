/*
 * Holds paging and fetch state for a list of Friend rows and lets a row follow or unfollow that
 * person. reset, run by the constructor and by forceRefresh, sets page 1, 20 per page, total 0 and
 * cleared flags. fetchInitialContent and appendMoreContent only mark the adapter busy, and callers
 * drive the rest through the getters and setters. AttentionTask calls HttpService with the
 * friend's id and the signed-in user's token, then shows a toast, stores the returned type and
 * switches which of three buttons is visible.
 */
package com.yixia.videoeditor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.List;

class PeopleAdapter extends ArrayAdapter<Friend> {

	private int curpage;
	private int perpage; // 每页显示多少 count
	private int lastFetchCount; // 最后一次更新多少条数据
	private int contentTotal;

	private boolean reachedEndOfFeed;
	private boolean thereWasAnException;
	private boolean busyFetching;
	private boolean isFetchedInitialContent;
	protected boolean isCleanBeforeAdd = false;

	/**
	 * Created once with the operating message. AttentionTask dismisses it when its request
	 * returns, whatever the result.
	 */
	protected final ProgressDialog progressDlg;

	protected String userIdString;
	protected int itemViewLayoutId;
	protected Context context;

	private Handler handler;

	public PeopleAdapter(Context context, List<Friend> items) {
		super(context, 0, items);
		this.context = context;

		progressDlg = new ProgressDialog(context);
		progressDlg.setMessage(context
				.getString(R.string.progessbar_toast_opeateing));

		reset();
	}

	/**
	 * Also clears busyFetching and isFetchedInitialContent, so isFetchedInitialContent() reports
	 * false again until the next fetchInitialContent.
	 */
	public void reset() {

		curpage = 1;
		perpage = 20;
		contentTotal = 0;

		lastFetchCount = 0;
		reachedEndOfFeed = false;
		thereWasAnException = false;
		busyFetching = false;
		isFetchedInitialContent = false;
	}

	/**
	 * Marks a fetch as started and the first load as done. No request is made here, and
	 * setFetching(false) must be called to end the busy state.
	 */
	public void fetchInitialContent() {
		busyFetching = true;
		isFetchedInitialContent = true;
	}

	public boolean isFetchedInitialContent() {
		return isFetchedInitialContent;
	}

	public void setItemViewLayoutResource(int itemViewLayoutId) {
		this.itemViewLayoutId = itemViewLayoutId;
	}

	public final boolean fetchingContent() {
		return busyFetching;
	}

	public void setFetching(boolean isFetching) {
		busyFetching = isFetching;
	}

	public void setAppendMode(boolean isAppendMode) {
		isCleanBeforeAdd = isAppendMode;
	}

	public boolean anyErrors() {
		return thereWasAnException;
	}

	public void clearErrors() {
		thereWasAnException = false;
	}

	public void appendMoreContent() {
		busyFetching = true;
	}

	/**
	 * After reset, turns on isCleanBeforeAdd through setAppendMode(true).
	 */
	public void forceRefresh() {
		this.reset();
		this.setAppendMode(true);
	}

	private void updateFooterView(View parent) {
	}

	public void setCurpage(int curpage) {
		this.curpage = curpage;
	}

	public int getCurpage() {
		return curpage;
	}

	public int getLastFetchCount() {
		return lastFetchCount;
	}

	public void setLastFetchCount(int lastFetchCount) {
		this.lastFetchCount = lastFetchCount;
	}

	public void setPerpage(int perpage) {
		this.perpage = perpage;
	}

	public int getPerpage() {
		return perpage;
	}

	public void setHandler(Handler mHandler) {
		handler = mHandler;
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean reachedEndOfContent() {
		return reachedEndOfFeed;
	}

	public void setContentTotal(int contentTotal) {
		this.contentTotal = contentTotal;
	}

	public int getContentTotal() {
		return contentTotal;
	}

	public void setUserId(String userId) {
		userIdString = userId;
	}

	protected class AttentionTask extends 	AsyncTask<String[], Void, Integer> {
		private Button mShareButton;
		private Button mRemoveButton;
		private Button mFriendButton;
		private TextView mTextView;
		private HttpService mHttpClient;
		private Friend mFriend;

		public AttentionTask(Button ShareButton, Button RemoveButton, Button FriendButton,Friend friend) {
			this.mShareButton = ShareButton;
			this.mRemoveButton = RemoveButton;
			this.mFriendButton = FriendButton;
			this.mHttpClient = new HttpService();
			this.mFriend = friend;
		}

		@Override
		protected Integer doInBackground(String[]... params) {
			// Types 0 and 2 send a follow, and types 1 and 3 an unfollow; any other type sends
			// nothing and returns 0.
			Integer ret = 0;
			switch (mFriend.type) {
			case 0:
			case 2:
				ret = mHttpClient.follow(
						mFriend.suid,
						VideoApplication.getInstance().user.token);
				break;
			case 1:
			case 3:
				ret = mHttpClient.removeFollow(
						mFriend.suid,
						VideoApplication.getInstance().user.token);
				break;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			// On -1 a failure toast is shown, and the friend's type and buttons stay as they were.
			if (result == -1) {
				Toast.makeText(context,
						context.getString(R.string.toast_opeate_failed),Toast.LENGTH_SHORT).show();
			} else {
				// The toast must use the type before it is overwritten, since that type says
				// whether a follow or an unfollow was sent. For example, type 0 sends a follow; if
				// it returns 1, the follow toast shows and only the remove button stays visible.
				showToastForAttentionTask(mFriend.type);
				mFriend.type = result;
				// Types 0 and 2 show the share button, 1 the remove button and 3 the friend
				// button; any other value leaves all three as they are.
				switch (mFriend.type) {
				case 0:
				case 2:
					mShareButton.setVisibility(View.VISIBLE);
					mRemoveButton.setVisibility(View.GONE);
					mFriendButton.setVisibility(View.GONE);
					break;
				case 1:
					mRemoveButton.setVisibility(View.VISIBLE);
					mShareButton.setVisibility(View.GONE);
					mFriendButton.setVisibility(View.GONE);
					break;
				case 3:
					mRemoveButton.setVisibility(View.GONE);
					mShareButton.setVisibility(View.GONE);
					mFriendButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}

		private void showToastForAttentionTask(int arg) {
			switch (arg) {
			case 0:
			case 2:
				Toast.makeText(context,
						context.getString(R.string.toast_load_follow_ok),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 3:
				Toast.makeText(context,
						context.getString(R.string.toast_load_unfollow_ok),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
