/*
 * Shows one video's detail screen: a list header with the author, title, location, counts and
 * preview image, and under it one list that shows either the video's comments or its forwards, ten
 * per page. The video comes from intent extras, either as a Video or Feed object or as an
 * scid/scmtid to fetch. AsyncTasks load the video, comment pages and forward pages through
 * HttpService and report back through the handler. The handler appends each page to commentAllList
 * or forwardAllList and rebuilds the single shared CommentAdapter for whichever tab isCommentShow
 * selects. Reaching the end of the list while the visible tab's next-page flag is set requests the
 * next page. Other tasks mark the video good, delete the video or a comment, and resolve a tapped
 * commenter before opening a profile.
 */
package com.yixia.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnScrollListener so that scroll-idle and fling events at the list's end can trigger
 * the next page load for the visible tab.
 */
public class VideoDetailActivity extends Activity implements OnTouchListener,OnScrollListener {
	/**
	 * Holds whatever the image loader returns at once for the header images; a null return leaves
	 * the view's current drawable in place.
	 */
	private Bitmap bitmap;
	private Feed feed;
	private LayoutParams params;
	private LayoutParams params2;
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout permalinkSeenitIconsRelativeLayout;
	private RelativeLayout permalinkSeenitRowPhotoLayout;
	private Video video;
	private HttpService httpService;
	/**
	 * Starts as the adapter's backing list; each CommentLoad then replaces it with the page it
	 * fetched, and after that the adapter keeps the original list object.
	 */
	private ArrayList<Comment > commentList;
	/**
	 * Every comment page loaded so far, in arrival order; the comment tab is rebuilt from it and
	 * finish() returns it as the result.
	 */
	private ArrayList<Comment > commentAllList;
	/**
	 * Latest forward page from ForwardLoad, emptied by handler message 2 once it has been copied
	 * into forwardAllList.
	 */
	private ArrayList<Comment > forwardList;
	private ArrayList<Comment > forwardAllList;
	/**
	 * One adapter serves both tabs; switching tabs clears it and refills it from the matching
	 * accumulated list.
	 */
	private CommentAdapter commentAdapter;
	private CommentLoad commentLoad;
	private MarkAsyncTask markAsyncTask;
	private VideoLoad videoLoad;
	private ForwardLoad comment2Load;
	/**
	 * One-based page numbers; the load tasks read them only when they run, so they must be
	 * incremented before a next-page task starts.
	 */
	private int commentCurpage = 1;
	private int curpage = 1;
	/**
	 * Next-page flags for forwards (hasNext) and comments (commentHasNext), set by the handler
	 * from the size of the last page and cleared just before a next-page fetch.
	 */
	private boolean hasNext = false;
	private boolean commentHasNext = false;
	/**
	 * Page size sent to the server; a page with fewer items than this is taken as the last one.
	 */
	private static final int VIDEO_COMMENT_COUNT = 10;
	/**
	 * Handler message codes for "comment page arrived" (0) and "redisplay loaded comments" (1);
	 * codes 2, 21 and 3 are written as literals in the handler.
	 */
	private final int ALL_COMMENT = 0;
	private final int MORE_COMMENT =1;
	private ListView listView;
	private TextView pageTitleTextView;
	private ImageView authorPhotoImageView;
	private ImageView videoImageView;
	private ImageView videoLocationImageview;
	private TextView videoLocationText;
	private TextView videoTimeTextView;
	private TextView videoPlayCount;
	private TextView videoFinishTime;
	private TextView videoTitle;
	private LinearLayout videoGoodLayout;
	private ImageView goodImageView;
	private TextView videoGoodCount;
	private ImageView videoPlayImageView;
	private ImageView imageView2;
	private ImageView imageView3;
	private TextView feedVideoForwardCount;
	private TextView feedVideoCommentCount;
	private Bundle bundle;
	/**
	 * True while the comment tab is selected and false for the forward tab; the handler and the
	 * scroll listener both branch on it.
	 */
	private boolean isCommentShow = true;
	private String scid;
	private VideoApplication videoApplication;
	private User user;
	/**
	 * Comment id from the extras; VideoLoad falls back to it to find the video when scid is empty.
	 */
	private String scmtid;
	/**
	 * Set by RemoveVideo on success so that finish() keeps the FEED result that RemoveVideo set
	 * instead of replacing it.
	 */
	private boolean isDeleteVideo;
	private ProgressDialogLoading progressDialogLoading;
	private ProgressDialogLoading progressDialogLoading2;	
	/**
	 * Self-reference cleared in finish(); several async callbacks check it for null so that they
	 * skip UI work once the screen is closing.
	 */
	private VideoDetailActivity videoDetailActivity;
	private String[] strings;
	private FeedUtils feedUtils;
	private RelativeLayout footerLoadingRelativeLayout;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;
	private TextView nick;
	private RelativeLayout relativeLayout;
	private RelativeLayout listHeaderView;
	private SinaWeiboUserCheckAsync sinaWeiboUserCheckAsync;
	private LinearLayout sharelayout;
	private boolean isSendingComment;
	private EmoticonParser emoticonParser;
	private boolean showEmotion;
	private String replySuid;
	private String replyNick;
	private User replyUser;
	private RemoveVideo removeVideo;
	private boolean isReplyComment;
	private String commentId;
	private String commentContent;
	private String[] paramStrings;
	private LinearLayout downloadlayout;
	private ImageView sinaVImageView;
	private TextView noContentTextView;
	private LinearLayout commentView;
	private AsyncImageLoaderEx asyncImageLoaderEx;
	private boolean mBusy = false;
	/**
	 * Builds the screen, reads the extras, then either shows the supplied video and loads its
	 * comments or fetches the video first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetail_activity);
		// Without a network connection the screen closes before any view or application field is
		// set, which is why finish() checks videoApplication for null.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			finish();
		} else {
			 pageTitleTextView = (TextView)findViewById(R.id.page_title_text);
			 ImageView leftButton = (ImageView) findViewById(R.id.qa_bar_menu);
			 leftButton.setVisibility(View.VISIBLE);
			 leftButton.setOnClickListener(new OnClickListener() {
				 public void onClick(View v) {
					 finish();
				 }
			 });
			 ImageView rightButton = (ImageView) findViewById(R.id.qa_bar_friends);
			 rightButton.setVisibility(View.VISIBLE);
			 rightButton.setImageResource(R.drawable.icon_home_new);
			 rightButton.setOnClickListener(new OnClickListener() {
				 public void onClick(View v) {
					 Context context = v.getContext();
					 // The static tab fields are set before the start so that MainTabActivity,
					 // brought forward by FLAG_ACTIVITY_CLEAR_TOP, opens on tab 0 in its home
					 // state.
					 MainTabActivity.tabId = 0;
					 MainTabActivity.mainTabActivity.isVideodetailHome = true;
					 context.startActivity(new Intent(context , MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					 finish();
				 }
			 });
			 emoticonParser = new EmoticonParser(this);
			 listView =(ListView)findViewById(R.id.list_view);
			 listView.setOnScrollListener(this);
			 // Header and footer are added before setAdapter, an order that older ListView
			 // versions require.
			 initListHeader();
			 commentList = new ArrayList<Comment >();
			 commentAllList = new ArrayList<Comment >();
			 commentAdapter = new CommentAdapter(this, 0, commentList);
			 forwardList = new ArrayList<Comment >();
			 forwardAllList = new ArrayList<Comment >();
			 listView.setAdapter(commentAdapter);
			 // Progress dialog shown while a video is deleted; cancelling it cancels the
			 // RemoveVideo task.
			 progressDialogLoading =new ProgressDialogLoading(this, getString(R.string.operating_tip)); 
			 progressDialogLoading.setOnCancelListener(new OnCancelListener() {
				 @Override
				 public void onCancel(DialogInterface dialog) {
					 if (removeVideo != null) {
						 removeVideo.cancel(true);
					 }
					 dialog.cancel();
				 }
			 });
			 // Progress dialog shown while a tapped commenter is resolved; cancelling it cancels
			 // the SinaWeiboUserCheckAsync task that is stored in the field.
			 progressDialogLoading2 =new ProgressDialogLoading(this, getString(R.string.operating_tip)); 
			 progressDialogLoading2.setOnCancelListener(new OnCancelListener() {
				 @Override
				 public void onCancel(DialogInterface dialog) {
					 if (sinaWeiboUserCheckAsync != null) {
						 sinaWeiboUserCheckAsync.cancel(true);
					 }
				 }
			 });
			 videoDetailActivity = this;
			 bundle = getIntent().getExtras();
			 // Precedence of the extras: a Video under "PALY_VIDEO" wins, then a Feed's video, and
			 // the scid falls back to the "SCID" string. Without any extras nothing is loaded and
			 // the screen stays empty.
			 if (bundle != null) {
				 video = (Video)bundle.getSerializable("PALY_VIDEO");
				 if (video == null) {
					 feed = (Feed)bundle.getSerializable("FEED");
					 if (feed != null) {
						 video = feed.video;
						 scid = video.scid;
					 }
					 if (scid == null) {
						 scid = bundle.getString("SCID");
					 }
				 } else {
					 scid = video.scid;
				 }
				 scmtid = bundle.getString("SCMID");
				 replyUser =(User)bundle.getSerializable(User.TOKEN.USERINFO.toString());
				 // initApplication must run first because the load tasks started by
				 // initViewAndData use httpService and user.
				 initApplication();
				 initViewAndData();
				 initBottomData();
				 // When only an id was supplied, video is still null here, and the header is
				 // filled later by handler message 3 after VideoLoad returns.
				 if(video != null){
					 videoInfoInit();
				 }
			 }
		}
	}
	/**
	 * Wires the bottom bar: refresh, forward, comment and the "more" menu.
	 */
	private void initBottomData(){
		findViewById(R.id.refresh_imageview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YixiaLog.systemErr("videoLoad. " + videoLoad);
				YixiaLog.systemErr("commentLoad. " + commentLoad);
				
				// A refresh throws away both accumulated lists and restarts both page counters at
				// 1. The comments are then reloaded by handler message 3; the forwards are
				// reloaded the next time their tab is opened with an empty list.
				commentAllList.clear();
				forwardAllList.clear();
				commentCurpage = 1;
				curpage = 1;
				// An AsyncTask instance can run only once, so each branch creates a new VideoLoad;
				// an earlier one that has not been cancelled is cancelled first so that it cannot
				// overwrite the new result.
				if(videoLoad!=null){
					YixiaLog.systemErr("videoLoad.isCancelled " + videoLoad.isCancelled());
					if(videoLoad.isCancelled()){
						videoLoad = new VideoLoad();
						videoLoad.execute();
					}else{
						videoLoad.cancel(true);
						videoLoad = new VideoLoad();
						videoLoad.execute();
					}
				}else{
					videoLoad = new VideoLoad();
					videoLoad.execute();
				}
			}
		});
		findViewById(R.id.forward_imageview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forward and comment buttons read video.scid, so they need the video to be
				// loaded.
				Utils.startForwardActivity(v.getContext(), video.scid);
			}
		});
		findViewById(R.id.comment_imageview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startForwardCommentActivity(v.getContext(), video.scid);
			}
		});
		findViewById(R.id.more_imageview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu items come from FeedUtils.getShowStrings, and moreDialog maps the
				// chosen index to an action by the length of that list.
				String [] strings = FeedUtils.getShowStrings(video,videoDetailActivity,user);
				moreDialog(strings);
			}
		});
	}
	/**
	 * Creates the loading footer and the detail header and wires the header's clicks, including
	 * the comment/forward tab switch.
	 */
	private void initListHeader(){
		footerLoadingRelativeLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingTextView = (TextView)footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar)footerLoadingRelativeLayout.findViewById(R.id.loading);
		// The footer stays attached while a next page may exist; isShowFooter removes it and adds
		// it back as the flags change.
		listView.addFooterView(footerLoadingRelativeLayout);
		 
		listHeaderView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.videodetail_header, null);
		sinaVImageView = (ImageView)listHeaderView.findViewById(R.id.sina_v_imageview);
		relativeLayout =(RelativeLayout)listHeaderView.findViewById(R.id.relativeLayout);
		// Tapping the author area opens the owner's profile from video.ownerUser.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(v.getContext(), video.ownerUser);
			}
		});
		noContentTextView = (TextView)listHeaderView.findViewById(R.id.no_content_textview);
		videoLocationImageview = (ImageView)listHeaderView.findViewById(R.id.video_location_imageview);
		videoLocationText = (TextView)listHeaderView.findViewById(R.id.video_location_text);
		videoTimeTextView = (TextView) listHeaderView.findViewById(R.id.video_play_time);
		videoPlayCount = (TextView) listHeaderView.findViewById(R.id.video_play_count);
		videoFinishTime =(TextView) listHeaderView.findViewById(R.id.video_upload_time);
		nick = (TextView)listHeaderView.findViewById(R.id.nick);
		videoTitle =(TextView) listHeaderView.findViewById(R.id.video_title);
		feedVideoForwardCount= (TextView)listHeaderView.findViewById(R.id.video_forward_count);
		feedVideoCommentCount = (TextView) listHeaderView.findViewById(R.id.video_comment_count);
		authorPhotoImageView =(ImageView) listHeaderView.findViewById(R.id.author_photo);
		videoImageView =(ImageView) listHeaderView.findViewById(R.id.video);
		videoPlayImageView =(ImageView) listHeaderView.findViewById(R.id.video_play_button);
		imageView2 = (ImageView)listHeaderView.findViewById(R.id.imageview2);
		imageView3 = (ImageView)listHeaderView.findViewById(R.id.imageview3);
		imageView3.setVisibility(View.VISIBLE);
		
		goodImageView =(ImageView)listHeaderView.findViewById(R.id.good_imageview);
		videoGoodCount =(TextView) listHeaderView.findViewById(R.id.video_good_count);
		videoGoodLayout =(LinearLayout)listHeaderView.findViewById(R.id.videogoodlayout);
		// Marking good updates the UI at once and lets MarkGood undo the count if the server
		// refuses. selfMark is set to 6 after marking, and a second tap on a mark of 6 only shows
		// a toast. The feed's copy is used when present, otherwise the video.
		videoGoodLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(feed != null){
					if(feed.selfMark != 6){
						goodImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(videoGoodCount).execute(user.token,feed.video.scid);
						feed.selfMark = 6;
						// The count is parsed back from the TextView, so its text must hold only
						// digits. Example: "12" becomes "13" and goodCount 13; if MarkGood gets
						// false it sets the text back to "12".
						videoGoodCount.setText("" + (Integer.valueOf(videoGoodCount.getText().toString()) + 1));
						feed.video.goodCount = Integer.valueOf(videoGoodCount.getText().toString());
					}else{
						DialogUtil.toast(v.getContext(),v.getContext().getString(R.string.good_for_video));
					}
				}else if(video != null){
					if(video.selfMark != 6){
						goodImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(videoGoodCount).execute(user.token,video.scid);
						video.selfMark = 6;
						videoGoodCount.setText("" + (Integer.valueOf(videoGoodCount.getText().toString()) + 1));
						video.goodCount = Integer.valueOf(videoGoodCount.getText().toString());
					}else{
						DialogUtil.toast(v.getContext(),v.getContext().getString(R.string.good_for_video));
					}
				}
			}
		});
		// Forward tab: if forwards were loaded before, message 21 shows them again without a
		// request; otherwise the adapter is emptied and page curpage is fetched.
		feedVideoForwardCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView3.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				feedVideoForwardCount.setTextColor(Color.parseColor("#222222"));
				feedVideoCommentCount.setTextColor(Color.parseColor("#999999"));
				isCommentShow = false;
				if(forwardAllList != null){
					if(forwardAllList.size()>0){
						handler.sendEmptyMessage(21);
					}else{
						commentAdapter.clear();
						comment2Load = new ForwardLoad();
						comment2Load.execute();
					}
				}
				// The footer follows the forward flag, which still holds the value from the last
				// forward page.
				isShowFooter(hasNext);
			}
		});
		// Comment tab: same pattern, using message 1 to show loaded comments again or CommentLoad
		// to fetch them.
		feedVideoCommentCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 isCommentShow =true;
				 imageView3.setVisibility(View.VISIBLE);
				 imageView2.setVisibility(View.INVISIBLE);
				 feedVideoForwardCount.setTextColor(Color.parseColor("#999999"));
				 feedVideoCommentCount.setTextColor(Color.parseColor("#222222"));
				 if(commentAllList != null){
					 if(commentAllList.size()>0){
						handler.sendEmptyMessage(MORE_COMMENT);
					 }else{
						commentAdapter.clear();
						commentLoad = new CommentLoad();
						commentLoad.execute();
					 }
				 }
				 isShowFooter(commentHasNext);
			}
		});
		
		// The header is added as not selectable; it and the footer count in getCount, which the
		// end-of-list test in onScrollStateChanged depends on.
		listView.addHeaderView(listHeaderView,null,false);
	}
	
	
	/**
	 * Takes the shared image loader, HTTP service and signed-in user from the application; the
	 * user's token goes with each authenticated request.
	 */
	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		 feedUtils = new FeedUtils(videoDetailActivity,videoDetailActivity,videoApplication);
		 asyncImageLoader = videoApplication.asyncImageLoader;
		 httpService = videoApplication.httpService;
		 user = videoApplication.user;
		 asyncImageLoaderEx = new AsyncImageLoaderEx(VideoDetailActivity.this);

	}
	public void initViewAndData() {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// A known video already has its scid, so comments load at once; otherwise VideoLoad
			// runs first and message 3 starts the comment load.
			if(video != null){
				commentLoad = new CommentLoad();
				commentLoad.execute();
			}else{
				videoLoad = new VideoLoad();
				videoLoad.execute();
			} 
	}
	/**
	 * Fills the list header from the current video; it runs again after every VideoLoad.
	 */
	private void videoInfoInit(){
		if(video.ownerUser != null && video.ownerUser.sinaV){
			sinaVImageView.setVisibility(View.VISIBLE);
		}
		pageTitleTextView.setText(getString(R.string.video_detail));
		if (video.ownerUser != null) {
			nick.setText(video.ownerUser.nick);
		}
		TextPaint tp= nick.getPaint();
		tp.setFakeBoldText(true);
		// The title is the video title in bold, followed by the location text in grey when one is
		// set.
		String title ="<b >"+video.title+(StringUtil.isNotEmpty(video.locationText)?" <font color=\"#FF6B6B6B\">- 在 </font>"+video.locationText :"")+"</b> ";
		videoTitle.setText(Html.fromHtml(title));
		// Link spans are added first and emoticons replaced afterwards, on the text that already
		// carries the spans.
		atLinkTextView(videoTitle,video.locationText,video.location);
		videoTitle.setText(emoticonParser.replace(videoTitle.getText()));
		// The marked icon is chosen from the feed's selfMark only; without a feed the plain icon
		// is shown.
		if (feed !=null && feed.selfMark == 6) {
			goodImageView.setImageResource(R.drawable.good_icon2);
		}else{
			goodImageView.setImageResource(R.drawable.good_icon);
		}
		// This text must stay a plain number because the good-click handler parses it.
		videoGoodCount.setText("" + video.goodCount);
		feedVideoForwardCount.setText("转发 : "+video.shareCount);
		feedVideoCommentCount.setText("评论 : "+video.commentCount);
		// Without location text the location icon and label are hidden; otherwise tapping the icon
		// opens the location screen.
		if(StringUtil.isEmpty(video.locationText)){
			videoLocationImageview.setVisibility(View.GONE);
			videoLocationText.setVisibility(View.GONE);
		}else{
			videoLocationImageview.setVisibility(View.VISIBLE);
			videoLocationImageview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.startLocationActivity(v.getContext(),video.locationText, video.location);	
				}
			});
			videoLocationText.setVisibility(View.VISIBLE);
			videoLocationText.setText(video.locationText); 
		}
		
		//作者头像加载
		if (video!=null&& video.ownerUser!=null ) {
				strings = new String[]{ video.ownerUser.icon,"/yixia/cache/imagecache/headcache/"};
				bitmap= asyncImageLoader.loadImage(strings,authorPhotoImageView, videoApplication.bitmapHashMap, false);
				if (bitmap!=null) {
					authorPhotoImageView.setImageBitmap(bitmap);
				}
				authorPhotoImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), video.ownerUser);	
					}
				});
		
			}
		if(video !=null ){
				// A positive status shows the preview and enables play; any other status clears
				// the preview and puts the deleted placeholder on the play button.
				if (video.status>0) {
					strings = new String[]{ video.middlePic,"/yixia/cache/imagecache/feedvideoimagecache/"};
					bitmap= asyncImageLoader.loadImage(strings,videoImageView, videoApplication.bitmapHashMap, false);
					if (bitmap!=null) {
						videoImageView.setImageBitmap(bitmap);
					}
					
					params2 = (LayoutParams) videoImageView.getLayoutParams();
					
					// Landscape frames get a height of three quarters of the width computed by
					// Utils.setScreenSize, for example ints[0] = 450 gives 1350 / 4 = 337.
					// Portrait frames get 580/800 of the screen height, for example 800 gives 580
					// and 1280 gives 928. The width limit is the screen width minus 15 on each
					// side.
					int w = video.width;
					int h = video.height;
					int[] ints= null;
					if( w > h){
						ints = Utils.setScreenSize(h, w, videoApplication.width-15-15, videoApplication.height); 
						ints[1] =  ints[0]*3/4;
					}else{
						ints = Utils.setScreenSize(w, h, videoApplication.width-15-15, videoApplication.height); 
						ints[1] =  videoApplication.height * 580 / 800;
					}
					params2.height = ints[1];
					videoImageView.setLayoutParams(params2);
					videoPlayImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Utils.playActivity(v.getContext(), video);
						}
					});
					
				}else{
					videoImageView.setImageDrawable(null);
					videoPlayImageView.setOnClickListener(null);
					videoPlayImageView.setImageDrawable(Utils.getDeleteDefaultPic(this));
				}
			videoTimeTextView.setText(video.lengthNice);
			videoPlayCount.setText(video.viewCountNice);
			videoFinishTime.setText(Utils.getFriendlyTimeDiff(video.finishTime));
			}
		}
	@Override
	protected void onResume() {
		// Paired with onPause, reporting the screen's visible span to MobclickAgent.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {		
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Restarts comments from page 1; the handler appends the result to commentAllList.
	 */
	public void refreshComment(){
		commentCurpage = 1;
		if(commentView!=null){
			commentView.removeAllViews();
		}
		new CommentLoad().execute();
	}
	/**
	 * The page number is raised before the task starts because CommentLoad reads commentCurpage
	 * only when it runs.
	 */
	public void nextPageComment(){
		commentCurpage++;
		new CommentLoad().execute();
	}
	public void nextPageForward(){
		curpage++;
		new ForwardLoad().execute();
	}
	/**
	 * Returns false so the touch is not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * 
	 * @param view   要排列的视图
	 * @param position 元素的索引位置
	 * @param piliterSize 默认是每行几列
	 */
	private void setSeenItLayoutParams(View view, int position, int piliterSize) {
		// Lays views out in a grid of piliterSize columns in a RelativeLayout, using id = position
		// + 1. With 3 columns: position 0 (id 1) sits top-left, position 1 (id 2) right of id 1,
		// and position 3 (id 4) below id 1 at the left edge. The view must already carry
		// RelativeLayout.LayoutParams.
		int tem = position+1;
		view.setId(tem);
		RelativeLayout.LayoutParams layout;
		if (position == 0) {
			layout = (RelativeLayout.LayoutParams) view.getLayoutParams();;
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			
			
			if (position%piliterSize == 0) {
				layout = (RelativeLayout.LayoutParams) view.getLayoutParams();;
				layout.addRule(RelativeLayout.BELOW, tem-piliterSize);
				layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}else {
				layout = (RelativeLayout.LayoutParams) view.getLayoutParams();;
				layout.addRule(RelativeLayout.ALIGN_TOP, position);
		        layout.addRule(RelativeLayout.RIGHT_OF, position);
			}
		}
		view.setLayoutParams(layout);
	}
	
	/**
	 * After the user confirms, the comment is removed from the adapter and both local lists before
	 * the server replies; RemoveComment only reports the outcome by toast.
	 */
	public void removeCommentDialog(Context context,final Comment comment,final CommentAdapter linearLayout){
		new AlertDialog.Builder(context)
		.setTitle(R.string.remove_comment_title)
		.setIcon(R.drawable.icon)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				linearLayout.remove(comment);
				commentAllList.remove(comment);
				if (commentList != null&&commentList.size()>0) {
					commentList.remove(comment);
				}
				DialogUtil.toast(context, context.getString(R.string.operation_ing));
				new RemoveComment().execute(comment.scmtid+"");
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}
	
	@Override
	public void finish() {
		if (!isDeleteVideo) {
			Intent intent = new Intent();
			intent.putExtra("PALY_VIDEO", video);
			intent.putExtra("VIDEO_COMMENT", commentAllList);
			setResult(RESULT_OK, intent); 
		}
		videoDetailActivity =null;
		if (videoApplication != null) {
			videoApplication.popActivity(this);
		}
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}
	  /**
	   * With more than three options, index 2 deletes the video; with three or fewer, only indexes
	   * 0 and 1 act and any other choice does nothing.
	   */
	  private Dialog moreDialog(final String[] strings2) {
		  return new AlertDialog.Builder(videoDetailActivity)
		  .setItems(strings2, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  if (strings2.length > 3) {
					  switch (which) {
					  case 0:
						  feedUtils.sendWXPic(video);
						  break;
					  case 1:
						  feedUtils.new ChannelReport().execute(video.scid);
						  break;
					  case 2:
						  removeVideoDialog(video);
						  break;
					  }
				  }else{
					  switch (which) {
					  case 0:
						  feedUtils.sendWXPic(video);
						  break;
					  case 1:
						  feedUtils.new ChannelReport().execute(video.scid);
						  break;
					  }
				  }
				  
				  
				}
			}).show();
	  }
	  /**
	   * After confirmation the progress dialog is shown first, so that cancelling it can cancel
	   * the RemoveVideo task started here.
	   */
	  public void removeVideoDialog(final Video video){
		  new AlertDialog.Builder(this)
		  .setTitle(getString(R.string.hint))
		  .setMessage(getString(R.string.alert_dialog_ok)+getString(R.string.delete))
		  .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  progressDialogLoading.show();
				  removeVideo = new RemoveVideo();
				  removeVideo.execute(video.scid,videoApplication.user.token);
			  }
		  })
		  .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
			  }
		  }).setCancelable(false).show();
	  }
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The end-of-list test compares against getCount, which includes the header and footer, so
		// it holds when the footer row is visible.
		int first=view.getFirstVisiblePosition();
		switch (scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;            
			//滚动停止
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// On idle, the visible tab's flag is cleared before its next page is requested, so
			// further idle events cannot start a second request; the handler sets the flag again
			// from the new page's size. Otherwise the rows are simply redrawn.
			if(isCommentShow){
				if(commentHasNext &&view.getLastVisiblePosition() == view.getCount()-1){
					commentHasNext = false;
					nextPageComment();
				}else{
					commentAdapter.notifyDataSetChanged();
				}
				
			}else{
				if(hasNext &&view.getLastVisiblePosition() == view.getCount()-1){
					hasNext = false;
					nextPageForward();
				}else{
					commentAdapter.notifyDataSetChanged();
				}
			}
			break;
			//正在滚动
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that is at the top or at the end of the list redraws the rows at once.
			if(first==0||view.getLastVisiblePosition()==view.getCount()-1){
				mBusy = false;
				commentAdapter.notifyDataSetChanged();
			}
			// During a fling, the visible tab's flag being set at the bottom of the list triggers
			// a fetch for that tab, and the flag is cleared before its fetch.
			if(isCommentShow && commentHasNext && view.getLastVisiblePosition() == view.getCount()-1){
				commentHasNext = false;
				if(isCommentShow){
					nextPageComment();
				}else{
					nextPageForward();
				} 
			}
			if(!isCommentShow && hasNext && view.getLastVisiblePosition() == view.getCount()-1){
				hasNext = false;
				if(isCommentShow){
					nextPageComment();
				}else{
					nextPageForward();
				} 
			}
			break;
		}
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Shows the loading footer when more pages may exist and removes it otherwise; the footer is
	 * added back if it was removed earlier. The empty-state text is then updated for the current
	 * tab.
	 */
	public void isShowFooter(boolean tag){
		if(tag){
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			if(listView.getFooterViewsCount()<=0){
				listView.addFooterView(footerLoadingRelativeLayout);
			}
		}else{
			if(listView.getFooterViewsCount()>0){
				listView.removeFooterView(footerLoadingRelativeLayout);
			}
		}
		showNoContent();
	}
	/**
	 * The empty-state text depends only on the accumulated list of the visible tab, not on what
	 * the adapter currently holds.
	 */
	public void showNoContent(){
		if(isCommentShow){
			if(commentAllList != null && commentAllList.size()>0){
				noContentTextView.setVisibility(View.GONE);
			}else{
				noContentTextView.setText(getString(R.string.no_comment_videodetail));
				noContentTextView.setVisibility(View.VISIBLE);
			}
		}else{
			if(forwardAllList != null && forwardAllList.size()>0){
				noContentTextView.setVisibility(View.GONE);
			}else{
				noContentTextView.setText(getString(R.string.no_forward_videodetail));
				noContentTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Adapter for both comments and forwards; each row is inflated from videodetail_comment_item
	 * and keeps a ViewHolder in its tag.
	 */
	public class CommentAdapter extends ArrayAdapter<Comment> {
		private Context mContext;
		private Bitmap bitmap;
		private String [] strings;
		public CommentAdapter(Context context, int textViewResourceId,
				List<Comment> objects) {
			super(context, textViewResourceId, objects);
			mContext =context;
			params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field of the holder is set again for each position.
			final Comment comment =getItem(position);
			ViewHolder viewHolder;
			if (convertView !=null ) {
				viewHolder =(ViewHolder)convertView.getTag();
			}else{
				convertView = LayoutInflater.from(videoDetailActivity).inflate(R.layout.videodetail_comment_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the comment tab, the video owner and the comment's author get reply and
					// delete; everyone else, and every row on the forward tab, gets reply only.
					// The option order matches the indexes handled in longClickCommentDialog2 and
					// longClickCommentDialog3.
					if (isCommentShow) {
						if(video.ownerUser.suid.equals(videoApplication.user.suid)){
					    	strings = new String[] { "回复评论", "删除评论","取消" };
					    	longClickCommentDialog2(strings, comment,commentAdapter);
					    }else if(comment.fromUser.suid.equals(videoApplication.user.suid)){
					    	strings = new String[] { "回复评论", "删除评论","取消" };
					    	longClickCommentDialog2(strings, comment,commentAdapter);
					    }else{
					    	strings = new String[] { "回复评论","取消" };
					    	longClickCommentDialog3(strings, comment);
					    }
					}else{
						strings = new String[] { "回复评论","取消" };
				    	longClickCommentDialog3(strings, comment);
					}
				}
			});
			
			if(comment.fromUser != null && comment.fromUser.sinaV){
				viewHolder.commentUsersinaVImageView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.commentUsersinaVImageView.setVisibility(View.GONE);
			}
			// The sinaWeiboNick, when present, is shown instead of the author's nick.
			if (comment.sinaWeiboNick != null) {
				viewHolder.nick.setText(comment.sinaWeiboNick);
			}else{
				viewHolder.nick.setText(comment.fromUser.nick);
			}
			String content = comment.content;
			
			if (comment.sinaWeiboNick != null) {
				// For rows from this one suid that carry a sinaWeiboNick, everything up to and
				// including the first colon is dropped, so "abc:hello" is shown as "hello".
				if(comment.fromUser.suid != null && comment.fromUser.suid.equals("z0OkUePa49LqXiPO")&&content.indexOf(":")!=-1){
					content = content.substring(content.indexOf(":")+1, content.length());
				}
				viewHolder.commentContent.setText(content);
			}else{
				viewHolder.commentContent.setText(content);
			}
			// The same order as the title: @nick spans first, then emoticon replacement.
			atLinkTextView(viewHolder.commentContent);
			viewHolder.commentContent.setText(emoticonParser.replace(viewHolder.commentContent.getText()));
			viewHolder.commentCreateTime.setText(Utils.getFriendlyTimeDiff(comment.createTime));
			// The default head picture is set first so that a recycled row does not keep showing
			// the previous row's avatar.
			if (videoDetailActivity != null) {
				viewHolder.headerImageView.setImageDrawable(Utils.getHeadMiddlePic(videoDetailActivity));
			}
			// Avatar source: sinaWeiboIcon first, then the author's icon; with neither, the
			// default picture stays.
			if (comment.sinaWeiboIcon != null) {
				strings = new String[]{ comment.sinaWeiboIcon,"/yixia/cache/imagecache/headcache/"};
				bitmap = asyncImageLoader.loadImage(strings,viewHolder.headerImageView, videoApplication.bitmapHashMap, false);
				if (bitmap!=null) {
					viewHolder.headerImageView.setImageBitmap(bitmap);
				}
			}else if (comment.fromUser.icon != null) {
				strings = new String[]{ comment.fromUser.icon,"/yixia/cache/imagecache/headcache/"};
				bitmap = asyncImageLoader.loadImage(strings,viewHolder.headerImageView, videoApplication.bitmapHashMap, false);
				if (bitmap!=null) {
					viewHolder.headerImageView.setImageBitmap(bitmap);
				} 
			}
			viewHolder.headerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A comment with a sinaWeiboId first has to be matched to a user. The task is
					// stored in the field so that cancelling progressDialogLoading2 can cancel it.
					if (comment.sinaWeiboId != null) {
						handler.post(showProgressDialogrunnable);
						SinaWeiboUserCheckAsync sinaWeiboUserCheck = new SinaWeiboUserCheckAsync(); 
						sinaWeiboUserCheckAsync = sinaWeiboUserCheck; 
						sinaWeiboUserCheck.execute(comment.sinaWeiboId,comment.sinaWeiboIcon,comment.sinaWeiboNick);
					}else{
						Utils.startHeActivity(v.getContext(), comment.fromUser);	
					}
				}
			});
			return convertView;
		}
		/**
		 * Caches the row's child views so that recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder{		
			TextView nick;
			TextView commentCreateTime;
			TextView commentContent;
			ImageView headerImageView;
			ImageView commentUsersinaVImageView;
			public ViewHolder(View view) {
				headerImageView =(ImageView)view.findViewById(R.id.comment_profile_photo); 
				nick =(TextView)view.findViewById(R.id.comment_username);
				commentContent =(TextView)view.findViewById(R.id.comment_body);
				commentCreateTime =(TextView)view.findViewById(R.id.comment_createtime);
				commentUsersinaVImageView= (ImageView)view.findViewById(R.id.sina_v_imageview);
			}
		}
	}
	/**
	 * Fetches the video by scid when that is set, otherwise by scmtid, and returns null when
	 * neither is set or the task was cancelled.
	 */
	private class VideoLoad extends AsyncTask<Integer, Void, Video>{
		@Override
		protected Video doInBackground(Integer... params) {
			if (!isCancelled()) {
				if( StringUtil.isNotEmpty(scid)){
					return httpService.feedVideoRelate(scid,user.token,String.valueOf(231));
				}else if(StringUtil.isNotEmpty(scmtid)){
					return httpService.feedVideoRelateExt(scmtid,user.token,String.valueOf(231));
				}
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * A returned video triggers message 3. A null result closes the screen, with a "comment
		 * does not exist" toast when the screen was opened by scmtid.
		 */
		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			video= result;
			if (video != null) {
				handler.sendEmptyMessage(3);
			}else{
				if (StringUtil.isNotEmpty(scmtid) && videoDetailActivity != null) {
					DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.no_comment_exist));
				}
				finish();
			}
		}	
	}
	/**
	 * Fetches comment page commentCurpage for scid. A null result reaches the handler as "no more
	 * pages".
	 */
	private class CommentLoad extends AsyncTask<Integer, Void, ArrayList<Comment>>{
		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			return !isCancelled()?httpService.commentListFromVideo(commentCurpage,VIDEO_COMMENT_COUNT,scid):null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			commentList= result;
			// Message 0 is posted only while the screen is not finishing.
			if (videoDetailActivity != null) {
				handler.sendEmptyMessage(0);
			}
		}	
	}
	/**
	 * Fetches forward page curpage for scid and posts message 2; unlike CommentLoad, it does not
	 * check whether the screen is finishing.
	 */
	private class ForwardLoad extends AsyncTask<Integer, Void, ArrayList<Comment>>{
		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			return !isCancelled()?httpService.forwardListFromVideo(curpage,VIDEO_COMMENT_COUNT,scid):null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			forwardList= result;
			handler.sendEmptyMessage(2);
		}	
	}
	/**
	 * Sends a mark request from (scid, icon) arguments; the result is not acted on.
	 */
	private class MarkAsyncTask extends AsyncTask<Object, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Object... objects) {
			if (objects !=null && objects.length>0) {
				String scid =(String)objects[0];
				String icon =(String)objects[1];
				if (!isCancelled()) {
					return httpService.mark(user.token,scid,icon);	
				}
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}	
	}
	
	
	/**
	 * Resolves a commenter from its sinaWeiboId; the icon and nick are kept so the invite screen
	 * can show them.
	 */
	private class SinaWeiboUserCheckAsync extends AsyncTask<String, Void, String>{
		private String sinaWeiboIcon;
		private String sinaWeiboNick;
		@Override
		protected String doInBackground(String... strings) {
			if (!isCancelled()) {
				sinaWeiboIcon = strings[1];
				sinaWeiboNick = strings[2];
				return httpService.isWeiUserCheck(strings[0].toString());
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		/**
		 * The progress dialog is dismissed first in every case. "404" opens the invite screen,
		 * another non-null result opens that user's profile, and null shows a failure toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			handler.post(dismissProgressDialogrunnable);
			if (!isCancelled()) {
				if (result != null) {
					if ("404".equalsIgnoreCase(result)) {
						Utils.startInviterActivity(VideoDetailActivity.this,sinaWeiboIcon,sinaWeiboNick);
					}
					else{
						Utils.startHeActivity(VideoDetailActivity.this,result);
					}
				}else{
					DialogUtil.toast(VideoDetailActivity.this, getString(R.string.toast_opeate_failed));
				}
			}
		}	
	}
	
	/**
	 * Sends the good mark for (token, scid); the TextView it is given is the count that gets
	 * undone on failure.
	 */
	private class MarkGood extends AsyncTask<String, Void, Boolean>{
		private TextView textView;
		public MarkGood(TextView textView) {
			this.textView = textView;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String token = params[0];
			String scid = params[1];
			
			return !isCancelled()?httpService.good(token,scid):null;
		}
		/**
		 * Cancelling also drops any pending message 0 from the handler.
		 */
		@Override
		protected void onCancelled() {
			handler.removeMessages(0);
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result) {
					DialogUtil.toast(videoApplication, videoApplication.getString(R.string.operation_success));
				}else{
					textView.setText("" + (Integer.valueOf(textView.getText().toString()) -1));	
				}
			}
		}	
	}
	
	 /**
	  * Deletes one comment by id on the server; an exception is printed and becomes null, which is
	  * reported as an error.
	  */
	 public class RemoveComment extends AsyncTask<String, Void, Boolean>{
	    	@Override
	    	protected Boolean doInBackground(String... strings) {
	    		String commentId = strings[0];
	    		if (!isCancelled()) {
	    			try {
	    				return httpService.removeComment(commentId,user.token);
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		return null;
	    	}
	    	@Override
	    	protected void onCancelled() {
	    		super.onCancelled();
	    	}
	    	@Override
	    	protected void onPostExecute(Boolean result) {
	    		super.onPostExecute(result);
	    		if (videoDetailActivity !=null) {
	    			if (result != null && result) {
	    				DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_success));
					}else{
						DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_error));
					}
	    		}
	    	}	
	    }
	 /**
	  * Deletes the video; a cancelled task returns false without a request.
	  */
	 private class RemoveVideo extends AsyncTask<String, Void, Boolean>{
		 @Override
		 protected Boolean doInBackground(String... params) {
			 String scid = params[0];
			 String user_token = params[1];
			 return !isCancelled()?httpService.removeVideo(scid,user_token):false;
		 }
		 @Override
		 protected void onPostExecute(Boolean result) {
			 if (result) {
				 if (videoDetailActivity !=null) {
					 progressDialogLoading.dismiss();
				 }
				 DialogUtil.toast(videoApplication, videoApplication.getString(R.string.operation_success));
				 Intent intent = new Intent();
				 intent.putExtra("FEED", feed);
				 setResult(RESULT_OK, intent); 
				 isDeleteVideo = true;
				 finish();
			 }else{
				 if (videoDetailActivity !=null) {
					 progressDialogLoading.dismiss();
				 }
				 DialogUtil.toast(videoApplication, videoApplication.getString(R.string.operation_error));
			 }
			 super.onPostExecute(result);
		 }	
	 }	 
	 /**
	  * Runs on the main thread; the load tasks post to it: 0 comment page, 1 show loaded comments,
	  * 2 forward page, 21 show loaded forwards, 3 video loaded.
	  */
	 private Handler handler =new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 // Message 0: a comment page has arrived in commentList. It is appended to
			 // commentAllList and, while the comment tab is shown, the adapter is rebuilt from the
			 // whole accumulated list. Pages are never merged inside the adapter itself.
			 case ALL_COMMENT:
				if (isCommentShow) {
					commentAdapter.clear();
				}
				if (commentList !=null && commentList.size()>0) {
					for (Comment comment : commentList) {
						commentAllList.add(comment);
					}
					// With a page size of 10, a full page of 10 leaves commentHasNext true, and a
					// page of 7 sets it false.
					if(commentList.size() < VIDEO_COMMENT_COUNT){
						commentHasNext =false;
					}else{
						commentHasNext =true;
					}
 					// Emptying the page after copying means a repeated message 0 with no new fetch
 					// appends nothing.
 					commentList.clear();
				}else{
					commentHasNext =false;
				}
				// If the forward tab is showing, the new comments are only stored, and message 1
				// shows them when the comment tab is chosen.
				if (isCommentShow && commentAllList !=null && commentAllList.size() >0) {
					for (Comment comment : commentAllList) {
						commentAdapter.add(comment);    
					}
				}
				if (isCommentShow) {
					isShowFooter(commentHasNext);
				}
				break;
			 // Rebuilds the adapter from the loaded comments without a request.
			 case MORE_COMMENT:
				commentAdapter.clear();
				if (commentAllList !=null && commentAllList.size() >0) {
					for (Comment comment : commentAllList) {
						commentAdapter.add(comment);    
					}
				}
				break;
			 // Message 2: a forward page has arrived. It is appended to forwardAllList and, while
			 // the forward tab is shown, shown in the same adapter the comment tab uses.
			 case 2:
				 if (!isCommentShow) {
					 commentAdapter.clear();
				 }
				 if (forwardList !=null && forwardList.size()>0) {
					 for (Comment comment : forwardList) {
						 forwardAllList.add(comment);
					 }
					 // Same rule as for comments: fewer than 10 forwards ends the forward paging.
					 if(forwardList.size() < VIDEO_COMMENT_COUNT){
						 hasNext =false;
					 }else{
						 hasNext =true;
					 }
					 forwardList.clear();
				 }else{
					 hasNext =false;
				 }
				 if (!isCommentShow && forwardAllList !=null && forwardAllList.size()>0) {
					 for (Comment comment : forwardAllList) {
						 commentAdapter.add(comment);
					 }
				 }
				 if (!isCommentShow) {
					 isShowFooter(hasNext);
				 }
				 break;	
			 // Rebuilds the adapter from the loaded forwards without a request.
			 case 21:
				 commentAdapter.clear();
				 if (forwardAllList !=null && forwardAllList.size()>0) {
					 for (Comment comment : forwardAllList) {
						 commentAdapter.add(comment);
					 }
				 }
				 break;
			 case 3:
				 if(video != null){
					 // scid is taken from the fetched video so that later loads work when the
					 // screen was opened by scmtid. The screen then returns to the comment tab at
					 // the top and loads page commentCurpage, which a refresh has reset to 1.
					 scid =  video.scid;
					 listView.setSelection(0);
					 isCommentShow =true;
					 imageView3.setVisibility(View.VISIBLE);
					 imageView2.setVisibility(View.INVISIBLE);
					 feedVideoForwardCount.setTextColor(Color.parseColor("#999999"));
					 feedVideoCommentCount.setTextColor(Color.parseColor("#222222"));
					 videoInfoInit();
					 new CommentLoad().execute();
				 }
				 break;
			 default:
				 break;
			}
		}
	};
	/**
	 * Makes the first occurrence of locationText clickable; if it does not occur, indexOf gives -1
	 * and setSpan throws.
	 */
	public void setNickNoOnclick(TextView textView,String locationText,String location){
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = (CharSequence) textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		style.clearSpans();
		NoLineClickSpan myURLSpan = new NoLineClickSpan(location,locationText);
		style.setSpan(myURLSpan, t.toString().indexOf(locationText), t.toString().indexOf(locationText)+locationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style);
	}
	/**
	 * Link span drawn in blue without underline; a click opens the location screen.
	 */
	private class NoLineClickSpan extends ClickableSpan{
		String location;
		String locationText;
		public NoLineClickSpan(String location,String locationText){
			this.location = location;
			this.locationText = locationText;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#2D73B8"));
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
				Utils.startLocationActivity(videoDetailActivity, locationText,location);	
			}
	}
	/**
	 * Spans are rebuilt on a copy of the current text, whose earlier spans are cleared so that
	 * only the spans added here remain.
	 */
	public void atLinkTextView(TextView textView,String locationText,String location) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t =(CharSequence) textView.getText();
		SpannableStringBuilder style= new SpannableStringBuilder(t);
		style.clearSpans();
		ArrayList<User> atUsers = atMethod(t.toString());
		for(User user : atUsers ){
			NoLineClickSpanNick myURLSpan = new NoLineClickSpanNick(user.nick);
			// Each span covers "@" plus the nick at its first occurrence. Example: in "hi @bob
			// now", indexOf("@bob") is 3 and the end is 3 + 3 + 1 = 7.
			style.setSpan(myURLSpan, t.toString().indexOf("@"+user.nick), t.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The check reads video.locationText while the span uses the locationText argument, so
		// callers pass the video's own location.
		if(StringUtil.isNotEmpty(video.locationText)){
			NoLineClickSpan myURLSpan = new NoLineClickSpan(location,locationText);
			style.setSpan(myURLSpan, t.toString().indexOf(locationText), t.toString().indexOf(locationText)+locationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(style);
	}
	public void atLinkTextView(TextView textView) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t =(CharSequence) textView.getText();
		SpannableStringBuilder style= new SpannableStringBuilder(t);
		style.clearSpans();
		ArrayList<User> atUsers = atMethod(t.toString());
		for(User user : atUsers ){
			NoLineClickSpanNick myURLSpan = new NoLineClickSpanNick(user.nick);
			style.setSpan(myURLSpan, t.toString().indexOf("@"+user.nick), t.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(style);
	}
	private ArrayList<User> atMethod(String str) {
		ArrayList<User> users = new ArrayList<User>();	
		// Example: "@ann:hi @bob" yields ann and bob, because a nick ends at "@", a space, "?" or
		// ":".
		Pattern p = Pattern.compile("@([^@ ?:]+)");  		//使用正则表达式检查字符串中包含@###		
		Matcher m = p.matcher(str);  
		while (m.find()) {
			User user = new User();
			user.nick = m.group(1);
			users.add(user);
		}
		return users;
	}	
	private class NoLineClickSpanNick extends ClickableSpan{  
		String  text;  
		public NoLineClickSpanNick(String text) {  
			this.text = text;  
		}  
		@Override  
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#2D73B8"));
			ds.setUnderlineText(false);
		}  
		@Override  
		public void onClick(View widget) {
				Utils.startHeActivityWithNick(videoDetailActivity, text);	
			}
	} 
	 /**
	  * Index 0 asks to delete the comment; any other index dismisses.
	  */
	 private Dialog longClickCommentDialog(String[] strings,final Comment comment,final CommentAdapter linearLayout) {
		  return new AlertDialog.Builder(this)
		  .setItems(strings, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  switch (which) {
				  case 0:
					  removeCommentDialog(VideoDetailActivity.this, comment,linearLayout);
					  break; 
				  default:
					  dialog.dismiss();
				  }
			  }
		  }).show();
	  }
	 /**
	  * Index 0 opens the reply screen addressed to the sinaWeiboNick or the author's nick, index 1
	  * asks to delete, and any other index dismisses.
	  */
	 private Dialog longClickCommentDialog2(String[] strings,final Comment comment,final CommentAdapter linearLayout) {
		  return new AlertDialog.Builder(this)
		  .setItems(strings, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  switch (which) {
				  case 0:
					  Utils.startForwardCommentWithReplyActivity(VideoDetailActivity.this, scid,StringUtil.isNotEmpty(comment.sinaWeiboNick) ? comment.sinaWeiboNick:comment.fromUser.nick);
					  break;            
				  case 1:
					  removeCommentDialog(VideoDetailActivity.this, comment,linearLayout);
					  break; 
				  default:
					  dialog.dismiss();
				  }
			  }
		  }).show();
	  }
	 /**
	  * Index 0 opens the reply screen as in longClickCommentDialog2; any other index dismisses.
	  */
	 private Dialog longClickCommentDialog3(String[] strings,final Comment comment) {
		  return new AlertDialog.Builder(this)
		  .setItems(strings, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  switch (which) {
				  case 0:
					  Utils.startForwardCommentWithReplyActivity(VideoDetailActivity.this, scid,StringUtil.isNotEmpty(comment.sinaWeiboNick) ? comment.sinaWeiboNick:comment.fromUser.nick);
					  break;
				  default:
					  dialog.dismiss();
				  }
			  }
		  }).show();
	  }
	 
	 
	 
	 /**
	  * The show and dismiss runnables go through the handler, so they run on the main thread in
	  * the order they were posted.
	  */
	 Runnable showProgressDialogrunnable = new Runnable() {
		 @Override
		 public void run() {
			progressDialogLoading2.show();
		 }
	 };
	 Runnable dismissProgressDialogrunnable = new Runnable() {

		 @Override
		 public void run() {
			 progressDialogLoading2.dismiss();
		 }
	 }
	 ;
	 
	 
}
