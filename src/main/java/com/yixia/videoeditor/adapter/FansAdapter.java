/*
 * Binds follower rows for a people list paged by the base class. Each row shows the friend's
 * picture, name, VIP badge and counts, plus one of three buttons chosen by friend.type. A button
 * either starts an AttentionTask right away or asks for confirmation first through
 * tipRemoveFollow. FetchFansTask loads a page of fans for userIdString with the user's token,
 * appends it or replaces the list, and posts handler message 20 with the result.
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

public class FansAdapter extends PeopleAdapter {

	private AsyncImageLoader asyncImageLoader;
	public FansAdapter(Context context, List<Friend> objects) {
		super(context, objects);
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
	}

	private class ViewHolder {
		public TextView friendName;
		public Button shareButton;
		public Button friendButton;
		public Button removeFriendButton;
		public ImageView friendPircture;
		public ImageView vipImage;
		public TextView friendNotes;

		public ViewHolder(View v) {
			friendPircture = (ImageView) v.findViewById(R.id.friend_picture);
			friendName = (TextView) v.findViewById(R.id.friend_name);
			removeFriendButton = (Button) v
					.findViewById(R.id.remove_friend_button);
			shareButton = (Button) v.findViewById(R.id.share);
			vipImage = (ImageView) v.findViewById(R.id.vip_view);
			friendButton = (Button) v.findViewById(R.id.share_all);
			friendNotes = (TextView) v.findViewById(R.id.friend_note);
		}
	}

	/**
	 * Shows a non-cancelable confirmation naming the friend. Only OK shows the shared progress
	 * dialog and starts an AttentionTask with the row's three buttons; Cancel just closes the
	 * dialog.
	 */
	public void tipRemoveFollow(final Button shareButton, final Button removeButton, final Button friendButton, final Friend friend) {
		new AlertDialog.Builder(context).setMessage(
				context.getString(R.string.dialog_msg_remove_follow)
						+ friend.name + "?").setPositiveButton(
				R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						progressDlg.show();
						AttentionTask attentionTask = new AttentionTask(shareButton, removeButton, friendButton, friend);
						attentionTask.execute();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Friend friend = (Friend) getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(itemViewLayoutId, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The default head image is set first, so a recycled row shows it until the friend's icon
		// loads, and keeps it when icon is null.
		viewHolder.friendPircture
				.setImageResource(R.drawable.head_middle);

		if (friend.icon != null) {
			VideoApplication.getInstance().loadHeaderImage((Activity)context, friend.icon, viewHolder.friendPircture);
		}
		viewHolder.friendPircture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(context, friend.suid);
			}
		});
		viewHolder.friendName.setText(friend.name);

		if (friend.isVip == true) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipImage.setVisibility(View.GONE);
		}

		// The listeners below are closures, and they are reassigned on every bind, so a recycled
		// row acts on its current friend and buttons.
		final ViewHolder holder = viewHolder;
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Types 1 and 3 go through the confirmation dialog; every other type starts the task
			// at once.
			if (friend.type == 1 || friend.type == 3) {
				tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
			} else {
				progressDlg.show();
				AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
				attentionTask.execute();
			}
			}
		});

		// Example: with followCnt 5, fansCount 12, mediaCnt 3 and forwardCnt 4, the text reads
		// follow 5 fans 12 video 7, with each word taken from string resources; the video figure
		// is mediaCnt plus forwardCnt.
		viewHolder.friendNotes.setText(context
				.getString(R.string.follow)
				+ " "
				+ friend.followCnt
				+ " "
				+ context.getString(R.string.fans)
				+ " "
				+ friend.fansCount
				+ " "
				+ context.getString(R.string.video)
				+ " "
				+ Integer.toString(friend.mediaCnt
						+ friend.forwardCnt));

		viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the reverse of the share button: types 0 and 2 run the task directly,
				// and any other type asks for confirmation first.
				if (friend.type == 0 || friend.type == 2) {
					progressDlg.show();
					AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
					attentionTask.execute();
				} else {
					tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
				}
			}
		});

		// This button always asks for confirmation.
		viewHolder.friendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
			}
		});

		// Each case shows exactly one of the three buttons: type 1 shows remove, types 0 and 2
		// show share, and type 3 shows the friend button. Any other type keeps the visibility left
		// from the row's previous binding.
		switch(friend.type){
		case 1: 
			viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
			viewHolder.shareButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.GONE);
			break;
		case 2: 
		case 0:
			viewHolder.shareButton.setVisibility(View.VISIBLE);
			viewHolder.removeFriendButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.removeFriendButton.setVisibility(View.GONE);
			viewHolder.shareButton.setVisibility(View.GONE);
			viewHolder.friendButton.setVisibility(View.VISIBLE);
			break;
		}

		// Tapping anywhere on the row opens the same activity as tapping the picture, for this
		// friend's suid.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(context, friend.suid);
			}
		});
		return convertView;
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchFansTask().execute();
	}

	@Override
	public void forceRefresh() {
		// Runs the base class's refresh handling first, then loads a page with the state it
		// leaves.
		super.forceRefresh();
		new FetchFansTask().execute();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchFansTask().execute();
	}

	private class FetchFansTask extends AsyncTask<Void, Void, ListExt<Friend>> {
		@Override
		protected ListExt<Friend> doInBackground(Void... params) {
			HttpService httpClient = new HttpService();
			// Fetches the current page of fans for userIdString, authenticated with the logged-in
			// user's token.
			return httpClient.fansFromNetwork2(getCurpage(),
					getPerpage(), userIdString, VideoApplication.getInstance().user.token);
		}

		@Override
		protected void onPostExecute(ListExt<Friend> result) {
			super.onPostExecute(result);
			setFetching(false);
			// A null result counts as failure: nothing is added and the page number stays, so the
			// next call asks for the same page.
			if (result != null) {
				setCurpage(getCurpage() + 1);
				setContentTotal(result.total);
				// Here the list is cleared whenever isCleanBeforeAdd is set, even if the new page
				// is empty.
				if (isCleanBeforeAdd) {
					clear();
					setAppendMode(false);
				}
				for (int i = 0; i < result.size(); i++) {
					add(result.get(i));
				}
				setLastFetchCount(result.size());
			}
			// Message 20 is sent in every case; obj is null after a failed fetch.
			Message msg = new Message();
			msg.what = 20;
			msg.obj = result;
			getHandler().sendMessage(msg);
		}
	}

}
