/*
 * Runs a friend search while the user types a keyword and shows the matches page by page, each
 * with buttons to follow or unfollow that person. Every non-empty edit resets paging and starts a
 * SearchFriendsTask. Each task takes a new number from serachTaskIndex, so a result that arrives
 * after a newer search has started is dropped. The current task fills the adapter and posts
 * message 1 or 2 to mainHandler, which hides the spinner and sets the footer state. A footer in
 * state 4 lets a click fetch the next page, and AttentionTask performs follow or unfollow and then
 * redraws the buttons of the affected row.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友的Activity
 */
public class SearchFriendsActivity extends YixiaBaseActivity
		implements
			View.OnClickListener {

	/**
	 * Counter that grows with every task created; a task compares its own number against it on
	 * completion to tell whether it is still the newest.
	 */
	private int serachTaskIndex = 0;
	private SearchFriendsTask searchTask;
	private AutoFetchContentListView listView;
	private SearchFriendsAdapter searchFriendsAdapter;
	/**
	 * Next page to request: each SearchFriendsTask reads and increments it in its field
	 * initializer, and reset() puts it back to 1.
	 */
	private int curpage = 1;
	/**
	 * Every doSearchTask call comes after reset(), which sets this to 10, so searches request 10
	 * results per page.
	 */
	private int perpage = 20;
	/**
	 * Match count reported by the server; mainHandler compares it with the adapter's size to
	 * choose the footer state.
	 */
	private int total = 0;
	private String keyword;
	private ProgressDialog progressDlg;
	private ProgressBar progressBar;
	private View fooderView;
	/**
	 * Stops a second load-more while one is running; onClick sets it and only the newest task's
	 * onPostExecute clears it.
	 */
	private boolean isRequesting = false;

	/**
	 * Runs on the UI thread: message 1 means the page loaded, 2 means the request failed.
	 */
	public final Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1 :
					showProgressbar(false);
					// For example, with total 25 and 10 rows loaded the footer offers "click to
					// load more" (4); once 25 rows are loaded it shows "all loaded" (3).
					if (searchFriendsAdapter.getCount() < total)
						updateListFooderView(4);
					else {
						updateListFooderView(3);
					}
					if (!listView.isShown()) {
						listView.setVisibility(View.VISIBLE);
					}
					break;

				case 2 :
					showProgressbar(false);
					updateListFooderView(2);
					if (!listView.isShown()) {
						listView.setVisibility(View.VISIBLE);
					}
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
		setContentView(R.layout.search_friends_activity);

		// Opens the keyboard when the screen appears and resizes the layout so the list stays
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setWindowTitle();

		searchFriendsAdapter = new SearchFriendsAdapter(this, new ArrayList<Friend>());
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		// The footer's tag holds its current state from updateListFooderView, and onClick reads
		// that tag to decide whether a click loads more.
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2, null);
		fooderView.setOnClickListener(this);
		listView.addFooterView(fooderView);
		listView.setAdapter(searchFriendsAdapter);
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		EditText keywordView = (EditText) findViewById(R.id.search_box);
		keywordView.setHint(getString(R.string.edit_hits_search_friend));
		keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		keywordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty edit restarts from page 1 with the list hidden and the spinner
				// shown; clearing the box hides both and starts no search.
				if (s.length() > 0) {
					keyword = s.toString();
					reset();
					if (listView.isShown()) {
						listView.setVisibility(View.GONE);
					}
					if (!progressBar.isShown()) {
						progressBar.setVisibility(View.VISIBLE);
					}

					doSearchTask();
				} else {
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
					if (listView.isShown()) {
						listView.setVisibility(View.GONE);
					}
				}
			}
		});
		new FeedUtils(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		com.mobclick.android.MobclickAgent.onResume(this);
		// When the screen comes back with a keyword already typed, that search is run again from
		// page 1; on first start the keyword is still null, so nothing is requested.
		if (keyword != null && keyword.length() > 0) {
			reset();
			if (listView.isShown()) {
				listView.setVisibility(View.GONE);
			}
			doSearchTask();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		com.mobclick.android.MobclickAgent.onPause(this);
	}

	/**
	 * Clears the rows and starts a task with a fresh number, so any search still running is
	 * ignored when it returns; the page requested is the current curpage.
	 */
	private void doSearchTask() {
		searchFriendsAdapter.clear();
		searchTask = new SearchFriendsTask();
		searchTask.index = ++serachTaskIndex;
		searchTask.execute();
	}

	private void showProgressbar(boolean flag) {
		if (flag) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	// state: 1 loading, 2 loading failed, 3 all loaded, 4 click to load more
	private void updateListFooderView(int state) {
		ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		fooderView.setTag(state);
		switch (state) {
			case 1 :
				progressbar.setVisibility(View.VISIBLE);
				textView.setText(getString(R.string.progressbar_message_loading));
				break;

			case 2 :
				progressbar.setVisibility(View.GONE);
				textView.setText(getString(R.string.progressbar_message_loading_failed));
				break;

			case 3 :
				progressbar.setVisibility(View.GONE);
				textView.setText(getString(R.string.progressbar_message_load_all));
				break;

			case 4 :
				progressbar.setVisibility(View.GONE);
				textView.setText(getString(R.string.progressbar_message_click_load_more));
				break;

			default :
				break;
		}
	}

	private class SearchFriendsTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set by the caller after construction and before execute, then compared with
		 * serachTaskIndex in onPostExecute.
		 */
		public int index = 0;
		private final int page = curpage++;
		/**
		 * Filled by searchFriend on the background thread, then read on the UI thread in
		 * onPostExecute.
		 */
		private ArrayList<Friend> matchedFriends = new ArrayList<Friend>();

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			HttpService httpClient = new HttpService();
			matchedFriends.clear();

			// The page was taken and advanced when the task was created, so the next load-more
			// asks for the following one, even if this one fails. The call returns -1 on failure,
			// otherwise the total match count, and fills matchedFriends.
			return httpClient.searchFriend(page, perpage, VideoApplication
					.getInstance().user.token, keyword, matchedFriends);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// only the latest search task updates the list
			if (index == serachTaskIndex) {
				Message msg = new Message();
				// -1 signals failure; any other value is the total match count, and the page's
				// friends are appended after the rows already shown.
				if (result == -1) {
					msg.what = 2;
				} else {
					total = result;

					for (int i = 0; i < matchedFriends.size(); i++) {
						searchFriendsAdapter.add(matchedFriends.get(i));
					}
					msg.what = 1;
				}
				// Cleared only by the newest task, because an older task never reaches this
				// branch.
				isRequesting = false;
				mainHandler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Puts paging and the list back to their starting state before a new keyword search.
	 */
	private void reset() {

		curpage = 1;
		perpage = 10;
		total = 0;
		searchFriendsAdapter.clear();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.list_fooder :
				// Loads more only when the footer is in state 4 and no load is running. The new
				// task takes curpage, which earlier tasks have already advanced: after the first
				// page, a click requests page 2.
				if ((Integer) v.getTag() == 4) {
					if (!isRequesting) {
						updateListFooderView(1);
						isRequesting = true;
						searchTask = new SearchFriendsTask();
						searchTask.index = ++serachTaskIndex;
						searchTask.execute();
					}

				}
				break;
			default :
				break;
		}
	}

	/**
	 * Passes 0 as the layout resource because getView inflates its own row layout.
	 */
	class SearchFriendsAdapter extends ArrayAdapter<Friend> {

		protected Context context;

		public SearchFriendsAdapter(Context context, List<Friend> objects) {
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every bind resets the avatar to the default image before
			// starting the icon load and rebinds each listener to this row's friend.
			final Friend friend = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_friend_result_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.friendPircture.setImageResource(R.drawable.head_middle);
			if (friend.icon != null) {
				VideoApplication.getInstance().loadHeaderImage(SearchFriendsActivity.this,
						friend.icon, holder.friendPircture);
			}
			holder.friendPircture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.startHeActivity(context, friend.suid);
				}
			});
			holder.friendName.setText(friend.name);
			if (friend.isVip) {
				holder.vipImage.setVisibility(View.VISIBLE);
			} else {
				holder.vipImage.setVisibility(View.GONE);
			}
			// friend.type: 0, 2 not followed; 1, 3 followed
			holder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the friend is already followed, ask for confirmation before unfollowing;
					// otherwise follow at once.
					if (friend.type == 1 || friend.type == 3) {
						tipRemoveFollow(holder.shareButton, holder.removeFriendButton,
								holder.friendButton, friend);
					} else {
						progressDlg.show();
						AttentionTask attentionTask = new AttentionTask(holder.shareButton,
								holder.removeFriendButton, holder.friendButton, friend);
						attentionTask.execute(new String[0][]);
					}
				}
			});
			holder.removeFriendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Mirrors the share button: types 0 and 2 follow directly, and any other type
					// goes through the confirmation dialog.
					if (friend.type == 0 || friend.type == 2) {
						progressDlg.show();
						AttentionTask attentionTask = new AttentionTask(holder.shareButton,
								holder.removeFriendButton, holder.friendButton, friend);
						attentionTask.execute(new String[0][]);
					} else {
						tipRemoveFollow(holder.shareButton, holder.removeFriendButton,
								holder.friendButton, friend);
					}
				}
			});
			holder.friendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					tipRemoveFollow(holder.shareButton, holder.removeFriendButton,
							holder.friendButton, friend);
				}
			});

			// Marks which friend this row currently shows; AttentionTask checks this tag to find
			// out whether the row was reused for someone else while its request ran.
			holder.shareButton.setTag(friend);
			// Type 0 or 2 shows only the share button, 1 only the remove button, and 3 only the
			// friend button; any other type leaves the visibility from the row's previous use.
			switch (friend.type) {
				case 0 :
				case 2 :

					holder.shareButton.setVisibility(View.VISIBLE);
					holder.removeFriendButton.setVisibility(View.GONE);
					holder.friendButton.setVisibility(View.GONE);

					break;

				case 1 :
					holder.removeFriendButton.setVisibility(View.VISIBLE);
					holder.shareButton.setVisibility(View.GONE);
					holder.friendButton.setVisibility(View.GONE);
					break;

				case 3 :
					holder.removeFriendButton.setVisibility(View.GONE);
					holder.shareButton.setVisibility(View.GONE);
					holder.friendButton.setVisibility(View.VISIBLE);
					break;

				default :
					break;
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.startHeActivity(context, friend.suid);
				}
			});
			return convertView;
		}

		/**
		 * Asks the user to confirm unfollowing friend.name. OK starts an AttentionTask, and the
		 * dialog cannot be cancelled, so the user must press OK or Cancel.
		 */
		public void tipRemoveFollow(final Button shareButton, final Button removeButton,
				final Button friendButton, final Friend friend) {
			new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.dialog_msg_remove_follow) + friend.name
							+ "?")
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									progressDlg.show();
									AttentionTask attentionTask = new AttentionTask(shareButton,
											removeButton, friendButton, friend);
									attentionTask.execute(new String[0][]);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}).setCancelable(false).show();
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {

		public ImageView friendPircture;
		public TextView friendName;
		public Button removeFriendButton;
		public Button shareButton;
		public Button friendButton;
		public ImageView vipImage;

		public ViewHolder(View base) {

			friendPircture = (ImageView) base.findViewById(R.id.friend_picture);
			friendName = (TextView) base.findViewById(R.id.friend_name);
			removeFriendButton = (Button) base.findViewById(R.id.remove_friend_button);
			shareButton = (Button) base.findViewById(R.id.share);
			vipImage = (ImageView) base.findViewById(R.id.vip_view);
			friendButton = (Button) base.findViewById(R.id.share_all);
		}
	}

	/**
	 * Runs follow or unfollow on a background thread according to the friend's current type, and
	 * takes the server's returned value as the friend's new type.
	 */
	class AttentionTask extends AsyncTask<String[], Void, Integer> {

		private HttpService mHttpClient;
		private Button mShareButton;
		private Button mRemoveButton;
		private Button mFriendButton;
		private TextView mTextView;
		private Friend mFriend;

		public AttentionTask(Button shareButton, Button removeButton, Button friendButton,
				Friend friend) {
			mShareButton = shareButton;
			mRemoveButton = removeButton;
			mFriendButton = friendButton;
			mHttpClient = new HttpService();
			mFriend = friend;
		}

		@Override
		protected Integer doInBackground(String[]... params) {

			// A type outside 0–3 makes no request and returns 0; onPostExecute then shows no
			// toast, sets the type to 0 and shows the share button.
			Integer result = 0;
			switch (mFriend.type) {
				case 0 :
				case 2 :
					result = mHttpClient.follow(mFriend.suid,
							VideoApplication.getInstance().user.token);
					break;
				case 1 :
				case 3 :
					result = mHttpClient.removeFollow(mFriend.suid,
							VideoApplication.getInstance().user.token);
					break;

				default :
					break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The progress dialog comes down whether the request succeeded or failed.
			progressDlg.dismiss();
			super.onPostExecute(result);
			if (result == -1) {
				Toast.makeText(SearchFriendsActivity.this,
						getString(R.string.toast_opeate_failed), Toast.LENGTH_SHORT).show();
			} else {
				// The toast uses the type before it is updated: a friend of type 0 or 2 was just
				// followed, and type 1 or 3 was just unfollowed.
				showToastForAttentionTask(mFriend.type);
				mFriend.type = result;
				// If the row now shows a different friend, only the model is updated; the next
				// getView for this friend draws its buttons from the new type.
				if (mShareButton.getTag() != mFriend) {
					return;
				}
				switch (mFriend.type) {
					case 0 :
					case 2 :
						mShareButton.setVisibility(View.VISIBLE);
						mRemoveButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.GONE);
						break;
					case 1 :
						mRemoveButton.setVisibility(View.VISIBLE);
						mShareButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.GONE);
						break;
					case 3 :
						mRemoveButton.setVisibility(View.GONE);
						mShareButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.VISIBLE);
						break;

					default :
						break;
				}
			}
		}

		private void showToastForAttentionTask(int type) {
			switch (type) {
				case 0 :
				case 2 :

					Toast.makeText(SearchFriendsActivity.this,
							getString(R.string.toast_load_follow_ok), Toast.LENGTH_SHORT).show();

					break;

				case 1 :
				case 3 :
					Toast.makeText(SearchFriendsActivity.this,
							getString(R.string.toast_load_unfollow_ok), Toast.LENGTH_SHORT).show();

					break;

				default :
					break;
			}
		}
	}

	/**
	 * Sets the screen title and shows the menu icon, which closes the screen when tapped.
	 */
	private void setWindowTitle() {
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_search_friends));
		findViewById(R.id.qa_bar_menu).setVisibility(View.VISIBLE);
		findViewById(R.id.qa_bar_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Every way of closing this screen, the title-bar icon included, plays the slide-out
	 * animation.
	 */
	@Override
	public void finish() {

		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}
}
