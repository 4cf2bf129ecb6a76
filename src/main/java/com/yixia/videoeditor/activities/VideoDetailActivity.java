/*
 * Shows one video's details in a single list, with its comments and forwards loaded page by page
 * from HttpService. onCreate takes a Video or Feed from the intent extras, or only an id (SCID or
 * SCMID) that VideoLoad resolves into a Video before message 3 fills the header. Loader tasks
 * store each fetched page in commentList or forwardList and post a message to handler. The handler
 * appends the page to commentAllList or forwardAllList and refills the one shared CommentAdapter
 * for the tab that isCommentShow selects. onScrollStateChanged asks for the next page when the
 * last row is reached, and finish() hands the video and its loaded comments back to the caller
 * unless the video was deleted.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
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
import com.yixia.videoeditor.views.ForwardPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is also the list's scroll listener, so scrolling drives both paging and the mBusy
 * flag that is passed to image loading.
 */
public class VideoDetailActivity extends YixiaBaseActivity implements
		OnScrollListener {
	
	private TextView pageTitleTextView;
	
	/**
	 * Set to this in onCreate and cleared in finish(); callbacks that test it for null skip their
	 * UI work once the activity is finishing.
	 */
	public VideoDetailActivity videoDetailActivity;
	
	private AsyncImageLoader asyncImageLoader;
	private VideoApplication videoApplication;
	private EmoticonParser emoticonParser;
	private HttpService httpService;
	private ListView listView;
	private CommentAdapter commentAdapter;
	/**
	 * commentList holds only the latest fetched page. CommentLoad replaces it with each result,
	 * and message 0 clears it after merging. commentAllList keeps every page so far; the adapter
	 * is refilled from it and finish() returns it.
	 */
	private ArrayList<Comment> commentList;
	private ArrayList<Comment> commentAllList;
	private Bundle bundle;
	private String commentContent;
	private ForwardPopupWindow forwardPopupWindow;
	private boolean isReplyComment;
	private boolean isSendingComment;
	private Video video;
	private AsyncImageLoaderEx asyncImageLoaderEx;
	private Bitmap bitmap;
	private LinearLayout commentView;
	private VideoLoad videoLoad;
	private String commentId;
	private User replyUser;
	private String replySuid;
	private String replyNick;
	private String scid,scmtid;
	private CommentLoad commentLoad;
	private String[] strings;
	private RelativeLayout.LayoutParams videoImageParams;
	/**
	 * One-based comment page number. initBottomData's refresh and refreshComment reset it to 1,
	 * and nextPageComment increments it before each further fetch.
	 */
	private int commentCurpage;
	private TextView videoTitle;
	private RemoveVideo removeVideo;
	private Feed feed;
	private User user;
	private ProgressDialogLoading progressDialogLoading,progressDialogLoading2;
	private boolean isDeleteVideo;
	private TextView nick,noContentTextView;
	private TextView videoTimeTextView,videoFinishTime,videoPlayCount;
	private ImageView authorPhotoImageView, videoImageView, videoPlayImageView,
			imageView2, imageView3;
	private ImageView goodImageView;
	private TextView videoGoodCount;
	private LinearLayout videoGoodLayout;
	private FeedUtils feedUtils;
	private String[] paramStrings;
	private LinearLayout sharelayout, downloadlayout;
	private TextView feedVideoForwardCount,feedVideoCommentCount;
	private LinearLayout permalinkSeenitIconsRelativeLayout;
	private RelativeLayout permalinkSeenitRowPhotoLayout;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout listHeaderView;
	private ForwardLoad comment2Load;
	private boolean showEmotion;
	private boolean mBusy = false;
	private MarkAsyncTask markAsyncTask;
	private RelativeLayout relativeLayout;
	private ImageView sinaVImageView;
	private RelativeLayout footerLoadingRelativeLayout;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;
	private ImageView goodImageView2;
	private Animation animation;

	private ImageView videoLocationImageview;
	private TextView videoLocationText;
	
	/**
	 * Forward counterparts of commentList and commentAllList, merged by message 2 and redisplayed
	 * by message 21.
	 */
	private ArrayList<Comment> forwardList;
	private ArrayList<Comment> forwardAllList;
	/**
	 * One-based page number for forwards, advanced by nextPageForward and reset to 1 by refresh.
	 */
	private int curpage=1;
	/**
	 * Each flag is true only when the last page of its tab was full. The scroll handler clears the
	 * flag before it fetches, so further scroll events start no second request until the handler
	 * sets it again.
	 */
	private boolean hasNext=false;
	private boolean commentHasNext=false;
	/**
	 * Page size sent with every list request, and also the threshold that decides whether another
	 * page may exist.
	 */
	private final static int VIDEO_COMMENT_COUNT=10;
	/**
	 * Message codes for handler: 0 merges a comment page and 1 redisplays the stored comments.
	 * Literal codes 2, 3, 21 and 1500 merge forwards, apply a loaded video, redisplay forwards and
	 * hide the "good" overlay.
	 */
	private final int ALL_COMMENT=0,MORE_COMMENT=1;
	/**
	 * Selects the tab: true for comments, false for forwards. Both tabs share commentAdapter, so
	 * this flag decides which accumulated list the adapter shows.
	 */
	private boolean isCommentShow=true;
	/**
	 * Created without a Looper while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALL_COMMENT:
				// The adapter is refilled from the accumulated list, so the new page is
				// first appended to commentAllList. A page shorter than VIDEO_COMMENT_COUNT ends
				// paging: 7 rows hide the footer, while 10 rows keep it and allow another fetch at
				// the bottom. The adapter is refilled only while the comment tab is shown.
				if (isCommentShow) {
					commentAdapter.clear();
				}
				if (commentList!=null&&commentList.size()>0) {
					for (Comment comment : commentList) {
						commentAllList.add(comment);
					}
					if (commentList.size()<VIDEO_COMMENT_COUNT) {
						commentHasNext=false;
					} else {
						commentHasNext=true;
					}
					// The merged page is emptied here, so the same message repeated without a new
					// load appends nothing twice.
					commentList.clear();
				}else {
					commentHasNext=false;
				}
				if (isCommentShow&&commentAllList!=null&&commentAllList.size()>0) {
					for (Comment comment : commentAllList) {
						commentAdapter.add(comment);
					}
				}
				if (isCommentShow) {
					isShowFooter(commentHasNext);
				}
				break;
			// Redisplays comments already loaded, with no fetch. The comment tab uses it when
			// commentAllList is not empty.
			case MORE_COMMENT:
				commentAdapter.clear();
				if (commentAllList!=null&&commentAllList.size()>0) {
					for (Comment comment : commentAllList) {
						commentAdapter.add(comment);
					}
				}
				break;
			// Same merge as message 0, but for forwards, driving hasNext instead of
			// commentHasNext, and refilling the adapter only while the forward tab is shown.
			case 2:
				if (!isCommentShow) {
					commentAdapter.clear();
				}
				if (forwardList!=null&&forwardList.size()>0) {
					for (Comment comment : forwardList) {
						forwardAllList.add(comment);
					}
					if (forwardList.size()<VIDEO_COMMENT_COUNT) {
						hasNext=false;
					}else {
						hasNext=true;
					}
					forwardList.clear();
				}else {
					hasNext=false;
				}
				if (!isCommentShow&&forwardAllList!=null&&forwardAllList.size()>0) {
					for (Comment comment : forwardAllList) {
						commentAdapter.add(comment);
					}
				}
				if (!isCommentShow) {
					isShowFooter(hasNext);
				}
				break;
			// Runs after VideoLoad has resolved the video. It takes scid from the video, scrolls
			// to the top, selects the comment tab, fills the header, creates the share popup if it
			// is missing, and loads the first comment page.
			case 3:
				if (video != null) {
					scid=video.scid;
					listView.setSelection(0);
					isCommentShow=true;
					imageView3.setVisibility(View.VISIBLE);
					imageView2.setVisibility(View.INVISIBLE);
					feedVideoForwardCount.setTextColor(Color.parseColor("#999999"));
					feedVideoCommentCount.setTextColor(Color.parseColor("#222222"));
					videoInfoInit();
					newPopupWindow();
					new CommentLoad().execute();
				}
				break;
			// Redisplays the stored forwards without a fetch, as the forward tab does when
			// forwardAllList is not empty.
			case 21:
				commentAdapter.clear();
				if (forwardAllList!=null&&forwardAllList.size()>0) {
					for (Comment comment : forwardAllList) {
						commentAdapter.add(comment);
					}
				}
				break;
			// Posted by showGoodLayout with a 1500 ms delay to hide the overlay after its
			// animation.
			case 1500:
				goodImageView2.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetail_activity);
		// Without a network the activity closes at once. The finish() override still sets a
		// result, with a null video and a null comment list.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			finish();
		}else{
			goodImageView2 = (ImageView)findViewById(R.id.good_imageview2);
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.good_in);
			this.pageTitleTextView = (TextView)findViewById(R.id.page_title_text);
			
			ImageView leftButton = (ImageView)findViewById(R.id.qa_bar_menu);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ImageView rightButton= (ImageView)findViewById(R.id.qa_bar_friends);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(R.drawable.icon_home_new);
			rightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Selects the first tab on the main screen and sets a flag on the static
					// MainTabActivity instance, so that instance must already exist. CLEAR_TOP
					// brings the existing MainTabActivity forward, and this screen closes.
					MainTabActivity.tabId = 0;
					MainTabActivity.mainTabActivity.isVideodetailHome = true;
					v.getContext().startActivity(
							new Intent(v.getContext(), MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			});
			

			emoticonParser=new EmoticonParser(this);
			commentCurpage = 1;
			// initListHeader needs listView to be set, and it runs before setAdapter because older
			// platform versions only accept header and footer views added before the adapter.
			listView = (ListView) findViewById(R.id.list_view);
			listView.setOnScrollListener(this);
			initListHeader();

			commentList = new ArrayList<Comment>();
			commentAllList = new ArrayList<Comment>();
			// ArrayAdapter keeps the list passed here as its own store. Once CommentLoad replaces
			// the commentList field, the field and the adapter's contents are separate lists.
			commentAdapter = new CommentAdapter(this,
					0, commentList);
			forwardList = new ArrayList<Comment>();
			forwardAllList = new ArrayList<Comment>();
			listView.setAdapter(commentAdapter);
			progressDialogLoading = new ProgressDialogLoading(this,
					getString(R.string.operating_tip));
			// Cancelling the delete progress dialog also cancels a running RemoveVideo task.
			progressDialogLoading
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (removeVideo != null) {
								removeVideo.cancel(true);
							}
							dialog.cancel();
						}
					});
			
			progressDialogLoading2 = new ProgressDialogLoading(this,
					getString(R.string.operating_tip));
			// Cancelling the account-lookup dialog cancels SinaWeiboUserCheckAsync, so no screen
			// opens when the lookup returns.
			progressDialogLoading2
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (sinaWeiboUserCheckAsync != null) {
								sinaWeiboUserCheckAsync.cancel(true);
							}
						}
					});
			
			videoDetailActivity = this;
			bundle = getIntent().getExtras();
			// Extras are resolved in this order: a Video under "PALY_VIDEO", then a Feed under
			// "FEED" and its video, then a bare "SCID" string. "SCMID" is always read; VideoLoad
			// uses it when scid is empty.
			if (bundle != null) {
				video = (Video) bundle.getSerializable("PALY_VIDEO");
				if (video == null) {
					feed = (Feed) bundle.getSerializable("FEED");
					if (feed!=null) {
						video = feed.video;
						scid=video.scid;
					}
					if (scid==null) {
						scid=bundle.getString("SCID");
					}
				}else{
					scid=video.scid;
				}
				scmtid=bundle.getString("SCMID");
				replyUser = (User) bundle.getSerializable(User.TOKEN.USERINFO
						.toString());
				
				// initApplication must come first because the tasks started by initViewAndData use
				// httpService and user. The header is filled now only when a video arrived with
				// the intent; otherwise message 3 fills it later.
				initApplication();
				initViewAndData();
				initBottomData();
				if (video != null) {
					videoInfoInit();
				}
				newPopupWindow();
			}
		}	
	}
	
	/**
	 * Builds the share popup once, and only when a video is known; message 3 calls this again
	 * after VideoLoad succeeds.
	 */
	private void newPopupWindow(){
		if (video != null && forwardPopupWindow == null) {
			forwardPopupWindow = new ForwardPopupWindow(VideoDetailActivity.this,
					video);
		}	
	}

	/**
	 * Results are passed on to the popup, which handles the results of the activities it starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (forwardPopupWindow!=null) {
			forwardPopupWindow.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open share popup first, and only leaves the screen when no popup is
		// showing.
		if (forwardPopupWindow!=null&&forwardPopupWindow.isShowing()) {
			forwardPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void initBottomData() {
		findViewById(R.id.refresh_imageview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						YixiaLog.systemErr("videoLoad. " + videoLoad);
						YixiaLog.systemErr("commentLoad. " + commentLoad);
						
						// Refresh drops both accumulated lists and resets both page numbers.
						// VideoLoad then reloads the video, and message 3 fetches comment page 1
						// again.
						commentAllList.clear();
						forwardAllList.clear();
						commentCurpage = 1;
						curpage=1;
						// A running VideoLoad is cancelled before a new one starts. cancel(true)
						// on a task that has already finished has no effect.
						if (videoLoad != null) {
							YixiaLog.systemErr("videoLoad.isCancelled "
									+ videoLoad.isCancelled());
							if (videoLoad.isCancelled()) {
								videoLoad = new VideoLoad();
								videoLoad.execute();
							} else {
								videoLoad.cancel(true);
								videoLoad = new VideoLoad();
								videoLoad.execute();
							}
						} else {
							videoLoad = new VideoLoad();
							videoLoad.execute();
						}
					}
				});
		findViewById(R.id.forward_imageview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (video != null) {
							// The popup's y offset is the screen height minus 490 pixels; on an
							// 800 pixel tall screen it sits 310 pixels from the top.
							forwardPopupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0,
									videoApplication.height - 490);
						}
					}
				});
		findViewById(R.id.comment_imageview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (video != null) {
							Utils.startForwardCommentActivity(v.getContext(), video.scid);
						}
					}
				});
		findViewById(R.id.more_imageview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// FeedUtils builds the menu entries for this video and the current user.
						if (video != null) {
							// The owner's list holds a delete item; moreDialog maps the items as
							// getShowStrings orders them.
							String[] strings = FeedUtils.getShowStrings(
									video, videoDetailActivity,
									user);
							moreDialog(strings);
						}
					}
				});
	}
	
	private void initListHeader(){
		// The loading footer is attached here. isShowFooter later removes it or adds it back as
		// paging state changes.
		footerLoadingRelativeLayout = (RelativeLayout)LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
		listView.addFooterView(footerLoadingRelativeLayout);
		
		listHeaderView = (RelativeLayout) LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.videodetail_header, null);
		sinaVImageView = (ImageView) listHeaderView.findViewById(R.id.sina_v_imageview);
		relativeLayout = (RelativeLayout) listHeaderView.findViewById(R.id.relativeLayout);
		// Tapping the author row in the header opens the owner's profile.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video != null) {
					Utils.startHeActivity(v.getContext(),
							video.ownerUser);
				}
			}
		});
		noContentTextView=(TextView)listHeaderView.findViewById(R.id.no_content_textview);
		videoLocationImageview = (ImageView)listHeaderView.findViewById(R.id.video_location_imageview);
		videoLocationText = (TextView)listHeaderView.findViewById(R.id.video_location_text);
		videoTimeTextView=(TextView)listHeaderView.findViewById(R.id.video_play_time);
		videoPlayCount=(TextView)listHeaderView.findViewById(R.id.video_play_count);
		videoFinishTime=(TextView)listHeaderView.findViewById(R.id.video_upload_time);
		nick=(TextView)listHeaderView.findViewById(R.id.nick);
		videoTitle=(TextView)listHeaderView.findViewById(R.id.video_title);
		feedVideoForwardCount=(TextView)listHeaderView.findViewById(R.id.video_forward_count);
		feedVideoCommentCount=(TextView)listHeaderView.findViewById(R.id.video_comment_count);
		authorPhotoImageView=(ImageView)listHeaderView.findViewById(R.id.author_photo);
		videoImageView=(ImageView)listHeaderView.findViewById(R.id.video);
		videoPlayImageView=(ImageView)listHeaderView.findViewById(R.id.video_play_button);
		imageView2=(ImageView)listHeaderView.findViewById(R.id.imageview2);
		imageView3=(ImageView)listHeaderView.findViewById(R.id.imageview3);
		imageView3.setVisibility(View.VISIBLE);
		goodImageView=(ImageView)listHeaderView.findViewById(R.id.good_imageview);
		videoGoodCount=(TextView)listHeaderView.findViewById(R.id.video_good_count);
		videoGoodLayout = (LinearLayout)listHeaderView.findViewById(R.id.videogoodlayout);
		videoGoodLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "good" mark is applied at once: the icon swaps, the count rises by one and
				// selfMark becomes 6, so later taps only show a toast. The feed's copy is used
				// when a feed exists. MarkGood lowers the displayed count again if the server
				// answers false.
				if (feed!=null) {
					if (feed.selfMark != 6) {
						goodImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(videoGoodCount).execute(user.token,feed.video.scid);
						feed.selfMark = 6;
						// The new count is parsed from the displayed text, which videoInfoInit
						// sets to a plain integer; for example "12" becomes "13", and goodCount is
						// set to 13.
						videoGoodCount.setText(""+(Integer.valueOf(videoGoodCount.getText().toString())+1));
						feed.video.goodCount = Integer.valueOf(videoGoodCount.getText().toString());
						showGoodLayout();	
					} else {
						DialogUtil.toast(v.getContext(), 
								v.getContext().getString(R.string.good_for_video));
					}
				}else{
					if (video!=null) {
						if (video.selfMark != 6) {
							goodImageView.setImageResource(R.drawable.good_icon2);
							new MarkGood(videoGoodCount).execute(user.token,video.scid);
							video.selfMark = 6;
							videoGoodCount.setText(""+(Integer.valueOf(videoGoodCount.getText().toString())+1));
							video.goodCount = Integer.valueOf(videoGoodCount.getText().toString());
							showGoodLayout();	
						} else {
							DialogUtil.toast(v.getContext(), 
									v.getContext().getString(R.string.good_for_video));
						}
					}
				}
			}
		});
		// Switches to the forward tab. Stored forwards are redisplayed through message 21;
		// otherwise the adapter is cleared and page curpage is fetched. The footer follows hasNext
		// as it is now, and message 2 updates it when a fetch finishes.
		feedVideoForwardCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView3.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				feedVideoForwardCount.setTextColor(Color.parseColor("#222222"));
				feedVideoCommentCount.setTextColor(Color.parseColor("#999999"));
				isCommentShow=false;
				if (forwardAllList!=null) {
					if (forwardAllList.size()>0) {
						handler.sendEmptyMessage(21);
					}else {
						commentAdapter.clear();
						comment2Load = new ForwardLoad();
						comment2Load.execute();
					}						
				}
				isShowFooter(hasNext);
			}
		});
		// Mirror of the forward tab: stored comments are redisplayed through message 1, otherwise
		// page commentCurpage is fetched.
		feedVideoCommentCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCommentShow=true;
				imageView3.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				feedVideoForwardCount.setTextColor(Color.parseColor("#999999"));
				feedVideoCommentCount.setTextColor(Color.parseColor("#222222"));
				if (commentAllList!=null) {
					if (commentAllList.size()>0) {
						handler.sendEmptyMessage(1);
					}else {
						commentAdapter.clear();
						commentLoad = new CommentLoad();
						commentLoad.execute();
					}						
				}
				isShowFooter(commentHasNext);
			}
		});
		// The header is added as not selectable, so it does not react as a list item. It takes
		// position 0, so adapter rows start at position 1.
		listView.addHeaderView(listHeaderView, null, false);
	}

	// 初始化相关服务
	private void initApplication() {
		// Takes the shared loader, HTTP client and signed-in user from the application. Later
		// calls that use user.token depend on user being set here.
		videoApplication = (VideoApplication) getApplication();
		feedUtils = new FeedUtils(videoDetailActivity);
		asyncImageLoader=videoApplication.asyncImageLoader;
		httpService = videoApplication.httpService;
		user = videoApplication.user;
	}

	// 初始化布局和数据
	public void initViewAndData() {
		// With a known video only comments are fetched; otherwise VideoLoad must resolve the video
		// first, and message 3 then starts the comment load.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (video!=null) {
			commentLoad = new CommentLoad();
			commentLoad.execute();
		}else{
			videoLoad = new VideoLoad();
			videoLoad.execute();
		}
	}

	private class NoLineClickSpanNick extends ClickableSpan {
		String text;

		public NoLineClickSpanNick(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#2D73B8")); // 设置文本颜色
			// 去掉下划线
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Utils.startHeActivityWithNick(videoDetailActivity,
					text);
		}
	}

	/**
	 * Link span for the location text that opens the location screen with both the text and the
	 * location value.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String location;
		String locationText;

		public NoLineClickSpan(String location,String locationText) {
			super();
			this.location = location;
			this.locationText = locationText;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#2D73B8")); // 设置文本颜色
			// 去掉下划线
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Utils.startLocationActivity(videoDetailActivity, locationText, location);
		}
	}

	/**
	 * 为view加置参数
	 * 
	 * @param view
	 * @param width
	 * @param divid
	 */
	private void setSeenItLayoutParams(View view, int width, int divid) {
		// Each view gets id index+1 so that later views can refer to it. Index 0 anchors top-left,
		// and every index that is a multiple of divid starts a new row below the view divid places
		// earlier. Any other index sits to the right of the previous view. With divid 4, index 4
		// (id 5) goes below id 1 and index 5 goes right of id 5. The view must already carry
		// RelativeLayout params.
		int id = width + 1;
		view.setId(id);

		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		if (width == 0) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (width % divid == 0) {
			int referId = width + 1 - divid;
			layoutParams.addRule(RelativeLayout.BELOW, referId);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, width);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, width);
		}
		view.setLayoutParams(layoutParams);
	}

	/**
	 * video must be non-null here, since its fields are read at once; callers check for null
	 * first.
	 */
	private void videoInfoInit() {
		if (video.ownerUser!=null&&video.ownerUser.sinaV) {
			sinaVImageView.setVisibility(View.VISIBLE);
		}
		pageTitleTextView.setText(getString(R.string.video_detail));
		if (video.ownerUser!=null) {
			nick.setText(video.ownerUser.nick);
		}
		TextPaint tp = nick.getPaint(); 
		tp.setFakeBoldText(true); 
		// Builds a bold title and, when a location exists, appends a grey separator and the
		// location text, all rendered through Html.fromHtml.
		String title = "<b >"+video.title+(StringUtil.isNotEmpty(video.locationText) ? " <font color=\"#FF6B6B6B\">- 在 </font>"+video.locationText : "") + "</b> ";
		videoTitle.setText(Html.fromHtml(title));
		// Links are added to the plain rendered text first, and emoticons are replaced afterwards
		// on that styled text.
		atLinkTextView(videoTitle, video.locationText, video.location);
		videoTitle.setText(emoticonParser.replace(videoTitle.getText()));
		
		// When a feed is present its mark decides the icon, matching the field that the good
		// button updates.
		if (feed!=null ? feed.selfMark == 6 : video.selfMark == 6) {
			goodImageView.setImageResource(R.drawable.good_icon2);
		}else{
			goodImageView.setImageResource(R.drawable.good_icon);
		}
		videoGoodCount.setText(""+video.goodCount);
		feedVideoForwardCount.setText("转发 : " + video.shareCount);
		feedVideoCommentCount.setText("评论 : " + video.commentCount);
		
		if (StringUtil.isEmpty(video.locationText)) {
			videoLocationImageview.setVisibility(View.GONE);
			videoLocationText.setVisibility(View.GONE);
		} else {
			videoLocationImageview.setVisibility(View.VISIBLE);
			videoLocationImageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startLocationActivity(v.getContext(), video.locationText, video.location);
				}
			});
			videoLocationText.setVisibility(View.VISIBLE);
			videoLocationText.setText(video.locationText);
		}
		if (video!=null&&video.ownerUser!=null) {
			videoApplication.loadHeaderImage(this,video.ownerUser.icon,authorPhotoImageView,mBusy);
			authorPhotoImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(v.getContext(),
							video.ownerUser);
				}
			});
		}
		if (video!=null) {
			//判断视频图片是否存在。
			if (video.status>0) {
				videoApplication.loadVideoImage(this,video.middlePic,videoImageView);
				videoImageParams = (RelativeLayout.LayoutParams) videoImageView.getLayoutParams();
				// Only the height is changed. A landscape video gets 3/4 of the width that
				// Utils.setScreenSize fits into the screen width less 30 pixels, so 300 gives 225.
				// A portrait video gets 580/800 of the screen height, which is 580 on an 800 pixel
				// tall screen.
				int w=video.width;int h=video.height;
				int[] ints;
				if (w>h) {
					ints = Utils.setScreenSize(h, w, videoApplication.width-15-15, videoApplication.height);
					ints[1] = ints[0]*3/4;
				}else{
					ints = Utils.setScreenSize(w, h, videoApplication.width-15-15, videoApplication.height);
					ints[1] = videoApplication.height*580/800;
				}
				videoImageParams.height = ints[1];
				videoImageView.setLayoutParams(videoImageParams);
				videoPlayImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.playActivity(v.getContext(),
								video);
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
		super.onResume();
		// Analytics session calls are made in pairs, in onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void refreshComment() {
		commentCurpage = 1;
		if (commentView != null) {
			commentView.removeAllViews();
		}
		new CommentLoad().execute();
	}

	/**
	 * Called by the scroll handler after it has cleared commentHasNext; the handler merges the
	 * result through message 0.
	 */
	public void nextPageComment() {
		commentCurpage++;
		new CommentLoad().execute();
	}
	
	/**
	 * Forward counterpart of nextPageComment; its result is merged by message 2.
	 */
	public void nextPageForward(){
		curpage++;
		new ForwardLoad().execute();
	}

	/**
	 * One adapter serves both tabs. Rows are drawn the same way for comments and forwards, and
	 * only the tap menu depends on isCommentShow.
	 */
	public class CommentAdapter extends ArrayAdapter<Comment> {

		private Context mContext;
		private String[] strings;
		private Bitmap bitmap;

		public CommentAdapter(Context context, int textViewResourceId,
				List<Comment> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		private class ViewHolder {
			ImageView headerImageView,commentUsersinaVImageView;
			TextView nick,commentContent;
			TextView commentCreateTime;

			public ViewHolder(View view) {
				headerImageView = (ImageView) view
						.findViewById(R.id.comment_profile_photo);
				nick = (TextView) view
						.findViewById(R.id.comment_username);
				commentContent = (TextView) view
						.findViewById(R.id.comment_body);
				commentCreateTime = (TextView) view
						.findViewById(R.id.comment_createtime);
				commentUsersinaVImageView=(ImageView)view.findViewById(R.id.sina_v_imageview);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Comment comment = getItem(position);
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking up their
			// views again.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(videoDetailActivity).inflate(
						R.layout.videodetail_comment_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			// On the comment tab, the video's owner and the comment's author get reply and delete;
			// everyone else can only reply. On the forward tab there is never a delete option. The
			// check needs video.ownerUser and comment.fromUser to be non-null.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCommentShow) {
						if (video.ownerUser.suid.equals(videoApplication.user.suid)) {
							strings = new String[] { "回复评论", "删除评论","取消" };
							longClickCommentDialog2(strings, comment, commentAdapter);
						}else if (comment.fromUser.suid.equals(videoApplication.user.suid)) {
							strings = new String[] { "回复评论", "删除评论","取消" };
							longClickCommentDialog2(strings, comment, commentAdapter);
						}else {
							strings = new String[] { "回复评论","取消" };
							longClickCommentDialog3(strings, comment);
						}
					} else {
						strings = new String[] { "回复评论","取消" };
						longClickCommentDialog3(strings, comment);
					}
				}
			});
			// The badge is set both ways because recycled rows keep the previous row's visibility.
			if (comment.fromUser!=null&&comment.fromUser.sinaV) {
				viewHolder.commentUsersinaVImageView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.commentUsersinaVImageView.setVisibility(View.GONE);
			}
			// A Weibo nick, when present, replaces the app user's nick both here and in reply
			// targets.
			if (comment.sinaWeiboNick!=null) {
				viewHolder.nick.setText(comment.sinaWeiboNick);	
			}else{
				viewHolder.nick.setText(comment.fromUser.nick);
			}
			String content = comment.content;
			if (comment.sinaWeiboNick!=null) {
				// For one fixed fromUser suid, the text up to and including the first colon is
				// dropped; for example "abc:hello" shows as "hello".
				if (comment.fromUser.suid!=null&&comment.fromUser.suid.equals("z0OkUePa49LqXiPO")) {
					if (content.indexOf(":")!=-1) {
						content = content.substring(content.indexOf(":")+1, content.length());
					}
				}
				viewHolder.commentContent.setText(content);
			} else {
				viewHolder.commentContent.setText(content);
			}
			atLinkTextView(viewHolder.commentContent);
			viewHolder.commentContent.setText(emoticonParser.replace(viewHolder.commentContent.getText()));
			viewHolder.commentCreateTime.setText(Utils.getFriendlyTimeDiff(comment.createTime.longValue()));
			// The placeholder is set first, so a recycled row shows it rather than the previous
			// row's image until loadHeaderImage replaces it. The Weibo icon takes precedence over
			// the user's icon.
			if (videoDetailActivity!=null) {
				viewHolder.headerImageView.setImageDrawable(Utils.getHeadMiddlePic(videoDetailActivity));
			}
			if (comment.sinaWeiboIcon != null) {
				videoApplication.loadHeaderImage((Activity) mContext, comment.sinaWeiboIcon,viewHolder.headerImageView,mBusy);
			} else if (comment.fromUser.icon != null) {
				videoApplication.loadHeaderImage((Activity) mContext, comment.fromUser.icon,viewHolder.headerImageView,mBusy );
			}
			viewHolder.headerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a comment from a Weibo account, the account is looked up under a
					// progress dialog before any screen opens. The task is kept in a field so that
					// cancelling the dialog can cancel it. Other comments open the author's
					// profile directly.
					if (comment.sinaWeiboId != null) {			
						handler.post(showProgressDialogrunnable);
						SinaWeiboUserCheckAsync sinaWeiboUserCheck = new SinaWeiboUserCheckAsync();
						sinaWeiboUserCheckAsync = sinaWeiboUserCheck;
						sinaWeiboUserCheck.execute(comment.sinaWeiboId,
								comment.sinaWeiboIcon, comment.sinaWeiboNick);
					} else {
						Utils.startHeActivity(v.getContext(),
								comment.fromUser);
					}
				}
			});
			return convertView;
		}
	}
	private SinaWeiboUserCheckAsync sinaWeiboUserCheckAsync;
	
	/**
	 * Takes the id, icon and nick, in that order. A result of "404" opens the invite screen with
	 * the saved icon and nick. Any other result is taken as a user id for the profile screen, and
	 * null shows a failure toast.
	 */
	private class SinaWeiboUserCheckAsync extends AsyncTask<String, Void, String> {

		private String sinaWeiboIcon;
		private String sinaWeiboNick;

		@Override
		protected String doInBackground(String... params) {
			if (!isCancelled()) {
				// Icon and nick are kept in the task so onPostExecute can pass them to the invite
				// screen.
				sinaWeiboIcon =params[1];
				sinaWeiboNick =params[2];
				return httpService.isWeiUserCheck(params[0].toString());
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
			// AsyncTask calls onPostExecute only for a task that was not cancelled, so here the
			// dialog is closed after every completed lookup.
			handler.post(dismissProgressDialogrunnable);
			if (!isCancelled()) {
				if (result!=null) {
					if ("404".equalsIgnoreCase(result)) {
						Utils.startInviterActivity(VideoDetailActivity.this,
								sinaWeiboIcon, sinaWeiboNick);
					}else {
						Utils.startHeActivity(VideoDetailActivity.this, result);
					}
				}else {
					DialogUtil.toast(VideoDetailActivity.this, getString(R.string.toast_opeate_failed));
				}
			}
		}
	}
	
	/**
	 * Posted to handler so the dialog is shown and dismissed on the main thread.
	 */
	Runnable showProgressDialogrunnable=new Runnable() {
		
		@Override
		public void run() {
			progressDialogLoading2.show();
		}
	};
	Runnable dismissProgressDialogrunnable=new Runnable() {
		
		@Override
		public void run() {
			progressDialogLoading2.dismiss();
		}
	};

	
	public void removeCommentDialog(final Context context,final Comment comment,final CommentAdapter adapter) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.remove_comment_title)
				.setIcon(R.drawable.icon)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// The comment leaves the adapter and commentAllList before the
								// server call, so the row disappears at once. RemoveComment only
								// reports the server's answer with a toast.
								dialog.dismiss();
								adapter.remove(comment);
								if (commentAllList!=null&&commentAllList.size()>0) {
									commentAllList.remove(comment);
								}
								DialogUtil.toast(context,
										context.getString(R.string.operation_ing));
								new RemoveComment().execute(String
										.valueOf(comment.scmtid));
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * An exception or a cancelled task gives null, which onPostExecute reports as an error, the
	 * same as false.
	 */
	public class RemoveComment extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String commentId = params[0];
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
			if (videoDetailActivity!=null) {
				if (Boolean.TRUE.equals(result)) {
					DialogUtil.toast(videoDetailActivity,
							videoDetailActivity.getString(R.string.operation_success));
				} else {
					DialogUtil.toast(videoDetailActivity,
							videoDetailActivity.getString(R.string.operation_error));
				}
			}
		}
	}

	/**
	 * Resolves the video by scid when one is known, otherwise by the comment id scmtid. A null
	 * result closes the screen, after a toast that the comment no longer exists when scmtid was
	 * given.
	 */
	private class VideoLoad extends AsyncTask<Integer, Void, Video>{
		
		@Override
		protected Video doInBackground(Integer... params) {
			if (!isCancelled()) {
				if (StringUtil.isNotEmpty(scid)) {
					return httpService.feedVideoRelate(scid, user.token,String.valueOf(231));
				}else if (StringUtil.isNotEmpty(scmtid)) {
					return httpService.feedVideoRelateExt(scmtid, user.token,String.valueOf(231));
				}
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			video=result;
			if (video!=null) {
				// Message 3 does the view work on the UI thread and starts the first comment load.
				handler.sendEmptyMessage(3);	
			}else {
				if (StringUtil.isNotEmpty(scmtid)&&videoDetailActivity!=null) {
					DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.no_comment_exist));	
				}
				finish();
			}
		}
	}
	
	/**
	 * Fetches page curpage of VIDEO_COMMENT_COUNT forwards for scid. Message 2 treats a null or
	 * empty result as the last page.
	 */
	private class ForwardLoad extends AsyncTask<Integer, Void, ArrayList<Comment>> {

		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			if (!isCancelled()) {
				return httpService.forwardListFromVideo(curpage,
						VIDEO_COMMENT_COUNT, scid);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			forwardList = result;
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Fetches page commentCurpage of comments for scid. The merge message is sent only while the
	 * activity is not finishing.
	 */
	private class CommentLoad extends
			AsyncTask<Integer, Void, ArrayList<Comment>> {

		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			if (!isCancelled()) {
				return httpService.commentListFromVideo(commentCurpage,
						VIDEO_COMMENT_COUNT, scid);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			commentList = result;
			if (videoDetailActivity!=null) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Replaces every span with a single location link over the first occurrence of locationText,
	 * which must occur in the text for the span range to be valid.
	 */
	public void setNickNoOnclick(TextView textView,final String locationText,final String location){  
	     textView.setMovementMethod(LinkMovementMethod.getInstance());  //添加点击功能  
	      
	     CharSequence text = textView.getText();  
	     SpannableStringBuilder style = new SpannableStringBuilder(text);
	     style.clearSpans();  // should clear old spans  
	     
	         NoLineClickSpan myURLSpan = new NoLineClickSpan(location,locationText);  
	         style.setSpan(myURLSpan, text.toString().indexOf(locationText),   
	        		 text.toString().indexOf(locationText)+locationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  

	     textView.setText(style);  
	}  
	
	public void atLinkTextView(TextView textView, final String locationText,final String location) { 
		textView.setMovementMethod(LinkMovementMethod.getInstance());  //添加点击功能  
		      
		     CharSequence text = textView.getText();  
		     SpannableStringBuilder style = new SpannableStringBuilder(text);  
		         for (ClickableSpan oldSpan : style.getSpans(0, style.length(), ClickableSpan.class)) {
		        	 style.removeSpan(oldSpan);  // should clear old click spans
		         }
		             ArrayList<User> atUsers=atMethod(text.toString());
		             if (atUsers!=null&&atUsers.size()>0) {
		            	 for (User user : atUsers) {
		            		 NoLineClickSpanNick myURLSpan = new NoLineClickSpanNick(user.nick);  
		                     // Each span covers the nick plus its '@', starting at the first
		                     // occurrence; a nick mentioned twice is linked only at its first
		                     // place.
		                     style.setSpan(myURLSpan, text.toString().indexOf("@"+user.nick),   
		                    		 text.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						 }
		             }
		     
		     if (StringUtil.isNotEmpty(video.locationText)) {
		    	 NoLineClickSpan myURLSpan = new NoLineClickSpan(location,locationText);  
			     style.setSpan(myURLSpan, text.toString().indexOf(locationText),   
			    		 text.toString().indexOf(locationText)+locationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		     }
		     textView.setText(style);  
	}
	
	public void atLinkTextView(TextView textView) { 
		textView.setMovementMethod(LinkMovementMethod.getInstance());  //添加点击功能  
		      
		     CharSequence text = textView.getText();  
		     SpannableStringBuilder style = new SpannableStringBuilder(text);  
		         style.clearSpans();  // should clear old spans  
		             ArrayList<User> atUsers=atMethod(text.toString());
		             if (atUsers!=null&&atUsers.size()>0) {
		            	 for (User user : atUsers) {
		            		 NoLineClickSpanNick myURLSpan = new NoLineClickSpanNick(user.nick);  
		                     style.setSpan(myURLSpan, text.toString().indexOf("@"+user.nick),   
		                    		 text.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						 }
		             }
		     textView.setText(style);  
	}
	
	
	private ArrayList<User> atMethod(String text){
		ArrayList<User> users=new ArrayList<User>();
		Pattern pattern = Pattern.compile("@([^@ ?:]+)");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
        	User user=new User();
        	user.nick=matcher.group(1);
        	users.add(user);
        }
        return users;
	}
	
	public void removeVideoDialog(final Video video) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.hint))
				.setMessage(
						getString(R.string.alert_dialog_ok)
								+ getString(R.string.delete))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// The progress dialog stays up until RemoveVideo finishes;
								// cancelling it cancels the task.
								progressDialogLoading.show();
								removeVideo = new RemoveVideo();
								removeVideo.execute(video.scid,
												videoApplication.user.token);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * On success, the result carries the feed under "FEED" and isDeleteVideo is set, so the
	 * finish() override does not replace that result. The toast uses the application context,
	 * which stays valid after this activity closes.
	 */
	private class RemoveVideo extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return !isCancelled() ? httpService.removeVideo(params[0], params[1])
					: false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (videoDetailActivity!=null) {
					progressDialogLoading.dismiss();
				}
				DialogUtil.toast(videoApplication,
						videoApplication.getString(R.string.operation_success));
				Intent intent=new Intent();
				intent.putExtra("FEED", feed);
				setResult(RESULT_OK,intent);
				isDeleteVideo=true;
				finish();
			} else if (videoDetailActivity!=null) {
				progressDialogLoading.dismiss();
				DialogUtil.toast(videoDetailActivity,
						videoDetailActivity.getString(R.string.operation_error));
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Unless the video was deleted, the caller receives the current video and every loaded comment
	 * so it can update its own copy. Clearing videoDetailActivity makes pending tasks skip their
	 * UI work.
	 */
	@Override
	public void finish() {
		if (!isDeleteVideo) {
			Intent intent=new Intent();
			intent.putExtra("PALY_VIDEO", video);
			intent.putExtra("VIDEO_COMMENT", commentAllList);
			setResult(RESULT_OK,intent);
		}
		videoDetailActivity=null;
		super.finish();
		overridePendingTransition(R.anim.push_left_in2,R.anim.push_left_out2);
	}

	/**
	 * Unless sign-in is Sina only, the lists start with "send to WeChat" (as FeedUtils reads them)
	 * and the rest move down one. Then, for the owner's list, index 0 reports and index 1 deletes;
	 * otherwise only index 0 (report) acts.
	 */
	private Dialog moreDialog(final String[] strings) {
		return new AlertDialog.Builder(videoDetailActivity)
				.setItems(strings,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								if (!Version.signinOnlySupportSina) {
									if (which == 0) {
										feedUtils.sendWXPic(video, videoDetailActivity);
										return;
									}
									which--;
								}
								// A list longer than the non-owner length includes the delete
								// entry. For example, with four entries and the leading extra
								// entry, tapping index 2 becomes which 1 and opens
								// removeVideoDialog.
								if (strings.length > (Version.signinOnlySupportSina ? 2 : 3)) {
									switch (which) {
									case 0:
										feedUtils.new ChannelReport().execute(video.scid);
										break;
									case 1:
										removeVideoDialog(video);
										break;
									default:
										break;
									}
								} else {
									switch (which) {
									case 0:
										feedUtils.new ChannelReport().execute(video.scid);
										break;
									default:
										break;
									}
								}
							}
						}).show();
	}

	/**
	 * Takes scid and icon as strings and sends them with the user's token to httpService.mark; the
	 * result is not used.
	 */
	private class MarkAsyncTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			if (params!=null&&params.length>0) {
				String scid = (String)params[0];
				String icon = (String)params[1];
				if (!isCancelled()) {
					return httpService.mark(user.token, scid, icon);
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// first is read before the switch because the fling case checks whether the list is at its
		// top.
		int first = view.getFirstVisiblePosition();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (isCommentShow) {
				// getCount includes the header and the footer, so with 10 comments the count is 12
				// and the last visible position 11 means the bottom is reached. The flag is
				// cleared before the fetch so repeated events start no duplicate load.
				if (commentHasNext&&view.getLastVisiblePosition() == view.getCount() - 1) {
					commentHasNext=false;
					nextPageComment();
				}else {
					// Without a fetch the visible rows are asked to rebind. mBusy is cleared just
					// below, before that rebind takes place, so their images can load.
					commentAdapter.notifyDataSetChanged();
				}
			}else {
				if (hasNext&&view.getLastVisiblePosition() == view.getCount() - 1) {
					hasNext=false;
					nextPageForward();
				}else {
				commentAdapter.notifyDataSetChanged();
				}
			}
			mBusy = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// A touch drag marks the list busy; image loads receive this flag through getView.
			mBusy = true;
			break;
		// A fling that reaches the top or the bottom counts as not busy. At the bottom the visible
		// tab's paging flag triggers a fetch of that tab's list.
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			if (first == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
				mBusy = false;
				commentAdapter.notifyDataSetChanged();
			}
			if (isCommentShow&&commentHasNext&&view.getLastVisiblePosition() == view.getCount() - 1) {
				commentHasNext=false;
				nextPageComment();
			} else if (!isCommentShow&&hasNext&&view.getLastVisiblePosition() == view.getCount() - 1) {
				hasNext=false;
				nextPageForward();
			}
			break;
		}
	}
	
	/**
	 * Shows the loading footer while more pages exist and detaches it otherwise. This list only
	 * ever has this one footer, so getFooterViewsCount shows whether it is attached. The
	 * empty-state text is refreshed either way.
	 */
	public void isShowFooter(boolean checkFooter) {   
        if (checkFooter) {   
        	loadingProgressBar.setVisibility(View.VISIBLE);
            loadingTextView.setText(getString(R.string.loading_tips));   
            footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() <= 0) {   
            	listView.addFooterView(footerLoadingRelativeLayout);
            }   
        } else {   
            if (listView.getFooterViewsCount() > 0) { 
            	listView.removeFooterView(footerLoadingRelativeLayout);   
            }   
        }   
        showNoContent();
	}
	
	/**
	 * The header's empty-state text depends on the tab: it shows when that tab's accumulated list
	 * is empty and hides once anything has loaded.
	 */
	public void showNoContent(){
		if (isCommentShow) {
			if (commentAllList!=null&&commentAllList.size()>0) {
				noContentTextView.setVisibility(View.GONE);
			}else {
				noContentTextView.setText(getString(R.string.no_comment_videodetail));
				noContentTextView.setVisibility(View.VISIBLE);
			}
		}else {
			if (forwardAllList!=null&&forwardAllList.size()>0) {
				noContentTextView.setVisibility(View.GONE);
			}else {
				noContentTextView.setText(getString(R.string.no_forward_videodetail));
				noContentTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Single-action menu: index 0 asks for confirmation before deleting the comment, and any other
	 * index closes the menu.
	 */
	private Dialog longClickCommentDialog(final String[] strings2,final Comment comment,final CommentAdapter commentAdapter){
		return new AlertDialog.Builder(this)
		.setItems(strings2,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								removeCommentDialog(VideoDetailActivity.this, comment,commentAdapter);
								break;
							default:
								dialog.dismiss();
								break;
						}
					}
				}).show();
	}
	
	/**
	 * Menu for the owner or the author: index 0 replies to the comment's author, using the Weibo
	 * nick when it is non-empty, index 1 asks before deleting, and the rest close the menu.
	 */
	private Dialog longClickCommentDialog2(final String[] strings2,
			final Comment comment, final CommentAdapter commentAdapter) {
		return new AlertDialog.Builder(this)
				.setItems(strings2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Utils.startForwardCommentWithReplyActivity(VideoDetailActivity.this,
									VideoDetailActivity.this.scid,(StringUtil.isNotEmpty(comment.sinaWeiboNick)?comment.sinaWeiboNick:comment.fromUser.nick));
							break;
						case 1:
							removeCommentDialog(VideoDetailActivity.this,
									comment, commentAdapter);
							break;
						default:
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}
	
	/**
	 * Reply-only menu: index 0 replies as in longClickCommentDialog2, and any other index closes
	 * the menu.
	 */
	private Dialog longClickCommentDialog3(final String[] strings2,
			final Comment comment) {
		return new AlertDialog.Builder(this)
				.setItems(strings2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Utils.startForwardCommentWithReplyActivity(VideoDetailActivity.this,
									VideoDetailActivity.this.scid,(StringUtil.isNotEmpty(comment.sinaWeiboNick)?comment.sinaWeiboNick:comment.fromUser.nick));
							break;
						default:
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}
	
	/**
	 * Shows the overlay with its animation; message 1500, sent 1500 ms later, hides it again.
	 */
	public void showGoodLayout(){
		goodImageView2.setVisibility(View.VISIBLE);
		goodImageView2.startAnimation(animation);
		handler.sendEmptyMessageDelayed(1500, 1500);
	}
	
	/**
	 * Sends the "good" mark for a token and scid. When the server answers false, the displayed
	 * count is lowered by one to undo the increase the click handler made.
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
			if (!isCancelled()) {
				return httpService.good(token, scid);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			handler.removeMessages(0);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (!result) {
					textView.setText(""+(Integer.valueOf(textView.getText().toString())-1));
				}
			}
		}
	}
}
