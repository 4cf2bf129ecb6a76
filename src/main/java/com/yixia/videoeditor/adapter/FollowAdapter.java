/*
 * Shows Friend entries as rows with avatar, name, counts and a follow-state button, and pages them
 * in from the network. fetchInitialContent, appendMoreContent and forceRefresh each start a
 * FetchFollowTask. Its background step requests the current page through HttpService; its
 * UI-thread step advances the page, stores the total, adds the items and posts message 1 to the
 * inherited handler. A button tap in a row either runs an AttentionTask at once or goes through
 * tipRemoveFollow's confirmation dialog first, depending on the friend's type.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.ListExt;
import com.yixia.videoeditor.util.Utils;

import java.util.List;

public class FollowAdapter extends PeopleAdapter {
	private AsyncImageLoader asyncImageLoader = VideoApplication
			.getInstance().asyncImageLoader;

	public FollowAdapter(Context context, List<Friend> list) {
		super(context, list);
	}

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed with back; only OK shows the
	 * shared progress dialog and starts an AttentionTask with the row's three buttons and the
	 * friend, and Cancel just closes.
	 */
	public void tipRemoveFollow(final Button shareButton,
			final Button removeButton, final Button friendButton,
			final Friend friend) {
		new AlertDialog.Builder(context)
				.setMessage(
						context.getString(R.string.dialog_msg_remove_follow)
								+ friend.name + "?")
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								progressDlg.show();

								AttentionTask attentionTask = new AttentionTask(
										shareButton, removeButton, friendButton,
										friend);
								attentionTask.execute(new String[][] {});
							}

						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						}).setCancelable(false).show();

	}

	/**
	 * Binds one row; listeners are set again on every call so a recycled row acts on the friend
	 * now shown, not the one it last displayed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend friend = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(this.itemViewLayoutId, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = viewHolder;
		// Resets to the placeholder before any load so a recycled row never keeps the previous
		// friend's avatar; with a null icon the placeholder stays.
		viewHolder.friendPircture
				.setImageResource(R.drawable.head_middle);
		if (friend.icon != null) {
			VideoApplication.getInstance().loadHeaderImage(
					(Activity) context, friend.icon,
					viewHolder.friendPircture);
		}

		viewHolder.friendPircture
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Utils.startHeActivity(context,
								friend.suid);

					}
				});
		viewHolder.friendName.setText(friend.name);
		// The video figure is the sum of media and forwards, e.g. mediaCnt 3 and forwardCnt 2 give
		// "5".
		viewHolder.friendNotes.setText(context.getString(R.string.follow) + " "
				+ friend.followCnt + " "
				+ context.getString(R.string.fans) + " " + friend.fansCount + " "
				+ context.getString(R.string.video) + " "
				+ Integer.toString(friend.mediaCnt + friend.forwardCnt));
		if (friend.isVip) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipImage.setVisibility(View.GONE);
		}

		// Types 1 and 3 go through confirmation; every other type starts the AttentionTask
		// straight away.
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (friend.type == 1 || friend.type == 3) {
					tipRemoveFollow(holder.shareButton,
							holder.removeFriendButton, holder.friendButton,
							friend);
				} else {
					progressDlg.show();
					AttentionTask attentionTask = new AttentionTask(
							holder.shareButton, holder.removeFriendButton,
							holder.friendButton, friend);
					attentionTask.execute(new String[][] {});
				}
			}
		});
		// The reverse split of the share button: types 0 and 2 run at once, any other type asks
		// first.
		viewHolder.removeFriendButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (friend.type == 0 || friend.type == 2) {
							progressDlg.show();
							AttentionTask attentionTask = new AttentionTask(
									holder.shareButton,
									holder.removeFriendButton,
									holder.friendButton, friend);
							attentionTask.execute(new String[][] {});

						} else {
							tipRemoveFollow(holder.shareButton,
									holder.removeFriendButton,
									holder.friendButton, friend);

						}
					}
				});
		// This button always asks for confirmation, whatever the type.
		viewHolder.friendButton
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						tipRemoveFollow(holder.shareButton,
								holder.removeFriendButton,
								holder.friendButton, friend);
					}
				});

		// Exactly one of the three buttons is shown for types 0 to 3; any other type leaves the
		// visibilities a recycled row already had.
		switch (friend.type) {
		case 0:
		case 2:
			viewHolder.shareButton.setVisibility(View.VISIBLE);
			viewHolder.removeFriendButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.GONE);
			break;
		case 1:
			viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
			viewHolder.shareButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.removeFriendButton.setVisibility(View.GONE);
			viewHolder.shareButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.VISIBLE);
			break;
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils.startHeActivity(context,
						friend.suid);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated; friendButton is bound to
	 * R.id.share_all.
	 */
	private class ViewHolder {
		public ImageView friendPircture;
		public TextView friendName;
		public Button removeFriendButton;
		public Button friendButton;
		public Button shareButton;
		public ImageView vipImage;
		public TextView friendNotes;

		public ViewHolder(View v) {
			this.friendPircture = (ImageView) v
					.findViewById(R.id.friend_picture);
			this.friendName = (TextView) v.findViewById(R.id.friend_name);
			this.removeFriendButton = (Button) v
					.findViewById(R.id.remove_friend_button);
			this.shareButton = (Button) v.findViewById(R.id.share);
			this.vipImage = (ImageView) v.findViewById(R.id.vip_view);
			this.friendButton = (Button) v.findViewById(R.id.share_all);
			this.friendNotes = (TextView) v.findViewById(R.id.friend_note);
		}
	}

	/**
	 * Each load path runs the superclass bookkeeping first and then starts a new fetch for the
	 * page it leaves current.
	 */
	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchFollowTask().execute();
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchFollowTask().execute();
	}

	/**
	 * Fetches one page off the UI thread and merges it into the adapter on the UI thread.
	 */
	private class FetchFollowTask extends
			AsyncTask<Void, Void, ListExt<Friend>> {

		@Override
		protected void onPostExecute(ListExt<Friend> result) {
			super.onPostExecute(result);
			// Fetching is cleared even on failure, so a later load can start.
			setFetching(false);
			// A null result leaves page, total and items untouched; the message below is still
			// sent, carrying null.
			if (result != null) {
				setCurpage(getCurpage() + 1);
				setContentTotal(result.total);

				// With the inherited clean flag set, old rows are dropped before the new page goes
				// in, and append mode is switched off.
				if (isCleanBeforeAdd) {
					clear();
					setAppendMode(false);
				}

				for (int i = 0; i < result.size(); i++) {
					add(result.get(i));
				}

				setLastFetchCount(result.size());
			}

			// what is 1 in every case here; receivers see failure only through a null obj.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			getHandler().sendMessage(msg);
		}

		@Override
		protected ListExt<Friend> doInBackground(Void... params) {
			// The page number read here is advanced only in onPostExecute after a non-null result,
			// so a failed fetch retries the same page.
			HttpService httpClient = new HttpService();
			return httpClient.followFromNetwork2(getCurpage(),
					getPerpage(), userIdString,
					VideoApplication.getInstance().user.token);

		}

	}

}
