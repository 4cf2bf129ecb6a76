/*
 * Turns a paged list of MessageEx replies, fetched through httpService.v2ReplyByMe, into list rows
 * and loads more pages in the background. fetchInitialContent and appendMoreContent start a
 * FetchCommentByMeTask whose onPostExecute appends the page, advances the page counter, sets
 * fetchTaskState and notifies getHandler(). forceRefresh flags the next non-empty page to replace
 * the current rows. getView binds rows through a ViewHolder: avatar taps open the user with
 * startHeActivity, and row taps post message 309 with the item.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class CommentMsgByMeAdapter extends YixiaAdapter<MessageEx> {

	public static final int EMOTION_DEFAULT = 0;
	public static final int EMOTION_SMILE = 1;
	public static final int EMOTION_ANGRY = 2;
	public static final int EMOTION_SAD = 3;
	public static final int EMOTION_THUNDER = 4;
	public static final int EMOTION_HEART = 5;
	private EmoticonParser emoticonParser;
	
	/**
	 * Set by forceRefresh and cleared by the fetch task on the first non-empty page, which then
	 * replaces the existing rows via clear().
	 */
	private boolean isForceRefresh = false;
	private VideoApplication videoApplication;
	private ArrayList<MessageEx> buf;
	private Context mContext;
	public CommentMsgByMeAdapter(Context ctx, int textViewResourceId,
			ArrayList<MessageEx> objects) {
		super(ctx, textViewResourceId, objects);
		videoApplication = VideoApplication.getInstance();
		buf = new ArrayList<MessageEx>();
		emoticonParser = new EmoticonParser(ctx);
		mContext = ctx;
	}
	
	private void hackImageView(ImageView imageView, MessageEx video)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		// Wider-than-tall thumbnails get 82x64, all others 64x82, judged from the channel's w and
		// h; e.g. w=480, h=640 gives 64 wide by 82 high.
		if (video.channel.e.w > video.channel.e.h)
		{
			lp.width = 82; 
			lp.height = 64;
		} else {
			lp.width = 64; 
			lp.height = 82;
		}
		imageView.setLayoutParams(lp);
	}
	/**
	 * Same sizing, judged from the bitmap's own size through getResolutionType, after which the
	 * bitmap is set.
	 */
	private void hackImageView(ImageView imageView, Bitmap bm)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		if (getResolutionType(bm) == 1)
		{
			lp.width = 82; 
			lp.height = 64;
		} else {
			lp.width = 64; 
			lp.height = 82;
		}
		imageView.setLayoutParams(lp);
		imageView.requestLayout();
		imageView.setImageBitmap(bm);
	}
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageEx msgEx = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_msg_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The default avatar is set first so that a recycled row never shows the previous user's
		// picture while loading or when icon is null.
		viewHolder.actorPhoto.setImageDrawable(Utils.getHeadSmallPic(videoApplication));
		if (msgEx.user.icon != null)
		{
			// Requires the adapter's context to be an Activity; any other Context makes this cast
			// throw ClassCastException.
			VideoApplication.getInstance().loadHeaderImage((Activity)mContext, msgEx.user.icon, viewHolder.actorPhoto);
		}
		String urlString;
		// The thumbnail URL is base followed by m; rows without base hide the photo view so
		// recycled rows drop the old thumbnail.
		if (msgEx.channel.p.base != null) 
		{
			urlString = msgEx.channel.p.base + msgEx.channel.p.m;
			viewHolder.photo.setVisibility(View.VISIBLE);
			hackImageView(viewHolder.photo, msgEx);
			videoApplication.loadVideoImage((Activity)context, urlString, viewHolder.photo);
		} else {
			viewHolder.photo.setVisibility(View.GONE);
		}
		// The good image is shown only for items with a non-empty msgType.
		if(StringUtil.isEmpty(msgEx.msgType))
			viewHolder.goodImageview.setVisibility(View.GONE);
		else
			viewHolder.goodImageview.setVisibility(View.VISIBLE);
		TextPaint tp =viewHolder.momentPeople.getPaint(); 
		tp.setFakeBoldText(true); 
		viewHolder.momentPeople.setText(msgEx.user.nick);
		// Null or empty content clears the description view.
		Boolean hasDesc = (msgEx.content != null) && 
				(msgEx.content.length() > 0 ? true : false);
		if (hasDesc)
			viewHolder.momentDescription.setText(emoticonParser.replace(msgEx.content));
		else
			viewHolder.momentDescription.setText("");
		viewHolder.elapsedTime.setText(Utils.getFriendlyTimeDiff(msgEx.createTime));
		
		// Opens the user straight from the item, with no lookup task or progress dialog.
		viewHolder.actorPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(context, msgEx.user);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Row taps are forwarded to the handler as what 309 with the item as obj.
				Message msg = new Message();
				msg.what = 309;
				msg.obj = msgEx;
				getHandler().sendMessage(msg);
			}
		});
		return convertView;
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchCommentByMeTask().execute();
	}
	
	
	@Override
	public void forceRefresh() {
		reset();
		// The flag is set before fetchInitialContent starts the task, so that task's onPostExecute
		// sees it.
		isForceRefresh = true;
		fetchInitialContent();
	}
	
	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchCommentByMeTask().execute();
	}
	
	private class FetchCommentByMeTask extends AsyncTask<Void, Void, Integer> {

		// Filled on the background thread and read in onPostExecute of this task only.
		private final ArrayList<MessageEx> buf = new ArrayList<MessageEx>();

		@Override
		protected Integer doInBackground(Void... params) {
			cleanFetchBuf();
			HttpService httpClient = VideoApplication.getInstance().httpService;
			// v2ReplyByMe fills the task's buf with up to getPerpage() items of page getCurpage()
			// and returns a count stored as the content total; a negative value is treated as
			// failure.
			return httpClient.v2ReplyByMe(VideoApplication.getInstance().user.token,getCurpage(), getPerpage(), buf);
		}

		@Override
		protected void onPostExecute(Integer tipSize) {
			super.onPostExecute(tipSize);
			Message msg = new Message();
			msg.obj = tipSize;
			// The page advances only when rows arrived, so an empty result retries the same page.
			// A short page (e.g. 5 rows with perpage 20) sets fetchTaskState 3, a full page 4, and
			// a negative count sets 2 with rows and page untouched.
			if (tipSize >= 0) {
				setContentTotal(tipSize);
				int bufSize = buf.size();
				if (bufSize > 0) {
					if (isForceRefresh) {
						clear();
						isForceRefresh = false;
					}
					setCurpage(getCurpage()+1);
				}
				for (int i=0;i<buf.size();i++) {
					add(buf.get(i));
				}
				setLastFetchCount(bufSize);
				
				if (getLastFetchCount() != getPerpage()) {
					fetchTaskState = 3;
				} else {
					fetchTaskState = 4;
				}
				msg.what = 1;
			} else {
				fetchTaskState = 2;
				msg.what = 2;
			}

			// Runs on both paths before the handler message; msg.what 1 or 2 tells the handler
			// which path ran.
			setFetching(false);
			getHandler().sendMessage(msg);
		}

	}
	
	private void cleanFetchBuf() {
		buf.clear();
	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public ImageView actorPhoto;
		public ImageView emotion;
		public ImageView photo;
		public TextView momentDescription;
		public TextView elapsedTime;
		public ImageView arrowImage;
		public ImageView goodImageview;
		public TextView momentPeople;

		public ViewHolder(View view) {
			actorPhoto = (ImageView) view.findViewById(R.id.activity_actor_photo);

			emotion = (ImageView) view.findViewById(R.id.activity_emotion);
			photo = (ImageView) view.findViewById(R.id.activity_photo);

			momentDescription = (TextView) view.findViewById(R.id.activity_moment_description);
			elapsedTime = (TextView) view.findViewById(R.id.activity_elapsed_time);
			arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
			goodImageview = (ImageView) view.findViewById(R.id.good_imageview);
			momentPeople = (TextView) view.findViewById(R.id.activity_moment_people);
		}
	}
	
	/**
	 * 获取图片的分辨率类型
	 * @param bm
	 * @return 1 宽大于高，2 高大于或等于宽
	 */
	private int getResolutionType(Bitmap bm)
	{
		int imageType = 1;
		int width = bm.getWidth();
		int height = bm.getHeight();
		if (width > height)
		{
			imageType = 1;
		} else {
			imageType = 2;
		}
		return imageType;
	}
}
