/*
 * Shows a paged list of friend-activity messages in a pull-to-refresh ListView. FeedLoad fetches
 * one page from HttpService off the main thread and posts it to the handler, which appends the
 * rows to FeedAdapter and advances curpage. Pull-to-refresh, refreshData and a forced reload in
 * onResume each cancel any pending load, reset curpage to 1 and fetch again, while scrolling to
 * the last row with hasNext set fetches the next page. FeedAdapter picks a row layout by message
 * type and fills horizontal grids through the nested ImagesAdapter (video covers) or UserAdapter
 * (avatars). The static friendMessageActivity is set in onCreate and cleared in finish, and
 * FeedLoad checks it before posting a result.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.ArrayListExt;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.FriendMessage;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class FriendMessageActivity extends YixiaBaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnRefreshListener{
	/**
	 * Page number the next load requests; the handler increments it only after a non-empty page is
	 * added, and every reload path sets it back to 1 first.
	 */
	private int curpage = 1; //当前加载页数
	private int pageCount = 20;//每页显示的数量
	private VideoApplication videoApplication;
	/**
	 * Set in onCreate and cleared in finish; FeedLoad.onPostExecute treats null as a finished
	 * activity and drops its result.
	 */
	public static FriendMessageActivity friendMessageActivity;
	public static boolean showEmotion = false;
	public Feed userInfoDataFeed;
	public boolean refresh = true;
	public int currentPosition = 0;
	private HttpService httpService;
	private FeedLoad feedLoad;
	private ArrayListExt<FriendMessage> feedList;
	public FeedAdapter feedAdapter;
	private ProgressDialog progressDlg;
	public static boolean isCameraBack = false;
	/**
	 * When true, the next onResume clears the list and reloads page 1, then clears the flag again.
	 */
	public static boolean isForceRefresh = false;
	public static long uploadingTip = 0L;
	private RelativeLayout footerLoadingRelativeLayout;
	/**
	 * Gates the scroll-triggered load of the next page: it is cleared before each such request so
	 * one scroll starts only one load, and isShowFooter or a failed FeedLoad sets it again.
	 */
	public boolean hasNext;
	/**
	 * Passed to every loadHeaderImageForManyImage call; the scroll listener sets it while the list
	 * moves and clears it when the list stops or a fling reaches either end.
	 */
	public boolean mBusy = false;// GridView是否忙碌，防止刷新过程中加载图片
	private int mScrollState = -1;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	public boolean isFristResume = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_message_activity);
		initApplication();
		friendMessageActivity = this;
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.operation_ing));
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		listView = (ListView)findViewById(R.id.list_view);
		initViewAndData();
		// Relies on MessageTabActivity.msgTabInstance already being set when this activity is
		// created.
		MessageTabActivity.msgTabInstance.hideMsgPopupView(2);
		// onResume runs right after onCreate; clearing the flag here keeps it from starting a
		// second page-1 load on top of the one started just below.
		isForceRefresh = false;
		getData(true);
	}
	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		httpService = videoApplication.httpService;
	}

	
	
	public void initViewAndData() {
		// The footer is added before setAdapter because older platform versions only accept
		// addFooterView before an adapter is set.
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(	R.layout.loadingview, null);
		listView.addFooterView(footerLoadingRelativeLayout);
		feedList = new ArrayListExt<FriendMessage>();
		feedAdapter = new FeedAdapter(this, 0, feedList);
		listView.setAdapter(feedAdapter);
		listView.setOnScrollListener(this);
	}
	
	/**
	 * Starts a new load for the current curpage and replaces the feedLoad reference, so callers
	 * that reset the list cancel the old task first. The flag travels through FeedLoad to the
	 * handler, so only pull-started loads close the pull header.
	 */
	private void getData(boolean isPullToRefresh) {
		feedLoad = new FeedLoad(isPullToRefresh);
		feedLoad.execute(curpage);
	}

	public class FeedAdapter extends ArrayAdapter<FriendMessage> {
		private Context mContext;
		private Bitmap bitmap;
		private int mWidth;
		private int mWidth2;
		private Message message;
		private String commentWord;
		private String followWord;
		private String feedCommentsMoreWord;
		private String feedForwardWord;
		private String[] strings;
		private String userInfoJoinTime;
		private NotificationUtil notificationUtil;
		private TextView mUpStatusButton;
		private TextView mTipUpload;
		private FeedUtils feedUtils;
		private Feed mFeed;
		private Video mVideo;
		
		public FeedAdapter(Context context, int textViewResourceId, ArrayListExt<FriendMessage> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			commentWord = getString(R.string.feed_comment_word);
			followWord = getString(R.string.feed_follow_word);
			feedCommentsMoreWord = getString(R.string.comments_ellipsis_text);
			feedForwardWord = getString(R.string.feed_forward_word);
			userInfoJoinTime = getString(R.string.my_info_join_time);
			feedUtils = new FeedUtils(friendMessageActivity);
			notificationUtil = new NotificationUtil(context);
			// Sizes scale a 480-pixel reference to the screen width with integer division; for a
			// width of 720, mWidth = 720*140/480 = 210 and mWidth2 = 720*85/480 = 127.
			mWidth = videoApplication.width * 140 / 480;
			mWidth2 = videoApplication.width * 85 / 480;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FriendMessage friendMessage = getItem(position);//按位置找到Adapter中对应数据
			ViewHolder viewHolder;
			// A row is inflated only when nothing is recycled. Because getItemViewType returns the
			// message type, a recycled view always has the layout of the same type. Types 3 and 6,
			// 4 and 8, and 5, 7, 9 and 10 share layouts. Each layout fills only the holder fields
			// it has, so fromHeaderImageView stays null for 5, 7, 9 and 10.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				switch (friendMessage.type) {
				case 3:
					//评论视频
				case 6:
					convertView = View.inflate(getBaseContext(),R.layout.message_feed_video_people_item, null);
					viewHolder.fromHeaderImageView = (ImageView)convertView.findViewById(R.id.mixed_feed_author_photo);
					viewHolder.top10Textview = (TextView)convertView.findViewById(R.id.top10_textview);
					break;
			
				case 4:
				//关注人
				case 8:
					convertView = View.inflate(getBaseContext(),R.layout.message_feed_follow_more_people_item, null);
					viewHolder.fromHeaderImageView = (ImageView)convertView.findViewById(R.id.mixed_feed_author_photo);
					viewHolder.gridview = (GridView)convertView.findViewById(R.id.gridview);
					viewHolder.gridview.setVerticalScrollBarEnabled(false);
					break;
					
				case 5:
				case 7:
				case 9:
				case 10:
					convertView = View.inflate(getBaseContext(),R.layout.message_feed_video_more_people_item, null);
					viewHolder.gridview = (GridView)convertView.findViewById(R.id.gridview);
					viewHolder.gridview.setVerticalScrollBarEnabled(false);
					break;
				default:
					convertView = View.inflate(getBaseContext(),R.layout.message_feed_video_people_item, null);
					break;
				}
				
				
				// Every layout has time and nick views, and every bind below sets them.
				viewHolder.timeTextView = (TextView)convertView.findViewById(R.id.time);
				viewHolder.nick = (TextView)convertView.findViewById(R.id.nick);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Binding runs on every call, for new and recycled rows alike, so each listener and
			// image below is reset for the current position.
			switch (friendMessage.type) {
			case 3:
				//评论视频
				if(friendMessage.feedList != null && friendMessage.feedList.size() > 0){
					// Only the first feed in the message is used for the row's click target and
					// its text.
					final Feed feed = friendMessage.feedList.get(0);
					//convertView 绑定Onlick
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startVideoDetailActivity(v.getContext(), feed.video.scid);
						}
					});
					//提供头像 绑定Onlick
					viewHolder.fromHeaderImageView.setImageDrawable(null);
					viewHolder.fromHeaderImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startVideoDetailActivity(v.getContext(), feed.video.scid);
						}
					});
					if (friendMessage.user != null && friendMessage.user.icon != null) {
						videoApplication.loadHeaderImageForManyImage(FriendMessageActivity.this, friendMessage.user.icon, viewHolder.fromHeaderImageView, mBusy);
					}
					// Html.fromHtml renders the Font and B tags, so the acting user's nick shows
					// in bold black, followed by the video owner's nick and the feed content.
					String temp = "<Font color=\"black\" ><B>"+friendMessage.user.nick+"</B></Font> 评论了 "+friendMessage.feedList.get(0).video.ownerUser.nick+" 的视频 “"+friendMessage.feedList.get(0).content+"”";
					viewHolder.nick.setText(Html.fromHtml(temp));
				}else{
					viewHolder.nick.setText("");
				}
				break;
				
			case 6:
				if(friendMessage.feedList != null && friendMessage.feedList.size() > 0){
					final Feed feed = friendMessage.feedList.get(0);
					//convertView 绑定Onlick
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startVideoDetailActivity(v.getContext(), feed.video.scid);
						}
					});
					//提供头像 绑定Onlick
					viewHolder.fromHeaderImageView.setImageDrawable(null);
					viewHolder.fromHeaderImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startVideoDetailActivity(v.getContext(), feed.video.scid);
						}
					});
					// For type 6, the header view shows the video's middlePic cover rather than a
					// user avatar.
					if (feed.video != null && feed.video.middlePic != null) {
						videoApplication.loadHeaderImageForManyImage(friendMessageActivity, feed.video.middlePic, viewHolder.fromHeaderImageView, mBusy);
					}
					String temp = "<Font color=\"black\" ><B>"+friendMessage.feedList.get(0).video.ownerUser.nick+"</B></Font> 的视频 《"+friendMessage.feedList.get(0).video.title+"》";
					viewHolder.nick.setText(Html.fromHtml(temp));
					
					// Only the type 6 bind writes top10Textview, and the type 3 layout it shares
					// is a separate view type, so this view is never recycled into a type 3 row.
					viewHolder.top10Textview.setText("入选了排行榜TOP10");
					viewHolder.top10Textview.setVisibility(View.VISIBLE);
				
				}else{
					viewHolder.nick.setText("");
				}
				break;
				
			case 4:
				//新增关注人
			case 8:
				viewHolder.fromHeaderImageView.setImageDrawable(null);
				viewHolder.fromHeaderImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), friendMessage.user);
					}
				});
				if (friendMessage.user != null && friendMessage.user.icon != null) {
					videoApplication.loadHeaderImageForManyImage(friendMessageActivity, friendMessage.user.icon, viewHolder.fromHeaderImageView, mBusy);
				}
				if(friendMessage.userList != null && friendMessage.userList.size() > 0){
					// Only type 4 gets a row click that opens the first followed user. View types
					// equal message types, so a type 8 row is never a recycled type 4 row and
					// never carries this listener.
					if(friendMessage.type == 4){
						//convertView 绑定Onlick
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.startHeActivity(v.getContext(), friendMessage.userList.get(0));
							}
						});
					}
					String temp = "<Font color=\"black\" ><B>"+friendMessage.user.nick+"</B></Font> 关注了"+friendMessage.userList.size()+"个人";
					viewHolder.nick.setText(Html.fromHtml(temp));
					viewHolder.userAdapter = new UserAdapter(mContext, 0, friendMessage.userList);
					viewHolder.gridview.setAdapter(viewHolder.userAdapter);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.gridview.getLayoutParams();
					// One fixed column per user keeps the grid a single row; for 3 users with
					// mWidth2 = 127, the width is 3*(127+6) = 399 pixels and the height is 127.
					params.width = friendMessage.userList.size() * (mWidth2 + 6);
					params.height = mWidth2;
					viewHolder.gridview.setLayoutParams(params);
					viewHolder.gridview.setGravity(Gravity.LEFT|Gravity.BOTTOM);
					viewHolder.gridview.setNumColumns(friendMessage.userList.size());
					viewHolder.gridview.setColumnWidth(mWidth2);
					viewHolder.gridview.setHorizontalSpacing(1);
					viewHolder.gridview.setVerticalSpacing(1);
					viewHolder.gridview.setStretchMode(GridView.NO_STRETCH);
				}
				break;
				
			case 5:
			case 7:
			case 9:
			case 10:
			{
				String temp ="";
				if(friendMessage.feedList != null && friendMessage.feedList.size() > 0){
					// A new ImagesAdapter is built on every bind, so a recycled row always shows
					// this message's covers.
					viewHolder.imagesAdapter = new ImagesAdapter(mContext, 0, friendMessage.feedList);
					viewHolder.gridview.setAdapter(viewHolder.imagesAdapter);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.gridview.getLayoutParams();
					// For 2 feeds with mWidth = 210, the grid is 2*(210+2) = 424 pixels wide, with
					// one 210-pixel column per cover.
					params.width = friendMessage.feedList.size() * (mWidth + 2);
					params.height = mWidth;
					viewHolder.gridview.setLayoutParams(params);
					viewHolder.gridview.setGravity(Gravity.LEFT|Gravity.BOTTOM);
					viewHolder.gridview.setNumColumns(friendMessage.feedList.size());
					viewHolder.gridview.setColumnWidth(mWidth);
					viewHolder.gridview.setHorizontalSpacing(1);
					viewHolder.gridview.setVerticalSpacing(1);
					viewHolder.gridview.setStretchMode(GridView.NO_STRETCH);
				
					switch (friendMessage.type) {
					// Type 5 sets a row click to the first video and then falls through into case
					// 9, so it gets the same text that type 9 gets.
					case 5:
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(friendMessage.feedList != null  && friendMessage.feedList.size() > 0){
									Utils.startVideoDetailActivity(v.getContext(), friendMessage.feedList.get(0).video.scid);
								}
							}
						});
					case 9:
						temp = "<Font color=\"black\" ><B>"+friendMessage.user.nick+"</B></Font> 赞了"+friendMessage.feedList.size()+"个视频";
						break;
						
					case 7:
						temp = "<Font color=\"black\" ><B>"+friendMessage.user.nick+"</B></Font> 评论了"+friendMessage.feedList.size()+"个视频";
						break;
						
					case 10:
						temp = "<Font color=\"black\" ><B>"+friendMessage.user.nick+"</B></Font> 有"+friendMessage.feedList.size()+"个视频了入选榜单";
						break;
						
					default:
						break;
					}
					// temp is set for each of the four types the outer case admits, so the default
					// branch leaves it empty only for types that cannot reach this block.
					viewHolder.nick.setText(Html.fromHtml(temp));
				}else{
					viewHolder.nick.setText("");
					// Removing the adapter keeps a recycled row from still showing the previous
					// message's covers.
					viewHolder.gridview.setAdapter(null);
				}
				}
				break;
				
				
			default:
				break;
			}
			
			
			// Every row unboxes createTime, so a message without one cannot be bound.
			viewHolder.timeTextView.setText(Utils.getFriendlyTimeDiff(friendMessage.createTime.longValue()));
			return convertView;
		}
		

		@Override
		public int getViewTypeCount() {
			// ListView requires every getItemViewType value to lie in 0..getViewTypeCount()-1, so
			// message types must stay within 0 to 10.
			return 11;
		}

		@Override
		public int getItemViewType(int position) {
			// The super value (0 for an ArrayAdapter) is the fallback when reading the item
			// throws.
			int type = super.getItemViewType(position);
			try {
					FriendMessage friendMessage = getItem(position);
					type = friendMessage.type;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return type;
		}
		
		//视频封面
		public class ImagesAdapter extends ArrayAdapter<Feed> {
			private int imageViewWidth;
			private Context context;

			public ImagesAdapter(Context context, int textViewResourceId, ArrayList<Feed> objects) {
				super(context, textViewResourceId, objects);
				this.context = context;
				// Cover cells are width*130/480; for a screen width of 720 that is 195 pixels.
				imageViewWidth = videoApplication.width * 130 / 480;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				final Feed feed = getItem(position);
				if (convertView == null) {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new GridView.LayoutParams(imageViewWidth, imageViewWidth));
					convertView = imageView;
				}
				// The listener is replaced on each bind because a recycled cell moves between
				// positions; it captures this position's feed.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startVideoDetailActivity(v.getContext(), feed.video.scid);
					}
				});
				((ImageView) convertView).setBackgroundColor(getResources().getColor(R.color.gray));
				if (feed.video != null && feed.video.middlePic != null) {
					videoApplication.loadHeaderImageForManyImage(FriendMessageActivity.this, feed.video.middlePic, (ImageView) convertView, mBusy);
				}
				return convertView;
			}
		}

		//用户头像
		public class UserAdapter extends ArrayAdapter<User> {
			private Context context;
			private int imageViewWidth;

			public UserAdapter(Context context, int textViewResourceId,ArrayList<User> objects) {
				super(context, textViewResourceId, objects);
				this.context = context;
				// Avatar cells are width*80/480; for a screen width of 720 that is 120 pixels.
				imageViewWidth = videoApplication.width * 80 / 480;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				final User user = getItem(position);
				if (convertView == null) {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(new GridView.LayoutParams(imageViewWidth, imageViewWidth));
					convertView = imageView;
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), user);
					}
				});
				((ImageView) convertView).setBackgroundResource(R.drawable.head_big);
				((ImageView) convertView).setImageDrawable(null);
				if (user != null && user.icon != null) {
					videoApplication.loadHeaderImageForManyImage(FriendMessageActivity.this, user.icon, (ImageView) convertView, mBusy);
				}
				return convertView;
			}
		}

		/**
		 * Stored as the row view's tag so a recycled row reuses its lookups; getView assigns only
		 * the header, time, nick, grid, top10 and nested adapter fields.
		 */
		public class ViewHolder {
			public ImageView fromHeaderImageView;
			public TextView timeTextView;
			public TextView nick;
			private GridView gridview;//grid main
			public ImagesAdapter imagesAdapter;
			public UserAdapter userAdapter;
			public ArrayList<Video> videos;
			public TextView top10Textview;
			
			//short video 
			public ImageView videoImageView;
			// show video owner header
			public ImageView videoOwnerHeaderImageView;
			public TextView videoFinishTime;
			public TextView videoPlayCount;
			public TextView videoCommentCount;
			public TextView videoForwardCount;
			public ImageView videoCommentImageView;
			public ImageView videoCommentImageView2;
			public TextView videoComment;
			public TextView videoCommentCreateTime;
			public TextView videoComment2;
			public TextView videoCommentCreateTime2;
			
			public TextView userFollowTextView;
			public TextView userFansTextView;
			public ImageView commentButtonIconImageView;
			public TextView commentButtonText;
			public LinearLayout commentLinearLayout;
			public TextView commentTextView;
			public TextView coverClockTextView;
			public ImageView coverImageView;
			public ImageView emotionButtonIconImageView;
			public LinearLayout fansLayout;
			public ImageView feedAuthorPhotoOverlayImageView;
			public LinearLayout feedCommentsDivider;
			public RelativeLayout feedCommentsItem;
			public RelativeLayout feedCommentsItem2;
			public RelativeLayout feedCommentsItemEllipsis;
			public TextView feedCommentsMore;
			public LinearLayout feedCommentsThread;
			public ImageView feedCommentsThreadBottomImageView;
			public RelativeLayout feedEmotions;
			public RelativeLayout feedFunctionRelativeLayout;
			public ImageView feedVideoLocationImageview;
			public LinearLayout followLayout;
			public ImageView forwardButtonIconImageView;
			public RelativeLayout forwardButtonLayout;
			public TextView forwardFinishTime;
			public LinearLayout forwardLinearLayout;
			public TextView forwardNick;
			public RelativeLayout forwardText;
			public LinearLayout goodLinearLayout;
			public RelativeLayout momentImageWrapper;
			public ImageView moreButtonIconImageView;
			public ImageView moreRecentVisitorImageView;
			public LinearLayout recentVisitorLayout;
			public TextView sinaVDesTextView;
			public ImageView sinaVImageView;
			public TextView tipUploadText;
			public ImageView toHeaderImageView;
			public RelativeLayout upProgressLayout;
			public LinearLayout uploadButtonLayout;
			public ImageView uploadPauseImageView;
			public TextView userAreaTextView;
			public ImageView userGenderImageView;
			public TextView userInfoTextView;
			public TextView userNameTextView;
			public LinearLayout videoLayout;
			public ImageView videoPlayButtonImageView;
			public RelativeLayout videoRoot;
			public RelativeLayout videoStatLayout;
			public TextView videoTime2;
		}
	}
	
	// 获取消息列表数据
	private class FeedLoad extends AsyncTask<Integer, Void, ArrayListExt<FriendMessage>> {
		private boolean isPullToRefresh;

		public FeedLoad(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayListExt<FriendMessage> doInBackground(Integer... params) {
			if (!isCancelled()) {
				try {
					// Reads the page from params, so the page is the one curpage held when the
					// task was started.
					return httpService.friendMessageList(params[0],pageCount,videoApplication.user.token);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayListExt<FriendMessage> result) {
			super.onPostExecute(result);
			// A null result from a failed request posts no rows, so curpage and the list stay as
			// they were. A cleared static means the activity has finished.
			if (friendMessageActivity != null && result != null) {
				// feedList holds only the newest page; the handler adds it to the adapter, which
				// keeps the accumulated rows. The handler runs in a later message, after this
				// method returns.
				feedList = result;
				handler.sendMessage(handler.obtainMessage( 0, Boolean.valueOf(isPullToRefresh)));
			} else if (friendMessageActivity != null) {
				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				} else {
					// After a failed scroll-triggered load, hasNext is set again so the next
					// scroll to the bottom retries the same curpage.
					hasNext = true;
				}
			}
		}

	}

	public void showNewMessageCountView(){
	}
	
	//刷新数据
	public void refreshData(){
		// Runs only while refresh is true and clears it here, so repeated calls do nothing until
		// the flag is set again.
		if(refresh){
			listView.setSelection(0);
			refresh = false;
			// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so its
			// stale page cannot be added after curpage is reset.
			if(feedLoad != null)
				feedLoad.cancel(true);
			curpage = 1;
			getData(false);
		}
	}
	
	//显示脚部
	public void isShowFooter(boolean tag){
		// Shows the spinner and loading text and sets hasNext so the next scroll to the end
		// fetches another page; false swaps in the all-loaded text and stops further loads.
		if(tag){
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);//显示脚部
			ProgressBar progressbar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
			progressbar.setVisibility(View.VISIBLE);
			TextView textView = (TextView)footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
			textView.setText(getString(R.string.loading_tips));
			// Re-adds the footer only when none is attached, so it is never added twice.
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footerLoadingRelativeLayout);
			}
			hasNext = true;
		}else{
			if (listView.getFooterViewsCount() > 0) {
				TextView textView = (TextView)footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
				ProgressBar progressbar = (ProgressBar)footerLoadingRelativeLayout.findViewById(R.id.loading);
				progressbar.setVisibility(View.GONE);
				textView.setText(getString(R.string.progressbar_message_load_all));
			}
			hasNext = false;
		}
	}
	
	@Override
	public void finish() {
		// Cleared before super.finish so a load that finishes afterwards posts nothing.
		friendMessageActivity = null;
		super.finish();
	}
	
	
	/**
	 * Created as a field on the main thread, so its messages are handled on the main looper, where
	 * adapter and view changes are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj is the Boolean that FeedLoad sent: true when a pull started the load.
				boolean pushOnRefresh = (Boolean) msg.obj;
				// On page 1 the adapter is emptied first, so a reload replaces the rows instead of
				// appending to them.
				if(curpage == 1)
					feedAdapter.clear();
				if (feedList != null && feedList.size() > 0) {
					for (FriendMessage friendMessage : feedList) {
						feedAdapter.add(friendMessage);
					}
					// Advanced only after a non-empty page; after page 1 returns 20 rows, curpage
					// becomes 2. A page with fewer than pageCount rows still shows the loading
					// footer, and the next empty page switches it to all-loaded without moving
					// curpage.
					curpage ++;
					isShowFooter(true);
				}else{
					if(curpage != 1 && feedAdapter.getCount() < 1){}
					isShowFooter(false);
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if(pushOnRefresh){
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			// Closes the pull header when asked and marks the list as fully loaded without
			// changing rows or curpage.
			case 1:
				boolean refresh = (Boolean) msg.obj;

				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if(refresh){
					mPullToRefreshView.onRefreshComplete();
				}
				isShowFooter(false);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		final int first = view.getFirstVisiblePosition();

		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// The ListView's count includes the footer, so with 20 rows the count is 21 and this
			// matches when position 20, the footer, is visible.
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				hasNext = false;
				getData(false);
			}else{
				feedAdapter.notifyDataSetChanged();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 滚动时
			mBusy = true;
			break;
		// 惯性滑动
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that reaches the top or the end rebinds rows with mBusy false right away
			// instead of waiting for the idle state.
			if (first == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
				mBusy = false;
				feedAdapter.notifyDataSetChanged();
			}
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				hasNext = false;
				getData(false);
			}
			break;
		}
		
	}
	
	@Override
	public void onRefresh() {
		// A pull always restarts from page 1 with isPullToRefresh true, so the handler closes the
		// pull header when the page arrives.
		MessageTabActivity.msgTabInstance.hideMsgPopupView(2);
		if(feedLoad != null)
			feedLoad.cancel(true);
		curpage = 1;
		getData(true);
	}
	@Override
    public void onBackPressed() {
        // When this activity runs inside a parent activity, Back is handed to the parent.
        if (getParent() != null) {
            super.getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
	@Override
	protected void onResume() {
		// Clears the rows and shows the loading footer at once, then reloads page 1, with any
		// pending load cancelled so its old page is not added.
		if (isForceRefresh) {
			
			feedAdapter.clear();
			isShowFooter(true);
			if(feedLoad != null)
				feedLoad.cancel(true);
			curpage = 1;
			getData(true);
			isForceRefresh = false;
		}
		super.onResume();
	}
}
