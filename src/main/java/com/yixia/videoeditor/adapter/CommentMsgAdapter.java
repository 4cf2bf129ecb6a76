/*
 * Adapts a paged list of MessageEx replies into list rows and loads further pages in the
 * background. fetchInitialContent and appendMoreContent each start a FetctCommentTask that asks
 * httpService.v2ReplyMe for the page at getCurpage(). That task's onPostExecute appends the
 * results, advances the page counter, sets fetchTaskState and posts a message to getHandler().
 * forceRefresh sets isForceRefresh so the next non-empty page replaces the existing rows instead
 * of adding to them. getView binds each row through a ViewHolder: tapping an avatar either starts
 * a SinaWeiboUserCheckAsync lookup while progressDialogLoading2 is up, or opens the user directly,
 * and tapping a row posts message 309 with the item.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class CommentMsgAdapter extends YixiaAdapter<MessageEx> {

	private EmoticonParser emoticonParser;
	
	/**
	 * Set by forceRefresh and cleared by the fetch task once a non-empty page arrives; while it is
	 * set, that page's onPostExecute calls clear() before adding rows, so the old rows stay
	 * visible until replacements exist.
	 */
	private boolean isForceRefresh = false;
	private VideoApplication videoApplication;
	private ArrayList<MessageEx> buf;
	/**
	 * Holds the most recent lookup task so the progress dialog's cancel listener can cancel it;
	 * each avatar tap replaces it.
	 */
	private SinaWeiboUserCheckAsync sinaWeiboUserCheckAsync;
	private ProgressDialogLoading progressDialogLoading2;
	Runnable showProgressDialogrunnable = new Runnable() {

		public void run() {
			progressDialogLoading2.show();
		}
	};
	/**
	 * Posted from SinaWeiboUserCheckAsync.onPostExecute before the result is checked, so the
	 * dialog closes on success and on failure alike.
	 */
	Runnable dismissProgressDialogrunnable = new Runnable() {

		public void run() {
			progressDialogLoading2.dismiss();
		}
	};
	private ProgressDialogLoading progressDialogLoading;
	private Context mContext;
	public CommentMsgAdapter(Context ctx, int textViewResourceId,
			ArrayList<MessageEx> objects) {
		super(ctx, textViewResourceId, objects);
		videoApplication = VideoApplication.getInstance();
		buf = new ArrayList<MessageEx>();
		emoticonParser = new EmoticonParser(ctx);
		progressDialogLoading2 = new ProgressDialogLoading(ctx,ctx.getString(R.string.operating_tip));
		// Cancelling the dialog cancels the pending lookup with interruption; AsyncTask then calls
		// onCancelled instead of onPostExecute, so no screen is opened.
		progressDialogLoading2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(sinaWeiboUserCheckAsync!=null)
					sinaWeiboUserCheckAsync.cancel(true);
			}
		});
		mContext = ctx;
		
	}
	/**
	 * Resolves a user from the id in params[0] off the main thread; params[1] and params[2] are
	 * the icon and nick kept for the inviter screen.
	 */
	private class SinaWeiboUserCheckAsync extends AsyncTask<String, Void, String>
	{
		private String sinaWeiboIcon;
		private String sinaWeiboNick;
		
		@Override
		protected String doInBackground(String... params) {
			// A task cancelled before it starts returns null without calling the service.
			if (!isCancelled()) {
				this.sinaWeiboIcon=params[1];
				this.sinaWeiboNick=params[2];
				return VideoApplication.getInstance().httpService.isWeiUserCheck(params[0].toString());
			} 
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
		super.onPostExecute(result);
			new Handler().post(dismissProgressDialogrunnable);
			if (!isCancelled()) {
				if (result != null)
				{
					 // A result of "404" opens the inviter screen with the saved icon and nick,
					 // and any other non-null string is handed to startHeActivity as is; a null
					 // result shows the operation-failed toast instead.
					 if("404".equalsIgnoreCase(result))
					 {
						 Utils.startInviterActivity(context,this.sinaWeiboIcon,this.sinaWeiboNick);
					 }else 
					 {
						 Utils.startHeActivity(context, result);
					 }

				}else {
					DialogUtil.toast(context,context.getString(R.string.toast_opeate_failed));
				}
			}
	}
	
}
	private void hackImageView(ImageView imageView, MessageEx video)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		// Landscape thumbnails get an 82x64 box, portrait or square ones 64x82, decided from the
		// channel's w and h before the image loads; e.g. w=640, h=480 gives 82 wide by 64 high,
		// while w=h=480 gives 64 by 82.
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
	 * Same sizing, but decided from the loaded bitmap through getResolutionType; layout is
	 * requested before the bitmap is set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageEx msgEx = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_msg_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Resets the avatar to the default first, because a recycled row would otherwise keep the
		// previous user's picture; users without an icon keep the default.
		viewHolder.actorPhoto.setImageDrawable(Utils.getHeadSmallPic(videoApplication));
		if (msgEx.user.icon != null)
		{
			// Requires the adapter's context to be an Activity; any other Context makes this cast
			// throw ClassCastException.
			VideoApplication.getInstance().loadHeaderImage((Activity)mContext, msgEx.user.icon, viewHolder.actorPhoto);
		}
		viewHolder.actorPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Users with a sinaWeiboId go through the lookup task first; all others open
				// directly from the row's user object.
				if(msgEx.user.sinaWeiboId!=null){
					SinaWeiboUserCheckAsync sinaWeiboUserCheck = new SinaWeiboUserCheckAsync();
					sinaWeiboUserCheckAsync = sinaWeiboUserCheck;
					sinaWeiboUserCheck.execute(msgEx.user.sinaWeiboId,msgEx.user.icon,msgEx.user.weiboNick);
				}else {
					Utils.startHeActivity(v.getContext(), msgEx.user);
					
				}
			}
		});
		TextPaint tp =viewHolder.momentPeople.getPaint(); 
		tp.setFakeBoldText(true); 
		String content = msgEx.content;
		// For this one suid, the text up to and including the first colon is dropped and the row
		// shows weiboNick instead of nick; e.g. "abc:hello" becomes "hello", and content without a
		// colon is kept whole.
		if(msgEx.user.suid!=null&&msgEx.user.suid.equals("z0OkUePa49LqXiPO")){
			if(content.indexOf(":")!=-1)
				content = content.substring(content.indexOf(":")+1,content.length());
			viewHolder.momentPeople.setText(msgEx.user.weiboNick);
			
		} else{
			viewHolder.momentPeople.setText(msgEx.user.nick);
		} 
			// The thumbnail URL is base followed by m; without base the photo view is hidden so
			// that a recycled row does not keep an old thumbnail.
			if (msgEx.channel.p.base != null) 
		{
			String urlString = msgEx.channel.p.base + msgEx.channel.p.m;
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
		Boolean hasDesc = (content != null) && 
				(content.length() > 0 ? true : false);
		if (hasDesc)
			viewHolder.momentDescription.setText(emoticonParser.replace(content));
		viewHolder.elapsedTime.setText(Utils.getFriendlyTimeDiff(msgEx.createTime));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Row taps are not handled here but forwarded to the handler as what 309 with the
				// item as obj.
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
		new FetctCommentTask().execute();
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
		new FetctCommentTask().execute();
	}
	
	private class FetctCommentTask extends AsyncTask<Void, Void, Integer> {

		// Filled on the background thread and read in onPostExecute of this task only.
		private final ArrayList<MessageEx> buf = new ArrayList<MessageEx>();

		@Override
		protected Integer doInBackground(Void... params) {
			cleanFetchBuf();
			HttpService httpClient = VideoApplication.getInstance().httpService;
			// v2ReplyMe fills the task's buf with getPerpage() items of page getCurpage() and
			// returns a count that becomes the content total; a negative return takes the failure
			// path in onPostExecute.
			return httpClient.v2ReplyMe(VideoApplication.getInstance().user.token,getCurpage(), getPerpage(), buf);
		}

		@Override
		protected void onPostExecute(Integer tipSize) {
			super.onPostExecute(tipSize);
			Message msg = new Message();
			msg.obj = tipSize;
			// The page counter advances only when rows came back, so an empty page is asked for
			// again at the same page. A short page (e.g. 7 rows with perpage 20) sets
			// fetchTaskState 3, a full page sets 4, and a negative count sets 2 and leaves the
			// rows and page unchanged.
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
	private void openUrl(String url){
		Uri uri = Uri.parse(url); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		context.startActivity(intent);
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
