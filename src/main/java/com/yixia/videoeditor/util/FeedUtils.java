/*
 * Binds the views of feed list rows from a Feed model for several row kinds: forwarded video,
 * playable video, deleted video, local upload, comment, single follow and multi-follow. Each bind
 * method sets texts, counters and images, and wires click listeners that open other screens
 * through Utils, show the shared forward popup, or start AsyncTask subclasses. Those tasks call
 * HttpService off the UI thread to like, report or delete, and report back by toast or by undoing
 * an optimistic change. One instance serves one Activity and shares the application's user, image
 * loader and HTTP service, captured in the constructor. The span helpers restyle text that is
 * already set, so they must run after setText.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.NormalActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.views.ForwardPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is created per host Activity and reused for every row that host binds, so the
 * popup, distance and bitmap fields persist across rows.
 */
public class FeedUtils {
	/**
	 * Lowest value of getWXAppSupportAPI() at which sendWXPicForFriends sets the timeline scene on
	 * its request; below it the request keeps the SDK's default scene.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static final int EMOTION_DEFAULT = 0;
	public static final int EMOTION_SMILE = 1;
	public static final int EMOTION_ANGRY = 2;
	public static final int EMOTION_SAD = 3;
	public static final int EMOTION_THUNDER = 4;
	public static final int EMOTION_HEART = 5;
	/**
	 * Static maps, so every FeedUtils instance shares them and they live as long as the class
	 * stays loaded, beyond any single Activity.
	 */
	public static HashMap<Integer, Handler> jobsHash = new HashMap<Integer, Handler>();
	public static HashMap<Integer, Handler> jobsHashMyActivity = new HashMap<Integer, Handler>();
	private String scid;
	/**
	 * Holds the bitmap from the most recent setImageView call and is overwritten on each call.
	 */
	private Bitmap bitmap;
	private VideoApplication videoApplication;
	private AsyncImageLoader asyncImageLoader;
	private Activity mContext;
	/**
	 * Largest raw distance that getDistance has returned for this instance; later calls never
	 * report a smaller value. Zero means nothing has been measured yet.
	 */
	private double lastShowDistance;
	private LayoutParams params;
	private LayoutParams params2;
	public MarkAsyncTask markAsyncTask;
	/**
	 * Read by the progress dialog's cancel listener. While it is null, cancelling the dialog only
	 * closes the dialog.
	 */
	private SinaWeiboUserCheckAsync sinaWeiboUserCheckAsync;
	private HttpService httpService;
	/**
	 * Recreated and re-registered by every WeChat send method rather than being built once.
	 */
	private IWXAPI api;
	/**
	 * Holds the {picture URL, cache directory} pair that the last WeChat share passed to
	 * loadImageForWX.
	 */
	private String[] strings;
	private ProgressDialogLoading progressDialogLoading;
	/**
	 * Wrapped in Runnables so they can be posted through a Handler. SinaWeiboUserCheckAsync posts
	 * the dismiss runnable when its result arrives.
	 */
	Runnable showProgressDialogrunnable = new Runnable() {
		@Override
		public void run() {
			progressDialogLoading.show();
		}
	};
	Runnable dismissProgressDialogrunnable = new Runnable() {
		@Override
		public void run() {
			progressDialogLoading.dismiss();
		}
	};

	private RelativeLayout emotionRelativeLayout;
	private EmoticonParser emoticonParser;
	private User user;
	/**
	 * Captures the host activity and reads the loader, HTTP service and signed-in user from the
	 * application once. MarkGood uses this copied user reference, while the delete, report and
	 * mark tasks read videoApplication.user again each time they run.
	 */
	public FeedUtils(Activity activity){
		mContext=activity;
		videoApplication = VideoApplication.getInstance();
		asyncImageLoader = videoApplication.asyncImageLoader;
		httpService = videoApplication.httpService;
		// params2 is replaced in every bind method by the image view's own layout params, so this
		// initial object is only held until the first bind.
		params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2 = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		user = videoApplication.user;
		progressDialogLoading = new ProgressDialogLoading(mContext, mContext.getString(R.string.operating_tip));
		// Cancelling the loading dialog, for example with the back key, calls cancel(true) on the
		// user-check task. That interrupts it and stops its navigation step.
		progressDialogLoading.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (sinaWeiboUserCheckAsync != null) {
					sinaWeiboUserCheckAsync.cancel(true);
				}
			}
		});
		// Used by feedLocalVideo and feedComment; its replace() is applied to text that is already
		// set on the view.
		emoticonParser = new EmoticonParser(mContext);
	}
	/**
	 * 转发视频
	 * @param showTag
	 * @param feed
	 * @param fromHeaderImageView
	 * @param videoImageView
	 * @param videoPlayCount
	 * @param videoTimeTextView
	 * @param videoFinishTime
	 * @param videoPlayButtonImageView
	 * @param videoTitle
	 * @param videoOwnerNick
	 * @param forwardLinearLayout
	 * @param commentLinearLayout
	 * @param goodLinearLayout
	 * @param forwardCount
	 * @param commentCount
	 * @param feedVideoLocationImageview
	 * @param mBusy
	 */
	public void feedForwardVideo(boolean showTag, final Feed feed,
			ImageView fromHeaderImageView, ImageView videoImageView,
			TextView videoPlayCount, TextView videoTimeTextView,
			TextView videoFinishTime, final ImageView videoPlayButtonImageView,
			TextView videoTitle, final TextView videoOwnerNick,
			LinearLayout forwardLinearLayout,
			LinearLayout commentLinearLayout, LinearLayout goodLinearLayout,
			TextView forwardCount, TextView commentCount, final ImageView feedVideoLocationImageview,
			boolean mBusy) {
		
		// Forwarded cards hide the location pin because the location is appended to the owner line
		// further down instead.
		feedVideoLocationImageview.setVisibility(View.GONE);
		// The nick view's parent is the card container. Its background and padding are set on
		// every bind so a recycled row view takes this card style.
		final RelativeLayout relativeLayout = (RelativeLayout) videoOwnerNick.getParent();
		relativeLayout.setBackgroundResource(R.drawable.feed_item_video_bg2);
		relativeLayout.setPadding(10, 16, 10, 10);
		
		// Needs a signed-in user. newPopupWindow reuses a single popup per instance and points it
		// at this row's video. The popup is horizontally centred, with a y offset of screen height
		// minus 490; for example, an 800 px tall screen gives an offset of 310.
		forwardLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.checkSigninStateAndTip(mContext)) {
					newPopupWindow(feed.video,mContext);
					forwardPopupWindow.showAtLocation(
							v,
							Gravity.CENTER_HORIZONTAL,
							0,
							videoApplication.height-490);
				}
			}
		});
		
		// Opens the comment screen for the video's scid without a sign-in check.
		commentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startForwardCommentActivity(mContext,feed.video.scid);
			}
		});
		// The like layout must hold the icon at child 0 and the count at child 1, otherwise these
		// casts throw ClassCastException.
		final TextView goodTextView = ((TextView)goodLinearLayout.getChildAt(1));
		final ImageView googImageView = ((ImageView)goodLinearLayout.getChildAt(0));
		// Optimistic like: selfMark 6 is the liked state. MarkGood is constructed before selfMark
		// is set to 6, so it records the previous mark for its rollback. For example, a count of
		// 12 shows 13 at once and returns to 12 if the server answers false.
		goodLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.checkSigninStateAndTip(mContext)){
					if (feed.selfMark != 6) {
						googImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(goodTextView, feed).execute(new String[]{user.token,feed.video.scid});
						feed.selfMark = 6;
						feed.video.goodCount += 1;
						goodTextView.setText(""+feed.video.goodCount);
						// Chooses which screen shows the like confirmation, and the first match
						// wins: MyActivity if its feedType is 3, else NormalActivity if it exists,
						// else MyActivity if the main tab host is on tab 3, else the main tab
						// activity.
						if (MyActivity.myActivity != null && MyActivity.myActivity.feedType == 3) {
							MyActivity.myActivity.showGoodLayout();
						} else if (NormalActivity.normalActivity != null) {
							NormalActivity.normalActivity.showGoodLayout();
						} else if (MyActivity.myActivity != null && MainTabActivity.mainTabActivity.mTabHost.getCurrentTab() == 3) {
							MyActivity.myActivity.showGoodLayout();
						} else if (MainTabActivity.mainTabActivity != null) {
							MainTabActivity.mainTabActivity.showGoodLayout();
						}
					} else {
						// A repeated like is refused on the device with a toast, and no request is
						// sent.
						DialogUtil.toast(v.getContext(), v.getContext().getString(R.string.good_for_video));
					}
				}
			}
		});
		
		// The icon is set from selfMark on every bind because the row view may have been showing
		// another feed.
		if (feed.selfMark == 6) {
			googImageView.setImageResource(R.drawable.good_icon2);
		} else {
			googImageView.setImageResource(R.drawable.good_icon);
		}
		goodTextView.setText(""+feed.video.goodCount);
		
		
		// Counters are written with string concatenation; a count of 0 is shown as "0".
		forwardCount.setText(""+feed.video.shareCount);
		commentCount.setText(""+feed.video.commentCount);
		
		
		// Status 10 shows the live label in place of the length. Otherwise the length is written
		// only when lengthNice is non-empty, and the view keeps its previous text when it is
		// empty.
		videoFinishTime.setText(Utils.getFriendlyTimeDiff(feed.video.finishTime));
		if(feed.video.status == 10) {
			videoTimeTextView.setText(mContext.getString(R.string.btm_live));
		} else if(StringUtil.isNotEmpty(feed.video.lengthNice)){
			videoTimeTextView.setText(feed.video.lengthNice);
		}
		
		videoOwnerNick.setSingleLine(false);
		// Builds "nick: title" and adds " - 在 location" when a location exists; for example nick
		// A, title B and location C give "A: B - 在 C". setNickNoOnclick2 then colours the first
		// occurrence of the nick dark grey.
		String title = feed.video.ownerUser.nick+": "+feed.video.title+(StringUtil.isNotEmpty(feed.video.locationText)?" - 在 "+feed.video.locationText:"");
		videoOwnerNick.setText(title);
		setNickNoOnclick2(videoOwnerNick, feed.video.ownerUser.nick);
		
		
		// Tapping the owner line opens video detail for a result with request code 1, after a
		// sign-in check.
		videoOwnerNick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.checkSigninStateAndTip(mContext)) {
					Utils.startVideoDetailActivityForResult(mContext, feed, 1);
				}
			}
		});
		
		final User clickUser;
		
		// The avatar column appears only with showTag. feedType 0 uses the video owner; types 1
		// and 10 use feed.user. Any other type leaves headUser null, so no header image is loaded.
		if (showTag) {
			// Cleared before the asynchronous load so a recycled row does not show the previous
			// user's avatar while the new one is loading.
			fromHeaderImageView.setImageDrawable(null);
			User headUser = null;
			if (feed.feedType == 0) {
				headUser = feed.video.ownerUser;
			} else if(feed.feedType == 1) {
				headUser = feed.user;
			} else if (feed.feedType == 10) {
				headUser = feed.user;
			}
			clickUser = headUser;
			if (headUser != null && headUser.icon != null) {
				videoApplication.loadHeaderImage(mContext, headUser.icon,fromHeaderImageView,mBusy);
			}
			fromHeaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.checkSigninStateAndTip(mContext)) {
						Utils.startHeActivity(mContext, clickUser);
					}
				}
			});
		}
		// viewCountNice is shown as given; the view count is not formatted here.
		videoPlayCount.setText(feed.video.viewCountNice);
		// Landscape videos (w > h) pass the short side first and then force a 4:3 height from the
		// returned width. Portrait or square videos get 460/800 of the screen height. The width
		// bound is the screen width minus 24, minus another 94 when the avatar column shows. For
		// example, a 480-wide screen with showTag gives 362, and a returned width of 362 gives a
		// height of 271.
		int w = feed.video.width;
		int h = feed.video.height;
		params2 = (LayoutParams) videoImageView.getLayoutParams();
		int[] ints = null;
		if (w > h) {
			ints = Utils.setScreenSize(h, w, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = ints[0] * 3/4;
		} else {
			ints = Utils.setScreenSize(w, h, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = videoApplication.height * 460 / 800;
		}
		// Only the height of the view's own params object is changed; the new height applies when
		// the view is next laid out.
		params2.height = ints[1];
		
		RelativeLayout tagRelativeLayout = (RelativeLayout) videoImageView.getParent();
		tagRelativeLayout.setPadding(0, 0, 0, 0);
		videoImageView.setImageDrawable(null);
		// Status above 0 counts as playable: the middle frame is loaded and the play button opens
		// the player. Otherwise the button shows the deleted-video picture and its listener is
		// removed, so a recycled row cannot start playback.
		if (feed.video.status > 0) {
			if (feed.video.middlePic != null) {
				videoApplication.loadVideoImage(mContext, feed.video.middlePic, videoImageView,mBusy);
			}
			videoPlayButtonImageView.setImageResource(R.drawable.play_button);
			videoPlayButtonImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.playActivity(mContext,feed.video);
				}
			});
		} else {
			videoPlayButtonImageView.setImageDrawable(Utils.getDeleteDefaultPic(mContext));
			videoPlayButtonImageView.setOnClickListener(null);
		}
	}
	
	/**
	 * 热门 关注 我的 主页 最新 消息页面
	 * @param showTag
	 * @param feed
	 * @param fromHeaderImageView
	 * @param videoImageView
	 * @param commentTextView
	 * @param feedForwardWord
	 * @param videoPlayCount
	 * @param videoTimeTextView
	 * @param videoFinishTime
	 * @param videoPlayButtonImageView
	 * @param videoTitle
	 * @param nick
	 * @param feedVideoLocationImageview
	 * @param forwardLinearLayout
	 * @param commentLinearLayout
	 * @param goodLinearLayout
	 * @param forwardCount
	 * @param commentCount
	 * @param mBusy
	 * @param feedType
	 */
	public void feedVideo(boolean showTag,final Feed feed, ImageView fromHeaderImageView,
			ImageView videoImageView, TextView commentTextView, String feedForwardWord,
			TextView videoPlayCount, TextView videoTimeTextView,
			TextView videoFinishTime, final ImageView videoPlayButtonImageView, TextView videoTitle,
			TextView nick, final ImageView feedVideoLocationImageview, LinearLayout forwardLinearLayout, LinearLayout commentLinearLayout,
			LinearLayout goodLinearLayout, TextView forwardCount, TextView commentCount, 
			boolean mBusy,int feedType) {
		// feedForwardWord is a format string with one %s. The content is HTML-escaped before it is
		// inserted, so user text shows literally after Html.fromHtml; for example, "a<b" becomes
		// "a&lt;b".
		if (feed.content != null && commentTextView != null) {
			commentTextView.setText(Html.fromHtml(String.format(feedForwardWord,escapeHtml(feed.content))));
		}
		
		// Forward, comment and like wiring here matches feedForwardVideo, including the optimistic
		// like and the choice of confirmation screen.
		forwardLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.checkSigninStateAndTip(mContext)) {
					newPopupWindow(feed.video, mContext);
					forwardPopupWindow.showAtLocation(
							v,
							Gravity.CENTER_HORIZONTAL,
							0,
							videoApplication.height-490);
				}
			}
		});
		
		commentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startForwardCommentActivity(mContext,feed.video.scid);
			}
		});
		final TextView goodTextView = ((TextView)goodLinearLayout.getChildAt(1));
		final ImageView goodImageView = ((ImageView)goodLinearLayout.getChildAt(0));
		goodLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.checkSigninStateAndTip(mContext)){
					if (feed.selfMark != 6) {
						goodImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(goodTextView, feed).execute(new String[]{user.token,feed.video.scid});
						feed.selfMark = 6;
						feed.video.goodCount += 1;
						goodTextView.setText(""+feed.video.goodCount);
						if (MyActivity.myActivity != null && MyActivity.myActivity.feedType == 3) {
							MyActivity.myActivity.showGoodLayout();
						} else if (NormalActivity.normalActivity != null) {
							NormalActivity.normalActivity.showGoodLayout();
						} else if (MyActivity.myActivity != null && MainTabActivity.mainTabActivity.mTabHost.getCurrentTab() == 3) {
							MyActivity.myActivity.showGoodLayout();
						} else if (MainTabActivity.mainTabActivity != null) {
							MainTabActivity.mainTabActivity.showGoodLayout();
						}
					} else {
						DialogUtil.toast(v.getContext(), v.getContext().getString(R.string.good_for_video));
					}
				}
			}
		});
		
		if (feed.selfMark == 6) {
			goodImageView.setImageResource(R.drawable.good_icon2);
		} else {
			goodImageView.setImageResource(R.drawable.good_icon);
		}
		goodTextView.setText(""+feed.video.goodCount);
		
		
		forwardCount.setText(""+feed.video.shareCount);
		commentCount.setText(""+feed.video.commentCount);
		//视频位置信息
		if (StringUtil.isEmpty(feed.video.locationText)) {
			feedVideoLocationImageview.setVisibility(View.GONE);
		} else {
			feedVideoLocationImageview.setVisibility(View.VISIBLE);
		}
		// A plain, non-HTML title. atMethod scans the whole string, including the location suffix,
		// and setTextViewNickNoOnclick colours each "@nick" it finds blue.
		String title = feed.video.title+(StringUtil.isNotEmpty(feed.video.locationText)?" - 在 "+feed.video.locationText:"");
		videoTitle.setText(title);
		ArrayList<User> atUsers = atMethod(title);
		if (atUsers != null && atUsers.size() > 0) {
			setTextViewNickNoOnclick(videoTitle, atUsers);
		}
		// Without showTag both the nick and the time view are hidden, leaving only the video
		// content.
		if (showTag) {
			nick.setText(feed.video.ownerUser.nick);
			nick.getPaint().setFakeBoldText(true);
		} else {
			nick.setVisibility(View.GONE);
		}
		
		if (showTag) {
			// feedType 4 replaces the time with the distance from getDistance; other types show
			// the relative finish time.
			if (feedType == 4) {
				videoFinishTime.setText(getDistance(feed.video.location));
			} else {
				videoFinishTime.setText(Utils.getFriendlyTimeDiff(feed.video.finishTime));
			}
			
		} else {
			videoFinishTime.setVisibility(View.GONE);
		}
		if(feed.video.status == 10) {
			videoTimeTextView.setText(mContext.getString(R.string.btm_live));
		}else if (StringUtil.isNotEmpty(feed.video.lengthNice)) {
			// Whether the length is shown depends on lengthNice, but the text comes from
			// getTimeLengthString().
			videoTimeTextView.setText(feed.video.getTimeLengthString());
		}
		User headUser = null;
		final User clickUser;
		if (showTag) {
			fromHeaderImageView.setImageDrawable(null);
			
			// Only feedType 0 and 1 pick a header user here. Type 10 is not handled, unlike in
			// feedForwardVideo.
			if (feed.feedType == 0) {
				headUser = feed.video.ownerUser;
			} else if(feed.feedType == 1) {
				headUser = feed.user;
			}
			clickUser = headUser;
			if (headUser != null && headUser.icon != null) {
				videoApplication.loadHeaderImage(mContext, headUser.icon,fromHeaderImageView,mBusy);
			}
			fromHeaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.checkSigninStateAndTip(mContext)) {
						Utils.startHeActivity(mContext, clickUser);
					}
				}
			});
		}
		videoPlayCount.setText(feed.video.viewCountNice);
		// Same sizing rule as feedForwardVideo: 4:3 from the width for landscape, 460/800 of the
		// screen height otherwise.
		params2 = (LayoutParams) videoImageView
				.getLayoutParams();
		int w = feed.video.width;
		int h = feed.video.height;
		int[] ints = null;
		if (w > h) {
			ints = Utils.setScreenSize(h, w, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = ints[0] * 3/4;
		} else {
			ints = Utils.setScreenSize(w, h, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = videoApplication.height * 460 / 800;
		}
		params2.height = ints[1];
		videoImageView.setImageDrawable(null);
		
		if (feed.video.status > 0) {
			if (feed.video.middlePic != null) {
				videoApplication.loadVideoImage(mContext, feed.video.middlePic, videoImageView,mBusy);
			}
			videoPlayButtonImageView.setImageResource(R.drawable.play_button);
			videoPlayButtonImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.playActivity(mContext,feed.video);
				}
			});
		} else {
			videoPlayButtonImageView.setImageDrawable(Utils.getDeleteDefaultPic(mContext)); 
			videoPlayButtonImageView.setOnClickListener(null);
		}
	}
	
	/**
	 * Binds a row whose video cannot be played. Counters and the forward and comment actions match
	 * feedVideo, but the like click notifies no screen, the title is built as bold HTML, the nick
	 * and time are always shown, and the play button always gets the deleted picture with no
	 * listener.
	 */
	public void feedDeleteVideo(boolean showTag,final Feed feed, ImageView fromHeaderImageView,
			ImageView videoImageView, TextView commentTextView, String feedForwardWord,
			TextView videoPlayCount, TextView videoTimeTextView,
			TextView videoFinishTime, final ImageView videoPlayButtonImageView, TextView videoTitle,
			TextView nick, final ImageView feedVideoLocationImageview, LinearLayout forwardLinearLayout, LinearLayout commentLinearLayout,
			LinearLayout goodLinearLayout, TextView forwardCount, TextView commentCount, boolean mBusy) {
		if (feed.content != null && commentTextView != null) {
			commentTextView.setText(Html.fromHtml(String.format(feedForwardWord,escapeHtml(feed.content))));
		}

		forwardLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.checkSigninStateAndTip(mContext)) {
					newPopupWindow(feed.video, mContext);
					forwardPopupWindow.showAtLocation(
							v,
							Gravity.CENTER_HORIZONTAL,
							0,
							videoApplication.height-490);
				}
			}
		});
		
		commentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startForwardCommentActivity(mContext,feed.video.scid);
			}
		});
		final TextView goodTextView = ((TextView)goodLinearLayout.getChildAt(1));
		final ImageView goodImageView = ((ImageView)goodLinearLayout.getChildAt(0));
		goodLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.checkSigninStateAndTip(mContext)){
					if (feed.selfMark != 6) {
						goodImageView.setImageResource(R.drawable.good_icon2);
						new MarkGood(goodTextView, feed).execute(new String[]{user.token,feed.video.scid});
						feed.selfMark = 6;
						feed.video.goodCount += 1;
						goodTextView.setText(""+feed.video.goodCount);
					} else {
						DialogUtil.toast(v.getContext(), v.getContext().getString(R.string.good_for_video));
					}
				}
			}
		});
		
		if (feed.selfMark == 6) {
			goodImageView.setImageResource(R.drawable.good_icon2);
		} else {
			goodImageView.setImageResource(R.drawable.good_icon);
		}
		goodTextView.setText(""+feed.video.goodCount);
		
		
		forwardCount.setText(""+feed.video.shareCount);
		commentCount.setText(""+feed.video.commentCount);
		
		videoPlayCount.setText(feed.video.viewCountNice);
		//视频位置信息
		if (StringUtil.isEmpty(feed.video.locationText)) {
			feedVideoLocationImageview.setVisibility(View.GONE);
		} else {
			feedVideoLocationImageview.setVisibility(View.VISIBLE);
		}
		// Title and location are escaped before they are wrapped in <b> and a grey <font>, so user
		// text stays literal; for example, the title "x&y" is written as "x&amp;y" inside the bold
		// tag.
		String title = "<b >"+escapeHtml(feed.video.title)+(StringUtil.isNotEmpty(feed.video.locationText)?" <font color=\"#FF6B6B6B\">- 在 </font>"+escapeHtml(feed.video.locationText):"")+"</b> ";
		videoTitle.setText(Html.fromHtml(title));
		nick.setText(feed.video.ownerUser.nick);
		videoFinishTime.setText(Utils.getFriendlyTimeDiff(feed.video.finishTime));
		if(feed.video.status == 10) {
			videoTimeTextView.setText(mContext.getString(R.string.btm_live));
		}else if (StringUtil.isNotEmpty(feed.video.lengthNice)) {
			videoTimeTextView.setText(feed.video.getTimeLengthString());
		}
		User headUser = null;
		final User clickUser;

		// Shows the default small avatar first, which the loader replaces when the icon arrives.
		// This loadHeaderImage overload takes no busy flag.
		fromHeaderImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
		
		if (showTag) {
			
			if (feed.feedType == 0) {
				headUser = feed.video.ownerUser;
			} else if(feed.feedType == 1) {
				headUser = feed.user;
			}
			clickUser = headUser;
			if (headUser != null && headUser.icon != null) {
				videoApplication.loadHeaderImage(mContext, headUser.icon,fromHeaderImageView);
			}
			// This header tap opens the user page without the sign-in check that the other video
			// rows perform.
			fromHeaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(mContext, clickUser);
				}
			});
		}
		// The thumbnail is cleared and never loaded for a deleted video.
		videoPlayButtonImageView.setImageDrawable(null);
		videoImageView.setImageDrawable(null);
		videoPlayButtonImageView.setImageDrawable(Utils.getDeleteDefaultPic(mContext));
		videoPlayButtonImageView.setOnClickListener(null);
	}
	/**
	 * 未上传成功的自己的视频
	 * @param showTag
	 * @param feed
	 * @param fromHeaderImageView
	 * @param videoImageView
	 * @param commentTextView
	 * @param feedForwardWord
	 * @param nick
	 * @param videoTitle
	 * @param videoTimeTextView
	 * @param videoPlayTimeTextView
	 * @param videoPlayButtonImageView
	 * @param feedVideoLocationImageview
	 * @param mBusy
	 */
	public void feedLocalVideo(boolean showTag,final Feed feed, ImageView fromHeaderImageView, ImageView videoImageView,
			TextView commentTextView, String feedForwardWord, TextView nick,
			TextView videoTitle, TextView videoTimeTextView, TextView videoPlayTimeTextView, ImageView videoPlayButtonImageView, 
			final ImageView feedVideoLocationImageview,boolean mBusy) {
		 
		// Binds the user's own upload that has not finished, using only local data: the cached
		// thumbnail, the current user's avatar and an "uploading" label.
		if (feed.content != null && commentTextView != null) {
			commentTextView.setText(Html.fromHtml(String.format(feedForwardWord,escapeHtml(feed.content))));
		}
		if (StringUtil.isEmpty(feed.video.locationText)) {
			feedVideoLocationImageview.setVisibility(View.GONE);
		} else {
			feedVideoLocationImageview.setVisibility(View.VISIBLE);
		}
		int w = feed.video.width;
		int h = feed.video.height;
		int[] ints = null;
		// Landscape videos get a 4:3 height from the width, as elsewhere. Portrait videos here get
		// width × 4/3 instead of a share of the screen; for example, a width of 300 gives 400.
		if (w > h) {
			ints = Utils.setScreenSize(h, w, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = ints[0] * 3/4;
		} else {
			ints = Utils.setScreenSize(w, h, showTag ? videoApplication.width-94-24 : videoApplication.width-24, videoApplication.height);
			ints[1] = ints[0] * 4/3;
		}
		
		params2 = (LayoutParams) videoImageView.getLayoutParams();
		params2.height = ints[1];
		videoImageView.setImageDrawable(null);
		// An empty listener makes the image clickable, so it takes taps without doing anything.
		videoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// The nick line shows the localized "me" string instead of a nickname.
		nick.setText(mContext.getString(R.string.me));
		nick.getPaint().setFakeBoldText(true);
		String title = "<b >"+escapeHtml(feed.video.title)+(StringUtil.isNotEmpty(feed.video.locationText)?" <font color=\"#FF6B6B6B\">- 在 </font>"+escapeHtml(feed.video.locationText):"")+"</b> ";
		videoTitle.setText(Html.fromHtml(title));
		// The second setText passes the HTML-built text through the emoticon parser. Order matters
		// because replace() reads the text currently on the view.
		videoTitle.setText(emoticonParser.replace(videoTitle.getText()));
		videoTimeTextView.setText(mContext.getString(R.string.uploading));
		// Shows the raw timeLength value, with no formatting.
		videoPlayTimeTextView.setText(""+feed.video.timeLength);

		if (showTag) {
			fromHeaderImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
			// The avatar comes from the application's current user, guarded against a null
			// application or user.
			if (videoApplication != null && videoApplication.user != null) {
				videoApplication.loadHeaderImage(mContext, videoApplication.user.icon,fromHeaderImageView);
			}
			fromHeaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(mContext, feed.video.ownerUser);
				}
			});
		}
		
		// Looks up the thumbnail by video guid in the shared local bitmap cache. Nothing is set
		// when it is not cached.
		if (feed.video.middlePic != null) {
			setImageView(videoImageView, feed.video,mBusy);
		}
		// Sets mp4 and play mode 0 on the model before playing; the assignments stay on the feed's
		// video object.
		videoPlayButtonImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				feed.video.videoType = "mp4";
				feed.video.playMode = 0;
				Utils.playActivity(mContext,feed.video);
			}
		});
	}
	/**
	 * Fills the header of a feed row. A liked-video row (feedType 10) gets the like icon and fixed
	 * text. Other rows show the feed content, or the forward title string when the content is
	 * empty. The nick and forward time appear only with showTag.
	 */
	public void feedVideoTitle(boolean showTag,final Feed feed, final TextView nick, String feedForwardWord, 
			TextView videoFinishTime, TextView commentTextView) {
		
		if (feed.feedType == 10) {//赞视频
			if (commentTextView != null) {
				Drawable d = mContext.getResources().getDrawable(R.drawable.message_item_good_icon);
				// setCompoundDrawables needs explicit bounds, so they are taken from the
				// drawable's minimum size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				commentTextView.setCompoundDrawables(d, null, null, null);
				commentTextView.setCompoundDrawablePadding(10);
				commentTextView.setText("喜欢，赞一个！");
			}
		} else {
			if (commentTextView != null) {
				// Removes the like icon that a recycled row may still carry.
				commentTextView.setCompoundDrawables(null, null, null, null);
				if (StringUtil.isNotEmpty(feed.content)) {
					commentTextView.setText(feed.content);
				} else {
					commentTextView.setText(mContext.getString(R.string.activity_title_forward));
				}
			}
		}
		if (showTag) {
			nick.setText(feed.user.nick);
			nick.getPaint().setFakeBoldText(true);
			// A forwardTime of 0 or less leaves the time view unchanged.
			if (feed.forwardTime > 0) {
				videoFinishTime.setText(Utils.getFriendlyTimeDiff(feed.forwardTime));
			}
		} else {
			nick.setVisibility(View.GONE);
			videoFinishTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds a comment-event row. commentWord takes two %s values, the escaped target nick and then
	 * the escaped content. The row tap opens the comment's video detail only when that video is
	 * still playable.
	 */
	public void feedComment(final Feed feed, TextView commentTextView,
			String commentWord, ImageView fromHeaderImageView,
			TextView finishTime, final TextView nick, View view) {
		
		nick.setText(feed.comment.fromUser.nick);
		TextPaint tp = nick.getPaint();
		tp.setFakeBoldText(true);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null checks come before the status test so a comment without a video shows the
				// deleted toast instead of throwing.
				if (feed.comment != null && feed.comment.video != null && feed.comment.video.status > 0) {
					Utils.startVideoDetailActivityWithScmtid(mContext, feed.comment.scmtid);
				} else {
					DialogUtil.toast(mContext, mContext.getString(R.string.toast_video_deleted));
				}
			}
		});
		
		finishTime.setText(Utils.getFriendlyTimeDiff(feed.comment.createTime));
		// Order matters. First format and escape, then atLinkTextViewNick clears every span from
		// Html.fromHtml (so any bold from the format string is lost) and makes the target nick and
		// each @mention clickable, then the emoticon parser rewrites the spanned text.
		commentTextView.setText(Html.fromHtml(String.format(commentWord,escapeHtml(feed.comment.toUser.nick),escapeHtml(feed.comment.content))));
		atLinkTextViewNick(commentTextView,feed.comment.toUser.nick);
		commentTextView.setText(emoticonParser.replace(commentTextView.getText()));
		fromHeaderImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
		fromHeaderImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(mContext, feed.comment.fromUser);
			}
		});
		// The default avatar set above stays when the commenter has no icon.
		if (feed.comment.fromUser.icon != null) {
			videoApplication.loadHeaderImage(mContext, feed.comment.fromUser.icon,fromHeaderImageView);
		}
	}
	/**
	 * Binds a single follow event: the follower's bold nick and avatar, and followWord with the
	 * escaped target nick as its one %s.
	 */
	public void feedFollow(final Feed feed, TextView commentTextView,
			String followWord, ImageView fromHeaderImageView,
			TextView nick, TextView finishTime) {
		finishTime.setText(Utils.getFriendlyTimeDiff(feed.forwardTime));
		nick.setText(feed.follow.fromUser.nick);
		TextPaint tp = nick.getPaint();
		tp.setFakeBoldText(true);
		commentTextView.setText(Html.fromHtml(String.format(followWord,escapeHtml(feed.follow.toUser.nick))));
		fromHeaderImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
		if (feed.follow.fromUser.icon != null) {
			videoApplication.loadHeaderImage(mContext, feed.follow.fromUser.icon,fromHeaderImageView);
		}
		fromHeaderImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(mContext, feed.follow.fromUser);
			}
		});
	}
	
	/**
	 * Binds a follow event with several targets. The shared time layout is hidden, the row text
	 * lists up to four followed nicks as clickable spans, and a row tap opens a dialog listing
	 * every followed user.
	 */
	public void feedFollowMul(final Feed feed, TextView commentTextView,
			String followWord, ImageView fromHeaderImageView,
			TextView nick, TextView finishTime, final View convertView) {
		View forwardFinishTimeLayout = convertView.findViewById(R.id.forward_finish_time);
		forwardFinishTimeLayout.setVisibility(View.GONE);
		nick.setText(feed.follow.fromUser.nick);
		nick.getPaint().setFakeBoldText(true);
		fromHeaderImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
		if (feed.follow.fromUser.icon != null) {
			videoApplication.loadHeaderImage(mContext, feed.follow.fromUser.icon,fromHeaderImageView);
		}
			fromHeaderImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(mContext, feed.follow.fromUser);
				}
			});
		ArrayList<User> linkUser = new ArrayList<User>();
		String title = "";
		if (feed.follow.toUserList != null && feed.follow.toUserList.size()>0) {
			ArrayList<String> tempArrayList = new ArrayList<String>();
			
			// Joins up to four nicks. With two or three names, " 和 " goes before the last and " ，"
			// between the others; with more than three, the fourth follows " 和 ". A fifth
			// iteration appends " 等 N 个用户" and stops. For example, [A,B,C] gives "A ，B 和 C", and
			// six users give "A ，B ，C 和 D 等 6 个用户".
			for (int i = 0; i < feed.follow.toUserList.size(); i++) {
				if (i>0) {
					if (i>3) {
						title+=" 等 "+feed.follow.toUserList.size()+" 个用户";
						break;
					} else if (feed.follow.toUserList.size()>3) {
						if (i==3) {
							title+=" 和 ";
						} else {
							title+=" ，";
						}
					} else {
						if (i<feed.follow.toUserList.size()-1) {
							title+=" ，";
						} else if(i==feed.follow.toUserList.size()-1){
							title+=" 和 ";
						}
					}
				}
				title +=escapeHtml(feed.follow.toUserList.get(i).nick);
				// linkUser gets only the nicks written into the title, so spans are never
				// requested for users cut off after the fourth.
				linkUser.add(feed.follow.toUserList.get(i));
			}
			// The dialog lists every followed nick, not only the four shown, plus a final entry.
			// followDialog maps the last index to the follower's follow list and every other index
			// to the user at that position.
			for (User user : feed.follow.toUserList) {
				tempArrayList.add(user.nick);
			}
			tempArrayList.add("TA关注的人");
			final String[] strings = tempArrayList.toArray(new String[tempArrayList.size()]);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					followDialog(strings,feed);
				}
			});
		}
		// With no targets the title stays empty but is still formatted into followWord, and
		// followTextViewNick then adds no spans.
		commentTextView.setText(Html.fromHtml(String.format(followWord, title)));
		followTextViewNick(commentTextView,linkUser);
	}
	/**
	 * A null value passes through. Otherwise TextUtils.htmlEncode escapes the HTML special
	 * characters, so text keeps its literal form through Html.fromHtml.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	/**
	 * Hides the layout only when it is non-null and currently shown.
	 */
	private void hideEmotionRelativeLayout(){
		if(emotionRelativeLayout != null && emotionRelativeLayout.isShown()) {
			emotionRelativeLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Asks for confirmation, then removes the feed from the hosting screen's adapter at once and
	 * deletes it on the server in the background. With a sevtid the event is removed; otherwise
	 * the video itself is removed by scid. Neither task puts the item back: RemoveVideo toasts
	 * success or failure, while RemoveVideo2 toasts only success.
	 */
	public void removeVideoDialog(final Feed feed) {
		new AlertDialog.Builder(mContext)
		.setTitle(mContext.getString(R.string.hint))
		.setMessage(mContext.getString(R.string.alert_dialog_ok)+mContext.getString(R.string.delete))
		.setPositiveButton(
				R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						hideEmotionRelativeLayout();
						// Reaches the adapter through the static instance of the matching activity
						// class. FeedActivity also refreshes its empty-feed image.
						if (mContext instanceof FeedActivity) {
							FeedActivity.feedActivity.feedAdapter
									.remove(feed);
							FeedActivity.showEmotion = false;
							FeedActivity.feedActivity.feedAdapter.showNoFeedImage();
						} else if (mContext instanceof NormalActivity) {
							NormalActivity.normalActivity.feedAdapter
									.remove(feed);
							NormalActivity.showEmotion = false;
						} else if(mContext instanceof MyActivity){
							MyActivity.myActivity.feedAdapter
							.remove(feed);
							MyActivity.showEmotion=false;
							
						}
						if (StringUtil.isNotEmpty(feed.sevtid)) {
							// Both tasks take the id first and the token second.
							new RemoveVideo().execute(new String[]{feed.sevtid,videoApplication.user.token});
						} else {
							new RemoveVideo2().execute(new String[]{feed.video.scid,videoApplication.user.token});
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
	/**
	 * 从本地缓存加载视频背景图
	 * @param imageView
	 * @param video
	 * @param tag
	 */
	private void setImageView(ImageView imageView,Video video, boolean tag) {
		// Reads only from the local cache; the tag flag is passed through to the loader.
		bitmap = AsyncImageLoader.loadBitmapFromLocal(video.guid, videoApplication.bitmapHashMapList, tag);
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	/**
	 * Item layout: the withUsers entries come first, and tapping one opens that user's page by
	 * nick. When a location exists, the second-to-last entry does nothing, and the last entry
	 * opens video detail for a result.
	 */
	private Dialog locationDialog(final String[] strings,final  Feed feed){
		Dialog facilitiesDialog = new AlertDialog.Builder(mContext)
		.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		})
		.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (feed.video.withUsers != null && feed.video.withUsers.size()>0 && which < feed.video.withUsers.size()) {
					Utils.startHeActivityWithNick(mContext, feed.video.withUsers.get(which).nick); 
				} else if (feed.video.location != null && which == strings.length-2) {
					
				} else if (which == strings.length - 1) {
					Utils.startVideoDetailActivityForResult(mContext, feed, 1);
				}
			}
		}).show();
		return facilitiesDialog;
	}
	/**
	 * Items come from R.array.feed_item_operation: 0 opens video detail, 1 asks to delete, and any
	 * other index cancels the dialog.
	 */
	public Dialog feedItemDialog(final Feed feed,final Context context){
		Dialog videoOperationDialog = new AlertDialog.Builder(context)
		.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		})
		.setItems(R.array.feed_item_operation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Utils.startVideoDetailActivityForResult(context,feed,1);
					break;
				case 1:
					removeVideoDialog(feed);
					break;
				case 2:// 取消
					dialog.cancel();
					break;
				default:
					dialog.cancel();
					break;
				}
			}
		}).show();
		return  videoOperationDialog;
	}
	/**
	 * The menu depends on Version.signinOnlySupportSina and on the array length. In sina-only
	 * mode, index 0 reports and, with more than two entries, index 1 deletes. Otherwise index 0
	 * sends to WeChat, 1 reports and, with more than three entries, 2 deletes. The lengths match
	 * the owner and non-owner arrays that getShowStrings picks.
	 */
	private Dialog moreDialog(final Feed feed,final String[] strings){
		Dialog  moreDialog = new AlertDialog.Builder(mContext)
		.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Version.signinOnlySupportSina){
					if (strings.length > 2) {
						switch (which) {
						case 0:// 视频举报
							new ChannelReport().execute(new String[]{feed.video.scid});
							break;
						case 1:// 删除
							removeVideoDialog(feed);
							break;
						default:
							break;
						}
					} else {
						switch (which) {
						case 0://视频举报
							new ChannelReport().execute(new String[]{feed.video.scid});
							break;
						default:
							break;
						}
					}
				}else{
					if (strings.length > 3) {
						switch (which) {
						case 0:// 发到微信
							sendWXPic(feed.video,mContext);
							break;
						case 1:// 视频举报
							new ChannelReport().execute(new String[]{feed.video.scid});
							break;
						case 2:// 删除
							removeVideoDialog(feed);
							break;
						default:
							break;
						}
					} else {
						switch (which) {
						case 0:// 发到微信
							sendWXPic(feed.video,mContext);
							break;
						case 1://视频举报
							new ChannelReport().execute(new String[]{feed.video.scid});
							break;
						default:
							break;
						}
					}
				}
				// The dialog closes after any choice, including indices that have no action.
				dialog.dismiss();
			}
		}).show();
		return  moreDialog;
	}
	/**
	 * The last index opens the follower's follow list; every other index opens the followed user
	 * at that position, matching the order in which feedFollowMul built the strings.
	 */
	private Dialog followDialog(final String[] strings,final Feed feed){
		Dialog facilitiesDialog = new AlertDialog.Builder(mContext)
		.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == strings.length-1){
					Utils.startFriendsFollowActivity(mContext, feed.follow.fromUser);
				}else{
					Utils.startHeActivity(mContext, feed.follow.toUserList.get(which));
				}
			}
		}).show();
		return facilitiesDialog;
	}
	
	private ArrayList<User> atMethod(String str){
		
		ArrayList<User> users = new ArrayList<User>();
		// Each match is "@" followed by one or more characters other than "@", space, "?" or ":",
		// and group 1 is the nick. For example, "hi @Tom:yo @Ann" yields Tom and Ann. The result
		// is never null, is empty when nothing matches, and keeps duplicates.
		Pattern p = Pattern.compile("@([^@ ?:]+)");
		Matcher m = p.matcher(str);
		while (m.find()) {
			User user = new User();
			user.nick = m.group(1);
			users.add(user);
		}
		return users;
	}
	public void atLinkTextView(TextView textView){
		
		// LinkMovementMethod is needed for the clickable spans to receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence t = textView.getText();
        // Builds a copy of the text with all existing spans removed and puts it back on the view
        // at the end.
        SpannableStringBuilder style = new SpannableStringBuilder(t);
        //some cleanup
        style.clearSpans();
        
        //set up span
        
        ArrayList<User> atUsers = atMethod(t.toString());
        for (final User user : atUsers) {
        	NoLineClickSpan myURLSpan = new NoLineClickSpan(user.nick);
			// indexOf finds the first "@nick", so a nick mentioned twice gets a span only on its
			// first mention. For example, "@Tom" at index 3 spans 3 to 7, which includes the "@".
			style.setSpan(myURLSpan, t.toString().indexOf("@"+user.nick),
					t.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        //set the span
        textView.setText(style);
        
		
	}
	/**
	 * Same as atLinkTextView, plus a clickable span over the first occurrence of nick anywhere in
	 * the text, with no "@" required.
	 */
	public void atLinkTextViewNick(TextView textView,String nick){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		ArrayList<User> atUsers = atMethod(t.toString());
		
		NoLineClickSpan myURLSpan = new NoLineClickSpan(nick);
		style.setSpan(myURLSpan, t.toString().indexOf(nick),
				t.toString().indexOf(nick)+nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		for (final User user : atUsers) {
			NoLineClickSpan myURLSpan1 = new NoLineClickSpan(user.nick);
			style.setSpan(myURLSpan1, t.toString().indexOf("@"+user.nick),
					t.toString().indexOf("@"+user.nick)+user.nick.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//set the span
		textView.setText(style);
	}
	public void atLinkTextViewNickNoOnclick(TextView textView,String nick){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#2D73B8")),
				t.toString().indexOf(nick),
				t.toString().indexOf(nick)+nick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Pattern p = Pattern.compile("@([^@ ?:]+)");
		Matcher m = p.matcher(t.toString());
		while (m.find()) {
			NoLineClickSpan myURLSpan = new NoLineClickSpan(m.group(1));
			style.setSpan(myURLSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		
		//set the span
		textView.setText(style);
	}
	/**
	 * Colours only the first occurrence of nick blue; nothing in the text is clickable.
	 */
	public void setTextViewNickNoOnclick(TextView textView,String nick,Feed feed){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#2D73B8")),
				t.toString().indexOf(nick),
				t.toString().indexOf(nick)+nick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		
		//set the span
		textView.setText(style);
	}
	/**
	 * Static version with the same blue colouring of the first nick occurrence.
	 */
	public static void setNickNoOnclick(TextView textView,String nick){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#2D73B8")),
				t.toString().indexOf(nick),
				t.toString().indexOf(nick)+nick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//set the span
		textView.setText(style);
	}
	/**
	 * Same as setNickNoOnclick but with a dark grey colour; used for the owner line of forwarded
	 * cards.
	 */
	public static void setNickNoOnclick2(TextView textView,String nick){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")),
				t.toString().indexOf(nick),
				t.toString().indexOf(nick)+nick.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		//set the span
		textView.setText(style);
	}
	public void setTextViewNickNoOnclick(TextView textView,ArrayList<User> atUsers){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		for (final User user : atUsers) {
			try {
				if (t.toString().indexOf("@"+user.nick)!=-1) {
					style.setSpan(new ForegroundColorSpan(Color.parseColor("#2D73B8")),
							t.toString().indexOf("@"+user.nick),
							t.toString().indexOf("@"+user.nick)+("@"+user.nick).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//set the span
		textView.setText(style);
	}
	/**
	 * Spans the first occurrence of each bare nick. feedFollowMul calls it after Html.fromHtml, so
	 * the search runs on decoded text, where escaped nicks appear as typed.
	 */
	public void followTextViewNick(TextView textView,ArrayList<User> atUsers){
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence t = textView.getText();
		SpannableStringBuilder style = new SpannableStringBuilder(t);
		//some cleanup
		style.clearSpans();
		
		//set up span
		
		for (final User user : atUsers) {
			NoLineClickSpan myURLSpan = new NoLineClickSpan(user.nick);
			style.setSpan(myURLSpan, t.toString().indexOf(user.nick),
					t.toString().indexOf(user.nick)+user.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		//set the span
		textView.setText(style);
	}
	public class OnClickExt implements OnClickListener {
		@Override
		public void onClick(View v) {
		}

	}
	/**
	 * Clickable span drawn in a fixed link colour with no underline. updateDrawState replaces the
	 * default link style. A tap opens the user page looked up by the stored nick, through the
	 * enclosing instance's activity.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		String text;
		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#4c6c99"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Utils.startHeActivityWithNick(mContext, text);
		}
	}
	/**
	 * Shares a video link to a WeChat chat. The API object is created against the main tab
	 * activity and registered on every call. If WeChat is missing or reports no API support, only
	 * a toast is shown. Without a thumbnail bitmap the message is sent without one.
	 */
	public void sendWXPic(Video video,Context c){
		api = WXAPIFactory.createWXAPI(MainTabActivity.mainTabActivity, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(c, "未安装微信");
		}else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(c, "微信版本过低");
		}else {
			WXVideoObject videoObject = new WXVideoObject();
			videoObject.videoUrl = "http://mobile.videoapp.example/show/"+video.scid+".htm";
			
			WXMediaMessage msg = new WXMediaMessage(videoObject);
			msg.title = video.title;
			// The description is the owner's nick, a newline, and the relative finish time.
			msg.description = video.ownerUser.nick+"\n"+Utils.getFriendlyTimeDiff(video.finishTime);
			strings = new String[]{video.middlePic,"/yixia/cache/imagecache/feedvideoimagecache/"};
			Bitmap bitmap = asyncImageLoader.loadImageForWX(mContext,strings);
			if (bitmap != null) {
				msg.setThumbImage(bitmap);
			}
			
			

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the type plus the current time in milliseconds, so each
			// request gets its own id.
			req.transaction = buildTransaction("video");
			req.message = msg;
			api.sendReq(req);
		}		
		
	}
	/**
	 * Builds the same message as sendWXPic. The request targets the timeline only when the
	 * installed WeChat reports an API level at or above TIMELINE_SUPPORTED_VERSION; otherwise the
	 * default scene is used.
	 */
	public void sendWXPicForFriends(Video video,Context c){
		api = WXAPIFactory.createWXAPI(MainTabActivity.mainTabActivity, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(c, "未安装微信");
		}else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(c, "微信版本过低");
		}else {
			WXVideoObject videoObject = new WXVideoObject();
			videoObject.videoUrl = "http://mobile.videoapp.example/show/"+video.scid+".htm";
			
			WXMediaMessage msg = new WXMediaMessage(videoObject);
			msg.title = video.title;
			msg.description = video.ownerUser.nick+"\n"+Utils.getFriendlyTimeDiff(video.finishTime);
			strings = new String[]{video.middlePic,"/yixia/cache/imagecache/feedvideoimagecache/"};
			Bitmap bitmap = asyncImageLoader.loadImageForWX(mContext,strings);
			if (bitmap != null) {
				msg.setThumbImage(bitmap);
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		}		
		
	}
	/**
	 * Sends a fixed text message and shows the boolean results of registerApp and sendReq as
	 * toasts.
	 */
	public void sendWXMessage(){
		api = WXAPIFactory.createWXAPI(MainTabActivity.mainTabActivity, "YOUR_WECHAT_APP_ID");
		boolean a = api.registerApp("YOUR_WECHAT_APP_ID");
		Toast.makeText(mContext, "registerApp " +a, Toast.LENGTH_SHORT).show();
		WXTextObject textObj = new WXTextObject();
		textObj.text = "1234";
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = "title";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		boolean b = api.sendReq(req);
		Toast.makeText(mContext, "sendreq "+b, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the current time in milliseconds to type; a null type yields the time alone. For
	 * example, "video" at 1000 ms gives "video1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
	/**
	 * Sends a mark for scid and icon (params[0] and params[1], cast to String) with the
	 * application's current token. It returns null when no params are given or when the task is
	 * already cancelled. onPostExecute does nothing with the result.
	 */
	private class MarkAsyncTask extends AsyncTask<Object, Void, Boolean>  {
		
		@Override
	    protected Boolean doInBackground(Object... params) {
			if (params != null && params.length > 0 ) {
				String scid = (String) params[0];
				String icon = (String) params[1];
				if (!isCancelled()) {
					 boolean result = httpService.mark(videoApplication.user.token,scid,icon);
					 return result;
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
	 * Sends a like in the background. The two-argument constructor has to run before the click
	 * handler changes selfMark, because it records the previous mark for the rollback. With the
	 * one-argument constructor only the displayed number is adjusted.
	 */
	private class MarkGood extends AsyncTask<String, Void, Boolean> {
		private TextView textView;
		
		private Feed feed;
		private int lastMark;
		
		public MarkGood(TextView textView) {
			this.textView = textView;
		}
		public MarkGood(TextView textView, Feed feed) {
			this.textView = textView;
			this.feed = feed;
			this.lastMark = feed.selfMark;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// params must be {token, scid} in that order, as the click handlers pass them.
			String token = params[0];
			String scid = params[1];
			// Returns null when the task is cancelled before the request starts.
			if (!isCancelled()) {
				return httpService.good(token, scid);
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
			// A cancelled task leaves the optimistic like in place.
			if (!isCancelled() ) {
				if (!result) {
					// On a false result the displayed number is lowered by one and the feed's mark
					// and count are restored. The text must
					// therefore hold nothing but an integer, because it is parsed back here.
					textView.setText(""+(Integer.valueOf(textView.getText().toString()).intValue()-1));
					if (feed != null) {
						feed.selfMark = lastMark;
						feed.video.goodCount -= 1;
					}
				}
			}
		}
	}
	
	
	/**
	 * Chooses the "more" menu. The array with delete is used when the feed is an event (sevtid
	 * set) or the current user owns the video; otherwise the array without delete. Each has a
	 * variant for Version.signinOnlySupportSina. A null feed gets the non-owner array.
	 */
	public static String[] getShowStrings(final Feed feed,final Context c,final User user){
		
		String[] strings;
		// When sevtid is null and the video has an owner, user must be non-null, because its suid
		// is read for the comparison.
		if (feed!= null && (feed.sevtid != null || (feed.video.ownerUser != null && feed.video.ownerUser.suid.equals(user.suid)))) {
			if(Version.signinOnlySupportSina){
				strings = c.getResources().getStringArray(R.array.feed_item_more_button_delete_sina);
			}else{
				strings = c.getResources().getStringArray(R.array.feed_item_more_button_delete);
			}
		} else {
			if(Version.signinOnlySupportSina){
				strings = c.getResources().getStringArray(R.array.feed_item_more_button_sina);
			}else{
				strings = c.getResources().getStringArray(R.array.feed_item_more_button);
			}
		}
		return strings;
	}
	/**
	 * Same choice based on video ownership only; a null context returns null instead of an array.
	 */
	public static String[] getShowStrings(final Video video,final Context c,final User user){
		
		String[] strings;
		if(c == null){
			strings = null;
		}else{
			if (video.ownerUser != null && video.ownerUser.suid.equals(user.suid)) {
				if(Version.signinOnlySupportSina){
					strings = c.getResources().getStringArray(R.array.feed_item_more_button_delete_sina);
				}else{
					strings = c.getResources().getStringArray(R.array.feed_item_more_button_delete);
				}
			} else {
				if(Version.signinOnlySupportSina){
					strings = c.getResources().getStringArray(R.array.feed_item_more_button_sina);
				}else{
					strings = c.getResources().getStringArray(R.array.feed_item_more_button);
				}
			}
		}
		return strings;
	}
	/**
	 * Looks up the id in params[0] through isWeiUserCheck and keeps the icon and nick from
	 * params[1] and params[2] for the invite screen. A result of "404" (in any case) opens the
	 * invite screen, any other non-null result is passed to startHeActivity, and null shows a
	 * failure toast.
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
			// onPostExecute runs on the UI thread, so this Handler posts the dismiss runnable to
			// the main message queue; it runs after this callback returns.
			new Handler().post(dismissProgressDialogrunnable);
			
			if (!isCancelled()) {
				if (result != null ) {
					if ("404".equalsIgnoreCase(result)) {
						Utils.startInviterActivity(mContext, sinaWeiboIcon, sinaWeiboNick);
					} else {
						Utils.startHeActivity(mContext, result);
					}
				} else {
					DialogUtil.toast(mContext, mContext.getString(R.string.toast_opeate_failed));
				}
			}
		}
	}
	
	/**
	 * Parses "lon,lat" from the video and from the application's location and takes the
	 * straight-line distance between the two coordinate pairs. The result is raised to the largest
	 * value this instance has returned. Times 100000 and below 1000, it is truncated and shown in
	 * 米; otherwise it is multiplied by 100 and shown in 公里. For example, deltas of 0.003 and 0.004
	 * give 0.005, or 500 米, and 0.03 gives 3 公里. A missing location on either side returns "".
	 */
	private String getDistance(String location){
		if (StringUtil.isNotEmpty(location)) {
			// Each string must hold two comma-separated numbers; Double.valueOf throws on anything
			// else.
			String[] temp = location.split(",");
			double lon = Double.valueOf(temp[0]);
			double lat = Double.valueOf(temp[1]);
			if (videoApplication != null && videoApplication.location != null && videoApplication.location.length() > 0) {
				temp = videoApplication.location.split(",");
				double videoLon = Double.valueOf(temp[0]);
				double videoLat = Double.valueOf(temp[1]);
				double x = videoLon - lon;
				double y = videoLat - lat;
				double xy = x*x+y*y;
				double xy_2 = Math.sqrt(xy);
				if (lastShowDistance > 0) {
					if (xy_2 < lastShowDistance) {
						xy_2 = lastShowDistance;
					} else {
						lastShowDistance = xy_2;
					}
				} else {
					lastShowDistance = xy_2;
				}
				double xy_2_10 = xy_2 * 100000;
				if (xy_2_10 < 1000) {
					// The decimal part is cut from the string form rather than rounded; for
					// example, 512.9 becomes "512".
					String a = String.valueOf(xy_2_10);
					if (a.indexOf(".")!=-1) {
						a = a.substring(0, a.indexOf("."));
					}
					return ""+a+"米";
				} else {
					double xy_2_20 = xy_2 * 100; 
					String a = String.valueOf(xy_2_20);
					if (a.indexOf(".")!=-1) {
						a = a.substring(0, a.indexOf("."));
					}
					return "" + a + "公里";
				}
			}
		}
		return "";
	}
	/**
	 * Reports the video's scid with the current token. A cancelled task returns false, and only
	 * success shows a toast.
	 */
	public class ChannelReport extends AsyncTask<String, Void,Boolean> {
	
		@Override
		protected Boolean doInBackground(String... params) {
			if (!isCancelled()) {
				return httpService.channelReport(params[0],videoApplication.user.token);
			}
			return false;
		}
	
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
	
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        if (result) {
	        	DialogUtil.toast(mContext, mContext.getString(R.string.operation_success));
	        }
	    }
	}
	
	/**
	 * Shared by every row this instance binds; newPopupWindow creates it on the first forward tap.
	 */
	public ForwardPopupWindow forwardPopupWindow;
	
	private void newPopupWindow(Video video, Context c) {
		// The window is built only on the first call with a non-null video. Later calls keep the
		// existing window and hand it the video of the row tapped.
		if (video != null && forwardPopupWindow == null) {
			forwardPopupWindow = new ForwardPopupWindow(c,video);
		} else if (video != null) {
			forwardPopupWindow.setVideo(video);
		}
	}
	/**
	 * Passes an activity result to the popup when one exists. The host calls this from its own
	 * onActivityResult so flows the popup started can finish.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (forwardPopupWindow != null) {
			forwardPopupWindow.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Removes a feed event given {sevtid, token} and shows a success or error toast.
	 */
	private class RemoveVideo extends AsyncTask<String, Void,Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			YixiaLog.systemErr("delete forward video ...");
			return httpService.removeEvent(params[0], params[1]);
		}

	    @Override
	    protected void onPostExecute(Boolean result) {
	        if (result) {
	        	DialogUtil.toast(mContext, mContext.getString(R.string.operation_success));
	        } else {
	        	DialogUtil.toast(mContext, mContext.getString(R.string.operation_error));
	        }
	        super.onPostExecute(result);
	    }
	}
	/**
	 * Removes the video itself given {scid, token}; only success shows a toast.
	 */
	private class RemoveVideo2 extends AsyncTask<String, Void,Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			return httpService.removeVideo(params[0], params[1]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				DialogUtil.toast(mContext, mContext.getString(R.string.operation_success));
			}
			super.onPostExecute(result);
		}
	}
	
}
