/*
 * Shows the home feed as a paged list with pull-to-refresh, a category popup that chooses which
 * feed request is made, a header refresh button and shortcuts for recording, importing and live
 * video. Each load runs in a FeedLoad AsyncTask, whose result reaches the handler as message 0 on
 * success, 6 when the network is down and 1 on any other failure. The handler merges pages into
 * feedAdapter and manages the loading footer. The scroll listener, the refresh entry points and
 * the handler all share curpage, curpage2, hasNext, refresh, feedList and allFeedList, and each
 * new load cancels the previous FeedLoad. FeedAdapter binds each row by its Feed's feedType and
 * lets FeedUtils fill the views.
 */
package com.yixia.videoeditor.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.camera.CameraProfile;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.ImageSwitcherExt2;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * onCreate registers this activity as the list's touch and scroll listener and as the
 * PullToRefreshView's refresh listener.
 */
public class FeedActivity extends YixiaBaseActivity implements
		AbsListView.OnScrollListener, View.OnTouchListener,
		PullToRefreshView.OnRefreshListener {

	/**
	 * Cleared when the ad row is dismissed and in finish; showNoFeedImage reads it so that a list
	 * holding one row while it is true still counts as empty.
	 */
	public static boolean isAdvise;
	/**
	 * Sent as the paging cursor with home and liked-feed requests for any page after the first;
	 * page 1 always sends null instead.
	 */
	public static String lastId;
	/**
	 * Read in onResume on every resume after the first: when true the feed is cleared and reloaded
	 * from page 1, then the flag is reset.
	 */
	public static boolean isForceRefresh = false;
	/**
	 * Set in onCreate and cleared in finish; FeedUtils, the preference writes and the network
	 * check use it as their Context.
	 */
	public static FeedActivity feedActivity;
	public static boolean showEmotion;
	private static final int feedEmotionsCount = 6;
	private boolean firstEnterInto;
	private LinearLayout categoryListLinearLayout;
	private ListView categoryListView;
	private Bitmap bitmap;
	private String[] strings;
	public FeedAdapter feedAdapter;
	private CategoryAdapter categoryAdapter;
	private String category;
	private TextView activityPopupNumUnseen;
	private PopupWindow categoryPopupWindow;
	private NotificationManager notificationManager;
	private VideoApplication videoApplication;
	private HttpService httpService;
	private ListView listView;
	private TextView activityMostRecent;
	private ImageView noFeedImageView;
	private ImageView noFeedImageView2;
	private User user;
	/**
	 * True while no refreshData load is running. refreshData sets it false and starts the spin;
	 * the tail of handleMessage sets it back, so the header button toggles between start and stop.
	 */
	private boolean refresh = true;
	private LinearLayout categoryLinearLayout;
	private ImageView yixiaLogoImageView;
	private TextView pageTitleTextView;
	private ImageView categoryButtonImageView;
	/**
	 * Buffer that collects short pages until at least pageCount feeds are gathered, so that a
	 * screenful is added in one batch.
	 */
	private ArrayList<Feed> allFeedList;
	private RelativeLayout emotionRelativeLayout;
	private RelativeLayout footerLoadingRelativeLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	private ImageView oneKeyTopImageView;
	private Feed noNetworkFeed;
	private boolean isFirstEnterFeedActivity;
	private User otherUser;
	/**
	 * Starts from the launching intent. The category popup switches it between 0 and 4, and type 0
	 * rows pass it to FeedUtils.feedVideo.
	 */
	private int feedType;

	private ImageView feedVideoLocationImageView;
	private ImageView qaBarMenuImageView;
	private ImageView coverRefresh;
	private Animation coverRefreshAnimation;

	private PullToRefreshView mPullToRefreshView;
	/**
	 * Next page number to request. It advances on each gathered batch and also whenever a short
	 * page forces a follow-up request.
	 */
	private int curpage = 1;
	/**
	 * Counts the batches shown since the last reset; while it is 1 the handler clears the adapter
	 * before adding, so a refresh replaces the old rows.
	 */
	private int curpage2 = 1;
	/**
	 * Page size sent to the server and the minimum batch the handler adds at once; the getData
	 * overloads without a size use 20.
	 */
	private int pageCount = 20;

	/**
	 * The most recent load task, kept so the next refresh or category change can cancel it before
	 * it posts a stale page.
	 */
	private FeedLoad feedLoad;
	/**
	 * Holds the latest result from FeedLoad, then the merged batch built in the handler. The
	 * adapter keeps its own list, so replacing this field does not change the rows.
	 */
	private ArrayList<Feed> feedList;
	/**
	 * Armed when the loading footer is shown. Reaching the last row while it is true consumes it
	 * and requests curpage, which prevents duplicate page requests.
	 */
	private boolean hasNext = false;

	private RelativeLayout coverRequests;
	private final String INDEX_TYPE = "";
	private boolean isShowNewFeedIcon;
	private String suid;
	private TextView textView;
	/**
	 * Passed to FeedUtils when a row is bound so it can act differently while the list is moving;
	 * onScrollStateChanged keeps it current.
	 */
	private boolean mBusy = false;// 是否滑动
	private boolean isOneKeyTop;
	/**
	 * Starts at 0. onActivityResult reads it to choose which row receives the video and comments
	 * returned from the detail screen.
	 */
	public int currentPosition = 0;
	private boolean areButtonsShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_activity);
		// Must run before the popup is sized, because the sizes below read videoApplication.width.
		initApplication();

		categoryListLinearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.category_pop_view, null);
		categoryListView = (ListView) categoryListLinearLayout
				.findViewById(R.id.list_view);

		ArrayList<String> categoryList = new ArrayList<String>();
		categoryList.add(getString(R.string.home_lable_index));
		categoryList.add(getString(R.string.home_lable_nearby));
		categoryList.add(getString(R.string.home_lable_good));
		// The selected label starts as the home label. FeedLoad compares category with these same
		// strings, ignoring case, to choose the request.
		category = getString(R.string.home_lable_index);

		categoryAdapter = new CategoryAdapter(this, 0, categoryList);
		categoryListView.setAdapter(categoryAdapter);

		categoryButtonImageView = (ImageView) findViewById(R.id.category_button);

		categoryPopupWindow = new PopupWindow(this);
		categoryPopupWindow.setContentView(categoryListLinearLayout);
		categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.category_pop_bg));
		// The popup scales from a 480-wide layout: width 720 gives 720*230/480 = 345 by
		// 720*287/480 = 430 pixels.
		categoryPopupWindow.setWidth(videoApplication.width * 230 / 480);
		categoryPopupWindow.setHeight(videoApplication.width * 287 / 480);

		categoryLinearLayout = (LinearLayout) findViewById(R.id.category_layout);
		categoryLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same strip opens and closes the popup, and the arrow image follows the
				// state.
				if (categoryPopupWindow.isShowing()) {
					categoryPopupWindow.dismiss();
					categoryButtonImageView
							.setImageResource(R.drawable.category_arrow_down);
				} else {
					// The vertical offset also scales with width: 80 pixels at 480 and 120 pixels
					// at 720.
					categoryPopupWindow.showAtLocation(categoryLinearLayout,
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
							videoApplication.width * 80 / 480);
					// Rebinds the rows so the highlight marks the category that is currently
					// selected.
					categoryAdapter.notifyDataSetChanged();
					categoryButtonImageView
							.setImageResource(R.drawable.category_arrow_up);
				}

			}
		});
		categoryButtonImageView.setVisibility(View.VISIBLE);
		// Must be set before initViewAndData, because the FeedAdapter constructor passes
		// feedActivity to FeedUtils.
		feedActivity = this;

		yixiaLogoImageView = (ImageView) findViewById(R.id.yixia_logo);
		yixiaLogoImageView.setVisibility(View.GONE);
		pageTitleTextView = (TextView) findViewById(R.id.page_title_text);
		pageTitleTextView.setVisibility(View.VISIBLE);
		pageTitleTextView.setText(getString(R.string.menu_item_name_home));
		LinearLayout.LayoutParams pageTitleptl = (LinearLayout.LayoutParams) pageTitleTextView
				.getLayoutParams();
		pageTitleptl.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		feedVideoLocationImageView = (ImageView) findViewById(R.id.feed_video_location);
		feedVideoLocationImageView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		ImageView searchImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		searchImageView.setImageResource(R.drawable.feed_search_icon);
		searchImageView.setVisibility(View.VISIBLE);
		searchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.startSearchVideoActivity(v.getContext());
			}
		});
		noFeedImageView2 = (ImageView) findViewById(R.id.no_feed_imageview2);

		noFeedImageView = (ImageView) findViewById(R.id.no_feed_imageview);
		noFeedImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.checkSigninStateAndTip(FeedActivity.this)) {
					Utils.startSearchFriendsActivity(v.getContext());
				}
			}
		});

		coverRefresh = (ImageView) findViewById(R.id.qa_bar_friends);
		coverRefresh.setImageResource(R.drawable.cover_refresh);
		coverRefresh.setBackgroundDrawable(null);
		coverRefresh.setVisibility(View.VISIBLE);

		coverRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refresh) {
					refreshData();
				} else {
					refreshDataStop();
				}
			}
		});

		coverRefreshAnimation = AnimationUtils.loadAnimation(this,
				R.anim.refresh_rotate);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = getIntent();
		if (intent != null) {
			// Reads the launch extras. When the intent has no suid, the suid of the signed-in user
			// is used instead.
			feedType = getIntent().getIntExtra(Feed.FEEDTYPE, 0);
			suid = getIntent().getStringExtra(
					User.TOKEN.SUID_YIXIA.toString());
			otherUser = (User) getIntent().getSerializableExtra(
					User.TOKEN.USERINFO.toString());
		}
		if (StringUtil.isEmpty(suid) && user != null) {
			suid = user.suid;
		}
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		this.listView = (ListView) findViewById(R.id.list_view);
		// Any touch on the list hides the emotion panel; see onTouch.
		listView.setOnTouchListener(this);
		oneKeyTopImageView = (ImageView) findViewById(R.id.one_key_top_imageview);
		oneKeyTopImageView.setVisibility(View.GONE);
		oneKeyTopImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to the first row and hides the button.
				listView.setSelection(0);
				v.setVisibility(View.GONE);
			}
		});

		emotionRelativeLayout = (RelativeLayout) findViewById(R.id.emotion_buttons_wrapper);
		// Runs last because it needs listView, which is looked up above.
		initViewAndData();

	}

	public void OnButtonClickedFindFriendHelper() {
		// Picks the screen for a newly registered user: 0 opens FriendsToolActivity, 1 and 2 open
		// SNSFriendsActivity with snsType 2 or 3, and other values open nothing. The new-register
		// flag is cleared in every case.
		switch (user.goWhereForNewRegister) {
		case 0:
			startActivity(this, FriendsToolActivity.class);
			break;
		case 1: {
			Bundle bundle = new Bundle();
			bundle.putInt("snsType", 2);
			startActivity(this, SNSFriendsActivity.class,
					bundle);
		}
			break;
		case 2: {
			Bundle bundle = new Bundle();
			bundle.putInt("snsType", 3);
			startActivity(this, SNSFriendsActivity.class,
					bundle);
		}
			break;
		default:
			break;
		}
		VideoApplication.getInstance().user.isNewRegister = false;
	}

	/**
	 * Both overloads start the target with a slide-left transition; the second copies the extras
	 * only when the bundle is non-null.
	 */
	public void startActivity(Context context, Class<?> targetActivityClass) {
		Intent intent = new Intent();
		intent.setClass(context, targetActivityClass);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivity(Context context, Class<?> targetActivityClass,
			Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(context, targetActivityClass);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		VideoApplication.is3gOr2gDialog(this);
		// user and httpService are cached here. onResume reads the user again, because it can
		// change while the screen is in the background.
		user = videoApplication.user;
		httpService = videoApplication.httpService;
	}

	/*********************************** initView start **************************************/
	public void initViewAndData() {
		// The footer is added before setAdapter. On older platform versions ListView accepts
		// footer views only before an adapter is set.
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout
				.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout
				.findViewById(R.id.loading);
		listView.addFooterView(footerLoadingRelativeLayout);
		feedList = new ArrayList<Feed>();
		allFeedList = new ArrayList<Feed>();
		// The adapter keeps the initial list object. Later rows arrive through feedAdapter.add,
		// not through the feedList field.
		feedAdapter = new FeedAdapter(this, 0, feedList);
		listView.setAdapter(feedAdapter);
		listView.setOnScrollListener(this);
	}

	/*********************************** initView end **************************************/

	/*********************************** loadData start **************************************/
	private void getData(Integer page, Integer pageCount, boolean isHideTip) {
		feedLoad = new FeedLoad(isHideTip);
		feedLoad.execute(page, pageCount);
	}

	private void getData(Integer page, Integer pageCount) {
		feedLoad = new FeedLoad(false);
		feedLoad.execute(page, pageCount);
	}

	/**
	 * Without page arguments the first page of 20 is requested.
	 */
	private void getData(boolean isHideTip) {
		getData(1, 20, isHideTip);
	}

	private void getData() {
		getData(1, 20);
	}

	private void getLocalData() {
		// Message 6 with false: the handler shows the cached home feed, or falls back to the
		// network or the failure path.
		handler.sendMessage(handler.obtainMessage(6, false));
	}

	/*********************************** loadData end **************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Despite its name, this holds the first visible position; the fling case uses it to
		// detect the top of the list.
		int lastVisibleItem = absListView.getFirstVisiblePosition();
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			isOneKeyTop = true;
			mBusy = false;
			// getCount includes the footer, so this fires only when the footer row itself is on
			// screen.
			if (hasNext
					&& absListView.getLastVisiblePosition() == absListView
							.getCount() - 1) {
				// hasNext is cleared before the request so that later idle events cannot queue a
				// second load of the same page.
				hasNext = false;
				getData(curpage, pageCount);
			} else {
				// Rebinds rows that were bound while mBusy was true, so they are filled in fully
				// once scrolling stops.
				feedAdapter.notifyDataSetChanged();
			}
			int lastListVisibleItem = listView.getLastVisiblePosition();
			int listCount = listView.getCount();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that starts at either edge cannot move far, so it is treated as idle at once
			// and the rows are rebound.
			if (lastVisibleItem == 0
					|| absListView.getLastVisiblePosition() == absListView
							.getCount() - 1) {
				mBusy = false;
				feedAdapter.notifyDataSetChanged();
			}
			// Starts the next page as soon as a fling reaches the footer, without waiting for the
			// idle state.
			if (hasNext
					&& absListView.getLastVisiblePosition() == absListView
							.getCount() - 1) {
				hasNext = false;
				getData(curpage, pageCount);
			}
			break;
		}
	}

	/*********************************** event start **************************************/

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (Utils.isLogin(VideoApplication.getInstance())) {
			VideoApplication.getInstance().messageService();
		}
		isFirstEnterFeedActivity = true;
		if (feedAdapter != null) {
			// Hides the emotion panel if it is still open when the screen returns.
			handler.post(feedAdapter.hideEmotionRunnable);
		}
		user = videoApplication.user;

		// The first resume shows the cached feed. Later resumes reload only when another screen
		// has set isForceRefresh.
		if (isFristResume) {
			getLocalData();
			isFristResume = false;
		} else if (isForceRefresh) {
			changeUserRefreshData();
			if (isForceRefresh) {
				isForceRefresh = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns false so that the list still receives the touch and scrolls normally.
		showEmotion = false;
		view.post(feedAdapter.hideEmotionRunnable);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * true shows the spinner footer and arms hasNext for scroll paging; false removes the footer
	 * and disarms paging.
	 */
	public void isShowFooter(boolean isShow) {
		if (isShow) {
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			// Adds the footer only when it is missing, so repeated calls never stack copies.
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footerLoadingRelativeLayout);
			}
			hasNext = true;
		} else {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerLoadingRelativeLayout);
			}
			hasNext = false;
		}
	}

	/**
	 * True until the first onResume, which uses it to load the cache once.
	 */
	boolean isFristResume = true;

	/**
	 * Drops the current rows and any running load, then starts again from page 1 with the spinner
	 * footer showing.
	 */
	private void changeUserRefreshData() {
		if (feedLoad != null) {
			feedLoad.cancel(true);
		}
		if (feedAdapter != null) {
			feedAdapter.clear();
		}
		isShowFooter(true);
		curpage = 1;
		curpage2 = 1;
		getData();
	}

	public void refreshData() {
		// Does nothing while a refresh is already running, so repeated taps start no overlapping
		// loads.
		if (refresh) {
			refresh = false;

			if (coverRefresh != null && coverRefreshAnimation != null) {
				coverRefresh.startAnimation(coverRefreshAnimation);
			}
			if (feedLoad != null) {
				feedLoad.cancel(true);
			}
			curpage = 1;
			curpage2 = 1;
			getData();
			listView.setSelection(0);
			// Uses the static MainTabActivity instance to hide its new-video count.
			MainTabActivity.mainTabActivity.hideNewVideoCountView();
		}
	}

	/**
	 * Reached only when refresh is false, which happens only after refreshData has created
	 * feedLoad, so feedLoad is set here.
	 */
	private void refreshDataStop() {
		if (!feedLoad.isCancelled()) {
			feedLoad.cancel(true);
		}
		if (coverRefreshAnimation != null) {
			coverRefreshAnimation.cancel();
		}
		refresh = true;
		coverRefresh.clearAnimation();
	}

	/**
	 * Makes the three labels visible, then fades them and the composer background to transparent
	 * in 100 ms. fillAfter keeps them transparent after the animation ends.
	 */
	private void hideComposerBg2() {
		int[] lable = { R.id.button_import_lable, R.id.button_record_lable,
				R.id.button_live_lable };

		AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
		alphaAnimation3.setDuration(100);
		alphaAnimation3.setFillAfter(true);

		for (int i = 0; i < lable.length; i++) {
			TextView tv = (TextView) findViewById(lable[i]);
			tv.setVisibility(View.VISIBLE);
			tv.startAnimation(alphaAnimation3);
		}

		ImageView imageView = (ImageView) findViewById(R.id.composer_bg_view);
		imageView.startAnimation(alphaAnimation3);

	}

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on the detail and
	 * delete codes.
	 */
	private static final int IMPORT_VIDEO_CODE = 0;
	public static final int VIDEO_DETAIL_CODE = 1;
	public static final int VIDEO_UPLOAD_CODE = 2;
	public static final int VIDEO_FORWARD_CODE = 3;
	public static final int VIDEO_DELETE_CODE = 4;

	/**
	 * handleMessage has no branch for what 100, so after 100 ms only its shared tail runs: the
	 * refresh spin stops and pull-to-refresh is enabled again.
	 */
	private void showComposeLauncherAgain() {
		Message msg = new Message();
		msg.what = 100;
		handler.sendMessageDelayed(msg, 100);
	}

	private void composerLauncher(int buttonId) {

		// A signed-out user gets only the sign-in tip and the delayed message. Each composer
		// button and its label lead to the same action.
		if (!Utils.checkSigninStateAndTip(this)) {
			showComposeLauncherAgain();
		} else {
			switch (buttonId) {
			case R.id.composer_button_record:
				onButtonClickedRecord();
				break;
			case R.id.button_record_lable:
				onButtonClickedRecord();
				break;
			case R.id.composer_button_live:
				onButtonClickedImport();
				break;
			case R.id.button_live_lable:
				onButtonClickedImport();
				break;
			case R.id.composer_button_import:
				onButtonClickedLive();
				break;
			case R.id.button_import_lable:
				onButtonClickedLive();
				break;
			}
		}
	}

	/***
	 * 拍摄上传
	 */
	public void onButtonClickedRecord() {
		// Opens the camera screen with videoMode 2.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("videoMode", 2);
		intent.setClass(this, CameraActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		Utils.forceSetupTopicForShare(false, null);
	}

	/***
	 * 本地视频上传
	 */
	public void onButtonClickedImport() {
		// Opens the system chooser for any video type; onActivityResult ignores the result code
		// used here.
		Intent i = new Intent();
		i.setType("video/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(i, getString(R.string.select_video_from_local)),
				IMPORT_VIDEO_CODE);
		Utils.forceSetupTopicForShare(false, null);
	}

	/**
	 * 视频探索
	 */
	public void onButtonClickedSearch() {
		// Delegates to Utils to open video search.
		Utils.startSearchVideoActivity(this);
	}

	/**
	 * Posts message 1000 immediately, which fades out the composer labels and background.
	 */
	private void postHideComposerBgMessage() {
		Message msg = new Message();
		msg.what = 1000;
		handler.sendMessage(msg);
	}

	/**
	 * 直播
	 */
	public void onButtonClickedLive() {

		// Users without the live permission are sent to search. Devices without live support get a
		// toast and the delayed message 100. Otherwise the camera opens with videoMode 1 and the
		// composer fades out.
		if (videoApplication.user.canlive) {
			if (!CameraProfile.IsLiveSupport()) {
				DialogUtil.toast(this, getString(R.string.toast_not_support_live),
						Toast.LENGTH_SHORT);
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessageDelayed(msg, 100);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("videoMode", 1);
				intent.setClass(this, CameraActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				postHideComposerBgMessage();
			}
		} else {
			onButtonClickedSearch();
		}
	}

	/**
	 * Rebinds all rows so that changed emotion data is shown.
	 */
	public void onRefreshEmotions() {
		feedAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The forward popup sees every result first and is then dropped, so it handles at most one
		// result.
		if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null) {
			feedAdapter.feedUtils.forwardPopupWindow.onActivityResult(
					requestCode, resultCode, data);
			feedAdapter.feedUtils.forwardPopupWindow = null;
		}
		switch (requestCode) {
		case IMPORT_VIDEO_CODE:
			break;
		case VIDEO_DETAIL_CODE:
			// Replaces the row's video and selfMark with the copy returned by the detail screen,
			// then rebuilds its comment preview.
			if (resultCode == RESULT_OK) {
				Video video = (Video) data
						.getSerializableExtra("PALY_VIDEO");
				feedAdapter.getItem(currentPosition);
				if (video != null) {
					((Feed) feedAdapter.getItem(currentPosition)).video = video;
					((Feed) feedAdapter.getItem(currentPosition)).selfMark = video.selfMark;
				}

				ArrayList<Comment> comments = (ArrayList<Comment>) data
						.getSerializableExtra("VIDEO_COMMENT");
				// commentTotal becomes the returned count, and at most the last two comments are
				// kept, newest first. For 5 comments the loop runs i = 4 and 3, adding comments 4
				// then 3; a single comment adds index 0.
				if (comments != null && comments.size() > 0) {
					((Feed) feedAdapter.getItem(currentPosition)).video.commentTotal = comments
							.size();
					((Feed) feedAdapter.getItem(currentPosition)).video.comments = new ArrayList<Comment>();
					if (comments.size() > 1) {
						for (int i = comments.size() - 1; i > comments
								.size() - 3; i--) {
							((Feed) feedAdapter.getItem(currentPosition)).video.comments
									.add(comments.get(i));
						}
					} else {
						((Feed) feedAdapter.getItem(currentPosition)).video.comments
								.add(comments.get(0));
					}
				}
				feedAdapter.notifyDataSetChanged();
			}
			break;
		case VIDEO_FORWARD_CODE:
			break;
		case VIDEO_DELETE_CODE:
			if (resultCode == RESULT_OK) {
				// feed.position was stored by getView, so the returned feed finds the row it came
				// from.
				Feed feed = (Feed) data.getSerializableExtra("FEED");
				if (feed != null) {
					feedAdapter.remove(feedAdapter.getItem(feed.position));
				}
			}
			break;
		}
	}

	/**
	 * Lists the category labels in the popup, highlights the one equal to category and switches
	 * the feed when another label is tapped.
	 */
	public class CategoryAdapter extends ArrayAdapter<String> {
		private FeedUtils feedUtils;
		private RelativeLayout.LayoutParams params;
		private String commentWord;
		private String followWord;
		private String feedCommentsMoreWord;
		private String feedForwardWord;
		private RelativeLayout.LayoutParams params2;
		private RelativeLayout.LayoutParams params3;
		private Bitmap bitmap;
		private String[] strings;
		private Context mContext;
		private AsyncImageLoader asyncImageLoader;

		public CategoryAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// String.valueOf turns a null item into the string "null", so the highlight check
			// cannot throw.
			final String channel = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.category_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.category_name);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			// Only the row equal to category, ignoring case, gets the pressed color and
			// background; every other row is reset, because views are recycled.
			if (String.valueOf(channel).equalsIgnoreCase(category)) {
				viewHolder.name.setTextColor(Color.parseColor("#7abefb"));
				viewHolder.name.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.category_pop_item_pressed));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.name.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.category_pop_item_bg));
			}

			viewHolder.name.setText(channel);
			viewHolder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected label does nothing. A label that matches the literal
					// below sets feedType 4, any other sets 0. category must change before
					// onRefresh, because the FeedLoad started there reads it.
					if (!category.equalsIgnoreCase(channel)) {
						if (channel.equalsIgnoreCase("附近的")) {
							feedType = 4;
						} else {
							feedType = 0;
						}
						category = channel;
						onRefresh();
						categoryPopupWindow.dismiss();
						categoryButtonImageView
								.setImageResource(R.drawable.category_arrow_down);
						pageTitleTextView.setText(channel);
						listView.setSelection(0);

					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	public class AnimationParams {
		View view;
		public float xfrom = 0.0f;
		public float xto = 0.0f;
		public float yfrom = 0.0f;
		public float yto = 0.0f;
		public float fromAlpha = 0.0f;
		public float toAlpha = 0.0f;
		public int i = 0;
	}

	/**
	 * Binds Feed rows to the mixed feed layout according to each feed's feedType. It also owns the
	 * runnable that hides the emotion panel and the FeedUtils instance that fills the views.
	 */
	public class FeedAdapter extends ArrayAdapter<Feed> {

		private RelativeLayout.LayoutParams params;
		private RelativeLayout.LayoutParams params2;

		private String feedForwardWord;
		private Bitmap bitmap;
		private String[] strings;
		private String commentWord;
		private String followWord;
		private String feedCommentsMoreWord;
		private AsyncImageLoader asyncImageLoader;
		private Context mContext;
		private ArrayList<String> adsList;
		private int adsPosition = 0;
		/**
		 * One holder field shared by every getView call; it refers to the row being bound at that
		 * moment. Click listeners capture the feed, not the holder.
		 */
		private ViewHolder viewHolder;
		private FeedUtils feedUtils;

		/**
		 * Posted from onResume and onTouch; it hides the emotion panel only when the panel is on
		 * screen.
		 */
		Runnable hideEmotionRunnable = new Runnable() {
			@Override
			public void run() {
				if (emotionRelativeLayout != null
						&& emotionRelativeLayout.isShown()) {
					emotionRelativeLayout.setVisibility(View.GONE);
				}
			}
		};

		public FeedAdapter(Context context, int textViewResourceId,
				List<Feed> objects) {
			super(context, textViewResourceId, objects);
			this.mContext = context;
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			commentWord = getString(R.string.feed_comment_word);
			followWord = getString(R.string.feed_follow_word);
			feedCommentsMoreWord = getString(R.string.comments_ellipsis_text);
			feedForwardWord = getString(R.string.feed_forward_word);
			asyncImageLoader = videoApplication.asyncImageLoader;
			// Created once per adapter with the activity as its context; onActivityResult and
			// onBackPressed reach its forwardPopupWindow through the adapter.
			feedUtils = new FeedUtils(feedActivity);
		}

		@Override
		public void notifyDataSetChanged() {
			// ArrayAdapter's add, remove and clear notify by default, so this check runs after
			// each of them. An empty list with no footer gets the tap-to-refresh footer.
			if (feedAdapter.getCount() <= 0
					&& listView.getFooterViewsCount() <= 0) {
				tapToRefresh();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final Feed feed = getItem(position);
			// Stores the row index on the feed; the delete result uses it to find the row again.
			feed.position = position;
			int type = 0;
			try {
				type = feed.feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new view is inflated and configured for the row's type. A recycled view keeps that
			// setup, because getItemViewType returns the same feedType for rows that share views.
			if (convertView == null) {

				viewHolder = new ViewHolder();

				// Types 0, 1, 7 and 10 all use the mixed layout. 0 is a plain video, 1 and 10 show
				// the forward header above the video, and 7 turns the row into an ad banner.
				switch (type) {
				case 0:
				case 1:
				case 7:
				case 10:
					convertView = View.inflate(getBaseContext(),
							R.layout.mixed_feed_activity_item, null);
					viewHolder.videoPlayButtonImageView = (ImageView) convertView
							.findViewById(R.id.video_play_button);
					viewHolder.videoRoot = (RelativeLayout) convertView
							.findViewById(R.id.video_root);
					viewHolder.momentImageWrapper = (RelativeLayout) convertView
							.findViewById(R.id.moment_image_wrapper);
					viewHolder.fromHeaderImageView = (ImageView) convertView
							.findViewById(R.id.mixed_feed_author_photo);
					viewHolder.sinaVImageView = (ImageView) convertView
							.findViewById(R.id.sina_v_imageview);
					viewHolder.forwardText = (RelativeLayout) convertView
							.findViewById(R.id.forward_text);
					viewHolder.nick = (TextView) convertView
							.findViewById(R.id.nick);
					viewHolder.forwardNick = (TextView) convertView
							.findViewById(R.id.forward_nick);
					viewHolder.forwardFinishTime = (TextView) convertView
							.findViewById(R.id.forward_finish_time);
					viewHolder.videoTitle = (TextView) convertView
							.findViewById(R.id.video_title);
					viewHolder.videoFinishTime = (TextView) convertView
							.findViewById(R.id.video_finish_time);

					switch (type) {
					case 0:
					case 1:
					case 10:
						switch (type) {
						case 0:
							viewHolder.videoRoot.setVisibility(View.VISIBLE);
							viewHolder.forwardText.setVisibility(View.GONE);
							// params is a single instance shared by every type 0 row this adapter
							// inflates; params2 plays the same role for types 1 and 10.
							params.addRule(RelativeLayout.RIGHT_OF,
									viewHolder.fromHeaderImageView.getId());
							params.addRule(RelativeLayout.ALIGN_TOP,
									viewHolder.fromHeaderImageView.getId());
							params.leftMargin = 15;
							viewHolder.videoRoot.setLayoutParams(params);
							break;
						case 1:
							// Types 1 and 10 place the video below the forward header and hide the
							// video's own title and time, because the header shows them.
							params2.leftMargin = 15;
							params2.addRule(RelativeLayout.BELOW,
									viewHolder.forwardText.getId());
							params2.addRule(RelativeLayout.RIGHT_OF,
									viewHolder.fromHeaderImageView.getId());
							viewHolder.videoRoot.setLayoutParams(params2);
							viewHolder.commentTextView = (TextView) convertView
									.findViewById(R.id.feed_comment_word);
							viewHolder.videoRoot.setVisibility(View.VISIBLE);
							viewHolder.videoFinishTime
									.setVisibility(View.GONE);
							viewHolder.videoTitle.setVisibility(View.GONE);
							viewHolder.forwardText.setVisibility(View.VISIBLE);
							break;
						case 10:
							params2.leftMargin = 15;
							params2.addRule(RelativeLayout.BELOW,
									viewHolder.forwardText.getId());
							params2.addRule(RelativeLayout.RIGHT_OF,
									viewHolder.fromHeaderImageView.getId());
							viewHolder.videoRoot.setLayoutParams(params2);
							viewHolder.commentTextView = (TextView) convertView
									.findViewById(R.id.feed_comment_word);
							viewHolder.videoRoot.setVisibility(View.VISIBLE);
							viewHolder.videoFinishTime
									.setVisibility(View.GONE);
							viewHolder.videoTitle.setVisibility(View.GONE);
							viewHolder.forwardText.setVisibility(View.VISIBLE);
							break;
						}
						viewHolder.feedVideoLocationImageview = (ImageView) convertView
								.findViewById(R.id.feed_video_location_imageview);
						viewHolder.videoImageView = (ImageView) convertView
								.findViewById(R.id.video);
						viewHolder.videoTime = (TextView) convertView
								.findViewById(R.id.video_play_time);

						viewHolder.forwardLinearLayout = (LinearLayout) convertView
								.findViewById(R.id.forward_layout);
						viewHolder.videoPlayCount = (TextView) convertView
								.findViewById(R.id.video_play_count);

						viewHolder.commentLinearLayout = (LinearLayout) convertView
								.findViewById(R.id.comment_layout);
						viewHolder.goodLinearLayout = (LinearLayout) convertView
								.findViewById(R.id.good_layout);
						viewHolder.videoForwardCount = (TextView) convertView
								.findViewById(R.id.feed_video_forward_count);
						viewHolder.videoCommentCount = (TextView) convertView
								.findViewById(R.id.feed_video_comment_count);
						break;
					case 7:
						// The ad row hides every feed element, shows the image switcher with its
						// delete button and sizes the banner from the screen width.
						viewHolder.momentImageWrapper
								.setBackgroundDrawable(null);
						convertView.findViewById(R.id.video_title).setVisibility(
								View.GONE);
						convertView.findViewById(R.id.video_play_time).setVisibility(
								View.GONE);
						convertView.findViewById(R.id.video_play_count)
								.setVisibility(View.GONE);
						convertView.findViewById(R.id.feed_function).setVisibility(
								View.GONE);
						convertView.findViewById(R.id.nick).setVisibility(View.GONE);
						convertView.findViewById(R.id.feed_video_location_imageview)
								.setVisibility(View.GONE);
						viewHolder.fromHeaderImageView.setVisibility(View.GONE);
						viewHolder.sinaVImageView.setVisibility(View.GONE);
						viewHolder.videoRoot.setVisibility(View.VISIBLE);
						viewHolder.videoRoot.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						viewHolder.videoPlayButtonImageView
								.setVisibility(View.GONE);
						convertView.findViewById(R.id.video).setVisibility(View.GONE);
						viewHolder.adsImageView = (ImageSwitcherExt2) convertView
								.findViewById(R.id.ads_imageview);
						viewHolder.adsImageView.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.adsImageView
								.getLayoutParams();
						// The banner height scales from a 480-wide layout: 75 pixels at 480 and
						// 112 at 720.
						layoutParams.height = videoApplication.width * 75 / 480;

						viewHolder.deleteAdviseImageView = (ImageView) convertView
								.findViewById(R.id.delete_advise);
						viewHolder.deleteAdviseImageView
								.setVisibility(View.VISIBLE);

						if (feed != null && feed.remind != null
								&& feed.remind.sysMessage != null
								&& feed.remind.sysMessage.pic != null) {
						}

						if (feed != null && feed.remind != null
								&& feed.remind.sysMessage != null
								&& feed.remind.sysMessage.pic != null) {
						}

						viewHolder.adsImageView.setInAnimation(
								FeedActivity.this, android.R.anim.fade_in);
						viewHolder.adsImageView.setOutAnimation(
								FeedActivity.this, android.R.anim.fade_out);
						// Collects the picture URLs in order and maps each URL's hash code to its
						// Remind, so a click can find the message to open.
						adsList = new ArrayList<String>();
						final HashMap<Object, Remind> hashMap = new HashMap<Object, Remind>();
						// 添加图片请求链接
						for (Remind r : feed.adsList) {
							adsList.add(r.sysMessage.pic);
							hashMap.put(r.sysMessage.pic.hashCode(), r);
						}
						viewHolder.adsImageView.addUrlList(adsList);
						// The switcher cycles its images every 3000 ms, fading between them.
						viewHolder.adsImageView.startLoop(3000l);
						viewHolder.adsImageView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The lookup uses the view's tag as the key, so a Remind
										// is found only when the tag equals an Integer hash code
										// stored above. Failures when starting the target are
										// ignored.
										if (v.getTag() != null
												&& !v.getTag().equals("")) {
											try {
												Utils.startPosActivity(
														v.getContext(),
														hashMap.get(v.getTag()));
											} catch (Exception e) {
											}
										}
									}
								});
						viewHolder.forwardText.setVisibility(View.GONE);
						convertView.findViewById(R.id.mixed_feed_author_photo_overlay)
								.setVisibility(View.GONE);
						break;

					}
					break;
				}
				// The holder is stored on the view so that recycled rows skip the lookups above.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Keeps the holder's previous position next to its new one.
			viewHolder.lastPosition = viewHolder.position;
			viewHolder.position = position;

			switch (type) {
			case 0:
			case 1:
			case 10:
			case 7:
				switch (type) {
				case 0:
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Type 0 opens the detail screen with VIDEO_DELETE_CODE, so a
							// RESULT_OK carrying "FEED" removes the row in onActivityResult. The
							// row's own context is the base context, which gets no result back.
							Utils.startVideoDetailActivityForResult(FeedActivity.this, feed,
									VIDEO_DELETE_CODE);
						}
					});
					viewHolder.videoTime.setVisibility(View.VISIBLE);
					// Type 0 takes its verified badge from the video owner; types 1 and 10 take it
					// from the feed's user.
					if (feed.video.ownerUser.sinaV) {
						viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.sinaVImageView.setVisibility(View.GONE);
					}
					// A negative status selects the deleted-video rendering; any other status
					// selects the normal video rendering, with the activity's feedType.
					if (feed.video.status < 0) {
						feedUtils.feedDeleteVideo(true, feed,
								viewHolder.fromHeaderImageView,
								viewHolder.videoImageView,
								viewHolder.commentTextView, feedForwardWord,
								viewHolder.videoPlayCount, viewHolder.videoTime,
								viewHolder.videoFinishTime,
								viewHolder.videoPlayButtonImageView,
								viewHolder.videoTitle, viewHolder.nick,
								viewHolder.feedVideoLocationImageview,
								viewHolder.forwardLinearLayout,
								viewHolder.commentLinearLayout,
								viewHolder.goodLinearLayout,
								viewHolder.videoForwardCount,
								viewHolder.videoCommentCount, mBusy);
					} else {
						feedUtils.feedVideo(true, feed,
								viewHolder.fromHeaderImageView,
								viewHolder.videoImageView,
								viewHolder.commentTextView, feedForwardWord,
								viewHolder.videoPlayCount, viewHolder.videoTime,
								viewHolder.videoFinishTime,
								viewHolder.videoPlayButtonImageView,
								viewHolder.videoTitle, viewHolder.nick,
								viewHolder.feedVideoLocationImageview,
								viewHolder.forwardLinearLayout,
								viewHolder.commentLinearLayout,
								viewHolder.goodLinearLayout,
								viewHolder.videoForwardCount,
								viewHolder.videoCommentCount, mBusy, feedType);
					}
					break;
				case 1:
				case 10:
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no sevtid, a tap opens the detail screen when the video is
							// missing or belongs to someone else. Otherwise, including the user's
							// own video, FeedUtils shows its item dialog.
							if (feed.sevtid == null
									&& (feed.video == null
											|| feed.video.video == null
											|| feed.video.suid == null
											|| user == null
											|| !feed.video.ownerUser.suid
													.equalsIgnoreCase(user.suid))) {
								Utils.startVideoDetailActivityForResult(FeedActivity.this, feed,
										VIDEO_DETAIL_CODE);
							} else {
								feedUtils.feedItemDialog(feed, mContext);
							}
						}
					});
					if (feed.user.sinaV) {
						viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.sinaVImageView.setVisibility(View.GONE);
					}
					viewHolder.videoTime.setVisibility(View.VISIBLE);
					feedUtils.feedForwardVideo(true, feed,
							viewHolder.fromHeaderImageView,
							viewHolder.videoImageView, viewHolder.videoPlayCount,
							viewHolder.videoTime, viewHolder.videoFinishTime,
							viewHolder.videoPlayButtonImageView,
							viewHolder.videoTitle, viewHolder.nick,
							viewHolder.forwardLinearLayout,
							viewHolder.commentLinearLayout,
							viewHolder.goodLinearLayout,
							viewHolder.videoForwardCount,
							viewHolder.videoCommentCount,
							viewHolder.feedVideoLocationImageview, mBusy);
					feedUtils.feedVideoTitle(true, feed,
							viewHolder.forwardNick, feedForwardWord,
							viewHolder.forwardFinishTime,
							viewHolder.commentTextView);
					break;
				case 7:
					// Clears the list padding so the banner fills the row.
					convertView.setPadding(0, 0, 0, 0);

					// 删除广告
					viewHolder.deleteAdviseImageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Assumes the switcher is the first child of the delete
									// button's parent, and stops its loop before the row is
									// removed.
									RelativeLayout relativeLayout = (RelativeLayout) v
											.getParent();
									ImageSwitcherExt2 imageSwitcherExt2 = (ImageSwitcherExt2) relativeLayout
											.getChildAt(0);
									imageSwitcherExt2.stopLoop();
									isAdvise = false;
									feedAdapter.remove(feed);
									// Records when the ad was dismissed, and that it was, under
									// the "feed_advise" preferences.
									Utils.putSharePreference(feedActivity,
											"feed_advise", "advise_time",
											new Date().getTime());
									Utils.putSharePreference(feedActivity,
											"feed_advise",
											"isadvise", true);
								}
							});
					break;
				}
				break;

			}
			return convertView;
		}

		public void showNoFeedImage() {
			// The empty-state images show when there are no rows, or when the only row remains
			// while isAdvise is true.
			if (feedAdapter.getCount() == 0
					|| (feedAdapter.getCount() == 1 && isAdvise)) {
				noFeedImageView.setVisibility(View.VISIBLE); 
				noFeedImageView2.setVisibility(View.VISIBLE);
			} else {
				noFeedImageView.setVisibility(View.GONE);
				noFeedImageView2.setVisibility(View.GONE);
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed every feedType used, because ListView requires getItemViewType to return
			// a value from 0 up to this count minus 1.
			return 11;
		}

		@Override
		public int getItemViewType(int position) {

			// Falls back to the default type when the feed cannot be read.
			int type = super.getItemViewType(position);
			try {
				type = getItem(position).feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}

		public class ViewHolder {
			// mixed_feed
			public ImageView fromHeaderImageView;
			public RelativeLayout momentImageWrapper;
			public TextView nick;
			public TextView forwardNick;
			public TextView videoTitle;
			public TextView videoPlayCount;
			public TextView videoTime;
			public TextView videoFinishTime;
			public TextView forwardFinishTime;
			public ImageView videoImageView;
			public ImageView sinaVImageView;
			public RelativeLayout videoRoot;
			/**
			 * -1 means the holder has not been bound yet.
			 */
			public int position = -1;
			public int lastPosition = -1;
			public ImageView feedVideoLocationImageview;
			public RelativeLayout forwardText;

			public LinearLayout forwardLinearLayout;
			public LinearLayout commentLinearLayout;
			public LinearLayout goodLinearLayout;
			public TextView videoForwardCount;
			public TextView videoCommentCount;
			// feed_cover_view
			public ImageView coverImageView;
			public TextView coverClockTextView;

			// feed-comments
			public TextView commentTextView;
			public RelativeLayout[] permalinkSeenitRowPhoto = new RelativeLayout[6];

			// feed-comment-seenit-channel-notification
			public LinearLayout feedCommentsDivider;
			public RelativeLayout feedCommentsItemEllipsis;
			public RelativeLayout feedCommentsItem;
			public RelativeLayout feedCommentsItem2;
			public TextView videoComment;
			public ImageView videoCommentImageView;
			public TextView videoCommentCreateTime;
			public TextView videoComment2;
			public ImageView videoCommentImageView2;
			public TextView videoCommentCreateTime2;
			public TextView feedCommentsMore;
			public ImageView toHeaderImageView;

			// feed-functions
			public ImageView videoPlayButtonImageView;
			public ImageView emotionButtonIconImageView;
			public ImageView forwardButtonIconImageView;
			public ImageView commentButtonIconImageView;
			public ImageView moreButtonIconImageView;

			public boolean isStartLoop = false;

			// feed-emotions
			public RelativeLayout feedEmotions;
			/* adverse */
			public ImageSwitcherExt2 adsImageView;
			public ImageView deleteAdviseImageView;

		}
	}

	/**
	 * 获取feed信息
	 * 
	 */
	private class FeedLoad extends AsyncTask<Integer, Void, ArrayList<Feed>> {
		/**
		 * When true, the handler calls onRefreshComplete after this load, whatever its outcome.
		 */
		private boolean isPullToRefresh;

		public FeedLoad(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayList<Feed> doInBackground(Integer... params) {
			ArrayList<Feed> result = null;
			Integer page = params[0];
			Integer pageCount = params[1];
			// Cancellation is checked once, before the request; a cancel during the request is
			// caught in onPostExecute.
			if (!isCancelled()) {
				if (category
						.equalsIgnoreCase(getString(R.string.home_lable_index))) {

					// Home and liked feeds are paged by page number plus lastId after page 1;
					// nearby is paged by page number and the application's location.
					result = httpService.feedsForHomePage(page, pageCount,
							user.token, user.suid, page != 1 ? lastId : null);
				}

				else if (category.equalsIgnoreCase(getString(R.string.home_lable_good))) {
					result = httpService.feedsForHomeLike(page, pageCount,
							user.token, user.suid, page != 1 ? lastId : null);
				}

				else if (category.equalsIgnoreCase(getString(R.string.home_lable_nearby))) {
					result = httpService.nearby(page, pageCount,
							videoApplication.location, user.token);
				}
			}
			// Stays null if the task was cancelled or category matched none of the three labels,
			// and the null leads to message 6 or 1.
			return result;
		}

		@Override
		protected void onCancelled() {
			// Removes any queued success message, so a result from an earlier load cannot be
			// applied after this cancel.
			handler.removeMessages(0);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Feed> result) {
			super.onPostExecute(result);
			// A cancelled task posts nothing. Otherwise a non-null result is stored in feedList
			// for message 0, a null result with no network goes to the cache path (6), and any
			// other null goes to the failure path (1).
			if (!isCancelled())
				if (result != null) {
					feedList = result;
					handler.sendMessage(handler.obtainMessage(0,
							isPullToRefresh));
				} else if (!NetworkUtil.isNetworkAvailable(feedActivity)) {
					handler.sendMessage(handler.obtainMessage(6,
							isPullToRefresh));
				} else {
					handler.sendMessage(handler.obtainMessage(1,
							isPullToRefresh));
				}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages without a Boolean obj are treated as not pull-to-refresh.
			boolean isPullToRefresh = msg.obj instanceof Boolean && (Boolean) msg.obj;
			switch (msg.what) {
			case 0:
				// Success. Feeds are gathered in allFeedList until at least pageCount have
				// arrived. For example, page 1 returns 12 and page 2 is fetched; page 2 returns
				// 10, so 22 feeds are added together, curpage becomes 3 and curpage2 becomes 2.
				if (feedList != null && feedList.size() > 0) {
					if (allFeedList.size() > 0) {
						for (Feed feed : feedList) {
							allFeedList.add(feed);
						}
						feedList = (ArrayList<Feed>) allFeedList.clone();
					} else {
						allFeedList = (ArrayList<Feed>) feedList.clone();
					}
					// A short batch triggers a quiet request for the next page. The return skips
					// the shared tail, so the refresh spin and the refresh flag stay as they are
					// until that request ends.
					if (feedList.size() < pageCount) {
						getData(++curpage, pageCount, true);
						feedAdapter.showNoFeedImage();
						return;
					} else {
						// The first batch after a reset replaces the rows and scrolls back to the
						// top; later batches are appended.
						if (curpage2 == 1) {
							listView.setSelectionAfterHeaderView();
							feedAdapter.clear();
						}
						allFeedList.clear();
						for (Feed feed : feedList) {
							feedAdapter.add(feed);
						}
						curpage++;
						curpage2++;
						// A full batch suggests more pages may follow, so the footer and hasNext
						// are armed.
						isShowFooter(true);
					}
				} else {
					// An empty page ends paging. Any gathered short pages are shown first, and the
					// footer is removed.
					if (allFeedList.size() > 0) {
						if (curpage2 == 1) {
							listView.setSelectionAfterHeaderView();
							feedAdapter.clear();
						}
						for (Feed feed : allFeedList) {
							feedAdapter.add(feed);
						}
						allFeedList.clear();
						isShowFooter(false);
					} else {
						// Nothing at all on the first page shows the tap-to-refresh footer; an
						// empty later page only removes the footer.
						if (curpage == 1 && curpage2 == 1) {
							listView.setSelectionAfterHeaderView();
							feedAdapter.clear();
							isShowFooter(true);
							tapToRefresh();
						} else if (curpage == 1 && feedAdapter.getCount() < 1) {
							isShowFooter(true);
							tapToRefresh();
						} else {
							isShowFooter(false);
						}
					}
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				feedAdapter.showNoFeedImage();
				break;
			case 1:
				// Failure. An empty first page shows tap-to-refresh; otherwise the rows already
				// shown stay and paging stops.
				if (curpage == 1 && feedAdapter.getCount() < 1) {
					tapToRefresh();
				} else {
					isShowFooter(false);
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			case 4:
				// arg1 carries the id of the composer button that was tapped.
				composerLauncher(msg.arg1);
				break;
			case 6: {
				// Off the first page the cache is not used; the message is handled as a plain
				// failure.
				if (curpage != 1) {
					handler.sendMessage(handler.obtainMessage(1,
							isPullToRefresh));
					break;
				}
				feedAdapter.clear();
				mPullToRefreshView.setLastUpdated(DateUtil.format(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (isPullToRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				// The cached home feed is JSON kept in preferences. When it parses to at least one
				// feed it is shown as page 1, and paging continues from page 2.
				String homeFeedCache = Utils.getSharePreference(feedActivity,
						User.TOKEN.USERINFO.toString(),
						User.TOKEN.HOME_CACHE.toString());
				if (homeFeedCache != null) {
					feedList = JsonUtils.feed(homeFeedCache,
							Feed.FEEDITEMTYPE.user.toString());
					if (feedList != null && feedList.size() > 0
							&& curpage == 1) {
						for (Feed feed : feedList) {
							feedAdapter.add(feed);
						}
						curpage = 2;
						curpage2 = 2;
						// A cache with fewer than 20 feeds cannot fill a page, so the footer is
						// removed.
						if (feedAdapter.getCount() < 20
								&& listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerLoadingRelativeLayout);
						}
						hasNext = true;
					}

					else {
						isShowFooter(true);
						getData();
					}
				} else {
					// The failure message is queued, so it runs after the footer is shown; with an
					// empty list on page 1 it ends in tapToRefresh.
					handler.sendMessage(handler.obtainMessage(1,
							isPullToRefresh));
					isShowFooter(true);
				}
				feedAdapter.showNoFeedImage();
			}
				break;
			case 99: {
				// Marks the composer buttons as hidden.
				areButtonsShowing = false;
				break;
			}
			case 1000:
				hideComposerBg2();
				break;
			}
			// Every message that reaches here ends any refresh spin, allows a new refresh and
			// enables pull-to-refresh again.
			if (coverRefresh != null) {
				if (coverRefreshAnimation != null) {
					coverRefreshAnimation.cancel();
				}
				coverRefresh.clearAnimation();
				refresh = true;
			}
			mPullToRefreshView.setPullToRefreshEnable(true);
		}
	};

	public void openMessagePopupLayout(boolean state) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open forward popup; otherwise it goes to the parent activity that
		// hosts this screen.
		if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null
				&& feedAdapter.feedUtils.forwardPopupWindow.isShowing()) {
			feedAdapter.feedUtils.forwardPopupWindow.dismiss();
		} else {
			// getParent is the host activity of this embedded screen, and it handles back
			// navigation.
			super.getParent().onBackPressed();
		}
	}

	public void tapToRefresh() {
		// Turns the footer into a tap-to-refresh prompt and shows the empty-state images. The
		// footer is added only if it is missing.
		noFeedImageView.setVisibility(View.VISIBLE);
		noFeedImageView2.setVisibility(View.VISIBLE);

		loadingProgressBar.setVisibility(View.GONE);
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerLoadingRelativeLayout);
		}
		footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
		// hasNext is set so that the footer click below starts a refresh.
		hasNext = true;
		footerLoadingRelativeLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pull-to-refresh is disabled until the handler's tail enables it again at
						// the end of the load.
						mPullToRefreshView.setPullToRefreshEnable(false);
						if (hasNext) {
							isShowFooter(true);
							// isShowFooter(true) re-arms hasNext, so it is cleared right after,
							// which ignores further taps until the load ends.
							hasNext = false;
							refreshData();
						}
					}
				});
	}

	@Override
	public void finish() {
		// Clears the static references and flags so that no stale state stays on the class after
		// this screen closes, and removes the screen from the application's activity stack.
		isAdvise = false;
		feedActivity = null;
		isShowNewFeedIcon = false;
		videoApplication.popActivity(this);
		super.finish();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh entry point, also used when the category changes. It cancels the running
		// load, hides the footer, resets both page counters and reloads page 1.
		if (feedLoad != null) {
			feedLoad.cancel(true);
		}
		hasNext = false;
		footerLoadingRelativeLayout.setVisibility(View.GONE);
		curpage = 1;
		curpage2 = 1;
		// Passing true makes the handler close the pull animation once the load finishes.
		getData(true);
	}
}
