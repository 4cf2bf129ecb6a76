/*
 * Shows one video's detail page: poster, title, counts, a horizontal grid of visitor emotion marks
 * and a paged list of comments. It also lets the signed-in user mark the video, comment, reply,
 * delete comments or delete the video. onCreate takes the video from the intent extras. If a Video
 * is present, CommentLoad and EmotionLoad start at once; otherwise VideoLoad fetches it and posts
 * message 3. Each AsyncTask calls httpService off the main thread and hands its result back
 * through onPostExecute and the shared Handler, which drives CommentRenderer and refreshEmotions.
 * The fields curpage, scid, scmtid and commentList are shared paging and identity state across
 * these tasks, and finish returns the video and the collected comments to the caller unless the
 * video was deleted.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Mark;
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
import com.yixia.videoeditor.views.PermalinkScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnTouchListener so that any touch on the scroll view closes the emotion picker (see
 * onTouch).
 */
public class VideoDetailActivity2 extends Activity implements OnTouchListener {
	private PermalinkScrollView permalinkScrollView;
	private RelativeLayout permalinkSeenitRowPhotoLayout;
	private LinearLayout permalinkSeenitIconsRelativeLayout;
	private RelativeLayout emotionButtonsWrapperRelativeLayout;
	private ImageView permalinkSeenitEmotionButton;
	/**
	 * Reused by feedEmotion, which replaces it with the picker wrapper's own layout params before
	 * setting margins.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params2;
	private ImageView authorPhotoImageView;
	private ImageView videoImageView;
	private ImageView videoPlayImageView;
	private TextView videoTimeTextView;
	private TextView videoPlayCount;
	private TextView videoFinishTime;
	private TextView nick;
	private TextView videoTitle;
	private TextView feedVideoForwardCount;
	private TextView feedVideoCommentCount;
	private ImageView videoForwardButton;
	private ImageView feedVideoComment;
	private ImageView moreImageView;
	private AsyncImageLoader asyncImageLoader;
	private HttpService httpService;
	private Bitmap bitmap;
	private String[] strings;
	private VideoApplication videoApplication;
	private ImageView iconImageView;
	private GridView gridView;
	private TextView pageTitleTextView;
	private ImageView backImageView;
	private ImageView yixiaLogoImageView;
	private LinearLayout commentView;
	private CommentRenderer commentRenderer;
	/**
	 * One-based number of the next comment page CommentLoad fetches. parseComments advances it
	 * only after a full page arrives, and refreshComment resets it to 1.
	 */
	private int curpage = 1;
	private boolean hasNext = true;
	/**
	 * Selects which footer addAllOrMoreComment inflates and what its click does.
	 */
	private final int ALL_COMMENT = 0, MORE_COMMENT = 1;
	/**
	 * Every comment loaded or posted on this screen. It is rebuilt when a page-1 result arrives,
	 * and finish returns it under "VIDEO_COMMENT".
	 */
	private ArrayList<Comment> commentList;
	private Video video;
	private Feed feed;
	private EmotionAdapter emotionAdapter;
	private EmotionRenderer emotionRenderer;
	private User replyUser;
	private boolean isReplyComment;
	/**
	 * Self reference that finish sets to null. Callbacks check it before touching the UI, so
	 * results that arrive after finish show no toasts and add no rows.
	 */
	private VideoDetailActivity2 videoDetailActivity;
	/**
	 * False means the next emotion-button click opens the picker; true means it closes it. Touches
	 * and picks reset it to false.
	 */
	private boolean showEmotion;
	private EmoticonParser emoticonParser;
	private ProgressDialogLoading progressDialogLoading;
	private String replyNick;
	private User user;
	private LinearLayout downloadlayout;
	private LinearLayout sharelayout;
	private FeedUtils feedUtils;
	/**
	 * Set by RemoveVideo so that finish does not replace result code 4 with RESULT_OK.
	 */
	private boolean isDeleteVideo;
	private MarkAsyncTask markAsyncTask;
	private AsyncImageLoaderEx asyncImageLoaderEx;
	private ImageView sinaVImageView;
	private ImageView commentUsersinaVImageView;
	private ImageView feedVideoLocationImageview;
	private Bundle bundle;
	private String commentId;
	private String commentContent;
	private String replySuid;
	private String[] paramStrings;
	/**
	 * Comment page size. A page with fewer rows than this ends paging, while exactly this many
	 * adds a "more" footer.
	 */
	private static final int VIDEO_COMMENT_COUNT = 10;
	private VideoLoad videoLoad;
	private CommentLoad commentLoad;
	private EmotionLoad emotionLoad;
	private boolean isSendingComment = false;
	/**
	 * scid identifies the video in every request. scmtid comes from the "SCMID" extra; when
	 * non-empty, VideoLoad may fetch by it, and the page shows that single comment under an "all
	 * comments" footer.
	 */
	private String scid;
	private String scmtid;
	private ProgressDialogLoading progressDialogLoading2;
	/**
	 * Kept so that cancelling progressDialogLoading2 can cancel the account check still in flight.
	 */
	private SinaWeiboUserCheckAsync sinaWeiboUserCheckAsync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permalink_activity2);

		// Without a network the activity finishes before any view or field is set up, so finish
		// runs with videoApplication still null and skips popActivity.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			finish();
		} else {
			gridView = (GridView) findViewById(R.id.gridview);
			emotionAdapter = new EmotionAdapter(VideoDetailActivity2.this, 0);
			gridView.setAdapter(emotionAdapter);
			gridView.setVerticalScrollBarEnabled(false);
			backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
			backImageView.setImageResource(R.drawable.icon_back_new);
			backImageView.setVisibility(View.VISIBLE);
			backImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pageTitleTextView = (TextView) findViewById(R.id.page_title_text);
			yixiaLogoImageView = (ImageView) findViewById(R.id.yixia_logo);
			yixiaLogoImageView.setVisibility(View.GONE);
			feedVideoLocationImageview = (ImageView) findViewById(R.id.feed_video_location_imageview);
			videoTimeTextView = (TextView) findViewById(R.id.video_play_time);
			videoPlayCount = (TextView) findViewById(R.id.video_play_count);
			videoFinishTime = (TextView) findViewById(R.id.video_finish_time);
			nick = (TextView) findViewById(R.id.nick);
			nick.getPaint().setFakeBoldText(true);
			videoTitle = (TextView) findViewById(R.id.video_title);
			feedVideoForwardCount = (TextView) findViewById(R.id.feed_video_forward_count);
			feedVideoCommentCount = (TextView) findViewById(R.id.feed_video_comment_count);
			// progressDialogLoading cannot be cancelled and covers video deletion.
			// progressDialogLoading2 can be cancelled, and cancelling it cancels the pending
			// SinaWeiboUserCheckAsync.
			progressDialogLoading = new ProgressDialogLoading(this, getString(R.string.operating_tip));
			progressDialogLoading.setCancelable(false);
			progressDialogLoading2 = new ProgressDialogLoading(this, getString(R.string.operating_tip));
			progressDialogLoading2.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					if (sinaWeiboUserCheckAsync != null)
						sinaWeiboUserCheckAsync.cancel(true);
				}
			});
			videoDetailActivity = this;
			emoticonParser = new EmoticonParser(this);
			bundle = getIntent().getExtras();
			// With no extras only the view setup above runs: no renderers are created and no loads
			// start.
			if (bundle != null) {
				// Lookup order is a "PALY_VIDEO" Video, then the video inside a "FEED" Feed, then
				// a bare "SCID" string. The "SCID" extra is read only when neither earlier source
				// supplied an id.
				video = (Video) bundle.getSerializable("PALY_VIDEO");
				if (video == null) {
					feed = (Feed) bundle.getSerializable("FEED");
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
				replyUser = (User) bundle.getSerializable(User.TOKEN.USERINFO.toString());
				// The renderers must exist before initViewAndData starts the loads whose results
				// are fed into them.
				commentRenderer = new CommentRenderer();
				emotionRenderer = new EmotionRenderer();
				initApplication();
				initViewAndData();
				// When only ids were passed, video is still null here, and videoInfoInit runs
				// later from Handler message 3 once VideoLoad returns.
				if (video != null) {
					videoInfoInit();
				}
			}

		}
	}

	/**
	 * Copies the shared image loader, HTTP service and signed-in user from the application, and
	 * registers this activity with pushActivity; finish calls popActivity.
	 */
	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		feedUtils = new FeedUtils(videoDetailActivity, videoDetailActivity, videoApplication);
		videoApplication.pushActivity(this);
		asyncImageLoader = videoApplication.asyncImageLoader;
		httpService = videoApplication.httpService;
		user = VideoApplication.user;
		asyncImageLoaderEx = new AsyncImageLoaderEx(this);
	}

	/**
	 * Finds the main views, then starts the loads. With a known video, comments and emotions load
	 * in parallel; otherwise VideoLoad fetches the video, and message 3 renders it along with the
	 * marks and comments that came with it.
	 */
	public void initViewAndData() {
		emotionButtonsWrapperRelativeLayout = (RelativeLayout) findViewById(R.id.emotion_buttons_wrapper);
		permalinkSeenitEmotionButton = (ImageView) findViewById(R.id.feed_video_emotion);

		permalinkScrollView = (PermalinkScrollView) findViewById(R.id.permalink_scroll);
		permalinkScrollView.setOnTouchListener(this);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		authorPhotoImageView = (ImageView) findViewById(R.id.author_photo);
		sinaVImageView = (ImageView) findViewById(R.id.sina_v_imageview);
		videoImageView = (ImageView) findViewById(R.id.video);
		videoPlayImageView = (ImageView) findViewById(R.id.video_play_button);

		permalinkSeenitIconsRelativeLayout = (LinearLayout) findViewById(R.id.permalink_seenit_icons);
		commentView = (LinearLayout) findViewById(R.id.comment_view);

		if (video != null) {
			commentLoad = new CommentLoad();
			commentLoad.execute();
			emotionLoad = new EmotionLoad();
			emotionLoad.execute();
			if (video.ownerUser != null) {
				if (video.ownerUser.sinaV) {
					sinaVImageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			videoLoad = new VideoLoad();
			videoLoad.execute();

		}
		permalinkSeenitIconsRelativeLayout.requestFocus();
		permalinkSeenitIconsRelativeLayout.setFocusable(true);
		permalinkSeenitIconsRelativeLayout.setFocusableInTouchMode(true);
	}

	/**
	 * Binds the video's fields and buttons to the views. It runs once, either from onCreate or
	 * from Handler message 3.
	 */
	private void videoInfoInit() {
		pageTitleTextView.setText(getString(R.string.video_detail));
		feedVideoComment = (ImageView) findViewById(R.id.feed_video_comment);
		feedVideoComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.startForwardCommentActivity(v.getContext(), scid);
			}
		});
		videoForwardButton = (ImageView) findViewById(R.id.feed_video_forward);
		videoForwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.startForwardActivity(v.getContext(), video.scid);
			}
		});
		moreImageView = (ImageView) findViewById(R.id.feed_video_more);
		moreImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "more" menu needs a signed-in user. Its items come from
				// FeedUtils.getShowStrings, and moreDialog interprets the choice by item count.
				if (Utils.checkSigninStateAndTip(videoDetailActivity)) {
					String[] strings = FeedUtils.getShowStrings(video, videoDetailActivity, user);
					moreDialog(strings);
				}
			}
		});
		if (video.ownerUser != null) {
			nick.setText(video.ownerUser.nick);
		}
		// Builds a bold HTML title and appends a grey location suffix only when locationText is
		// non-empty. The rendered text then goes through emoticonParser.replace.
		String title = "<b >" + video.title + (StringUtil.isNotEmpty(video.locationText) ? " <font color=\"#FF6B6B6B\">- 在 </font>" + video.locationText : "") + "</b> ";
		videoTitle.setText(Html.fromHtml(title));
		// Removes the line limit and ellipsis so the whole title is shown.
		videoTitle.setMaxLines(Integer.MAX_VALUE);
		videoTitle.setEllipsize(null);
		videoTitle.setText(emoticonParser.replace(videoTitle.getText()));

		feedVideoForwardCount.setText(video.shareCount + "");
		feedVideoCommentCount.setText(video.commentCount + "");
		if (StringUtil.isEmpty(video.locationText)) {
			feedVideoLocationImageview.setVisibility(View.GONE);
		} else {
			feedVideoLocationImageview.setVisibility(View.VISIBLE);
		}
		permalinkSeenitEmotionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only signed-in users get the picker. feedEmotion reads showEmotion before it is
				// flipped, so the first click opens the picker and the next one closes it.
				if (Utils.checkSigninStateAndTip(VideoDetailActivity2.this)) {
					feedEmotion(v, emotionButtonsWrapperRelativeLayout);
					showEmotion = !showEmotion;
				}
			}
		});

		if (video != null && video.ownerUser != null) {
			// loadImage takes the URL and a cache directory. A non-null return is a bitmap
			// available now and is set directly.
			strings = new String[] { video.ownerUser.icon, "/yixia/cache/headcache/" };
			bitmap = asyncImageLoader.loadImage(strings, authorPhotoImageView, videoApplication.bitmapHashMap, false);
			if (bitmap != null) {
				authorPhotoImageView.setImageBitmap(bitmap);
			}
			authorPhotoImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.startHeActivity(v.getContext(), video.ownerUser);
				}
			});
		}
		if (video != null) {
			// A status above zero shows the poster, sizes it and enables play. Zero or below
			// clears the poster, removes the play click and shows the deleted-default picture
			// instead.
			if (video.status > 0) {
				strings = new String[] { video.middlePic, "/yixia/cache/feedvideoimagecache/" };
				bitmap = asyncImageLoader.loadImage(strings, videoImageView, videoApplication.bitmapHashMap, false);
				if (bitmap != null) {
					videoImageView.setImageBitmap(bitmap);
				}
				params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				int width2 = video.width;
				int height2 = video.height;
				// setScreenSize fits the video's width and height into the given box and returns
				// width at index 0 and height at index 1, which become the poster's size.
				int[] screenSize = Utils.setScreenSize(width2, height2, videoApplication.width - 94 - 24, videoApplication.height);
				params2.height = screenSize[1];
				params2.width = screenSize[0];
				videoImageView.setLayoutParams(params2);
				videoPlayImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.playActivity(v.getContext(), video);
					}
				});
			} else {
				videoImageView.setImageDrawable(null);
				videoPlayImageView.setOnClickListener(null);
				videoPlayImageView.setImageDrawable(Utils.getDeleteDefaultPic(this));
			}
		}
		if (video != null) {
			videoTimeTextView.setText(video.lengthNice);
			videoPlayCount.setText(video.viewCountNice);
			videoFinishTime.setText(Utils.getFriendlyTimeDiff(video.finishTime));
		}
	}

	private void getData() {
		new CommentLoad().execute(curpage);
	}

	/**
	 * Adds a row shaped like a comment that shows the owner's avatar, "nick : title - location"
	 * and the finish time. The nick fills the %1$s placeholder through String.format.
	 */
	private void addVideoTitle(final Video video) {
		LinearLayout commentlayout = (LinearLayout) LayoutInflater.from(VideoDetailActivity2.this).inflate(R.layout.comment, null);
		commentView.addView(commentlayout);
		ImageView headerImageView = (ImageView) commentlayout.findViewById(R.id.comment_profile_photo);
		if (video != null) {
			if (video.ownerUser != null) {
				if (video.ownerUser.icon != null) {
					strings = new String[] { video.ownerUser.icon, "/yixia/cache/headcache/" };
					bitmap = asyncImageLoader.loadImage(strings, headerImageView, videoApplication.bitmapHashMap, false);
					if (bitmap != null) {
						headerImageView.setImageBitmap(bitmap);
					}
					headerImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.startHeActivity(v.getContext(), video.ownerUser);
						}
					});
				}
			}
		}
		TextView usernameTextView = (TextView) commentlayout.findViewById(R.id.comment_username);
		String tempWord = "<font color=#000000>%1$s : " + video.title + (StringUtil.isNotEmpty(video.locationText) ? " - 在 " + video.locationText : " ");
		tempWord += "</font>";
		usernameTextView.setText(Html.fromHtml(String.format(tempWord, video.ownerUser.nick)));
		TextView bodyTextView = (TextView) commentlayout.findViewById(R.id.comment_body);
		bodyTextView.setText(Utils.getFriendlyTimeDiff(video.finishTime));
	}

	/**
	 * Appends one row per comment. A full page of 10 may mean more exist, so a "more" footer goes
	 * after the rows and curpage advances; for example, 10 comments on page 1 give a footer and
	 * curpage 2, while 4 comments end paging. A null or empty list changes nothing.
	 */
	private void parseComments(ArrayList<Comment> commentList) {
		if (commentList != null && commentList.size() > 0) {
			for (int i = 0; i < commentList.size(); i++) {
				commentRenderer.add(commentList.get(i));
			}
			if (commentList.size() < VIDEO_COMMENT_COUNT) {
				hasNext = false;
			} else {
				addAllOrMoreComment(MORE_COMMENT);
				curpage++;
			}
		}
	}

	private void parseComment(Comment comment) {
		commentRenderer.add(comment);
	}

	/**
	 * Reports resume and pause to MobclickAgent, paired in onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts over from page 1 and clears every row, including any footer. Because curpage is 1,
	 * CommentLoad's result also rebuilds commentList.
	 */
	public void refreshComment() {
		curpage = 1;
		if (commentView != null) {
			commentView.removeAllViews();
		}
		new CommentLoad().execute();
	}

	/**
	 * Fetches the page curpage already points at, which parseComments advanced when it added the
	 * footer.
	 */
	public void nextPageComment() {
		new CommentLoad().execute();
	}

	public void refreshData(Comment comment) {
		commentRenderer.add(comment);
	}

	/**
	 * Posting the hide runnable defers it past the current event. Returning false lets the scroll
	 * view still scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		showEmotion = false;
		v.post(hideEmotionRunnable);
		return false;
	}

	/**
	 * Returns the first child of the emotion_buttons_overlay container. feedEmotion measures only
	 * its height, for logging.
	 */
	public static View getContentView(Activity context) {
		ViewGroup parent = (ViewGroup) context.findViewById(R.id.emotion_buttons_overlay);
		return (View) parent.getChildAt(0);
	}

	/**
	 * When showEmotion is false, places the picker relative to the tapped button, shows it and
	 * binds its five buttons; otherwise it hides the picker. For example, a button at screen point
	 * (400, 900) gives margins left 162 and top 766 after the shifts of 238 and 134.
	 */
	public void feedEmotion(View v, final RelativeLayout fEmotionRelativeLayout) {
		if (!showEmotion) {

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// b, c and the value derived from i1 are only logged and do not affect placement.
			int b = v.getContext().getResources().getDisplayMetrics().heightPixels;
			int c = getContentView(this).getMeasuredHeight();
			YixiaLog.systemErr("b " + b + ", c " + c);
			int i1 = location[1];
			YixiaLog.systemErr("i1 " + (b - c - i1));
			location[0] -= 238;
			location[1] -= 134;

			params = (RelativeLayout.LayoutParams) fEmotionRelativeLayout.getLayoutParams();
			params.leftMargin = location[0];
			params.topMargin = location[1];
			fEmotionRelativeLayout.setLayoutParams(params);
			fEmotionRelativeLayout.setVisibility(View.VISIBLE);
			int[] iconIds = new int[] { R.id.emotion_button_happy, R.id.emotion_button_laugh, R.id.emotion_button_surprise, R.id.emotion_button_sad, R.id.emotion_button_love };
			for (int icon : iconIds) {
				ImageView emotionImageView = (ImageView) fEmotionRelativeLayout.findViewById(icon);
				emotionImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showEmotion = false;
						// Maps the tapped button to a mark code from 1 to 5, in order happy,
						// laugh, surprise, sad, love. An unmatched id leaves 0.
						int markIcon = 0;
						switch (v.getId()) {
						case R.id.emotion_button_happy:
							markIcon = 1;
							break;
						case R.id.emotion_button_laugh:
							markIcon = 2;
							break;
						case R.id.emotion_button_surprise:
							markIcon = 3;
							break;
						case R.id.emotion_button_sad:
							markIcon = 4;
							break;
						case R.id.emotion_button_love:
							markIcon = 5;
							break;
						}
						Mark mark = new Mark();
						mark.mark = markIcon;
						mark.user = new User();
						mark.user.suid = user.suid;
						mark.user.icon = user.icon;

						// Keys the marks by suid, so the current user appears at most once and is
						// moved to the front. An existing mark is updated in place; otherwise the
						// new one is inserted at index 0. With duplicate suids in the list, the
						// last one wins the map lookup.
						if (video.marks != null) {
							HashMap<String, Mark> markHashMap = new HashMap<String, Mark>();
							for (Mark item : video.marks) {
								markHashMap.put(item.user.suid, item);
							}
							if (markHashMap.containsKey(mark.user.suid)) {
								Mark mark2 = markHashMap.get(mark.user.suid);
								mark2.mark = markIcon;
								video.marks.remove(mark2);
								video.marks.add(0, mark2);
							} else {
								video.marks.add(0, mark);
							}
						} else {
							video.marks = new ArrayList<Mark>();
							video.marks.add(0, mark);
						}

						// Applies the same move-to-front update to visitors, the list the grid
						// shows. A null list is created holding just this mark.
						if (video.visitors != null) {
							HashMap<String, Mark> visitorHashMap = new HashMap<String, Mark>();
							for (Mark item : video.visitors) {
								visitorHashMap.put(item.user.suid, item);
							}
							if (visitorHashMap.containsKey(mark.user.suid)) {
								Mark mark2 = visitorHashMap.get(mark.user.suid);
								mark2.mark = markIcon;
								video.visitors.remove(mark2);
								video.visitors.add(0, mark2);
							}
						} else {
							video.visitors = new ArrayList<Mark>();
							video.visitors.add(0, mark);
						}
						// The local lists and the grid are updated before markTask sends the
						// request, so the grid shows the choice without waiting for the server.
						video.selfMark = markIcon;
						refreshEmotions();
						hideEmotionRelativeLayout();
						markTask(scid, markIcon);
					}
				});
			}
		} else {
			if (fEmotionRelativeLayout != null) {
				if (fEmotionRelativeLayout.isShown()) {
					fEmotionRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the chosen emotion on the button only for codes above 0, then sends scid and the code
	 * as strings in a background MarkAsyncTask.
	 */
	private void markTask(String scid, int icon) {
		if (icon > 0) {
			permalinkSeenitEmotionButton.setImageDrawable(FeedUtils.getDrawable(icon, videoDetailActivity));
		}
		markAsyncTask = new MarkAsyncTask();
		markAsyncTask.execute(scid, String.valueOf(icon));
	}

	/**
	 * Posted from onTouch; does the same visibility check as hideEmotionRelativeLayout.
	 */
	Runnable hideEmotionRunnable = new Runnable() {

		@Override
		public void run() {
			if (emotionButtonsWrapperRelativeLayout != null) {
				if (emotionButtonsWrapperRelativeLayout.isShown()) {
					emotionButtonsWrapperRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	private void hideEmotionRelativeLayout() {
		if (emotionButtonsWrapperRelativeLayout != null) {

			if (emotionButtonsWrapperRelativeLayout.isShown()) {
				emotionButtonsWrapperRelativeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lays views out in a grid of colCount columns, using ids iconCount + 1. With colCount 5, icon
	 * 0 gets id 1 at top-left, icon 5 goes below id 1 at the left edge, and icon 3 sits right of
	 * id 3, which belongs to icon 2.
	 */
	private void setSeenItLayoutParams(View view, int iconCount, int colCount) {
		int iconIndex = iconCount + 1;
		view.setId(iconIndex);
		RelativeLayout.LayoutParams seenItLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (iconCount == 0) {
			seenItLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			seenItLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			if (iconCount % colCount == 0) {
				int seenItIconId = iconCount + 1 - colCount;
				seenItLayoutParams.addRule(RelativeLayout.BELOW, seenItIconId);
				seenItLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				seenItLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iconCount);
				seenItLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconCount);
			}
		}

		view.setLayoutParams(seenItLayoutParams);
	}
	
	/**
	 * Turns the grid into one row with one column per visitor. Its width is the larger of visitors
	 * × 61 and the screen width; for example, 10 visitors on a 480-wide screen give 610, and 5
	 * visitors give 480. It then refills the adapter in list order. A null or empty visitor list
	 * leaves the grid as it was.
	 */
	public void refreshEmotions() {
		if (video != null) {
			if (video.visitors != null) {
				if (video.visitors.size() > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
					params.width = video.visitors.size() * (8 + 46 + 7) > videoApplication.width ? video.visitors.size() * (8 + 46 + 7) : videoApplication.width;
					params.height = 10 * 2 + 50;
					gridView.setLayoutParams(params);
					gridView.setGravity(Gravity.TOP);
					gridView.setNumColumns(video.visitors.size());
					gridView.setColumnWidth(8 + 46 + 6);
					gridView.setHorizontalSpacing(1);
					gridView.setVerticalSpacing(1);
					gridView.setStretchMode(GridView.NO_STRETCH);
					emotionAdapter.clear();
					for (Mark mark : video.visitors) {
						emotionAdapter.add(mark);
					}
				}
			}
		}
	}

	/**
	 * Both runnables are posted on handler so that the progressDialogLoading2 show and dismiss
	 * calls run on the main thread.
	 */
	final Runnable showProgressDialogrunnable = new Runnable() {

		@Override
		public void run() {
			progressDialogLoading2.show();
		}
	};
	final Runnable dismissProgressDialogrunnable = new Runnable() {

		@Override
		public void run() {
			progressDialogLoading2.dismiss();
		}
	};
	/**
	 * Message codes: 0 means a comment page arrived in msg.obj, 2 means visitor marks arrived,
	 * 3 means VideoLoad set video. A null page in case 0 stops paging.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A null obj means CommentLoad got nothing back.
				if (msg.obj != null) {
					parseComments((ArrayList<Comment>) msg.obj);
				} else {
					hasNext = false;
				}
				break;
			
			case 2:
				refreshEmotions();
				break;
			// scid is taken from the loaded video because VideoLoad may have fetched it by scmtid
			// alone. With scmtid set, the "all comments" footer is added first and the single
			// video.comment row goes under it; otherwise the comments embedded in the video go
			// through normal paging.
			case 3:
				if (video != null) {
					scid = video.scid;
					videoInfoInit();
				}
				refreshEmotions();
				if (StringUtil.isNotEmpty(scmtid)) {
					addAllOrMoreComment(ALL_COMMENT);
					parseComment(video.comment);
				} else {
					parseComments(video.comments);
				}
				break;
			}
		}
	};

	/**
	 * Inflates a footer row. The ALL footer clears scmtid and reloads from page 1, which also
	 * removes it. The MORE footer requests the next page and removes itself, and parseComments
	 * adds a new one only if that page is full again.
	 */
	public void addAllOrMoreComment(int type) {
		final LinearLayout commentlayout;
		if (videoDetailActivity != null) {
			commentlayout = (LinearLayout) LayoutInflater.from(videoDetailActivity).inflate(R.layout.load_more_comment, null);
			TextView textView = (TextView) commentlayout.findViewById(R.id.more_comment_text);
			switch (type) {
			case ALL_COMMENT:
				textView.setText(getString(R.string.click_see_all_comments));
				commentlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						scmtid = null;
						refreshComment();
					}
				});
				break;
			case MORE_COMMENT:
				textView.setText(getString(R.string.click_see_more_comments));
				commentlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						nextPageComment();
						commentView.removeView(commentlayout);
					}
				});
				break;
			}
			commentView.addView(commentlayout);
		}
	}

	/**
	 * Fetches page curpage with size 10 for scid, reading the fields when doInBackground runs; its
	 * params are not read. Page 1 rebuilds commentList, later pages append, and a null result
	 * leaves commentList untouched. Rows are drawn by Handler message 0.
	 */
	private class CommentLoad extends AsyncTask<Integer, Void, ArrayList<Comment>> {

		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			if (!isCancelled()) {
				ArrayList<Comment> commentList = httpService.commentListFromVideo(curpage, VIDEO_COMMENT_COUNT, scid);

				return commentList;
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (commentList == null || curpage == 1) {
					commentList = new ArrayList<Comment>();
				}
				commentList.addAll(result);
			}
			handler.obtainMessage(0, result).sendToTarget();
		}
	}

	/**
	 * Fetches related video data with the argument 77 and copies only selfMark and visitors into
	 * the current video, then message 2 redraws the grid. Nothing is sent when the result is null.
	 */
	private class EmotionLoad extends AsyncTask<Integer, Void, Video> {

		@Override
		protected Video doInBackground(Integer... params) {
			if (!isCancelled()) {
				return httpService.feedVideoRelate(scid, user.token, String.valueOf(77));
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Video result) {
			super.onPostExecute(result);
			if (result != null) {
				video.selfMark = result.selfMark;
				video.visitors = result.visitors;
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Fetches by scid when it is non-empty, otherwise by scmtid through feedVideoRelateExt, and
	 * returns null when both are empty. video is replaced by the result even when that is null,
	 * and message 3 is sent only for a non-null video.
	 */
	private class VideoLoad extends AsyncTask<Integer, Void, Video> {

		@Override
		protected Video doInBackground(Integer... params) {
			if (!isCancelled()) {
				if (StringUtil.isNotEmpty(scid)) {
					return httpService.feedVideoRelate(scid, user.token, String.valueOf(231));
				} else if (StringUtil.isNotEmpty(scmtid)) {
					return httpService.feedVideoRelateExt(scmtid, user.token, String.valueOf(231));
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
			video = result;
			if (video != null)
				handler.sendEmptyMessage(3);
		}
	}

	private class CommentRenderer {

		/**
		 * Inflates one comment row and appends it to the bottom of commentView, so rows appear in
		 * call order. The long-press menu depends on who is viewing: the video owner gets delete
		 * on their own comments and reply or delete on others; anyone else gets delete on their
		 * own comments and reply on others.
		 */
		public void add(final Comment comment) {

			if (videoDetailActivity != null) {
				final LinearLayout commentlayout = (LinearLayout) LayoutInflater.from(videoDetailActivity).inflate(R.layout.comment, null);
				commentUsersinaVImageView = (ImageView) commentlayout.findViewById(R.id.sina_v_imageview);
				if (comment.fromUser != null && comment.fromUser.sinaV) {
					commentUsersinaVImageView.setVisibility(View.VISIBLE);
				} else {
					commentUsersinaVImageView.setVisibility(View.GONE);
				}
				commentlayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (video.ownerUser.suid.equals(VideoApplication.user.suid)) {
							if (comment.fromUser.suid.equals(VideoApplication.user.suid)) {
								strings = new String[] { "删除评论", "取消" };
								longClickCommentDialog(strings, comment, commentlayout);
							} else {
								strings = new String[] { "回复评论", "删除评论", "取消" };
								longClickCommentDialog2(strings, comment, commentlayout);
							}
						} else {
							if (comment.fromUser.suid.equals(VideoApplication.user.suid)) {
								strings = new String[] { "删除评论", "取消" };
								longClickCommentDialog(strings, comment, commentlayout);
							} else {
								strings = new String[] { "回复评论", "取消" };
								longClickCommentDialog3(strings, comment);
							}
						}
						return false;
					}
				});
				commentlayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				commentView.addView(commentlayout);
				ImageView headerImageView = (ImageView) commentlayout.findViewById(R.id.comment_profile_photo);
				// The avatar prefers sinaWeiboIcon and falls back to fromUser.icon; with neither,
				// none is loaded.
				if (comment.sinaWeiboIcon != null) {
					strings = new String[] { comment.sinaWeiboIcon, "/yixia/cache/headcache/" };
					bitmap = asyncImageLoader.loadImage(strings, headerImageView, videoApplication.bitmapHashMap, false);
					if (bitmap != null) {
						headerImageView.setImageBitmap(bitmap);
					}
				} else if (comment.fromUser.icon != null) {
					strings = new String[] { comment.fromUser.icon, "/yixia/cache/headcache/" };
					bitmap = asyncImageLoader.loadImage(strings, headerImageView, videoApplication.bitmapHashMap, false);
					if (bitmap != null) {
						headerImageView.setImageBitmap(bitmap);
					}
				}
				headerImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a sinaWeiboId, tapping the avatar shows progressDialogLoading2 and
						// checks the account in the background before opening a page. Otherwise it
						// opens fromUser's profile directly.
						if (comment.sinaWeiboId != null) {
							handler.post(showProgressDialogrunnable);
							SinaWeiboUserCheckAsync sinaWeiboUserCheck = new SinaWeiboUserCheckAsync();
							sinaWeiboUserCheckAsync = sinaWeiboUserCheck;
							sinaWeiboUserCheck.execute(comment.sinaWeiboId, comment.sinaWeiboIcon, comment.sinaWeiboNick);
						} else {
							Utils.startHeActivity(v.getContext(), comment.fromUser);
						}
					}
				});
				TextView usernameTextView = (TextView) commentlayout.findViewById(R.id.comment_username);
				if (comment.sinaWeiboNick != null) {
					// For comments from that one fixed suid that contain a colon, everything up to
					// and including the first colon is dropped; for example, "abc:hello" becomes
					// "hello". This changes the Comment object itself.
					if (comment.fromUser.suid != null && comment.fromUser.suid.equals("z0OkUePa49LqXiPO") && comment.content.indexOf(":") != -1) {
						comment.content = comment.content.substring(comment.content.indexOf(":") + 1, comment.content.length());
					}
					// The display name is sinaWeiboNick when present, otherwise fromUser.nick. The
					// same "nick :" prefix is passed to atLinkTextViewNickNoOnclick.
					usernameTextView.setText(comment.sinaWeiboNick + " : " + comment.content);
					feedUtils.atLinkTextViewNickNoOnclick(usernameTextView, comment.sinaWeiboNick + " :");
				} else {
					usernameTextView.setText(comment.fromUser.nick + " : " + comment.content);
					feedUtils.atLinkTextViewNickNoOnclick(usernameTextView, comment.fromUser.nick + " :");
				}
				// Emoticon replacement runs on the text already styled by feedUtils.
				usernameTextView.setText(emoticonParser.replace(usernameTextView.getText()));
				TextView bodyTextView = (TextView) commentlayout.findViewById(R.id.comment_body);
				bodyTextView.setText(Utils.getFriendlyTimeDiff(comment.createTime.longValue()));
			}
		}
	}

	/**
	 * Backs gridView with one cell per Mark, showing the user's avatar and the emotion icon.
	 * Resource id 0 is passed because getView inflates its own layout.
	 */
	public class EmotionAdapter extends ArrayAdapter<Mark> {
		private Context mContext;

		public EmotionAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		private class ViewHolder {
			public ImageView headerImageView;
			public ImageView seenitEmotionImageView;

			public ViewHolder(View view) {
				headerImageView = (ImageView) view.findViewById(R.id.seenit_row_photo);
				seenitEmotionImageView = (ImageView) view.findViewById(R.id.seenit_emotion);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Mark mark = getItem(position);
			ViewHolder viewHolder = null;

			// Recycles cells through a ViewHolder stored in the view tag, inflating a new one only
			// when convertView is null.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.permalink_seenit_row_photo, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			if (mark.user.icon == null) {
				viewHolder.headerImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
			} else {
				// The default head is set first so that a recycled cell does not keep the previous
				// user's avatar when no bitmap is ready yet. The tag is the hash of the icon URL.
				viewHolder.headerImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
				strings = new String[] { mark.user.icon, "/yixia/cache/headcache/" };
				viewHolder.headerImageView.setTag(mark.user.icon.hashCode());
				bitmap = asyncImageLoader.loadImage(strings, viewHolder.headerImageView, videoApplication.bitmapHeadHashMap, false);
				if (bitmap != null) {
					viewHolder.headerImageView.setImageBitmap(bitmap);
				}
			}
			viewHolder.headerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(v.getContext(), mark.user);
				}
			});

			viewHolder.seenitEmotionImageView.setImageDrawable(FeedUtils.getDrawable(mark.mark, videoDetailActivity));

			return convertView;
		}
	}

	/**
	 * Adds mark rows straight into permalinkSeenitIconsRelativeLayout rather than the grid. Both
	 * add methods set the avatar click and emotion icon; only the one-argument form loads the
	 * avatar.
	 */
	private class EmotionRenderer {
		Bitmap headBitmap;
		ImageView headerImageView;
		ImageView seenitEmotionImageView;

		public EmotionRenderer() {
		}

		public void add(final Mark mark, int index, int preSize) {
			if (videoDetailActivity != null) {
				permalinkSeenitRowPhotoLayout = (RelativeLayout) LayoutInflater.from(videoDetailActivity).inflate(R.layout.permalink_seenit_row_photo, null);
				permalinkSeenitIconsRelativeLayout.addView(permalinkSeenitRowPhotoLayout);
				headerImageView = (ImageView) permalinkSeenitRowPhotoLayout.findViewById(R.id.seenit_row_photo);
				headerImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), mark.user);
					}
				});
				seenitEmotionImageView = (ImageView) permalinkSeenitRowPhotoLayout.findViewById(R.id.seenit_emotion);

				seenitEmotionImageView.setImageDrawable(FeedUtils.getDrawable(mark.mark, videoDetailActivity));
			}
		}

		public void add(final Mark mark) {
			if (videoDetailActivity != null) {
				permalinkSeenitRowPhotoLayout = (RelativeLayout) LayoutInflater.from(videoDetailActivity).inflate(R.layout.permalink_seenit_row_photo, null);
				permalinkSeenitIconsRelativeLayout.addView(permalinkSeenitRowPhotoLayout);
				headerImageView = (ImageView) permalinkSeenitRowPhotoLayout.findViewById(R.id.seenit_row_photo);

				if (mark.user.icon != null) {
					strings = new String[] { mark.user.icon, "/yixia/cache/headcache/" };
					headerImageView.setTag(mark.user.icon.hashCode());
					headBitmap = asyncImageLoader.loadImage(strings, headerImageView, videoApplication.bitmapHeadHashMap, false);
					if (headBitmap != null) {
						headerImageView.setImageBitmap(headBitmap);
					}
				}
				headerImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), mark.user);
					}
				});
				seenitEmotionImageView = (ImageView) permalinkSeenitRowPhotoLayout.findViewById(R.id.seenit_emotion);
				seenitEmotionImageView.setImageDrawable(FeedUtils.getDrawable(mark.mark, videoDetailActivity));
			}
		}
	}

	/**
	 * Expects params of scid and mark code. It returns httpService.mark's result, or null when
	 * cancelled or when no params are given. onPostExecute does nothing with the result.
	 */
	private class MarkAsyncTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				String scid = (String) params[0];
				String mark = (String) params[1];
				if (!isCancelled()) {
					return httpService.mark(user.token, scid, mark);
				} else {
					return null;
				}
			} else {
				return null;
			}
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
	 * Unless the video was deleted, returns RESULT_OK with the video and commentList. It then
	 * clears the self reference so late callbacks skip the UI, and pops this activity from the
	 * application's stack.
	 */
	@Override
	public void finish() {
		if (!isDeleteVideo) {
			Intent intent = new Intent();
			intent.putExtra("PALY_VIDEO", video);
			intent.putExtra("VIDEO_COMMENT", commentList);
			setResult(RESULT_OK, intent);
		}
		videoDetailActivity = null;
		if (videoApplication != null)
			videoApplication.popActivity(this);
		super.finish();
	}

	/**
	 * Deletes the comment whose id is in params[0]. Any exception becomes null, which, like false,
	 * shows the error toast, and no toast appears once the activity has finished.
	 */
	public class RemoveComment extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String commentId = params[0];
			if (!isCancelled()) {
				try {
					return httpService.removeComment(commentId, user.token);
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
			if (videoDetailActivity != null) {
				if (result != null) {
					if (result) {
						DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_success));
					} else {
						DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_error));
					}
				} else {
					DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_error));
				}
			}
		}
	}

	/**
	 * On confirm, removes the row and the commentList entry immediately, shows an in-progress
	 * toast and starts RemoveComment, so the list does not wait for the server.
	 */
	public void removeCommentDialog(final Context context, final Comment comment, final LinearLayout linearLayout) {
		new AlertDialog.Builder(context).setTitle(R.string.remove_comment_title).setIcon(R.drawable.icon).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				commentView.removeView(linearLayout);
				if (commentList != null) {
					if (commentList.size() > 0) {
						commentList.remove(comment);
					}
				}
				DialogUtil.toast(context, context.getString(R.string.operation_ing));
				new RemoveComment().execute(String.valueOf(comment.scmtid));
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}

	/**
	 * params are scid and token. On success the toast goes through the application context, result
	 * code 4 is set with the feed, and isDeleteVideo stops finish from overwriting it. On failure
	 * the activity stays open with the dialog dismissed.
	 */
	private class RemoveVideo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return httpService.removeVideo(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (videoDetailActivity != null) {
				progressDialogLoading.dismiss();
			}
			if (result != null && result) {
				DialogUtil.toast(videoApplication, videoApplication.getString(R.string.operation_success));
				Intent intent = new Intent();
				intent.putExtra("FEED", feed);
				setResult(4, intent);
				isDeleteVideo = true;
				finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Confirm shows the blocking progressDialogLoading until RemoveVideo finishes.
	 */
	public void removeVideoDialog(final Video video) {
		new AlertDialog.Builder(VideoDetailActivity2.this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.delete)).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialogLoading.show();
				new RemoveVideo().execute(video.scid, VideoApplication.user.token);
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}

	/**
	 * After confirmation, opens the reply composer for this video, prefilled with replyNick.
	 */
	public void replyVideoDialog(final String replyNick) {
		new AlertDialog.Builder(VideoDetailActivity2.this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.reply) + getString(R.string.comment)).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.startForwardCommentWithReplyActivity(VideoDetailActivity2.this, scid, replyNick);
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}

	/**
	 * Item meaning depends on Version.signinOnlySupportSina and the item count, so it must match
	 * getShowStrings. In sina-only mode, more than 2 items give 0 report and 1 delete; 2 or fewer
	 * give only 0 report. Otherwise, more than 3 items give 0 sendWXPic, 1 report and 2 delete; 3
	 * or fewer drop delete. Any other index does nothing.
	 */
	private Dialog moreDialog(final String[] strings) {
		return new AlertDialog.Builder(videoDetailActivity).setItems(strings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Version.signinOnlySupportSina) {
					if (strings.length > 2) {
						switch (which) {
						case 0:
							feedUtils.new ChannelReport().execute(new String[] { video.scid });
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
							feedUtils.new ChannelReport().execute(new String[] { video.scid });
							break;
						default:
							break;
						}
					}
				} else {
					if (strings.length > 3) {
						switch (which) {
						case 0:
							feedUtils.sendWXPic(video);
							break;
						case 1:
							feedUtils.new ChannelReport().execute(new String[] { video.scid });
							break;
						case 2:
							removeVideoDialog(video);
							break;
						default:
							break;
						}
					} else {
						switch (which) {
						case 0:
							feedUtils.sendWXPic(video);
							break;
						case 1:
							feedUtils.new ChannelReport().execute(new String[] { video.scid });
							break;
						default:
							break;
						}
					}
				}

			}
		}).show();
	}

	/**
	 * Index 0 opens the delete confirmation and any other index dismisses, matching the two-item
	 * menus built in CommentRenderer.
	 */
	private Dialog longClickCommentDialog(String[] strings, final Comment comment, final LinearLayout linearLayout) {
		return new AlertDialog.Builder(this).setItems(strings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					removeCommentDialog(VideoDetailActivity2.this, comment, linearLayout);
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		}).show();

	}

	/**
	 * Index 0 replies, index 1 deletes and any other index dismisses. The reply nick is
	 * sinaWeiboNick when non-empty, else fromUser.nick.
	 */
	private Dialog longClickCommentDialog2(String[] strings, final Comment comment, final LinearLayout linearLayout) {
		return new AlertDialog.Builder(this).setItems(strings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Utils.startForwardCommentWithReplyActivity(VideoDetailActivity2.this, scid, StringUtil.isNotEmpty(comment.sinaWeiboNick) ? comment.sinaWeiboNick : comment.fromUser.nick);
					break;
				case 1:
					removeCommentDialog(VideoDetailActivity2.this, comment, linearLayout);
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		}).show();

	}

	/**
	 * Only index 0 acts, opening a reply with the same nick choice as longClickCommentDialog2.
	 */
	private Dialog longClickCommentDialog3(String[] strings, final Comment comment) {
		return new AlertDialog.Builder(this).setItems(strings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Utils.startForwardCommentWithReplyActivity(VideoDetailActivity2.this, scid, StringUtil.isNotEmpty(comment.sinaWeiboNick) ? comment.sinaWeiboNick : comment.fromUser.nick);
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		}).show();

	}

	/**
	 * params are id, icon and nick; icon and nick are kept for onPostExecute. A result of "404",
	 * in any case, opens the inviter with icon and nick; any other non-null result opens that
	 * profile; null shows a failure toast. The progress dialog is dismissed first in every case.
	 */
	private class SinaWeiboUserCheckAsync extends AsyncTask<String, Void, String> {
		private String sinaWeiboIcon;
		private String sinaWeiboNick;

		@Override
		protected String doInBackground(String... params) {
			if (!isCancelled()) {
				sinaWeiboIcon = params[1];
				sinaWeiboNick = params[2];
				return httpService.isWeiUserCheck(params[0].toString());
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			handler.post(dismissProgressDialogrunnable);
			if (!isCancelled()) {
				if (result != null) {
					if ("404".equalsIgnoreCase(result)) {

						Utils.startInviterActivity(VideoDetailActivity2.this, sinaWeiboIcon, sinaWeiboNick);
					} else {
						Utils.startHeActivity(VideoDetailActivity2.this, result);
					}
				} else {
					DialogUtil.toast(VideoDetailActivity2.this, getString(R.string.toast_opeate_failed));
				}
			}
		}
	}

	/**
	 * Posts commentContent to scid. On success it toasts, appends the row at the bottom and adds
	 * the comment to commentList, creating the list if needed. isSendingComment is cleared
	 * whatever the outcome.
	 */
	private class PostComment extends AsyncTask<Void, Void, Comment> {

		@Override
		protected Comment doInBackground(Void... params) {
			return httpService.commentForVideo(scid, user.token, commentContent);
		}

		@Override
		protected void onPostExecute(Comment result) {
			isSendingComment = false;
			if (result != null && videoDetailActivity != null) {
				DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_success));
				refreshData(result);
				if (commentList == null) {
					commentList = new ArrayList<Comment>();
				}
				commentList.add(result);

			} else if (videoDetailActivity != null) {
				DialogUtil.toast(videoDetailActivity, videoDetailActivity.getString(R.string.operation_error));
			}
			super.onPostExecute(result);
		}
	}
}
