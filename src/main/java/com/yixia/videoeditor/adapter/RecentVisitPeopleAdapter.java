/*
 * Shows a paged list of people who recently visited a user's profile, and lets the viewer follow
 * or unfollow each of them from the row. FetchRecentVisitPeopleTask loads one page at a time over
 * HTTP into the shared buf list and then copies it into the adapter. After every fetch it posts
 * message 100 to the base handler. getView chooses which of three buttons to show from each
 * friend's type. Button clicks either start an AttentionTask directly or first show a confirm
 * dialog through tipRemoveFollow. AttentionTask then stores the server's result as the friend's
 * new type and redraws that row's buttons.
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

public class RecentVisitPeopleAdapter extends YixiaAdapter<Friend> {
	
	/**
	 * Scratch page buffer shared by every fetch task. onPreExecute empties it, it is passed to the
	 * HTTP call, and onSuccess copies its contents into the adapter.
	 */
	private ArrayList<Friend> buf = new ArrayList<Friend>();
	/**
	 * Assigned only in the ViewHolder constructor. getView reads application.user after building
	 * or reusing a holder, so it relies on at least one holder having been created first.
	 */
	private VideoApplication application;
	private AsyncImageLoader asyncImageLoader;
	private String userIdString;
	private String userToken;
	
	/**
	 * One dialog shared by all follow/unfollow actions. It is shown on the main thread just before
	 * each AttentionTask starts and dismissed in that task's onPostExecute.
	 */
	protected final ProgressDialog progressDlg;

	public RecentVisitPeopleAdapter(Context context, int textViewResourceId,
			ArrayList<Friend> objects) {
		super(context, textViewResourceId, objects);
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
		progressDlg = new ProgressDialog(context);
		progressDlg.setMessage(context.getString(R.string.progessbar_toast_opeateing));
		reset();
	}

	private class FetchRecentVisitPeopleTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog progressDlg;
		private String tokenString;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			setFetching(false);
			// A -1 result means the fetch failed and existing rows stay as they are. The handler
			// still receives message 100 with the result in both cases, so the screen can stop its
			// loading state.
			if (result == -1) {
				onException();
			} else {
				onSuccess();
			}

			Message msg = new Message();
			msg.what = 100;
			msg.obj = result;
			getHandler().sendMessage(msg);
		}

		/**
		 * Advances the page and records this page's size as the fetch count. When isCleanBeforeAdd
		 * is set and the page has rows, old rows are cleared first so a refresh replaces the list.
		 * An empty page leaves the current rows untouched.
		 */
		private void onSuccess() {
			nextPage();
			setContentTotal(buf.size());
			if (isCleanBeforeAdd && buf.size() > 0) {
				clear();
				setAppendMode(false);
			}
			for (int i = 0; i < buf.size(); i++) {
				add(buf.get(i));
			}
			setLastFetchCount(buf.size());
		}

		private void onException() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tokenString = VideoApplication.getInstance().user.token;
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.progressbar_message_loading));
			// Emptying the buffer here keeps the previous page's rows from being added a second
			// time.
			buf.clear();
		}

		@Override
		protected Integer doInBackground(String... params) {
			HttpService httpClient = new HttpService();
			// Runs off the main thread and reads the user id and token from the setters, so
			// setUserId and setUserToken must be called before any fetch.
			return httpClient.v2RecentVisits2(userIdString,userToken, getCurpage(),getPerpage(), buf);
		}
	}
	
	private class ViewHolder {
		public ImageView friendPircture;
		public TextView friendName;
		public Button shareButton;
		public Button removeFriendButton;
		public Button friendButton;
		public TextView friendNotes;
		public ImageView vipImage;
		
		public ViewHolder(View v) {
			friendPircture = (ImageView) v.findViewById(R.id.friend_picture);
			friendName = (TextView) v.findViewById(R.id.friend_name);
			removeFriendButton = (Button) v.findViewById(R.id.remove_friend_button);
			shareButton = (Button) v.findViewById(R.id.share);
			application = VideoApplication.getInstance();
			vipImage = (ImageView) v.findViewById(R.id.vip_view);
			friendButton = (Button) v.findViewById(R.id.share_all);
			friendNotes = (TextView) v.findViewById(R.id.friend_note);
		}
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		// A maxPage of 0 always fetches. Otherwise the current page minus one must be below
		// maxPage: with maxPage 3, page 3 fetches (2 < 3) but page 4 does not.
		if (maxPage == 0) {
			new FetchRecentVisitPeopleTask().execute();
		} else if (getCurpage() - 1 < maxPage) {
			new FetchRecentVisitPeopleTask().execute();
		}
	}

	@Override
	public void forceRefresh() {
		// Clears paging state first, so the initial fetch starts again from the first page.
		this.reset();
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		if (maxPage == 0) {
			new FetchRecentVisitPeopleTask().execute();
		} else if (getCurpage() - 1 < maxPage) {
			new FetchRecentVisitPeopleTask().execute();
		}
	}

	
	private void cleanFetchBuf() {
		buf.clear();
	}



	public void setUserId(String str) {
		this.userIdString = str;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friend friend = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_recent_visitor_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row may still show the previous friend's avatar, so the placeholder is set
		// before the optional load of friend.icon.
		viewHolder.friendPircture.setImageResource(R.drawable.head_middle);
		if (friend.icon != null) {
			VideoApplication.getInstance().loadHeaderImage((Activity) context, friend.icon, viewHolder.friendPircture);
		}
		
		viewHolder.friendPircture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(context, friend.suid);
			}
		});
		
		viewHolder.friendName.setText(friend.name);
		// The video figure shown is the sum of mediaCnt and forwardCnt. For example, 5 own videos
		// and 2 forwards show as 7.
		viewHolder.friendNotes.setText(context.getString(R.string.follow)
				+ " " + friend.followCnt
				+ " " + context.getString(R.string.fans)
				+ " " + friend.fansCount
				+ " " + context.getString(R.string.video)
				+ " " + Integer.toString(friend.mediaCnt+friend.forwardCnt));
		
		if (friend.isVip) {
			viewHolder.vipImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipImage.setVisibility(View.GONE);
		}
		
		final ViewHolder holder = viewHolder;
		// For types 1 and 3 this button asks for confirmation before unfollowing. For any other
		// type it shows progress and starts the request at once.
		viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (friend.type == 1 || friend.type == 3) {
					tipRemoveFollow(holder.shareButton, holder.removeFriendButton,holder.friendButton, friend);
					return;
				}
				progressDlg.show();
				AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton,holder.friendButton,  friend);
				attentionTask.execute();
			}
		});
		
		viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types 0 and 2 follow directly. Every other type goes through the unfollow
				// confirmation.
				if (friend.type == 0 || friend.type == 2) {
					progressDlg.show();
					AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton,holder.friendButton,  friend);
					attentionTask.execute();
				}else {
					tipRemoveFollow(holder.shareButton, holder.removeFriendButton,holder.friendButton, friend);
				}
			}
		});
		
		viewHolder.friendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipRemoveFollow(holder.shareButton, holder.removeFriendButton,holder.friendButton, friend);
			}
		});
		
		// Types 0 and 2 show the share button, type 1 the remove button and type 3 the friend
		// button. Any other type leaves the visibilities the recycled view already had.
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
		
		// The viewer's own row hides the share and remove buttons, but the friend button is not
		// touched here. friend.suid must be non-null for equals.
		if (friend.suid.equals(application.user.suid)) {
			viewHolder.removeFriendButton.setVisibility(View.GONE);
			viewHolder.shareButton.setVisibility(View.GONE);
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
	 * 提示取关
	 * @param shareButton
	 * @param removeButton
	 * @param friendButton
	 * @param friend
	 */
	public void tipRemoveFollow(final Button shareButton,final Button removeButton,final Button friendButton, final Friend friend){
		// The dialog cannot be cancelled by back or outside taps, so only OK or Cancel closes it.
		// OK shows the shared progress dialog and starts an AttentionTask, which picks follow or
		// unfollow from the friend's current type.
		new AlertDialog.Builder(context)
		.setMessage(context.getString(R.string.dialog_msg_remove_follow)+ friend.name +"?")
		.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDlg.show();
						AttentionTask attentionTask = new AttentionTask(shareButton, removeButton,friendButton,  friend);
						attentionTask.execute();		
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setCancelable(false)
						.show();
	}
	
	/**
	 * Holds the three buttons of the row that was clicked, so the result can redraw just that row
	 * without rebinding the list.
	 */
	protected class AttentionTask extends AsyncTask<String[], Void, Integer> {
		private HttpService mHttpClient;
		private Friend mFriend;
		private Button mShareButton;
		private Button mRemoveButton;
		private Button mFriendButton;
		private TextView mTextView;

		public AttentionTask(Button mShareButton, Button mRemoveButton,Button friendButton,Friend mFriend) {
			super();
			this.mShareButton = mShareButton;
			this.mRemoveButton = mRemoveButton;
			this.mFriendButton = friendButton;
			this.mFriend = mFriend;
			this.mHttpClient = new HttpService();
		}

		@Override
		protected Integer doInBackground(String[]... params) {
			Integer result = 0;
			// Types 0 and 2 send a follow request and types 1 and 3 send an unfollow request. Any
			// other type sends nothing and returns 0.
			switch (mFriend.type) {
			case 0:
			case 2:
				//关注
				result = mHttpClient.follow(mFriend.suid,VideoApplication.getInstance().user.token);
				break;

			case 1:
			case 3:
				//取关
				result = mHttpClient.removeFollow(mFriend.suid,VideoApplication.getInstance().user.token);
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			if(result == -1){
				Toast.makeText(context, context.getString(R.string.toast_opeate_failed), Toast.LENGTH_SHORT).show();
			}else{
				// The toast is chosen from the type before it is overwritten, so the message
				// matches the action that was sent.
				showToastForAttentionTask(mFriend.type);
				// The returned value becomes the friend's type. For example, if following a type-0
				// friend returns 1, the row switches from the share button to the remove button.
				mFriend.type = result;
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
				}
			}
		}
		private void showToastForAttentionTask(int type) {
			switch (type) {
			case 0:
			case 2:
				Toast.makeText(context, context.getString(R.string.toast_load_follow_ok), Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 3:
				Toast.makeText(context, context.getString(R.string.toast_load_unfollow_ok), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
