/*
 * Lists the user's friends from a social network in pages and lets each row follow, unfollow or
 * invite that friend. fetchInitialContent and appendMoreContent start a FetchFriendsTask. The task
 * fills the shared buf on a background thread. Its onPostExecute then appends buf to the adapter,
 * advances the page and reports to the base adapter's handler. getView maps each Friend's type to
 * one visible action button, and each button that acts starts an AttentionTask, sometimes after
 * the confirmation dialog in tipRemoveFollow. AttentionTask picks the network call from the
 * Friend's type, then stores the result as the new type and reshows the buttons.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

/**
 * @类说明: 第三方好友Adapter
 */
public class SNSFriendsAdapter extends YixiaAdapter<Friend> {
	private Context mContext;
	/**
	 * Scratch list for one page: FetchFriendsTask clears it, the network call fills it, and
	 * onPostExecute copies it into the adapter.
	 */
	private ArrayList<Friend> buf;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * One dialog shared by all rows. It is shown just before each AttentionTask starts and
	 * dismissed in that task's onPostExecute.
	 */
	private ProgressDialog progressDlg;
	// 3 表示新浪微博 2 表示腾讯微博
	private int snsType = 3;

	public static final int FRIENDS_TYPE_TENCENT = 2;
	public static final int FRIENDS_TYPE_SINA = 3;

	/**
	 * The progress dialog is built once here from the given context and reused for every row
	 * action.
	 */
	public SNSFriendsAdapter(Context context, int textViewResourceId,
			ArrayList<Friend> elements) {
		super(context, textViewResourceId, elements);
		mContext = context;
		buf = new ArrayList<Friend>();
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;

		progressDlg = new ProgressDialog(context);
		progressDlg.setMessage(context
				.getString(R.string.progessbar_toast_opeateing));
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchFriendsTask().execute();
	}

	@Override
	public void forceRefresh() {
		reset();
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchFriendsTask().execute();
	}

	private void cleanFetchBuf() {
		buf.clear();
	}

	/**
	 * Appends in server order after the rows already shown; it is only called from onPostExecute,
	 * on the UI thread.
	 */
	private void addFriendsToAdapter() {
		int size = buf.size();
		for (int i = 0; i < size; i++) {
			this.add(buf.get(i));
		}
	}

	/**
	 * Takes FRIENDS_TYPE_TENCENT or FRIENDS_TYPE_SINA; the value is read when a task runs, so it
	 * affects fetches and invites started after the call.
	 */
	public void setSNSType(int type) {
		snsType = type;
	}

	/**
	 * 自定义FetchFriendsTask
	 */
	private class FetchFriendsTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Drops the previous page before the call writes into buf.
			cleanFetchBuf();

			HttpService mHttpClient = new HttpService();
			// snsFriends fills buf and returns a count, where -1 is read as failure; the page sent
			// is the one current when the task runs.
			int totalSize = mHttpClient.snsFriends(VideoApplication
					.getInstance().user.token, getCurpage(), getPerpage(),
					snsType, buf);
			return totalSize;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Fetching is cleared for both outcomes, before the result is checked.
			setFetching(false);
			Message msg = new Message();
			// -1 becomes message 2; any other count, including 0, becomes message 1.
			if (result == -1) {// Failed
				msg.what = 2;
			} else {// Success
				// The page only advances when rows arrived, so an empty page leaves curpage in
				// place and records a last fetch count of 0. Example: page 1 returns 20 friends,
				// curpage becomes 2, 20 rows are appended and 20 is recorded.
				if (buf.size() > 0) {
					setCurpage(getCurpage() + 1);
					addFriendsToAdapter();
				}

				setLastFetchCount(buf.size());
				msg.what = 1;
			}
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * 获得每个item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Friend friend = (Friend) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sns_friends_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is set first so a recycled row never keeps the previous friend's
		// picture; a null icon keeps the placeholder.
		holder.friendPircture.setImageResource(R.drawable.head_middle);
		if (friend.icon != null)
			VideoApplication.getInstance().loadHeaderImage(
					(Activity) context, friend.icon, holder.friendPircture);

		holder.friendPircture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregistered friends (type -1) and entries without a linked account open
				// nothing, and neither does an empty suid.
				if (friend.friend == null || friend.type == -1)
					return;
				if (friend.friend != null && friend.friend.suid != null
						&& friend.friend.suid.length() > 0)
					Utils.startHeActivity(context, friend.friend.suid);
			}
		});

		holder.friendName.setText(friend.name);
		if (friend.friend != null) {
			if (friend.friend.isVip) {
				holder.vipImage.setVisibility(View.VISIBLE);
			} else {
				holder.vipImage.setVisibility(View.GONE);
			}
		} else {
			holder.vipImage.setVisibility(View.GONE);
		}

		// Final copy so the listeners below can capture the holder.
		final ViewHolder holder2 = holder;
		// 关注
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friend.friend == null)
					return;

				// This branch reads the linked account's type, not the row's: types 1 and 3 ask
				// for confirmation before the task runs, any other type starts it at once. The
				// task gets friend.friend, so that object's type decides the call.
				if (friend.friend.type == 1
						|| friend.friend.type == 3) {
					tipRemoveFollow(holder2.shareButton,
							holder2.removeFriendButton,
							holder2.friendButton, holder2.inviteButton,
							friend.friend);
				} else {
					progressDlg.show();
					AttentionTask task = new AttentionTask(holder2.shareButton,
							holder2.removeFriendButton, holder2.friendButton,
							holder2.inviteButton, friend.friend);
					task.execute(new String[][] {});
				}
			}
		});

		// 取消关注
		holder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friend.friend == null)
					return;
				// Same split with the order reversed: 0 or 2 start the task at once, any other
				// type goes through the confirmation dialog.
				if (friend.friend.type == 0
						|| friend.friend.type == 2){
					progressDlg.show();
					AttentionTask task = new AttentionTask(holder2.shareButton,
							holder2.removeFriendButton, holder2.friendButton,
							holder2.inviteButton, friend.friend);
					task.execute(new String[][] {});
				}else{
					tipRemoveFollow(holder2.shareButton,
							holder2.removeFriendButton,
							holder2.friendButton, holder2.inviteButton,
							friend.friend);
				}
			}
		});

		// 邀请好友
		holder.inviteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The task gets the row's Friend itself, so with type -1 AttentionTask posts the
				// invite.
				progressDlg.show();
				AttentionTask task = new AttentionTask(holder2.shareButton,
						holder2.removeFriendButton, holder2.friendButton,
						holder2.inviteButton, friend);
				task.execute(new String[][] {});
			}
		});

		// 取消
		holder.friendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Always asks first; the task then acts on the row's Friend and its type.
				tipRemoveFollow(holder2.shareButton,
						holder2.removeFriendButton, holder2.friendButton,
						holder2.inviteButton, friend);
			}
		});

		// Cleared first because only type -1 sets this text and rows are recycled.
		holder.friendName2.setText("");
		// One action button per type: -1 invite, 0 and 2 the share button, 1 remove, 3 the
		// friendButton.
		switch (friend.type) {
		case -1:
			holder.inviteButton.setVisibility(View.VISIBLE);
			holder.removeFriendButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.friendButton.setVisibility(View.GONE);
			holder.friendName2.setText("还没注册新浪拍客帐号");
			break;
		case 1:
			holder.removeFriendButton.setVisibility(View.VISIBLE);
			holder.shareButton.setVisibility(View.GONE);
			holder.friendButton.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.GONE);
			break;
		case 0:
			holder.removeFriendButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.friendButton.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.GONE);
			break;
		case 3:
			holder.removeFriendButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.friendButton.setVisibility(View.VISIBLE);
			holder.inviteButton.setVisibility(View.GONE);
			break;
		case 2:
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.removeFriendButton.setVisibility(View.GONE);
			holder.friendButton.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.GONE);
			break;
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (friend.type == -1 || friend.friend == null) {// 未注册用户
					return;
				}

				String puid = friend.friend.suid;
				if (puid == null || puid.length() == 0)
					return;
				Utils.startHeActivity(context, puid);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView friendPircture;
		public TextView friendName;
		public TextView friendName2;
		public Button removeFriendButton;
		public Button shareButton;
		public Button inviteButton;
		public ImageView vipImage;
		public Button friendButton;

		public ViewHolder(View convertView) {
			friendPircture = (ImageView) convertView
					.findViewById(R.id.friend_picture);
			friendName = (TextView) convertView.findViewById(R.id.friend_name);
			friendName2 = (TextView) convertView.findViewById(R.id.friend_name2);
			removeFriendButton = (Button) convertView
					.findViewById(R.id.remove_friend_button);
			shareButton = (Button) convertView.findViewById(R.id.share);
			inviteButton = (Button) convertView
					.findViewById(R.id.invite_friend_button);
			vipImage = (ImageView) convertView.findViewById(R.id.vip_view);
			friendButton = (Button) convertView.findViewById(R.id.share_all);
		}
	}

	/**
	 * 删除关注
	 */
	public void tipRemoveFollow(final Button shareButton,
			final Button removeButton, final Button friendButton,
			final Button inviteButton, final Friend friend) {
		// setCancelable(false) means back or an outside touch can't close the dialog. Only OK
		// starts the task with the same buttons and Friend, and Cancel just closes it.
		new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.dialog_msg_remove_follow)
								+ friend.name + "?")
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								progressDlg.show();
								AttentionTask task = new AttentionTask(
										shareButton, removeButton,
										friendButton, inviteButton, friend);
								task.execute(new String[][] {});
							}

						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}

						}).setCancelable(false).show();
	}

	/**
	 * Runs one follow, unfollow or invite call for a Friend and then updates that row's four
	 * buttons from the result.
	 */
	protected class AttentionTask extends
			AsyncTask<String[], Void, Integer> {
		private HttpService mHttpClient;
		private Button mShareButton;
		private TextView mTextView;
		private Button mRemoveButton;
		private Button mFriendButton;
		private Button mInviteButton;
		private Friend mFriend;

		public AttentionTask(Button shareButton, Button removeButton,
				Button friendButton, Button inviteButton, Friend friend) {
			mShareButton = shareButton;
			mRemoveButton = removeButton;
			mFriendButton = friendButton;
			mInviteButton = inviteButton;
			mFriend = friend;
			mHttpClient = new HttpService();
		}

		@Override
		protected Integer doInBackground(String[]... params) {
			int retInt = 0;
			// The Friend's type picks the call: 0 or 2 follow, -1 invites by posting with snsType,
			// 1 or 3 unfollow. Any other type makes no call and returns 0.
			switch (mFriend.type) {
			case 0:// 关注
			case 2:
				retInt = mHttpClient.follow(mFriend.suid, VideoApplication
						.getInstance().user.token);
				break;

			case -1:// 邀请
				// The post mentions the friend by suid2, then the current user's nick, then the
				// localized invite text.
				String fans = "@" + mFriend.suid2 + " hi，我是"
						+ VideoApplication.getInstance().user.nick + ","
						+ mContext.getString(R.string.hint_invite_text);
				retInt = mHttpClient.shareWeibo(VideoApplication.getInstance().user.token, "",
							fans, Integer.toString(snsType));
				break;

			case 1:// 取消关注
			case 3:
				retInt = mHttpClient.removeFollow(mFriend.suid, VideoApplication
						.getInstance().user.token);
				break;
			}
			return retInt;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			// -1 is the only failure value; the buttons keep their state and the type is
			// unchanged.
			if (result == -1) {
				Toast.makeText(context,
						context.getString(R.string.toast_opeate_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				// Invites leave the type at -1, so the row keeps its invite button.
				if (mFriend.type == -1) {
					Toast.makeText(context,
							context.getString(R.string.toast_invite_ok),
							Toast.LENGTH_SHORT).show();
				} else {
					// The toast is chosen from the old type, before the result replaces it.
					// Example: old type 0 and follow returns 1. The follow toast shows, then only
					// the remove button stays visible.
					showToastForAttentionTask(mFriend.type);
					mFriend.type = result;
					switch (mFriend.type) {
					case 0:
					case 2:
						mShareButton.setVisibility(View.VISIBLE);
						mRemoveButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.GONE);
						mInviteButton.setVisibility(View.GONE);
						break;

					case 3:
						mShareButton.setVisibility(View.GONE);
						mRemoveButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.VISIBLE);
						mInviteButton.setVisibility(View.GONE);
						break;

					// Type 4 hides all four buttons; results outside 0 to 4 leave them as they
					// were.
					case 4:
						mShareButton.setVisibility(View.GONE);
						mRemoveButton.setVisibility(View.GONE);
						mFriendButton.setVisibility(View.GONE);
						mInviteButton.setVisibility(View.GONE);
						break;
					case 1:
						mShareButton.setVisibility(View.GONE);
						mRemoveButton.setVisibility(View.VISIBLE);
						mFriendButton.setVisibility(View.GONE);
						mInviteButton.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
	}

	/**
	 * 在AttentionTask中，根据不同状态，创建不同Toast
	 */
	private void showToastForAttentionTask(int i) {
		// Only types 0 to 3 show a toast; any other value shows nothing.
		switch (i) {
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
