/*
 * Shows the user's system messages as a paged list and routes a tap on each message to a screen
 * chosen by its action string. fetchInitialContent and appendMoreContent start a
 * FetchActivityTask. That task loads one page in the background, then in onPostExecute appends it
 * and reports success or failure to the base adapter's handler. forceRefresh sets a flag so the
 * next non-empty page replaces the old rows instead of following them. getView picks icon, size
 * and text from the action, and the click listener reads the action again to open a comment,
 * video, profile, link or topic.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.activities.ActionsDetailActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

/**
 * @类说明: 我的消息Adapter
 */
public class SystemMsgAdapter extends YixiaAdapter<MessageEx> {

	/**
	 * Reassigned in every getView to the current photo's own params, so setting width and height
	 * resizes that row's photo.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Set by forceRefresh and cleared only once a fetch returns at least one message.
	 */
	private boolean isForceRefresh = false;
	private ArrayList<MessageEx> buf = new ArrayList<MessageEx>();

	public SystemMsgAdapter(Context context, int textViewResourceId,
			ArrayList<MessageEx> elements) {
		super(context, textViewResourceId, elements);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final MessageEx msgEx = (MessageEx) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.system_msg_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row resets the photo size and VIP mark, since recycled views keep what the last
		// message set.
		layoutParams = (RelativeLayout.LayoutParams) holder.actorPhoto.getLayoutParams();
		holder.sinaVImageView.setVisibility(View.GONE);

		// 默认大小
		layoutParams.width = VideoApplication.getInstance().width * 75 / 480;
		// Sizes scale with screen width against a 480 base, and integer division truncates: width
		// 480 gives 75, width 720 gives 720*75/480 = 112.
		layoutParams.height = VideoApplication.getInstance().width * 75 / 480;

		// equals is called on action directly, so each message must carry an action.
		if (msgEx.action.equals("topic")) {// 话题
			// A topic without a name falls back to the generic topic icon and puts the message in
			// the title.
			if (msgEx.topic == null || !StringUtil.isNotEmpty(msgEx.topic.name)) {
				holder.actorPhoto.setImageResource(R.drawable.nofication_topic_icon);
				holder.title.setText(msgEx.msg);
				holder.description.setText("");
			} else {
				
				// A named topic gets a 3:2 photo, 150 by 100 at width 480.
				layoutParams.width = VideoApplication.getInstance().width * 150 / 480;
				layoutParams.height = VideoApplication.getInstance().width * 100 / 480;

				if (msgEx.topic.pic != null)
					VideoApplication.getInstance().loadHeaderImage(
							(Activity) context, msgEx.topic.pic,
							holder.actorPhoto);
				else
					holder.actorPhoto.setImageDrawable(null);

				holder.title.setText(msgEx.topic.name);
				holder.description.setText(msgEx.msg);
			}
		} else if (msgEx.action.equals("user")) {// 用户
			// user is read for both user and friend actions, so those messages must carry one.
			if (msgEx.user.sinaV) {
				holder.sinaVImageView.setVisibility(View.VISIBLE);
			}
			if (msgEx.user.icon != null)
				VideoApplication.getInstance().loadHeaderImage(
						(Activity) context, msgEx.user.icon, holder.actorPhoto);
			else
				holder.actorPhoto.setImageDrawable(null);

			holder.title.setText(msgEx.msg);
			holder.description.setText("");
		} else if (msgEx.action.equals("friend")) {// 获取到朋友关系
			if (msgEx.user.icon != null)
				VideoApplication.getInstance().loadHeaderImage(
						(Activity) context, msgEx.user.icon, holder.actorPhoto);
			else
				holder.actorPhoto.setImageDrawable(null);
			holder.title.setText(msgEx.msg);
			holder.description.setText("");
		} else if (msgEx.action.equals("warn")) {// 警告
			holder.title.setText(msgEx.msg);
			holder.actorPhoto.setImageResource(R.drawable.system_notification_icon);
			holder.description.setText("");
		} else if (msgEx.action.equals("sys")) {// 系统
			holder.title.setText(msgEx.msg);
			holder.description.setText("");
			holder.actorPhoto.setImageResource(R.drawable.system_notification_icon);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checks aren't chained with else, but the action strings differ, so at most
				// one branch runs.
				if (msgEx.action.equals("cmt")) {
					Utils.startVideoDetailActivityWithScmtid(context,
							msgEx.data, msgEx.user);
				}
				if (msgEx.action.equals("chan")) {
					// A status below zero shows the video-deleted toast instead of opening the
					// detail screen.
					if (msgEx.channel.e.status < 0) {
						DialogUtil.toast(
								context,
								context.getString(R.string.toast_video_deleted),
								Toast.LENGTH_SHORT);
					} else {
						Utils.startVideoDetailActivity(context, msgEx.data);
					}
				}
				if (msgEx.action.equals("user"))
					Utils.startHeActivity(context, msgEx.data);
				if (msgEx.action.equals("url"))
					openUrl(msgEx.data);
				if (msgEx.action.equals("talent")) {
				}
				// A named topic opens the actions detail screen with its id, name, url and type.
				// Without a name, a Topic holding only the id opens the topic detail screen.
				if (msgEx.action.equals("topic")) {
					if (msgEx.topic == null
							|| !StringUtil.isNotEmpty(msgEx.topic.name)) {
						Topic topic = new Topic();
						topic.suid = msgEx.data;
						Utils.startTopicDetailActivity(context, topic);
					} else {
						Intent it = new Intent(context,
								ActionsDetailActivity.class);
						it.putExtra("id", msgEx.data);
						it.putExtra("title", msgEx.topic.name);
						it.putExtra("url", msgEx.topic.url);
						it.putExtra("topic", msgEx.topic.name);
						it.putExtra("type", msgEx.topic.type);
						context.startActivity(it);
					}
				}
			}
		});

		if (msgEx.action.equals("cmt"))
			;
		if (msgEx.action.equals("chan"))
			;
		if (msgEx.action.equals("user"))
			;
		if (msgEx.action.equals("url"))
			;
		if (msgEx.action.equals("talent"))
			;
		if (msgEx.action.equals("topic"))
			;
		return convertView;
	}

	private class ViewHolder {
		public ImageView actorPhoto;
		public ImageView sinaVImageView;
		public TextView title;
		public TextView description;

		public ViewHolder(View convertView) {
			actorPhoto = (ImageView) convertView
					.findViewById(R.id.activity_actor_photo);
			sinaVImageView = (ImageView) convertView
					.findViewById(R.id.vip_view);
			title = (TextView) convertView.findViewById(R.id.textview);
			description = (TextView) convertView.findViewById(R.id.textview2);
		}
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchActivityTask().execute();
	}

	@Override
	public void forceRefresh() {
		// reset runs before the flag is set and the fetch starts; old rows stay until new ones
		// arrive.
		reset();
		isForceRefresh = true;
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchActivityTask().execute();
	}

	private void cleanFetchBuf() {
		buf.clear();
	}

	/**
	 * 
	 * @类说明: 自定义处理FetchActivityTask
	 *        
	 */
	private class FetchActivityTask extends
			AsyncTask<Void, Void, Integer> {

		// Filled on the background thread and read in onPostExecute of this task only.
		private final ArrayList<MessageEx> buf = new ArrayList<MessageEx>();

		@Override
		protected Integer doInBackground(Void... params) {
			// This clears the adapter's buf; the network call writes into the task's field of the
			// same name, which starts empty for each task.
			cleanFetchBuf();
			HttpService httpClient = VideoApplication.getInstance().httpService;
			// Returns the total message count, with a negative value read as failure; page and
			// page size are read when the task runs.
			int totalSize = httpClient.v2SysMsg(VideoApplication
					.getInstance().user.token, getCurpage(), getPerpage(), buf);

			return totalSize;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			Message msg = new Message();
			msg.obj = result;
			// Any non-negative result counts as success, becomes the content total and is also
			// sent in msg.obj.
			if (result >= 0) {
				setContentTotal(result);
				int fetchCount = buf.size();
				if (fetchCount > 0) {
					// Clearing waits for a non-empty page, so a forced refresh that returns
					// nothing keeps the old rows and leaves the flag set. Example: refresh returns
					// 15 messages, the old rows are cleared, the 15 are added and curpage
					// advances.
					if (isForceRefresh) {
						clear();
						isForceRefresh = false;
					}
					setCurpage(getCurpage() + 1);
				}

				int size = buf.size();
				for (int i = 0; i < size; i++) {
					SystemMsgAdapter.this.add((MessageEx) buf.get(i));
				}
				setLastFetchCount(fetchCount);
				msg.what = 1;
			} else {
				msg.what = 2;
			}

			// Fetching is cleared after the rows are added and before the handler is told.
			setFetching(false);
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * Opens the link with whichever app handles ACTION_VIEW for that URI.
	 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	/**
	 * Returns 1 for landscape and 2 otherwise: 640x480 gives 1, a square 480x480 gives 2.
	 */
	private int getResolutionType(Bitmap bitmap) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int type = 0;
		if (width > height) {
			type = 1;
		} else {
			type = 2;
		}
		return type;
	}

}
