/*
 * Shows a paged list of video feeds whose source is chosen by the integer feed type in the
 * launching intent: recommend, newest, a user's feeds, nearby, topic, ranking or channel. onCreate
 * reads the extras, builds the views and the ranking or channel popup, then getData() sets the
 * title and calls getData(boolean). That call cancels any running FeedLoad and starts a new one
 * for curpage. FeedLoad fetches on a background thread and posts message 0 or 6 to handler, which
 * appends rows, advances curpage and sets hasNext. Scrolling to the last row while hasNext is set
 * asks for the next page. Popup choices change the ranking codes or category.suid and reload from
 * page 1, and onActivityResult feeds picked video files to ImportVideoTask.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Channel;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.SquareCategory;
import com.yixia.videoeditor.model.Topic;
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
import com.yixia.videoeditor.util.YixiaLog;
import com.yixia.videoeditor.widget.PullToRefreshView;
import com.yixia.videoeditor.widget.PullToRefreshView.OnRefreshListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:NormalActivity.java
 * 
 * @Todo:新鲜,同城首页（我的秀拍，秀推荐）
 * 
 */
public class NormalActivity extends YixiaBaseActivity implements OnScrollListener, OnTouchListener, OnRefreshListener {

	private VideoApplication videoApplication;
	private ListView listView;
	public FeedAdapter feedAdapter;
	private RelativeLayout footerLoadingRelativeLayout;
	private LinearLayout topicLinearLayout;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;

	/**
	 * Holds the most recent page delivered by FeedLoad, not the rows on screen. The adapter keeps
	 * the list object it was built with, so assigning a new list here never changes the adapter's
	 * contents.
	 */
	private ArrayList<Feed> feedList;
	/**
	 * True while the list is being touch-scrolled or flung. getView hands it to
	 * feedUtils.feedVideo with every type-0 row it binds.
	 */
	private boolean mBusy = false;
	private FeedLoad feedLoad;
	private int feedType;
	private String suid;
	private User user, otherUser;
	private HttpService httpService;
	private boolean isLogin;
	/**
	 * One-based number of the next page to request. The handler raises it only when a full page
	 * arrives, and onRefresh and refreshData reset it to 1.
	 */
	private int curpage = 1;
	/**
	 * Page size sent with every request. A page shorter than this marks the end of the list.
	 */
	private int pageCount = 10;
	/**
	 * Gates the next-page load in onScrollStateChanged. It is cleared just before a request so
	 * repeated scroll events cannot queue duplicates, and isShowFooter(true) sets it again.
	 */
	private boolean hasNext = true;
	/**
	 * Static handle to the live instance. It is set in onCreate and onResume and cleared in
	 * finish, and read by the FeedAdapter constructor, the static alertDialog callback and the
	 * network check in FeedLoad.
	 */
	public static NormalActivity normalActivity;
	public static final String EXTRA_IMAGE = "extra_image";
	private static final String IMAGE_CACHE_DIR = "images";
	private boolean firstEnterInto;

	private PullToRefreshView mPullToRefreshView;
	/**
	 * Paging cursor sent with every page after the first for the recommend, newest and user-feed
	 * types. getView overwrites it with each bound row that carries a non-empty lastId.
	 */
	private String lastId;
	private Topic topic;
	private boolean areButtonsShowing = false;
	private LinearLayout popupMenu;
	private static UtilityAdapter utilityAdapter;
	private static final int IMPORT_VIDEO_CODE = 0;
	private ImportVideoTask importVideoTask;
	private ProgressDialog progressDialog;
	public static boolean showEmotion;
	/**
	 * Index of the feed row that onActivityResult updates when a detail screen returns under
	 * request code 1.
	 */
	public int currentPosition = 0;// 当前点击项

	private RelativeLayout coverRequests;
	private ImageView coverRefresh;
	private Animation coverRefreshAnimation;
	/**
	 * True when no cover-button reload is running. refreshData only starts a load while it is
	 * true, and every handler message sets it back to true.
	 */
	private boolean refresh;
	private TextView leftTextView;

	private TextView iWillShareTextView;

	private ProgressBar loadingProgressBar2;
	private RelativeLayout activityPopup;
	private TextView activityMostRecent;

	private String stpid;
	private ImageView oneKeyTopImageView;
	private boolean isOneKeyTop;
	private TextView pageTitleTextView;

	private TextView textView;
	private TextView textView2;
	private TextView textView3;
	private Drawable topUnderline;
	private Drawable topUnderline2;
	/** 必须要放在一起相加 直接的关系见HttpService中的方法 **/
	private final int view = 0x01;
	private final int cmt = 0x02;
	private final int like = 0x03;
	/**
	 * The period codes sit in bits above the metric codes 1 to 3, so every metric-plus-period sum
	 * is distinct. For example, comments by week is 0x02 + 0x20 = 0x22, and FeedLoad switches on
	 * that sum.
	 */
	private final int day = 0x10;
	private final int week = 0x20;
	private final int month = 0x40;
	private final int top_view_day = view + day;
	private final int top_view_week = view + week;
	private final int top_view_month = view + month;
	private final int top_cmt_day = cmt + day;
	private final int top_cmt_week = cmt + week;
	private final int top_cmt_month = cmt + month;
	private final int top_like_day = like + day;
	private final int top_like_week = like + week;
	private final int top_like_month = like + month;
	/**
	 * The metric and period selected for the ranking list. They start as play count and day, so
	 * the first ranking load is 0x01 + 0x10 = 0x11.
	 */
	private int top_type = view;
	private int top_type2 = day;
	/**
	 * Label of the selected ranking metric. TopAdapter highlights the row whose text matches it.
	 */
	private String topName;
	private LinearLayout categoryListLinearLayout;
	private ListView categoryListView;
	private LinearLayout categoryLinearLayout;
	private PopupWindow categoryPopupWindow;
	private ImageView categoryButtonImageView;
	private TopAdapter topAdapter;
	private CategoryAdapter categoryAdapter;
	private SquareCategory category;

	private ArrayList<Channel> categoryList;
	private ArrayList<String> topList;
	/**
	 * Message 0 refills the channel popup from categoryList after CategoryLoad finishes. Message 1
	 * hides the like image that showGoodLayout shows.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The adapter is cleared first, so a null or empty result from CategoryLoad leaves
				// the popup empty.
				categoryAdapter.clear();
				if (categoryList != null && categoryList.size() > 0) {
					// Channels are added only when the list has more than 8 entries, and then only
					// those with id above 7. With ids 1 to 10, only 8, 9 and 10 appear; with 8 or
					// fewer entries nothing is added.
					if (categoryList.size() > 8) {
						Channel channel = null;
						for (int i = 0; i < categoryList.size(); i++) {
							channel = categoryList.get(i);
							if (channel.id > 7) {
								categoryAdapter.add(channel);
							}
						}
					}
					categoryListView.setSelection(0);
				}
				break;

			case 1:
				goodImageView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	private ImageView goodImageView;
	private Animation animation;

	/**
	 * Plays the like animation on goodImageView. The view stays visible for 1500 ms, until
	 * handler2 receives message 1 and hides it.
	 */
	public void showGoodLayout() {
		goodImageView.setVisibility(View.VISIBLE);
		goodImageView.startAnimation(animation);
		handler2.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_activity);
		popupMenu = (LinearLayout) findViewById(R.id.camera_popup_bar_layout);
		// The static handle is set before initApplication and before FeedAdapter is built, because
		// the adapter constructor passes it to FeedUtils.
		normalActivity = this;
		initApplication();

		Intent intent = getIntent();
		if (intent != null) {
			// The feed type defaults to 0 when the intent has no such extra.
			feedType = this.getIntent().getIntExtra(Feed.FEEDTYPE, 0);
			suid = this.getIntent().getStringExtra(User.TOKEN.SUID_YIXIA.toString());
			otherUser = (User) this.getIntent().getSerializableExtra(User.TOKEN.USERINFO.toString());
			topic = (Topic) this.getIntent().getSerializableExtra(User.TOKEN.TOPICID.toString());
			// A topic page without a Topic extra, or a channel page without a category extra,
			// returns here after only setting the layout. No listeners, adapter or load are set up
			// in that case.
			if (feedType == 5 && topic == null) {
				return;
			}
			category = (SquareCategory) this.getIntent().getSerializableExtra(User.TOKEN.CATEGORYID.toString());
			if (feedType == 9 && category == null) {
				return;
			}
		}
		// When no user id came with the intent, a logged-in user's own suid is used for the
		// user-feed requests.
		if (StringUtil.isEmpty(suid)) {
			if (isLogin) {
				suid = user.suid;
			}
		}
		// The nearby page builds its location dialog on getParent(), the activity that embeds this
		// one. Every other type uses this activity.
		if (feedType == 4) {
			progressDialog = DialogUtil.progressDialog(getParent(), getString(R.string.loading_tips_location));
		} else {
			progressDialog = DialogUtil.progressDialog(this, getString(R.string.loading_tips_location));
		}
		// Cancelling the location wait stops location listening and turns the list footer into a
		// tap-to-retry button.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				videoApplication.endListenForLocation("");
				tapToRefresh();
			}
		});
		topUnderline = getResources().getDrawable(R.drawable.top_underline);
		topUnderline2 = getResources().getDrawable(R.drawable.top_underline2);
		// Bounds must be set because setCompoundDrawables draws with the drawable's own bounds.
		// Without them the underline would not appear.
		topUnderline.setBounds(0, 0, topUnderline.getMinimumWidth(), topUnderline.getMinimumHeight());
		topUnderline2.setBounds(0, 0, topUnderline2.getMinimumWidth(), topUnderline2.getMinimumHeight());

		textView = (TextView) findViewById(R.id.textview);
		// The day tab sets the period, gives itself the selected underline and the others the
		// plain one, then reloads from page 1 through onRefresh.
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				top_type2 = day;
				textView.setCompoundDrawables(null, null, null, topUnderline);
				textView2.setCompoundDrawables(null, null, null, topUnderline2);
				textView3.setCompoundDrawables(null, null, null, topUnderline2);
				onRefresh();
			}
		});

		textView2 = (TextView) findViewById(R.id.textview2);
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				top_type2 = week;
				textView.setCompoundDrawables(null, null, null, topUnderline2);
				textView2.setCompoundDrawables(null, null, null, topUnderline);
				textView3.setCompoundDrawables(null, null, null, topUnderline2);

				onRefresh();
			}
		});

		textView3 = (TextView) findViewById(R.id.textview3);
		textView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				top_type2 = month;
				textView.setCompoundDrawables(null, null, null, topUnderline2);
				textView2.setCompoundDrawables(null, null, null, topUnderline2);
				textView3.setCompoundDrawables(null, null, null, topUnderline);
				onRefresh();
			}
		});

		goodImageView = (ImageView) findViewById(R.id.good_imageview);
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.good_in);

		/************************************* 分类 ***************************************/
		categoryButtonImageView = (ImageView) findViewById(R.id.category_button);
		categoryLinearLayout = (LinearLayout) findViewById(R.id.category_layout);
		// The popup's list layout is inflated without a parent, because it becomes the content of
		// categoryPopupWindow.
		categoryListLinearLayout = (LinearLayout) LayoutInflater.from(NormalActivity.this).inflate(R.layout.category_pop_view, null);
		categoryListView = (ListView) categoryListLinearLayout.findViewById(R.id.list_view);

		// Channel mode starts with an empty adapter that is filled lazily the first time the popup
		// opens. Ranking mode shows the period tabs and three fixed metric labels instead.
		if (feedType == 9) {
			categoryList = new ArrayList<Channel>();
			categoryAdapter = new CategoryAdapter(this, 0, categoryList);
			categoryListView.setAdapter(categoryAdapter);
		} else if (feedType == 8) {
			findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
			topList = new ArrayList<String>();
			topList.add(getString(R.string.top_lable_play));
			topList.add(getString(R.string.top_lable_comment));
			topList.add(getString(R.string.top_lable_good));
			topAdapter = new TopAdapter(this, 0, topList);
			categoryListView.setAdapter(topAdapter);
		}

		categoryPopupWindow = new PopupWindow(NormalActivity.this);
		categoryPopupWindow.setContentView(categoryListLinearLayout);
		categoryPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_pop_bg));
		// The popup size is scaled from a 480-pixel reference width with integer division. For a
		// 720-pixel screen this gives 720*230/480 = 345 by 720*287/480 = 430.
		categoryPopupWindow.setWidth(videoApplication.width * 230 / 480);
		categoryPopupWindow.setHeight(videoApplication.width * 287 / 480);
		categoryLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header toggles the popup, and the arrow icon follows the popup's state.
				if (categoryPopupWindow.isShowing()) {
					categoryPopupWindow.dismiss();
					categoryButtonImageView.setImageResource(R.drawable.category_arrow_down);
				} else {
					// The popup opens horizontally centred at a vertical offset of 80/480 of the
					// screen width; a 720-pixel screen gives 120.
					categoryPopupWindow.showAtLocation(categoryLinearLayout, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, videoApplication.width * 80 / 480);
					// Channels are fetched only once, when the popup opens with an empty list.
					// Later openings just redraw the cached rows.
					if (feedType == 9) {
						if (categoryList != null && categoryList.size() > 0) {
							categoryAdapter.notifyDataSetChanged();
						} else {
							new CategoryLoad().execute();
						}
					} else if (topAdapter != null) {
						topAdapter.notifyDataSetChanged();
					}
					categoryButtonImageView.setImageResource(R.drawable.category_arrow_up);
				}
			}
		});

		ImageView leftButton = (ImageView) findViewById(R.id.qa_bar_menu);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		coverRefresh = (ImageView) findViewById(R.id.qa_bar_friends);
		coverRefresh.setImageResource(R.drawable.cover_refresh);
		coverRefresh.setBackgroundDrawable(null);
		coverRefresh.setVisibility(View.VISIBLE);
		coverRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover button starts a full reload when idle. While a load is running it
				// cancels that load and marks the button idle.
				if (refresh) {
					refreshData();
				} else {
					refreshDataStop();
					refresh = true;
				}
			}
		});
		coverRefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);

		pageTitleTextView = (TextView) findViewById(R.id.page_title_text);
		activityMostRecent = (TextView) findViewById(R.id.activity_most_recent);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		// Pull-to-refresh stays off until the first handler message turns it on, so a pull cannot
		// race the initial load.
		mPullToRefreshView.setPullToRefreshEnable(false);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnTouchListener(this);

		oneKeyTopImageView = (ImageView) findViewById(R.id.one_key_top_imageview);
		oneKeyTopImageView.setVisibility(View.GONE);
		// The jump-to-top button scrolls to the first row and hides itself.
		oneKeyTopImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				v.setVisibility(View.GONE);
			}
		});

		activityPopup = (RelativeLayout) findViewById(R.id.activity_popup);
		activityPopup.setVisibility(View.GONE);

		// Views and the adapter must exist before getData runs, because the handler writes to the
		// footer and the adapter.
		initViewAndData();
		getData();
	}



	/**
	 * 同城、推荐、关注，数据获取
	 */
	public void getData() {
		// The cast assumes the title sits in a LinearLayout. For the ranking and channel types its
		// width is changed in place so it wraps its text beside the arrow icon.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) pageTitleTextView.getLayoutParams();
		switch (feedType) {
		case 0:
		// Types 0 and 8 share the ranking title and popup arrow, but FeedLoad fetches type 0 from
		// feeds and type 8 from the ranking calls.
		case 8:
			topName = getString(R.string.top_lable_play);
			pageTitleTextView.setText(topName);
			params.width = LayoutParams.WRAP_CONTENT;
			categoryButtonImageView.setVisibility(View.VISIBLE);
			getData(false);
			break;

		case 1:// 发现（推荐）
			umeng_event_id = umeng_event_id_type.recommend.toString();
			pageTitleTextView.setText(getString(R.string.recommend));
			getData(false);
			break;

		case 2:// 个人主页
			getData(false);
			break;
		case 3:// 个人主页
			getData(false);
			break;
		case 4:// 热门（同城）
			umeng_event_id = umeng_event_id_type.nearby.toString();
			/** 需要实时获取 **/
			if (StringUtil.isNotEmpty(videoApplication.location)) {
				getData(false);
			} else {
				getNearbyData();
			}
			break;

		case 5:// 话题
			umeng_event_id = umeng_event_id_type.topic.toString();
			pageTitleTextView.setVisibility(View.VISIBLE);
			if (topic != null) {
				pageTitleTextView.setText(topic.name);
			} else {
				pageTitleTextView.setText(getString(R.string.topic));
			}
			topicLinearLayout = (LinearLayout) findViewById(R.id.topic_popup);
			iWillShareTextView = (TextView) topicLinearLayout.findViewById(R.id.textview);
			// The share button in the topic bar opens the camera only for signed-in users.
			iWillShareTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.checkSigninStateAndTip(NormalActivity.this)) {
						onButtonClickedCamera(v);
					}
				}
			});
			// The follow button sends the topic's suid to FollowTopicTask, again only after the
			// sign-in check passes.
			topicLinearLayout.findViewById(R.id.topic_button).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.checkSigninStateAndTip(NormalActivity.this)) {
						new FollowTopicTask().execute(topic.suid);
					}
				}
			});
			getData(false);
			break;
		case 6:// 最新
			pageTitleTextView.setText(getString(R.string.menu_item_name_new));
			umeng_event_id = umeng_event_id_type.newest.toString();
			getData(false);
			break;
		case 7:
			getData(false);
			break;
		case 9:// 频道
			umeng_event_id = umeng_event_id_type.category.toString();
			pageTitleTextView.setVisibility(View.VISIBLE);
			if (category != null) {
				pageTitleTextView.setText(category.name);
			} else {
				pageTitleTextView.setText(getString(R.string.category));
			}
			params.width = LayoutParams.WRAP_CONTENT;
			categoryButtonImageView.setVisibility(View.VISIBLE);
			getData(false);
			break;
		default:
			break;
		}
	}

	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		// isLogin is still false on the first call, so the login state is read from the
		// application and the user copied only when logged in.
		if (!isLogin) {
			isLogin = Utils.isLogin(videoApplication);
			if (isLogin) {
				user = videoApplication.user;

			}
		} else {
			user = videoApplication.user;
		}
		// Both the HTTP client and the import helper are shared from the application object, not
		// created per activity.
		httpService = videoApplication.httpService;
		utilityAdapter = videoApplication.utilityAdapter;
	}

	public void initViewAndData() {
		loadingProgressBar2 = (ProgressBar) findViewById(R.id.loading_progressbar);
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
		// The footer is added before setAdapter, which older Android list views require for
		// footers to show.
		listView.addFooterView(footerLoadingRelativeLayout);

		feedList = new ArrayList<Feed>();
		// The adapter is built on this exact list instance, so it owns the rows; feedList is
		// reassigned later without affecting them.
		feedAdapter = new FeedAdapter(this, 0, feedList);
		listView.setAdapter(feedAdapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * 视频加载
	 * 
	 * @param isPullToRefresh
	 * 
	 */
	private void getData(boolean isPullToRefresh) {
		// Each call cancels a task still running and starts a new one.
		if (feedLoad != null) {
			feedLoad.cancel(true);
		}
		// The page number is passed to execute, but doInBackground reads the curpage field
		// directly when it builds each request.
		feedLoad = new FeedLoad(isPullToRefresh);
		feedLoad.execute(curpage);
	}

	@Override
	public void onRefresh() {
		if (loadingProgressBar2 != null) {
			loadingProgressBar2.setVisibility(View.VISIBLE);
		}
		curpage = 1;
		getData(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first visible position is read up front for the fling case below.
		int first = view.getFirstVisiblePosition();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;

		case OnScrollListener.SCROLL_STATE_IDLE:
			isOneKeyTop = true;
			mBusy = false;
			/** 最后一条 **/
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				hasNext = false;
				getData(false);
			} else {
				feedAdapter.notifyDataSetChanged();
			}
			break;

		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that already sits at the top or bottom redraws at once with the busy flag
			// off, since no further scrolling will follow.
			if (first == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
				mBusy = false;
				feedAdapter.notifyDataSetChanged();
			}
			/** 最后一条 **/
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				hasNext = false;
				getData(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The static handle and the user are refreshed on every resume, so a login made in another
		// screen is picked up here.
		normalActivity = this;
		super.onResume();
		MobclickAgent.onResume(this);
		user = videoApplication.user;
		MobclickAgent.onEvent(this, umeng_event_id);
	}

	/**
	 * The constant names are sent as analytics event ids in onResume.
	 */
	private enum umeng_event_id_type {
		nearby, newest, recommend, topic, category
	}

	private String umeng_event_id;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 秀推荐、秀拍，视频加载进程
	 *
	 * 
	 *
	 */
	private class FeedLoad extends AsyncTask<Integer, Void, ArrayList<Feed>> {
		/**
		 * The pull flag travels with the task and is put on the handler message as its object.
		 */
		private boolean isPullToRefresh;

		public FeedLoad(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayList<Feed> doInBackground(Integer... params) {
			// The list stays null when the task was cancelled before running or the feed type
			// matches no case. onPostExecute treats that like a failed load.
			ArrayList<Feed> list = null;
			if (!this.isCancelled()) {
				switch (feedType) {
				case 1:// 推荐
				case 7:
					// Signed-in users send their token. Page 1 sends no cursor, and later pages
					// send the lastId taken from the rows already bound.
					list = Utils.isLogin(videoApplication) ? httpService.plaza(curpage, pageCount, user.token, curpage == 1 ? null : lastId) : httpService.plaza(curpage, pageCount, null, curpage == 1 ? null : lastId);
					break;
				case 6:// 最新
					list = Utils.isLogin(videoApplication) ? httpService.recent(curpage, pageCount, user.token,
							curpage == 1 ? null : lastId) :

					httpService.recent(curpage, pageCount, null, curpage == 1 ? null : lastId);
					break;
				case 2:// 个人主页
					// Types 2 and 3 send the same request for the user in suid.
					list = httpService.meOrHeFeeds(curpage, pageCount, user.token, suid, curpage == 1 ? null : lastId);
					break;
				case 3:// 个人主页
					list = httpService.meOrHeFeeds(curpage, pageCount, user.token, suid, curpage == 1 ? null : lastId);
					break;
				case 4:// 热门（同城）
					// The nearby, topic and channel requests below page by number only and send no
					// lastId cursor.
					list = Utils.isLogin(videoApplication) ? httpService.nearby(curpage, pageCount, videoApplication.location, user.token) : httpService.nearby(curpage, pageCount, videoApplication.location, null);
					break;
				case 5:// 话题
					list = Utils.isLogin(videoApplication) ? httpService.topic(curpage, pageCount, user.token, topic.suid) : httpService.topic(curpage, pageCount, null, topic.suid);
					break;
				case 0:
					// Type 0 reads user.token with no login check, unlike the other types.
					list = httpService.feeds(curpage, pageCount, user.token, suid);
					break;
				case 9:// 分类
					list = Utils.isLogin(videoApplication) ? httpService.category(curpage, pageCount, user.token, category.suid) : httpService.category(curpage, pageCount, null, category.suid);
					break;
				case 8: {
					String token = null;
					if (Utils.isLogin(videoApplication)) {
						token = user.token;
					}
					// The metric code and the period code are added to pick one of nine ranking
					// requests.
					switch (top_type + top_type2) {
					case top_view_day:
						list = httpService.topViewByDay(curpage, pageCount, token);
						break;
					case top_view_week:
						list = httpService.topViewByWeek(curpage, pageCount, token);
						break;
					case top_view_month:
						list = httpService.topViewByMonth(curpage, pageCount, token);
						break;

					case top_cmt_day:
						list = httpService.topCmtByDay(curpage, pageCount, token);
						break;
					case top_cmt_week:
						list = httpService.topCmtByWeek(curpage, pageCount, token);
						break;
					case top_cmt_month:
						list = httpService.topCmtByMonth(curpage, pageCount, token);
						break;

					case top_like_day:
						list = httpService.topLikeByDay(curpage, pageCount, token);
						break;
					case top_like_week:
						list = httpService.topLikeByWeek(curpage, pageCount, token);
						break;
					case top_like_month:
						list = httpService.topLikeByMonth(curpage, pageCount, token);
						break;
					// Any other sum falls back to play count by day.
					default:
						list = httpService.topViewByDay(curpage, pageCount, token);
						break;

					}

					break;
				}
				default:
					break;
				}
			}

			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Feed> result) {
			// This runs on the UI thread, and only for a task that was not cancelled, so a
			// cancelled load never posts a message.
			super.onPostExecute(result);
			if (loadingProgressBar2 != null) {
				loadingProgressBar2.setVisibility(View.GONE);
			}

			// A null result while offline becomes message 6. A null result with network becomes
			// message 0 with a null feedList, which the handler treats as an empty page.
			if (result != null) {
				feedList = result;
				handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
			} else {
				if (!NetworkUtil.isNetworkAvailable(normalActivity)) {
					handler.sendMessage(handler.obtainMessage(6, isPullToRefresh));
				} else {
					feedList = result;
					handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
				}
			}
		}
	}

	/**
	 * 视频列表显示异步实现
	 * 
	 * ----------------------------------------------------------------------------------------
	 * 0：视频加载完成 6：网络错误
	 * ----------------------------------------------------------------------------------------
	 * 
	 * 
	 */
	private Handler handler = new Handler() {
		// Every message must carry a Boolean object, because it is unboxed before the switch; a
		// message without one would throw here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean pushOnRefresh = (Boolean) msg.obj;
			switch (msg.what) {
			case 0:
				// Old rows are cleared only for a pull refresh of page 1. Other loads append to
				// what is already shown.
				if (pushOnRefresh && curpage == 1) {
					listView.setSelection(0);
					feedAdapter.clear();
				}

				if (feedType == 4 && videoApplication != null && StringUtil.isNotEmpty(videoApplication.locationText)) {
					activityPopup.setVisibility(View.VISIBLE);
					activityMostRecent.setText(videoApplication.locationText);
				}

				if (feedType == 5) {
					topicLinearLayout.setVisibility(View.VISIBLE);
				}

				// A full page advances curpage and keeps the loading footer. With pageCount 10, 10
				// rows mean page 2 comes next; 7 rows remove the footer and set hasNext to false.
				if (feedList != null && feedList.size() > 0) {
					for (Feed feed : feedList) {
						feedAdapter.add(feed);
					}
					if (feedList.size() < pageCount) {
						isShowFooter(false);
					} else {
						curpage++;
						isShowFooter(true);
					}
				} else {
					// An empty first page turns the footer into a tap-to-retry button. An empty
					// later page just ends paging.
					if (curpage == 1 || feedAdapter.getCount() < 1) {
						/** 第一次请求，数据为空 **/
						tapToRefresh();
					} else {
						isShowFooter(false);
					}
				}

				// The refresh header's timestamp is updated for every completed load, pulled or
				// not.
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (pushOnRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;

			case 6:
				// A later page that fails keeps the rows shown and is handled as a failed load.
				if (curpage != 1) {
					feedList = null;
					handler.sendMessage(handler.obtainMessage(0, pushOnRefresh));
					break;
				}
				// A first-page network failure clears the list, and only the recommend type then
				// tries cached data.
				feedAdapter.clear();
				feedList = null;
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (pushOnRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				switch (feedType) {
				case 1:
					/** 推荐页面取不到数据，读取缓存数据 **/
					String jsonData = Utils.getSharePreference(NormalActivity.normalActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.RECOMMEND_CACHE.toString());
					if (jsonData != null) {
						// The recommend page falls back to feed JSON cached in shared preferences
						// and parses it as user-type items.
						feedList = JsonUtils.feed(jsonData, Feed.FEEDITEMTYPE.user.toString());

						if (feedList != null && feedList.size() > 0 && curpage == 1) {
							for (Feed item : feedList) {
								feedAdapter.add(item);
							}
						} else {
							feedList = null;
							// An empty cache is re-sent as message 0 with feedList null, which
							// reaches the empty first-page branch and shows tap-to-retry.
							handler.sendMessage(handler.obtainMessage(0, pushOnRefresh));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(0, pushOnRefresh));
					}
					isShowFooter(false);
					break;

				default:
					handler.sendMessage(handler.obtainMessage(0, pushOnRefresh));
					break;
				}

				break;
			default:
				break;
			}
			// Every message, including those re-posted from case 6, stops the cover spin and
			// re-enables both the cover button and pull-to-refresh.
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

	/**
	 * 刷新视频列表
	 * 
	 * @param tag
	 * 
	 */
	public void isShowFooter(boolean tag) {
		// Showing the footer also sets hasNext, and hiding it clears hasNext, so the footer's
		// presence and paging stay in step.
		if (tag) {
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			// The footer may have been removed after an earlier short page, so it is added back
			// before more pages are loaded.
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

	private void refreshData() {
		// A cover-button reload only starts when no other one is running. The flag is set back to
		// true by the handler message that ends the load.
		if (refresh) {
			refresh = false;
			if (coverRefresh != null && coverRefreshAnimation != null) {
				coverRefresh.startAnimation(coverRefreshAnimation);
			}
			// The running load is cancelled first, so its result cannot append to the list that is
			// cleared next.
			if (feedLoad != null) {
				feedLoad.cancel(true);
			}
			listView.setSelection(0);
			feedAdapter.clear();
			curpage = 1;
			// This reload starts from page 1 without the pull flag; the list is cleared here, as
			// the handler only appends.
			getData(false);
		}
	}

	private void refreshDataStop() {
		// A cancelled task never posts to the handler, so the animation is stopped here. The
		// caller then marks the button idle itself.
		if (feedLoad != null && !feedLoad.isCancelled()) {
			feedLoad.cancel(true);
		}
		if (coverRefreshAnimation != null) {
			coverRefreshAnimation.cancel();
		}
		coverRefresh.clearAnimation();
	}

	/**
	 * 更新视频列表表情信息
	 * 
	 */
	public void onRefreshEmotions() {
		// Redraws every row so changed like state is shown without a reload.
		feedAdapter.notifyDataSetChanged();
	}

	/**
	 * 登录后去刷新视频列表
	 */
	public void onRefreshAfterLogin() {
		// The list is emptied here whether or not refreshData starts a reload.
		feedAdapter.clear();
		refreshData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result is first passed to an open forward popup, whatever the request code, and the
		// popup reference is then dropped.
		if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null) {
			feedAdapter.feedUtils.forwardPopupWindow.onActivityResult(requestCode, resultCode, data);
			feedAdapter.feedUtils.forwardPopupWindow = null;
		}
		switch (requestCode) {
		case IMPORT_VIDEO_CODE:
			if (resultCode == RESULT_OK && data != null) {

				Uri originalUri = data.getData(); // 获得视频的uri
				String path = null;
				if (originalUri != null) {

					String scheme = originalUri.toString().substring(0, originalUri.toString().indexOf("/"));
					if (scheme.indexOf("file") != -1) {// 文件管理器
						String s = originalUri.toString();

						// The extension is the text after the last dot, compared without case. So
						// a.MP4 passes and a.avi is refused with a toast.
						String[] sarr = s.split("[.]");
						if (sarr != null && sarr.length > 0) {
							if (!sarr[sarr.length - 1].equalsIgnoreCase("mp4") && !sarr[sarr.length - 1].equalsIgnoreCase("3gp")) {
								DialogUtil.toast(NormalActivity.this, getString(R.string.import_file_only_video));

								return;
							}
						} else {
							DialogUtil.toast(NormalActivity.this, getString(R.string.import_file_only_video));
							return;
						}
						/** 选中视频文件路径 **/
						path = s.substring(s.indexOf("file") + 7, s.length());
						try {
							path = URLDecoder.decode(path, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {// 相册等
						// For content URIs the MIME type comes from the cursor column or the
						// resolver, and it must contain "video".
						Cursor cur = getContentResolver().query(originalUri, null, null, null, null);
						if (cur != null) {
							cur.moveToFirst();
							int idx = cur.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
							String fileType = idx > -1 ? cur.getString(idx) : getContentResolver().getType(originalUri);
							if (fileType == null || fileType.indexOf("video") == -1) {
								cur.close();
								DialogUtil.toast(NormalActivity.this, getString(R.string.import_file_only_video));

								return;
							}
							// The file path is read from the DATA column. A provider without that
							// column leaves the path null and asks for another picker.
							int column_index = cur.getColumnIndex(MediaStore.Video.Media.DATA);
							if (column_index > -1) {
								if (cur.getString(column_index) != null) {
									path = cur.getString(column_index);
								}
							} else {
								path = null;
								DialogUtil.toast(NormalActivity.this, getString(R.string.change_import_tool));

							}
							cur.close();
						}
					}

					// The request code goes with the path, so ImportVideoTask knows which preview
					// mode to open.
					if (path != null) {
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(path);
					}
				}
			}

			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Code 1 is the return from a video detail screen. The returned video and its
				// selfMark replace those of the row at currentPosition.
				Video currentVideo = (Video) data.getSerializableExtra("PALY_VIDEO");

				feedAdapter.getItem(currentPosition);
				if (currentVideo != null) {
					((Feed) feedAdapter.getItem(currentPosition)).video = currentVideo;

					((Feed) feedAdapter.getItem(currentPosition)).selfMark = currentVideo.selfMark;
				}

				@SuppressWarnings("unchecked")
				ArrayList<Comment> comments = (ArrayList<Comment>) data.getSerializableExtra("VIDEO_COMMENT");
				// Returned comments set the row's comment total and keep at most the two newest,
				// newest first.
				if (comments != null && comments.size() > 0) {

					((Feed) feedAdapter.getItem(currentPosition)).video.commentTotal = comments.size();
					((Feed) feedAdapter.getItem(currentPosition)).video.comments = new ArrayList<Comment>();
					if (comments.size() > 1) {
						// The loop walks down from the last index while i is above size-3. With 5
						// comments it adds indexes 4 and 3; with 2 it adds 1 and 0.
						for (int i = comments.size() - 1; i > comments.size() - 3; i--) {
							((Feed) feedAdapter.getItem(currentPosition)).video.comments.add(comments.get(i));
						}
					} else {
						((Feed) feedAdapter.getItem(currentPosition)).video.comments.add(comments.get(0));
					}
				}
				feedAdapter.notifyDataSetChanged();
			}

			break;
		// Code 4 comes from a type-0 row's detail screen. The returned feed's position, stored by
		// getView, picks which row to remove.
		case 4:
			if (resultCode == RESULT_OK) {
				Feed feed = (Feed) data.getSerializableExtra("FEED");
				if (feed != null) {
					feedAdapter.remove(feedAdapter.getItem(feed.position));
				}

			}
			break;
		// Code 6 handles a gallery pick returned to the camera flow. A file-scheme URI leaves the
		// path null here, so nothing is imported.
		case 6:
			if (resultCode == RESULT_OK && data != null) {

				Uri originalUri2 = data.getData(); // 获得视频的uri
				String path = null;
				if (originalUri2 != null) {

					String scheme = originalUri2.toString().substring(0, originalUri2.toString().indexOf("/"));
					if (scheme.indexOf("file") != -1) {// 文件管理器

					} else {// 相册等
						Cursor cur = getContentResolver().query(originalUri2, null, null, null, null);
						if (cur != null) {
							cur.moveToFirst();
							int idx = cur.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
							String fileType = idx > -1 ? cur.getString(idx) : getContentResolver().getType(originalUri2);
							if (fileType == null || fileType.indexOf("video") == -1) {
								cur.close();
								DialogUtil.toast(NormalActivity.this, getString(R.string.import_file_only_video));

								return;
							}
							int column_index = cur.getColumnIndex(MediaStore.Video.Media.DATA);
							if (column_index > -1) {
								if (cur.getString(column_index) != null) {
									path = cur.getString(column_index);
								}
							} else {
								path = null;
								DialogUtil.toast(NormalActivity.this, getString(R.string.change_import_tool));

							}
							cur.close();
						}
					}

					if (path != null) {
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(path);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog has no cancel path. Its only button stops location listening and shows
	 * tap-to-retry through the static handle.
	 */
	public static void alertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Utils.isNotEmpty(message)) {
			builder.setTitle(message);
		}
		builder.setMessage(context.getString(R.string.loading_tips_location_failed));
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VideoApplication.getInstance().endListenForLocation("");

				normalActivity.tapToRefresh();
			}
		});
		builder.setCancelable(false).show();
	}

	/**
	 * When run, it shows the location-failed dialog on the main tab activity, without a title.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			alertDialog(MainTabActivity.mainTabActivity, null);
		}
	};

	/**
	 * @Description 获取当前位置的视频列表
	 * 
	 * @Name getNearbyData
	 * 
	 */
	public void getNearbyData() {

		// When offline, it shows the application's network message and the retry footer. Otherwise
		// it only shows the location progress dialog.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			videoApplication.networkErrorMsg();
			tapToRefresh();
		} else {
			progressDialog.show();
		}
	}

	public void selectVideoSource() {
		final String[] chooseItems = { getString(R.string.icon_source_type_camera), getString(R.string.select_video_from_local) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(chooseItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Both choices force the current topic's name into the share step, so topic must
				// be non-null here.
				switch (item) {
				case 0:// 启动拍摄
					Utils.startCameraActivity(NormalActivity.this);
					Utils.forceSetupTopicForShare(true, topic.name);
					break;
				case 1:// 导入
					Intent intent = new Intent();
					/* Type设定为video */
					intent.setType("video/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					/* 取得视频后返回本画面 */
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video_from_local)), IMPORT_VIDEO_CODE);
					Utils.forceSetupTopicForShare(true, topic.name);
					break;
				}
			}
		});
		AlertDialog editDlg = builder.create();
		editDlg.show();
	}

	/**
	 * 适配器 列表动态加载
	 *
	 * 
	 *
	 */
	public class FeedAdapter extends ArrayAdapter<Feed> {

		private Context mContext;
		private Bitmap bitmap;
		private String[] strings;
		private RelativeLayout.LayoutParams params, params2, params3;
		private String commentWord, followWord, feedCommentsMoreWord, feedForwardWord;
		private AsyncImageLoader asyncImageLoader;

		/**
		 * Binds each video row and holds the forward popup that onActivityResult and onBackPressed
		 * reach through it.
		 */
		private FeedUtils feedUtils;

		public FeedAdapter(Context context, int textViewResourceId, List<Feed> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;

			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			commentWord = getString(R.string.feed_comment_word);
			followWord = getString(R.string.feed_follow_word);
			feedCommentsMoreWord = getString(R.string.comments_ellipsis_text);
			feedForwardWord = getString(R.string.feed_forward_word);

			asyncImageLoader = videoApplication.asyncImageLoader;
			// Both branches build the same FeedUtils on the static activity handle.
			if (feedType == 5) {
				feedUtils = new FeedUtils(normalActivity);
			} else {
				feedUtils = new FeedUtils(normalActivity);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Binding has side effects: it updates the paging cursor, keeps the topic title in
			// step with the row's topic, and records the row's position for later removal.
			final Feed feed = getItem(position);
			if (StringUtil.isNotEmpty(feed.lastId)) {
				lastId = feed.lastId;
			}
			if (feedType == 5) {
				pageTitleTextView.setText(feed.topic);
				topic.name = feed.topic;
			}
			feed.position = position;
			int type = 0;
			try {
				type = feed.feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}

			final ViewHolder viewHolder;
			// A new view's layout and holder are chosen by feed type. Types 0 to 3 share one
			// layout and differ in which parts are shown.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case 0:
				case 1:
				case 2:
				case 3:
					convertView = View.inflate(getBaseContext(), R.layout.mixed_feed_activity_item, null);
					viewHolder.videoPlayButtonImageView = (ImageView) convertView.findViewById(R.id.video_play_button);
					viewHolder.commentButtonLayout = (RelativeLayout) convertView.findViewById(R.id.comment_button);

					viewHolder.videoRoot = (RelativeLayout) convertView.findViewById(R.id.video_root);
					viewHolder.momentImageWrapper = (RelativeLayout) convertView.findViewById(R.id.moment_image_wrapper);
					viewHolder.feedCommentsThread = (LinearLayout) convertView.findViewById(R.id.feed_comments_thread);
					viewHolder.fromHeaderImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
					viewHolder.sinaVImageView = (ImageView) convertView.findViewById(R.id.sina_v_imageview);
					viewHolder.forwardText = (RelativeLayout) convertView.findViewById(R.id.forward_text);

					switch (type) {
					case 0:
					case 1:
						switch (type) {
						case 0:
							viewHolder.videoRoot.setVisibility(View.VISIBLE);
							viewHolder.forwardText.setVisibility(View.GONE);
							// The params objects are adapter fields shared by every row of the
							// same type, so these rules are added to the same object each time a
							// view is created.
							params.addRule(RelativeLayout.RIGHT_OF, viewHolder.fromHeaderImageView.getId());
							params.addRule(RelativeLayout.ALIGN_TOP, viewHolder.fromHeaderImageView.getId());
							params.leftMargin = 15;
							viewHolder.videoRoot.setLayoutParams(params);
							break;

						case 1:
							params2.leftMargin = 15;
							params2.topMargin = 0;
							params2.addRule(RelativeLayout.BELOW, viewHolder.forwardText.getId());
							params2.addRule(RelativeLayout.RIGHT_OF, viewHolder.fromHeaderImageView.getId());
							viewHolder.videoRoot.setLayoutParams(params2);
							viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
							viewHolder.videoRoot.setVisibility(View.VISIBLE);
							viewHolder.videoFinishTime = (TextView) convertView.findViewById(R.id.video_finish_time);
							viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
							viewHolder.videoFinishTime.setVisibility(View.GONE);
							viewHolder.videoTitle.setVisibility(View.GONE);
							viewHolder.forwardText.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
						viewHolder.videoImageView = (ImageView) convertView.findViewById(R.id.video);
						viewHolder.feedVideoLocationImageview = (ImageView) convertView.findViewById(R.id.feed_video_location_imageview);
						viewHolder.videoTime = (TextView) convertView.findViewById(R.id.video_play_time);
						viewHolder.commentButtonText = (TextView) convertView.findViewById(R.id.comment_button_text);

						viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.top_imageview);
						viewHolder.topTextView = (TextView) convertView.findViewById(R.id.top_textview);

						viewHolder.forwardLinearLayout = (LinearLayout) convertView.findViewById(R.id.forward_layout);
						viewHolder.videoPlayCount = (TextView) convertView.findViewById(R.id.video_play_count);
						viewHolder.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
						viewHolder.goodLinearLayout = (LinearLayout) convertView.findViewById(R.id.good_layout);
						viewHolder.videoForwardCount = (TextView) convertView.findViewById(R.id.feed_video_forward_count);
						viewHolder.videoCommentCount = (TextView) convertView.findViewById(R.id.feed_video_comment_count);
						viewHolder.videoPlayCount = (TextView) convertView.findViewById(R.id.video_play_count);
						viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
						viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
						viewHolder.videoFinishTime = (TextView) convertView.findViewById(R.id.video_finish_time);
						break;

					case 2:
						viewHolder.videoRoot.setVisibility(View.GONE);
						viewHolder.feedCommentsThread.setVisibility(View.GONE);
						viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						viewHolder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);

						break;
					case 3:
						viewHolder.videoRoot.setVisibility(View.GONE);
						viewHolder.feedCommentsThread.setVisibility(View.GONE);
						viewHolder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);

						break;

					default:
						break;
					}

					break;
				default:
					break;
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only types 0 and 1 are bound with data and click handling. Types 2 and 3 keep the
			// views set when they were created.
			switch (type) {
			case 0:

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.startVideoDetailActivityForResult(v.getContext(), feed, 4);
					}
				});

				if (feedType == 8) {
					viewHolder.topImageView.setVisibility(View.VISIBLE);
					viewHolder.topTextView.setVisibility(View.VISIBLE);
					// Rank labels use two digits. Position 0 shows 01, position 8 shows 09 and
					// position 9 shows 10.
					if (position > 8) {
						viewHolder.topTextView.setText((position + 1) + "");
					} else {
						viewHolder.topTextView.setText("0" + (position + 1));
					}
				}
				if (feed.video.ownerUser.sinaV) {
					viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.sinaVImageView.setVisibility(View.GONE);
				}
				feedUtils.feedVideo(true, feed, viewHolder.fromHeaderImageView, viewHolder.videoImageView, viewHolder.commentTextView, feedForwardWord, viewHolder.videoPlayCount, viewHolder.videoTime,
						viewHolder.videoFinishTime, viewHolder.videoPlayButtonImageView, viewHolder.videoTitle, viewHolder.nick, viewHolder.feedVideoLocationImageview,
						viewHolder.forwardLinearLayout, viewHolder.commentLinearLayout, viewHolder.goodLinearLayout, viewHolder.videoForwardCount, viewHolder.videoCommentCount,
						NormalActivity.this.mBusy, 0);
				break;

			case 1:
				if (feed.user.sinaV) {
					viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.sinaVImageView.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A row with an event id, or one whose video belongs to the signed-in
						// user, opens the item dialog. Any other row opens the detail screen under
						// request code 1.
						if (feed.sevtid != null || (feed.video != null && feed.video.video != null && feed.video.suid != null && user != null && feed.video.ownerUser.suid.equalsIgnoreCase(user.suid))) {
							feedUtils.feedItemDialog(feed, mContext);
						} else {
							Utils.startVideoDetailActivityForResult(v.getContext(), feed, 1);
						}
					}
				});
				break;

			default:
				break;
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// getItemViewType returns the feed type, so feed types must stay within 0 to 10 for
			// the list's view recycling.
			return 11;
		}

		@Override
		public int getItemViewType(int position) {
			// The superclass type is kept if reading the item's feed type throws.
			int type = super.getItemViewType(position);
			try {

				type = getItem(position).feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}

		private class ViewHolder {

			RelativeLayout commentButtonLayout;

			RelativeLayout forwardText;

			RelativeLayout momentImageWrapper, permalinkSeenitRowPhoto[] = new RelativeLayout[6];

			RelativeLayout videoRoot;

			LinearLayout forwardLinearLayout, commentLinearLayout, feedCommentsDivider, feedCommentsThread;

			RelativeLayout feedCommentsItem, feedCommentsItem2;

			LinearLayout goodLinearLayout;

			RelativeLayout feedCommentsItemEllipsis;

			TextView videoForwardCount, videoCommentCount;

			TextView feedCommentsMore;

			ImageView fromHeaderImageView, videoImageView, sinaVImageView;

			ImageView videoOwnerHeaderImageView, toHeaderImageView, coverImageView;

			ImageView videoPlayButtonImageView, feedVideoLocationImageview;

			ImageView videoCommentImageView, videoCommentImageView2, topImageView;

			ImageView commentButtonIconImageView, forwardButtonIconImageView, moreButtonIconImageView;

			TextView videoPlayCount, videoTime, videoFinishTime;

			TextView coverClockTextView, topTextView;

			TextView videoComment, videoCommentCreateTime, videoComment2, videoCommentCreateTime2;

			TextView commentButtonText;

			RelativeLayout feedEmotions, feedComments;

			TextView nick;

			TextView videoTitle;
			TextView commentTextView;
		}
	}

	/**
	 * Follows the topic whose suid is passed in with the signed-in user's token. A result of -1
	 * means failure, and any other value reports success.
	 */
	private class FollowTopicTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(NormalActivity.this);
			progressDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// This task uses a new HttpService, not the shared httpService field.
			HttpService httpClient = new HttpService();
			return httpClient.followTopics(videoApplication.user.token, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result.intValue() == -1) {
				Toast.makeText(NormalActivity.this, getString(R.string.toast_load_follow_topic_failed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(NormalActivity.this, getString(R.string.toast_load_follow_topic_ok), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Imports the video file at the given path through the application's utility adapter and opens
	 * the preview with the returned guid. The result is null when the path is empty, the file does
	 * not exist, or the import returns null.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {

		private int type;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			YixiaLog.systemErr("videoApplication.utilityAdapter " + videoApplication.utilityAdapter);
			if (params != null && params.length > 0) {

				if (StringUtil.isNotEmpty(params[0])) {
					File file = new File(params[0]);
					if (file.exists()) {
						result = VideoApplication.getInstance().utilityAdapter.ImportFile(params[0]);
					}
				}
			}
			return result;
		}

		public ImportVideoTask(int t) {
			this.type = t;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// This shows the activity's progressDialog field, the one built in onCreate, posted
			// through popupMenu onto its UI thread.
			popupMenu.post(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.show();
					}

				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			popupMenu.post(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});

			if (result != null) {
				VideoApplication videoAppliction = VideoApplication.getInstance();
				videoAppliction.mCurLiveGuid = result;
				// Code 6 opens the preview in camera mode with request 6. Any other code opens it
				// in import mode with request 1, whose result onActivityResult reads as a
				// detail-screen return.
				if (type == 6) {
					Intent it = new Intent();
					it.setClass(NormalActivity.this, RecordPreviewActivity.class);
					it.putExtra("guid", videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_CAMERA);
					startActivityForResult(it, 6);
				} else {
					Intent it = new Intent();
					it.setClass(NormalActivity.this, RecordPreviewActivity.class);
					it.putExtra("guid", videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
					startActivityForResult(it, 1);
				}

			} else {
				DialogUtil.toast(NormalActivity.this, getString(R.string.video_not_exist));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open forward popup, then the camera popup bar, and only then leaves
		// the screen.
		if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null && feedAdapter.feedUtils.forwardPopupWindow.isShowing()) {
			feedAdapter.feedUtils.forwardPopupWindow.dismiss();
		} else if (popupMenu != null && popupMenu.isShown()) {
			hidePopupMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// The static activity handle and import helper are dropped before the activity finishes.
		normalActivity = null;
		utilityAdapter = null;
		super.finish();
	}

	/**
	 * 当发生网络错误时 提示用户点击来重新加载数据
	 */
	public void tapToRefresh() {
		// Turns the footer into a retry button. A tap reloads the current page, or first waits for
		// a location on the nearby page.
		footerLoadingRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.loading_tips));
				if (feedType == 4) {
					if (StringUtil.isNotEmpty(videoApplication.location)) {
						getData(false);
					} else {
						getNearbyData();
					}
				} else {
					getData(false);
				}
			}
		});
		loadingProgressBar.setVisibility(View.GONE);
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
	}

	private void hidePopupMenu() {
	}

	public void onButtonClickedCamera(View view) {// 摄制
		// The topic name is forced into the share step before the camera opens with request 6, so
		// topic must be non-null.
		Utils.forceSetupTopicForShare(true, topic.name);
		startActivityForResult(new Intent(NormalActivity.this, CameraActivity.class).putExtra("videoMode", 2), 6);
		hidePopupMenu();
	}

	/**
	 * Opens the system video picker directly under IMPORT_VIDEO_CODE and forces the topic name for
	 * sharing.
	 */
	public void onButtonClickedLocal(View view) {// 本地视频
		Intent intent = new Intent();
		/* Type设定为video */
		intent.setType("video/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得视频后返回本画面 */
		startActivityForResult(intent, IMPORT_VIDEO_CODE);
		Utils.forceSetupTopicForShare(true, topic.name);
		hidePopupMenu();
	}

	public void onButtonClickedCancel(View view) {

		hidePopupMenu();

	}

	private void showPopupMenu() {

		popupMenu.setVisibility(View.VISIBLE);

		// The bar slides in from one full height below its place to its place over 100 ms.
		Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		anim.setDuration(100);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				popupMenu.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		popupMenu.startAnimation(anim);
	}

	/************************************* 分类 ***************************************/

	public class TopAdapter extends ArrayAdapter<String> {
		private Context mContext;

		public TopAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String channel = getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.category_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The row that matches the current metric label is drawn in the selected colour and
			// pressed background, and the others in the normal style.
			if (channel.equalsIgnoreCase(topName)) {
				viewHolder.name.setTextColor(Color.parseColor("#7abefb"));
				viewHolder.name.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_pop_item_pressed));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.name.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_pop_item_bg));
			}
			viewHolder.name.setText(channel);
			viewHolder.name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped label is mapped back to its metric code by comparing it with the
					// same string resources, then the list reloads from page 1 and the popup
					// closes.
					if (channel.equalsIgnoreCase(v.getContext().getString(R.string.top_lable_play))) {
						top_type = view;
					} else if (channel.equalsIgnoreCase(v.getContext().getString(R.string.top_lable_comment))) {
						top_type = cmt;
					} else if (channel.equalsIgnoreCase(v.getContext().getString(R.string.top_lable_good))) {
						top_type = like;
					}
					topName = channel;
					onRefresh();
					categoryPopupWindow.dismiss();
					categoryButtonImageView.setImageResource(R.drawable.category_arrow_down);
					pageTitleTextView.setText(channel);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	public class CategoryAdapter extends ArrayAdapter<Channel> {
		private Context mContext;
		private Bitmap bitmap;
		private String[] strings;
		private RelativeLayout.LayoutParams params, params2, params3;
		private String commentWord, followWord, feedCommentsMoreWord, feedForwardWord;
		private AsyncImageLoader asyncImageLoader;

		private FeedUtils feedUtils;

		public CategoryAdapter(Context context, int textViewResourceId, List<Channel> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;

			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Channel channel = getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.category_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The selected channel is the one whose numeric id, as text, equals category.suid.
			if (String.valueOf(channel.id).equalsIgnoreCase(category.suid)) {
				viewHolder.name.setTextColor(Color.parseColor("#7abefb"));
				viewHolder.name.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_pop_item_pressed));
			} else {
				viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
				viewHolder.name.setBackgroundDrawable(getResources().getDrawable(R.drawable.category_pop_item_bg));
			}
			viewHolder.name.setText(channel.name);
			viewHolder.name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A channel with id 0 ignores taps. Any other channel becomes the current
					// category and reloads the list from page 1.
					if (channel.id != 0) {
						if (category != null) {
							category.suid = String.valueOf(channel.id);
						}
						onRefresh();
						categoryPopupWindow.dismiss();
						categoryButtonImageView.setImageResource(R.drawable.category_arrow_down);
						pageTitleTextView.setText(channel.name);
					}

				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	private class CategoryLoad extends AsyncTask<Void, Void, ArrayList<Channel>> {

		@Override
		protected ArrayList<Channel> doInBackground(Void... params) {
			// The channel list is fetched unless the task was cancelled before it ran.
			return !this.isCancelled() ? httpService.channel() : null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Channel> result) {
			super.onPostExecute(result);
			// The result, even null, replaces categoryList before handler2 rebuilds the popup rows
			// from it.
			categoryList = result;
			handler2.sendEmptyMessage(0);
		}
	}

}
