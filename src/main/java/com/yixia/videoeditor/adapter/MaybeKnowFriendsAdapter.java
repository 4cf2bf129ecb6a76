/*
 * Binds suggested people to recycled rows that each have a profile link, a recommendation or
 * fan-count note, and follow or unfollow buttons. Pages come from FetchContentTask, which
 * fetchInitialContent and appendMoreContent start (forceRefresh goes through fetchInitialContent).
 * The task fills the shared mayKnowFriends list off the UI thread and then appends it. Follow
 * clicks either start an AttentionTask at once or first confirm through tipRemoveFollow, and
 * progressDlg is shown before each task starts.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MaybeKnowFriendsAdapter extends PeopleAdapter {
	/**
	 * Shared by every FetchContentTask: doInBackground clears and fills it, then onPostExecute
	 * copies it into the adapter.
	 */
	private ArrayList<Friend> mayKnowFriends = new ArrayList<Friend>();
	private AsyncImageLoader asyncImageLoader;

	public MaybeKnowFriendsAdapter(Context context, List<Friend> objects) {
		super(context, objects);
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend friend = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.may_know_friend_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset to the default head so a recycled row does not keep the previous friend's picture;
		// the real picture is loaded only when icon is non-null.
		holder.friendPircture.setImageResource(R.drawable.head_middle);

		if (friend.icon != null) {
            VideoApplication.getInstance().loadHeaderImage((Activity) context, friend.icon, holder.friendPircture);
        }
		holder.friendPircture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the profile for every friend, whatever its type.
				Utils.startHeActivity(context, friend.suid);
			}
		});

		// Falls back to the fan count when the reason is null or empty; e.g. a fansCount of 12
		// shows "12" followed by the fixed suffix.
		if (friend.recommendReason != null && friend.recommendReason.length() != 0) {
			holder.friendNote.setText(friend.recommendReason);
		} else {
			holder.friendNote.setText(friend.fansCount + "个粉丝");
		}

		holder.friendName.setText(friend.name);
		if(friend.isVip){
            holder.vipImage.setVisibility(View.VISIBLE);
        }else{
            holder.vipImage.setVisibility(View.GONE);
        }
		// Both follow buttons are hidden first because the row may be recycled; the switch below
		// then shows at most one of them.
		holder.removeFriendButton.setVisibility(View.GONE);
		holder.removeFriendButton.setBackgroundResource(R.drawable.friends_delete2);

		holder.shareButton.setVisibility(View.GONE);
		holder.shareButton.setBackgroundResource(R.drawable.friends_share2);

		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 0 and 2 follow without asking, and 1 and 3 go through the confirmation
				// dialog.
				if (friend.type != 1 && friend.type != 3) {
				    progressDlg.show();
					AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton,
					                                                friend);
					attentionTask.execute(new String[][] {});
				} else {
					tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
				}
			}
		});

		holder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 0 and 2 start the task directly, and any other type asks first.
				if (friend.type != 0 && friend.type != 2) {
					tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
				} else {
				    progressDlg.show();
					AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton,
					                                                friend);
					attentionTask.execute(new String[][] {});
				}
			}
		});

        // Type 0 or 2 shows the share button, and 1 or 3 shows the remove button. Any other type
        // leaves both hidden, and this adapter never makes friendButton visible.
        switch (friend.type) {
        case 0:
        case 2:
            holder.shareButton.setVisibility(View.VISIBLE);
            break;
        case 1:
            holder.removeFriendButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            holder.removeFriendButton.setVisibility(View.VISIBLE);
            break;
        default:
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
	 * 取消关注对话框
	 *
	 * @param shareButton   shareButton button
	 * @param removeButton  removeFriendButton button
	 * @param friendButton  all button
	 * @param friend People to unfollow
	 */
	public void tipRemoveFollow(final Button shareButton, final Button removeButton, final Button friendButton, final Friend friend) {
		// Shows a confirmation that names the friend and cannot be cancelled; only OK shows
		// progressDlg and starts the task on the given row buttons.
		new AlertDialog.Builder(this.context).setMessage(context.getString(R.string.dialog_msg_remove_follow) + friend.name + "?")
		        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
				        progressDlg.show();
				        AttentionTask attentionTask = new AttentionTask(shareButton, removeButton, friendButton, friend);
				        attentionTask.execute(new String[][] {});
			        }
		        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
			        }
		        }).setCancelable(false).show();
	}

	/**
	 * Caches the row's child views once per inflated row; friendNote holds the reason or fan-count
	 * line.
	 */
	private class ViewHolder {
		public ImageView friendPircture;
		public TextView  friendName;
		public Button    removeFriendButton;
		public Button    shareButton;
		public TextView  friendNote;

		public ImageView vipImage;

		public Button friendButton;

		public ViewHolder(View view) {
			friendPircture = (ImageView) view.findViewById(R.id.friend_picture);
			friendName = (TextView) view.findViewById(R.id.friend_name);
			removeFriendButton = (Button) view.findViewById(R.id.remove_friend_button);
			shareButton = (Button) view.findViewById(R.id.share);
			friendNote = (TextView) view.findViewById(R.id.friend_note);
			vipImage = (ImageView) view.findViewById(R.id.vip_view);
			friendButton = (Button) view.findViewById(R.id.share_all);
		}

	}

	/**
	 * Requests one page and reports the outcome to the handler as what 31 on failure or 30 on
	 * success, with the raw result in obj.
	 */
	private class FetchContentTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			Message msg = new Message();
			if (result == -1) {
				msg.what = 31;
			} else {
				// The page advances only on success, so a failed fetch requests the same page
				// again next time.
				setCurpage(getCurpage() + 1);
				// The total comes from the request's return value, not from the size of the
				// fetched list.
				setContentTotal(result);

				// On a clean-before-add refresh, old rows are dropped only when the new page is
				// non-empty.
				if (isCleanBeforeAdd && mayKnowFriends.size() > 0) {
					clear();
					setAppendMode(false);
				}

				for (int i = 0; i < mayKnowFriends.size(); i++) {
					add(mayKnowFriends.get(i));
				}
				setLastFetchCount(mayKnowFriends.size());
				msg.what = 30;
			}

			msg.obj = result;
			getHandler().sendMessage(msg);

			// Runs after the handler message is sent, on both the failure and the success path.
			setFetching(false);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d("lemonbox", "maybeKnowFromNetwork doInBackground ");
			HttpService httpClient = new HttpService();
			// Cleared on the background thread right before the request appends into it.
			mayKnowFriends.clear();
			return httpClient.maybeKnowFromNetwork(getCurpage(), getPerpage(), VideoApplication.getInstance().user.token, mayKnowFriends);
		}

	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();

		FetchContentTask fetchTask = new FetchContentTask();
		fetchTask.execute();
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();

		// Runs super.forceRefresh, then super.fetchInitialContent, then one fetch task.
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();

		FetchContentTask fetchTask = new FetchContentTask();
		fetchTask.execute();
	}
}
