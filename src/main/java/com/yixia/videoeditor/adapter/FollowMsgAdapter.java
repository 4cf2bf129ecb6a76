/*
 * Shows feed entries of several kinds in one list, picking the row work from each Feed's feedType,
 * and pages them in from the network. getItemViewType reports feedType, so a recycled row only
 * comes back for an entry of the same type, which lets getView fill the ViewHolder once at
 * inflation and reuse it. A FetchFollowMsgTask asks HttpService.v2FollowMsg for the current page
 * and collects items into the task's own list. On the UI thread it treats a non-negative return as
 * the total, adds the items and posts message 1, or message 2 for a negative return.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.FeedUtils;

import java.util.ArrayList;

public class FollowMsgAdapter extends YixiaAdapter<Feed> {
	
	private Context context;
	private VideoApplication videoApplication;
	private FeedUtils feedUtils;
	/**
	 * Set by forceRefresh and cleared by the next successful fetch, which empties the list before
	 * adding.
	 */
	private boolean isForceRefresh = false;
	/**
	 * Both words are read from resources once in the constructor and passed to FeedUtils on each
	 * bind.
	 */
	private String commentWord;
	private String followWord;
	public FollowMsgAdapter(Activity activity, int textViewResourceId,
			ArrayList<Feed> objects) {
		super(activity, textViewResourceId, objects);
		context = activity;
		videoApplication = VideoApplication.getInstance();
		feedUtils = new FeedUtils(activity);
		commentWord = context.getString(R.string.feed_comment_word);
		followWord = context.getString(R.string.feed_follow_word);
	}
	
	/**
	 * getView fills only the shared header views, plus commentTextView and toHeaderImageView for
	 * types 2, 3 and 8; every other field stays null.
	 */
	private class ViewHolder {
		public RelativeLayout momentImageWrapper;
		public RelativeLayout videoRoot;
		public RelativeLayout forwardText;
		public ImageView videoImageView;
		public ImageView videoPlayButtonImageView; //播放按钮
		public ImageView fromHeaderImageView; //发出者头像
		public ImageView toHeaderImageView; //接受者头像
		public ImageView feedVideoLocationImageview;
		public ImageView feedVideoEmotionImageView;
		public RelativeLayout feedEmotions;
		public ImageView coverImageView;
		public ImageView sinaVImageView;
		public ImageView commentButtonIconImageView; //评论图标
		public ImageView forwardButtonIconImageView; // 转发图标
		public ImageView emotionButtonIconImageView; // 表情图标
		public ImageView moreButtonIconImageView;
		public TextView videoCommentCount;
		public TextView videoPlayCount;
		public TextView videoForwardCount;
		public TextView videoTime;
		public TextView videoTitle;
		public TextView coverClockTextView;
		public TextView forwardFinishTime;
		public TextView videoFinishTime;
		public TextView forwardNick;
		public TextView commentTextView;
		public TextView nick;
		public RelativeLayout[] permalinkSeenitRowPhoto = new RelativeLayout[6];
		public LinearLayout feedCommentsDivider;
		public RelativeLayout feedCommentsItem;
		public RelativeLayout feedCommentsItem2;
		public ImageView videoCommentImageView;
		public ImageView videoCommentImageView2;
		public TextView videoCommentCreateTime;
		public TextView videoCommentCreateTime2;
		public TextView videoComment;
		public TextView videoComment2;
		public TextView forwardButtonText;
		public RelativeLayout feedCommentsItemEllipsis;
		public TextView feedCommentsMore;
		public ImageView adsImageView;
		public ImageView deleteAdviseImageView;
		public int position = -1;
		public int lastPosition = -1;

	}
	
	
	/**
	 * Sizes the view from the bitmap's shape in raw layout pixels: a 200x100 bitmap is landscape
	 * and gets 82 wide by 64 high, while 100x200 or 100x100 gets 64 by 82.
	 */
	private void hackImageView(ImageView view,Bitmap bmp){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		int type =getResolutionType(bmp);
		if (type == 1) {//横向的
			lp.width =(int)( 82 );
			lp.height = (int) (64);
		}else{//竖向或等比
			lp.width =(int)( 64 );
			lp.height = (int) (82);
		}
		view.setLayoutParams(lp);
		view.requestLayout();
		view.setImageBitmap(bmp);
	}
	
	

	/**
	 * Records the row index on the Feed, builds the holder only for a newly inflated row, then
	 * binds by type; types other than 2, 3 and 8 get no binding here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Feed feed = getItem(position);
		feed.position = position;
		int type = 0;
		try {
			type = feed.feedType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.mixed_feed_activity_item, null);
			holder = new ViewHolder();
			// Types 0, 1, 2, 3, 7 and 8 get the shared header views; any other type yields an
			// empty holder.
			switch(type){
			case 0:
			case 1:
			case 2:
			case 3:
			case 7:
			case 8:
				holder.videoPlayButtonImageView = (ImageView) convertView.findViewById(R.id.video_play_button);
				holder.videoRoot = (RelativeLayout)convertView.findViewById(R.id.video_root);
				holder.momentImageWrapper = (RelativeLayout)convertView.findViewById(R.id.moment_image_wrapper);
				holder.fromHeaderImageView =(ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
				holder.sinaVImageView=(ImageView) convertView.findViewById(R.id.sina_v_imageview);
				holder.forwardText = (RelativeLayout) convertView.findViewById(R.id.forward_text);
				holder.nick=(TextView) convertView.findViewById(R.id.nick);
				holder.forwardNick=(TextView) convertView.findViewById(R.id.forward_nick);
		    	holder.forwardFinishTime =(TextView) convertView.findViewById(R.id.forward_finish_time);
				// The three bound types hide the video area and need the comment text and target
				// avatar; type 2 also gets 10 pixels of bottom padding on forwardText.
				switch (type) {			
				case 2:
					holder.videoRoot.setVisibility(View.GONE);
					holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
					holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
					holder.forwardText.setPadding(0, 0, 0, 10);
					break;
				case 3:
					holder.videoRoot.setVisibility(View.GONE);
					holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
					holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
					break;
				case 8:
					holder.videoRoot.setVisibility(View.GONE);
					holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
					holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
					break;
				
				}
			
				break;
			}

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Type 2 reads the sender from the comment, while types 3 and 8 read it from the follow
		// record, so those sub-objects must be present for their type.
		switch (type) {
		case 2:
			if (feed.comment.fromUser.sinaV) {//是否是sina蓝V
				holder.sinaVImageView.setVisibility(View.VISIBLE);
			}else{
				holder.sinaVImageView.setVisibility(View.GONE);
			}
			feedUtils.feedComment(feed, holder.commentTextView, commentWord, holder.fromHeaderImageView,
					holder.forwardFinishTime,holder.forwardNick,convertView);
			break;
		case 3:
			if (feed.follow.fromUser.sinaV) {//是否是sina蓝V
				holder.sinaVImageView.setVisibility(View.VISIBLE);
			}else{
				holder.sinaVImageView.setVisibility(View.GONE);
			}
			feedUtils.feedFollow(feed, holder.commentTextView, followWord, holder.fromHeaderImageView,
					holder.forwardNick, holder.forwardFinishTime);
			break;
		case 8:
			if (feed.follow.fromUser.sinaV) {//是否是sina蓝V
				holder.sinaVImageView.setVisibility(View.VISIBLE);
			}else{
				holder.sinaVImageView.setVisibility(View.GONE);
			}
			feedUtils.feedFollowMul(feed, holder.commentTextView, followWord, holder.fromHeaderImageView,
					holder.forwardNick, holder.forwardFinishTime,convertView);
			break;
		
		}
		return convertView;
	}

	/**
	 * Under the Android adapter contract, every feedType returned below must lie in 0 to 10.
	 */
	@Override
	public int getViewTypeCount() {
		return 11;
	}

	/**
	 * Falls back to the superclass type only if reading feedType throws.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = super.getItemViewType(position);
		try {
			type = ((Feed) getItem(position)).feedType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}
	
	@Override
	public void appendMoreContent() {
		super.appendMoreContent();
		new FetchFollowMsgTask().execute();
	}
	
	/**
	 * reset runs first, then the flag marks the coming fetch as a replacement, so the old rows
	 * stay visible until the new page arrives.
	 */
	@Override
	public void forceRefresh() {
		reset();
		isForceRefresh = true;
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();
		new FetchFollowMsgTask().execute();
	}
	private void cleanFetchBuf() {
		buf.clear();
	}
	
	// 1: landscape, 2: portrait or square
	private int getResolutionType(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int type = 2;
		// A 640x480 bitmap gives 1; 480x480 gives 2, since equal sides do not count as landscape.
		if (width > height) {
			type = 1;
		} else
			type = 2;
		return type;
	}

	/**
	 * Cleared by cleanFetchBuf. Each FetchFollowMsgTask fills and reads its own list instead, so a
	 * result holds only that fetch's items.
	 */
	private ArrayList<Feed> buf = new ArrayList<Feed>();
	/**
	 * Returns the total reported by v2FollowMsg, with negative meaning failure, and leaves the
	 * fetched items in its own buf.
	 */
	private class FetchFollowMsgTask extends AsyncTask<Void, Void, Integer>{

		// Filled on the background thread and read in onPostExecute of this task only.
		private final ArrayList<Feed> buf = new ArrayList<Feed>();

		@Override
		protected Integer doInBackground(Void... params) {
			// cleanFetchBuf empties the adapter-level list; this task's buf starts empty because
			// each task is new, and it is the one v2FollowMsg fills.
			cleanFetchBuf();
			HttpService httpClient = VideoApplication.getInstance().httpService;
			return httpClient.v2FollowMsg(videoApplication.user.token ,getCurpage(),
			getPerpage(), buf);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Message msg = new Message();
			msg.obj = result;
			// Only a non-negative result updates total, page and items; a negative one posts
			// message 2 and changes nothing else.
			if(result >= 0){
				setContentTotal(result);
				int size = buf.size();
				// The page advances only when items came back, so an empty page is asked for again
				// next time.
				if(size > 0){
					setCurpage(getCurpage()+1);
				}
				// Clearing waits until data is in hand, and the flag is reset so later appends
				// keep existing rows.
				if (isForceRefresh) {
					clear();
					isForceRefresh = false;
				}
				for (int i = 0; i < buf.size(); i++) {
					add(buf.get(i));
				}
				setLastFetchCount(size);
				msg.what = 1;
			}else{
				msg.what = 2;	
			}
			// Fetching is cleared on both paths before the handler is told, so a receiver may
			// start another fetch.
			setFetching(false);
			getHandler().sendMessage(msg);
		}
		
	}
}
