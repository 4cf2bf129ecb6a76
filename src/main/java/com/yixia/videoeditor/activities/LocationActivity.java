/*
 * Shows a location page: a header with the place name, a count of videos and a single row of
 * visitor avatars, above a paged list of feed items fetched for the place text passed in the
 * launching intent. onCreate reads the extras, builds the header, starts MapLoad (which fills in
 * the name once its empty background step finishes) and a FeedLoad for page 1. FeedLoad calls
 * httpService.v2Place off the UI thread, then swaps in the new feedList and visitors and posts
 * message 0 (success) or 1 (failure) to the handler. The handler appends items to FeedAdapter,
 * advances curpage, sets the footer and counts, and resets the refresh button. The fields curpage,
 * hasNext, refresh, feedLoad and mBusy are shared by the scroll listener, the refresh button,
 * pull-to-refresh, the footer tap and the handler, all on the main thread.
 */
package com.yixia.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.camera.CameraProfile;
import com.yixia.videoeditor.model.ArrayListExt;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;
import com.yixia.videoeditor.widget.PullToRefreshView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A MapActivity that is also its own list scroll listener, list touch listener and pull-to-refresh
 * listener; onCreate and initViewAndData register these three roles.
 */
public class LocationActivity extends MapActivity implements OnScrollListener, OnTouchListener, OnRefreshListener {
	
	/**
	 * Groups start and end translation and alpha values with a target view and an int index.
	 */
	public class AnimationParams {
		public float xfrom;
		public float xto;
		public float yfrom;
		public float yto;
		View view;
		public float fromAlpha;
		public float toAlpha;
		public int i;

		/**
		 * All numeric fields start at zero; view is left null.
		 */
		public AnimationParams() {
			xfrom = 0;
			xto = 0;
			yfrom = 0;
			yto = 0;
			fromAlpha = 0;
			toAlpha = 0;
			i = 0;
		}
	}
	
	/**
	 * 图片懒加载
	 */
	private AsyncImageLoader asyncImageLoader;
	
	//application
	private VideoApplication videoApplication;
	//http server
	private HttpService httpService;
	// feed数据集合
	private ArrayListExt<Feed> feedList;
	/**
	 * Copied from the application in initApplication. It may be null, which is why the suid
	 * fallback in onCreate checks it first.
	 */
	private User user;
	/**
	 * Static ad flag. It is cleared when an ad row is deleted and when this activity finishes.
	 */
	public static boolean isAdvise = false;
	/**
	 * The most recent FeedLoad. Refresh paths cancel it before starting a new one, so only the
	 * latest request posts its result.
	 */
	private FeedLoad feedLoad;
	// 每次拉取数据量
	private int pageCount = 20;
	// 记录拉取页数
	private int curpage = 1;
	// feed拉取类型
	private int feedType = 0;
	// pull 控件
	private PullToRefreshView mPullToRefreshView;
	// 是否正在刷新
	private boolean refresh = true;
	// 刷新按钮上的动画
	private ImageView coverRefresh;
	// 刷新按钮的动画控件
	private Animation coverRefreshAnimation;
	// 头部字帖
	private TextView pageTitleTextView;
	/**
	 * Taken from the intent extra. If that extra is empty, it falls back to the signed-in user's
	 * suid.
	 */
	private String suid;
	// 是否正在滑动
	private boolean mBusy = false;
	// 列表
	private ListView listView;
	/**
	 * Constructed over the first feedList instance. Later pages are copied into it with add(),
	 * because feedList itself is reassigned on each load.
	 */
	public FeedAdapter feedAdapter;
	// 底部加载更多
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;
	/**
	 * Footer row inflated once. It is added to and removed from the list as the paging state
	 * changes; see isShowFooter and tapToRefresh.
	 */
	private RelativeLayout footerLoadingRelativeLayout;
	/**
	 * Header inflated from location_map_item. It holds the place name, address, video and visitor
	 * counts and the avatar grid, and is added as a non-selectable list header.
	 */
	private RelativeLayout headerView;
	//查看是否取数据
	private boolean hasNext = false;
	public static String lastId;
	//当前变化的position
	public int currentPosition = 0;
	//fristResume
	boolean isFristResume = true;
	
	private FeedUtils feedUtils;
	
	/**
	 * Filled from the current page with String.format, using the two resource format strings
	 * below.
	 */
	private TextView videoCountTextView;
	private TextView visitorCountTextView;
	/**
	 * Resource format strings that each take one count argument: the video total and the visitor
	 * count.
	 */
	private String videoCount;
	private String visitorCount;
	
	/**
	 * Single-row grid of visitor avatars; loadVisitors sizes it.
	 */
	private GridView gridView;
	private EmotionAdapter emotionAdapter;
	
	private double mLatitude = 0;
	private double mLongitude =0;
	private TextView locationTextView,locationAddressTextView;
	/**
	 * Set from the launching intent. It is shown in the header and passed to v2Place as the place
	 * to query.
	 */
	public static String locationText;
	public static String location;
	
	private ImageView feedVideoLocationImageView;
	private ArrayList<Friend> visitors;
	
	/**
	 * Static handle to the live instance. It is set first in onCreate and cleared in finish.
	 * FeedAdapter's FeedUtils and the avatar image loading use it as their context.
	 */
	public static LocationActivity locationActivity;
	
	/**
	 * Request codes matched in onActivityResult. Feed rows open the video detail with
	 * VIDEO_DELETE_CODE.
	 */
	public final static int VIDEO_DETAIL_CODE = 1;
	public final static int VIDEO_UPLOAD_CODE = 2;
	public final static int VIDEO_FORWARD_CODE = 3;
	public final static int VIDEO_DELETE_CODE = 4;
	/**
	 * Request code for the video chooser opened by onButtonClickedImport; onActivityResult has no
	 * case for it.
	 */
	private final static int IMPORT_VIDEO_CODE = 0;
	
	private String[] strings;
	private Bitmap bitmap;
	
	private MapView mMapView ;
    private MapController mMapController ;
    /**
     * Geo point that MyOverlay projects to the screen. It starts null.
     */
    private GeoPoint mCenter = null ;
	private String mLocationName;
    private String mLocationAddr;
	/**
	 * Static flag that any touch on the list resets to false.
	 */
	public static boolean showEmotion = false;
	
	public static boolean isForceRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.location_activity);
		
		// Assigned before the adapters are built, because the FeedAdapter constructor passes
		// locationActivity to its FeedUtils.
		locationActivity = this;
		
		// 初始化
		initApplication();
				
		feedUtils = new FeedUtils(this);
		
		pageTitleTextView = (TextView) findViewById(R.id.page_title_text);
		pageTitleTextView.setVisibility(View.VISIBLE);
		pageTitleTextView.setText(getString(R.string.location));
		
		// The toolbar's right button is reused as the refresh button, with a rotating cover image
		// while loading.
		coverRefresh = (ImageView) findViewById(R.id.qa_bar_friends);
		coverRefresh.setImageResource(R.drawable.cover_refresh);
		coverRefresh.setBackgroundDrawable(null);
		coverRefresh.setVisibility(View.VISIBLE);
		coverRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// While refresh is true, a click reloads page 1 and jumps to the top. While it is
				// false (a load started from here is running), a click cancels that load. The
				// handler sets refresh back to true after any message, so a finished load re-arms
				// the button.
				if (refresh) {
					refreshData();
					listView.setSelection(0);
				} else {
					refreshDataStop();
				}
				refresh = refresh ? false : true;
			}
		});
		// Rotation started by refreshData and stopped either by the handler's common tail or by
		// refreshDataStop.
		coverRefreshAnimation = AnimationUtils.loadAnimation(this,R.anim.refresh_rotate);
		
		Intent intent = getIntent();
		// Reads the feed type, suid, place text and location extras. locationText and location are
		// static, so they outlive this instance.
		if(intent != null){
		    feedType = getIntent().getIntExtra(Feed.FEEDTYPE, 0);
		    suid = getIntent().getStringExtra(User.TOKEN.SUID_YIXIA.toString());
		    locationText = getIntent().getStringExtra("locationText");
		    location = getIntent().getStringExtra("location");
		}
		if (StringUtil.isEmpty(suid) && user != null)
            suid = user.suid;

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		
		listView = (ListView) findViewById(R.id.list_view);
		headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.location_map_item, null);
		
		// MapLoad does no background work. Its onPostExecute runs initMapView on the UI thread,
		// after headerView has been inflated above.
		new MapLoad().execute();
		
		ImageView back = (ImageView) findViewById(R.id.qa_bar_menu);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.icon_back_new);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		videoCountTextView = (TextView) headerView.findViewById(R.id.video_count_textview);
		visitorCountTextView = (TextView) headerView.findViewById(R.id.visitor_count_textview);
		
		videoCount = getString(R.string.location_activity_text2);
		visitorCount = getString(R.string.location_activity_text);
		
		gridView = (GridView) headerView.findViewById(R.id.gridview);
		// Starts empty; loadVisitors refills it after each successful page.
		emotionAdapter = new EmotionAdapter(this, 0);
		gridView.setAdapter(emotionAdapter);
		gridView.setVerticalScrollBarEnabled(false);
		
		// The header is added before initViewAndData calls setAdapter; ListView on older platform
		// versions rejects headers added after an adapter is set.
		listView.addHeaderView(headerView, null, false);
		// Touches on the list only reset showEmotion; see onTouch.
		listView.setOnTouchListener(this);
		
		// 初始化VIEW
		initViewAndData();
		
		//获取数据
		getData();
		
	}
	
	/**
	 * Looks up the header's name and address views. Only the name is set, and only when the place
	 * text from the intent is non-null.
	 */
	public void initMapView(){
		
    	locationAddressTextView = (TextView) headerView.findViewById(R.id.location_address);
    	locationTextView = (TextView) headerView.findViewById(R.id.location_name);
			if(locationText != null){
				locationTextView.setText(locationText);
		}
	
	}
	
	/**
	 * Lays the visitors out in one row of 60 px columns. With no visitors, only the count text is
	 * set to 0.
	 */
	public void loadVisitors() {
		if(visitors != null && visitors.size() >0){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
			// The grid is made as wide as the larger of 63 px per visitor and the screen width.
			// For example, with a 480 px screen, 10 visitors give 630 and 5 visitors give 480.
			int sum = ((visitors.size()*(60+3)) >videoApplication.width ? (visitors.size()*(60+3)) : videoApplication.width);
			params.width = sum;
			params.height = 70;
			gridView.setLayoutParams(params);
			gridView.setGravity(Gravity.TOP);
			// One column per visitor keeps every avatar in a single row.
			gridView.setNumColumns(visitors.size());
			gridView.setColumnWidth(60);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setStretchMode(GridView.NO_STRETCH);
			
			// Cleared before adding, so each successful page replaces the avatars rather than
			// appending to them.
			emotionAdapter.clear();
			for (Friend mark : visitors) {
				emotionAdapter.add(mark);
			}
			visitorCountTextView.setText(String.format(visitorCount , visitors.size()));
		}else{
			visitorCountTextView.setText(String.format(visitorCount , 0));
		}
		
	}

	public void OnButtonClickedFindFriendHelper() {
		// A value of 0 opens the friends tool, 1 opens the SNS friend list with snsType 2, and 2
		// opens it with snsType 3. Any other value opens nothing, but isNewRegister is still
		// cleared on the application's user.
		switch (user.goWhereForNewRegister) {
		case 0:
			startActivity(this, FriendsToolActivity.class);
			break;
		case 1:
			Bundle bundle = new Bundle();
			bundle.putInt("snsType", 2);
			startActivity(this, SNSFriendsActivity.class, bundle);
			break;
		case 2:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("snsType", 3);
			startActivity(this, SNSFriendsActivity.class,
					bundle2);
			break;
		default:
			break;
		}
		VideoApplication.getInstance().user.isNewRegister = false;
	}
	
	/**
	 * 跳转
	 * @param packageContext
	 * @param cls
	 */
	public void startActivity(Context packageContext, Class<?> cls) {
		// Starts cls from packageContext, then applies the slide-left transition.
		Intent it = new Intent();
		it.setClass(packageContext, cls);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

	/**
	 * 跳转传递bundle
	 * @param packageContext
	 * @param cls
	 * @param bundle
	 */
	public void startActivity(Context packageContext, Class<?> cls, Bundle bundle) {
		Intent it = new Intent();
		// The bundle is optional; a null one adds no extras.
		if(bundle != null){
			it.putExtras(bundle);
		}
		it.setClass(packageContext, cls);
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * app的初始化 
	 */
	private void initApplication(){
		// Caches the application's user, image loader and HTTP service. It must run before
		// anything that reaches httpService or asyncImageLoader.
		videoApplication = (VideoApplication) getApplication();
		// user
		user = videoApplication.user;
		asyncImageLoader = videoApplication.asyncImageLoader;
		httpService = videoApplication.httpService;
	}
	
	/**
	 * 初始化VIEW
	 */
	public void initViewAndData() {

		// The footer is added here, before setAdapter, for the same reason as the header in
		// onCreate.
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		loadingTextView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
		listView.addFooterView(footerLoadingRelativeLayout);

		feedList = new ArrayListExt<Feed>();
		visitors = new  ArrayList<Friend>();
		
		// The adapter keeps this first feedList instance as its backing list. Reassigning feedList
		// later does not change what the adapter shows.
		feedAdapter = new FeedAdapter(this, 0, feedList);
		listView.setAdapter(feedAdapter);
		listView.setOnScrollListener(this);
		
	}

	/**
	 * 获取feed中的数据
	 * @param curpage
	 * @param pageCount
	 * @param isPullToRefresh
	 */
	private void getData(Integer curpage,Integer pageCount, boolean isPullToRefresh) {
		
		// Each call replaces feedLoad with a new task without cancelling the old one. Callers that
		// restart from page 1 cancel it first.
		feedLoad = new FeedLoad(isPullToRefresh);
		feedLoad.execute(curpage, pageCount);
		
	}
	
	private void getData(Integer curpage,Integer pageCount) {
		
		feedLoad = new FeedLoad(false);
		feedLoad.execute(curpage, pageCount);
		
	}
	
	private void getData(boolean isPullToRefresh) {
		// Always page 1 with 20 items, the same size as pageCount.
		getData(1,20, isPullToRefresh);
	}
	
	private void getData() {
		getData(1,20);
	}
	
	// 获取缓存
	@SuppressWarnings("rawtypes")
	private void getLocalData() {
		//加载本地缓存
		handler.sendMessage(handler.obtainMessage(6,false));
	}
	
	// 推送，评论，转发，分享等处理Handler
	private Handler handler = new Handler() {
		// Message codes: 0 is a page loaded, 1 is a load failed, 6 shows the cache, 4 opens a
		// composer action and 1000 hides the composer background. Code 100, posted elsewhere, has
		// no case. Every message, handled or not, still runs the reset after the switch.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			boolean pushOnRefresh = msg.obj instanceof Boolean && (Boolean) msg.obj;
			switch (msg.what) {
			//刷新
			case 0:
				// On page 1 the adapter is emptied first, so a refresh replaces the list instead
				// of appending to it.
				if (curpage == 1) {
					feedAdapter.clear();
				}
				// An empty page 1 with nothing shown turns the footer into tap-to-refresh. An
				// empty later page removes the footer and clears hasNext, which ends paging.
				if (null == feedList || feedList.size() <= 0) {
					//如果是第一页并且不存在feed
					if (curpage == 1 && feedAdapter.getCount() < 1) {
						isShowFooter(true);
						tapToRefresh();
					} else {// 如果不是第一页
						isShowFooter(false);
					}
				} else {
					for (Feed feed : feedList) {
						feedAdapter.add(feed);
					}
					// curpage advances only when a page has items. For example, page 1 with 20
					// feeds sets curpage to 2, so the next scroll to the end requests page 2.
					curpage++;
					// Any non-empty page turns paging back on, so the end of the list is detected
					// only by an empty page.
					isShowFooter(true);
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (pushOnRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				// The video count uses the total carried on the result list, not the number of
				// rows loaded so far.
				videoCountTextView.setText(String.format(videoCount , feedList.total));
				loadVisitors();
				break;
			//刷新错误
			case 1:
				// On failure, an empty first page offers tap-to-refresh. Otherwise the footer is
				// removed, so paging stops until the next refresh.
				if (curpage == 1 && feedAdapter.getCount() < 1) {// 如果是第一页则加一个TAB_REFRESH 刷新功能
					tapToRefresh();
				} else {
					isShowFooter(false);
				}
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (pushOnRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			//获取缓存
			case 6:
				// The cache path always clears the adapter, then refills it from feedList only
				// when feedList has items and curpage is 1.
				feedAdapter.clear(); 
				mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
				if (pushOnRefresh) {
					mPullToRefreshView.onRefreshComplete();
				}
				if (null != feedList && feedList.size() > 0 && curpage == 1) {
					for (Feed feed : feedList) {
						feedAdapter.add(feed);
					}
					// The cached items count as page 1, so the next scroll loads page 2.
					curpage = 2;
					
					// The footer is removed when the cache holds fewer than 20 items. hasNext is
					// still set to true below, so scrolling to the last row still requests page 2.
					if (feedAdapter.getCount() < 20) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerLoadingRelativeLayout);
						}
					}
					hasNext = true;
				} else {
					// Nothing cached: show the loading footer and fetch page 1 from the network.
					isShowFooter(true);
					getData();
				}
				break;
			case 4:
				// arg1 carries the id of the button that was tapped.
				int clickBtnId = msg.arg1;
				//调用发feed页
				composerLauncher(clickBtnId);
				break;
			case 1000:
				hideComposerBg2();
				break;
			}
			// Common tail for every message: stop the spinning refresh icon, re-arm the refresh
			// button and re-enable pull-to-refresh.
			if (coverRefresh != null) {
				if (coverRefreshAnimation != null) {
					coverRefreshAnimation.cancel();
				}
				coverRefresh.clearAnimation();
				refresh = true;
			};
			mPullToRefreshView.setPullToRefreshEnable(true);// 设置pull可用
		};
	};
	
	//滚动之后的滚动状态改变
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}
	// 在滚动时，判断列表是处于何种状态，根据当前状态设置标识
	/**
	 * SCROLL_STATE_FLING=2 拖拽滚动状态 SCROLL_STATE_IDLE=0 空闲状态
	 * SCROLL_STATE_TOUCH_SCROLL=1 正在滚动状态
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Positions here count the header and footer rows. With 1 header, 20 feeds and a footer,
		// getCount is 22 and the last position is 21, which is the footer row.
		int pos = view.getFirstVisiblePosition();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// When the list stops with the last row visible and hasNext set, the next page is
			// requested. hasNext is cleared first, so repeated idle events cannot send duplicate
			// requests; the handler sets it again through isShowFooter.
			if (hasNext && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				hasNext = false;
				getData(curpage,pageCount);
			}else{
				// Rebinds the visible rows once mBusy is false, because row binding passes mBusy
				// to FeedUtils.
				feedAdapter.notifyDataSetChanged();
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Marks a finger-driven scroll as busy.
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			// A fling that reaches the top or the bottom is treated as not busy, and the rows are
			// rebound at once.
			if (0 == pos || view.getLastVisiblePosition() == (view.getCount() - 1)) {
				mBusy = false;
				feedAdapter.notifyDataSetChanged();
			}
			// A fling that reaches the last row also pages, under the same hasNext guard as the
			// idle case.
			if (hasNext && view.getLastVisiblePosition() == (view.getCount() - 1)) {
				hasNext = false;
				getData(curpage,pageCount);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Calls to the analytics agent are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
		
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns false, so the list still handles the touch normally.
		showEmotion = false;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	//是否显示脚部刷新
	public void isShowFooter(boolean tag) {
		// With true, the footer shows the spinner and loading text, is added back if it was
		// removed, and paging is enabled. With false, the footer is removed and paging is
		// disabled.
		if (tag) {
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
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
	 * Cancels the running load, empties the list, shows the loading footer and reloads page 1.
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
		getData();
	}
	
	//更新数据
	private void refreshData() {
		// Spins the refresh icon, cancels any running load and restarts from page 1. Handler case
		// 0 clears the adapter because curpage is 1.
		if (coverRefresh != null && coverRefreshAnimation != null) {
			coverRefresh.startAnimation(coverRefreshAnimation);
		}
		if (feedLoad != null) {
			feedLoad.cancel(true);
		}
		curpage = 1;
		getData();
	}
	
	//停止刷新
	private void refreshDataStop() {
		// Reached only from the refresh button while refresh is false, which follows a click that
		// ran refreshData and so set feedLoad. Cancelling an already finished task has no effect.
		if (!feedLoad.isCancelled()) {
			feedLoad.cancel(true);
		}
		if (coverRefreshAnimation != null) {
			coverRefreshAnimation.cancel();
		}
		coverRefresh.clearAnimation();
	}
	
	//调用拍摄页
	private void composerLauncher(int clickBtnId) {
		// If the user is not signed in, a delayed message 100 is posted and nothing is launched.
		if (!Utils.checkSigninStateAndTip(this)) {
			showComposeLauncherAgain();
			return;
		}
		// Each composer button and its matching label share an action. The live ids call
		// onButtonClickedImport, and the import ids call onButtonClickedLive.
		switch (clickBtnId) {
		case R.id.composer_button_record:// 点击漂浮按钮
			onButtonClickedRecord();
			break;
		case R.id.button_record_lable:// 点击拍摄按钮
			onButtonClickedRecord();
			break;
		case R.id.composer_button_live:// 点击漂浮按钮
			onButtonClickedImport();
			break;
		case R.id.button_live_lable:// 点击导入按钮
			onButtonClickedImport();
			break;
		case R.id.composer_button_import:// 点击漂浮按钮
			onButtonClickedLive();
			break;
		case R.id.button_import_lable:// 点击直播按钮
			onButtonClickedLive();
			break;
		}
	}
	
	public void onButtonClickedRecord() {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		// videoMode 2 is used for recording; the live path below passes 1.
		bundle.putInt("videoMode", 2);
		it.setClass(this, CameraActivity.class);
		it.putExtras(bundle);
		startActivity(it);
		Utils.forceSetupTopicForShare(false, null);
	}
	
	public void onButtonClickedImport() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser result returns with IMPORT_VIDEO_CODE, for which onActivityResult only
		// forwards to the popup.
		startActivityForResult(Intent.createChooser(intent,getString(R.string.select_video_from_local)),IMPORT_VIDEO_CODE);
		Utils.forceSetupTopicForShare(false, null);
	}
	
	public void onButtonClickedSearch() {
		Utils.startSearchVideoActivity(this);
	}
	
	public void onButtonClickedLive() {
		// Users without the live permission are sent to video search instead.
		if (videoApplication.user.canlive) {
			// If the device lacks live support, a toast is shown and message 100 is posted after
			// 100 ms.
			if (!CameraProfile.IsLiveSupport()) {
				DialogUtil.toast(this,getString(R.string.toast_not_support_live), Toast.LENGTH_SHORT);
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessageDelayed(msg, 100);
			} else {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("videoMode", 1);
				it.setClass(this, CameraActivity.class);
				it.putExtras(bundle);
				startActivity(it);
				// Posts message 1000 so the handler fades out the composer background.
				postHideComposerBgMessage();
			}
		} else {
			onButtonClickedSearch();
		}

	}
	
	private void postHideComposerBgMessage() {
		Message msg = new Message();
		msg.what = 1000;
		handler.sendMessage(msg);
	}
	
	private void hideComposerBg2() {
		// One 100 ms fade from 1 to 0 is shared by the three labels and the background image.
		// fillAfter keeps them transparent even though they are set VISIBLE. Each id must exist in
		// the activity's layout, or the lookup returns null.
		int[] ids = { R.id.button_import_lable, R.id.button_record_lable,R.id.button_live_lable };
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(100);
		alphaAnimation.setFillAfter(true);
		for (int i = 0; i < ids.length; i++) {
			TextView view = (TextView) findViewById(ids[i]);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(alphaAnimation);
		}

		ImageView imageView = (ImageView) findViewById(R.id.composer_bg_view);
		imageView.startAnimation(alphaAnimation);
	}
	
	private void showComposeLauncherAgain() {
		Message msg = new Message();
		msg.what = 100;
		handler.sendMessageDelayed(msg, 100);
	}
	
	public void onRefreshEmotions() {
		feedAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The forward popup gets every result first and is then dropped, so it handles at most one
		// result.
		if (feedAdapter!= null && feedAdapter.feedUtils.forwardPopupWindow != null) {
			feedAdapter.feedUtils.forwardPopupWindow.onActivityResult(requestCode, resultCode, data);
			feedAdapter.feedUtils.forwardPopupWindow = null;
		}
		switch (requestCode) {
			case VIDEO_FORWARD_CODE://视频转发
				break;
			case VIDEO_DETAIL_CODE://视频详情回调
				// On RESULT_OK (-1), the item at currentPosition takes the returned video and its
				// selfMark.
				if (resultCode == -1) {
					Video video = (Video) data.getSerializableExtra("PALY_VIDEO");
					 	
					feedAdapter.getItem(currentPosition);
					
					if (video != null) {
						((Feed)feedAdapter.getItem(currentPosition)).video = video;
						((Feed)feedAdapter.getItem(currentPosition)).selfMark = video.selfMark;
					}
					ArrayList<Comment> comments = (ArrayList<Comment>) data.getSerializableExtra("VIDEO_COMMENT");
					// Sets commentTotal to the number of returned comments and keeps the newest
					// two, in reverse order. For example, with 5 comments the loop runs i = 4, 3
					// and adds comments 4 and 3. With a single comment, only comment 0 is added.
					if(comments != null && comments.size()> 0){
						((Feed)feedAdapter.getItem(currentPosition)).video.commentTotal = comments.size();
						((Feed)feedAdapter.getItem(currentPosition)).video.comments = new ArrayList<Comment>();
						if(comments.size() > 1){
							for (int i = comments.size()-1; i > comments.size()-3; i--) {
								((Feed)feedAdapter.getItem(currentPosition)).video.comments.add(comments.get(i));
							}
						}else{
							((Feed)feedAdapter.getItem(currentPosition)).video.comments.add(comments.get(0));
						}
					}
					feedAdapter.notifyDataSetChanged();
				}
				// Result 4 removes the row whose position matches the returned feed's position
				// field, which getView writes on every bind.
				if (resultCode == 4) {
					Feed feed = (Feed) data.getSerializableExtra("FEED");
					if(feed != null){
						feedAdapter.remove(feedAdapter.getItem(feed.position));
					}
				}
				
				break;
			case VIDEO_DELETE_CODE://视频删除
				// On RESULT_OK, removes the row at the returned feed's position.
				if (resultCode == -1) {
					Feed feed = (Feed) data.getSerializableExtra("FEED");
					if(feed != null){
						feedAdapter.remove(feedAdapter.getItem(feed.position));
					}
				}
				break;
		}
	}

	/**
	 * Binds feed items by feedType into the mixed_feed_activity_item layout. Each new row is
	 * shaped once for its type, then rebound on every call. Recycling is keyed by feedType through
	 * getItemViewType, so a reused view was always built for the same type.
	 */
	public class FeedAdapter extends ArrayAdapter<Feed> {
		private Context mContext;
		private Bitmap bitmap;
		private RelativeLayout.LayoutParams extraParams;
		/**
		 * Shared layout params. The type 0 and 1 branch replaces them per row, so rules from one
		 * row do not carry into another.
		 */
		private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		private String commentWord;
		private String followWord;
		private String feedCommentsMoreWord;
		private String feedForwardWord;
		private String[] strings;
		
		private AsyncImageLoader asyncImageLoader;
		private FeedUtils feedUtils;

		public FeedAdapter(Context context, int textViewResourceId,List<Feed> objects) {
			super(context, textViewResourceId, objects);
			// Uses the main tab activity's static instance, not the passed context. This context
			// inflates the comment rows.
			mContext = MainTabActivity.mainTabActivity;
			commentWord = getString(R.string.feed_comment_word);
			followWord = getString(R.string.feed_follow_word);
			feedCommentsMoreWord = getString(R.string.comments_ellipsis_text);
			feedForwardWord = getString(R.string.feed_forward_word);
			asyncImageLoader = videoApplication.asyncImageLoader;
			// FeedUtils is built around the static locationActivity, which onCreate sets before
			// this constructor runs.
			feedUtils = new FeedUtils(locationActivity);
		}

		/**
		 * Created once per inflated row and stored as its tag. Each type fills only the views it
		 * uses. position and lastPosition hold the current and previous item index bound to the
		 * row.
		 */
		public class ViewHolder {
			public RelativeLayout forwardText;
			public RelativeLayout videoRoot;
			public RelativeLayout[] permalinkSeenitRowPhoto = new RelativeLayout[6];
			public RelativeLayout feedEmotions;
			//标题
			public TextView forwardFinishTime,videoFinishTime,videoTitle,forwardNick,nick;
			//头像
			public ImageView fromHeaderImageView,toHeaderImageView,sinaVImageView,videoImageView;
			public TextView coverClockTextView;
			public ImageView coverImageView;
			public ImageView videoPlayButtonImageView;
			public TextView commentTextView;
			public ImageView moreButtonIconImageView;
			public ImageView feedVideoLocationImageview;
			public RelativeLayout momentImageWrapper;
			public TextView videoPlayCount;
			//support
			public LinearLayout forwardLinearLayout,commentLinearLayout,goodLinearLayout;
			public TextView videoTime;
			public ImageView forwardButtonIconImageView;
			public ImageView emotionButtonIconImageView;
			public ImageView commentButtonIconImageView;
			public TextView videoForwardCount,videoCommentCount;
			//comment
			public RelativeLayout feedCommentsItem,feedCommentsItem2;
			public TextView videoComment,videoComment2;
			public TextView videoCommentCreateTime;
			public TextView feedCommentsMore;
			public TextView videoCommentCreateTime2;
			public ImageView videoCommentImageView,videoCommentImageView2;
			public ImageView deleteAdviseImageView;
			public LinearLayout feedCommentsDivider;
			public RelativeLayout feedCommentsItemEllipsis;
			public ImageView adsImageView;
			public int position = -1;
			public int lastPosition = -1;
			public boolean isStartLoop = false;
		}

		@Override
		public void notifyDataSetChanged() {
			// If the list is empty and no footer is attached, the tap-to-refresh footer is put
			// back, so an empty list always offers a way to reload.
			if(feedAdapter.getCount() <=0 && listView.getFooterViewsCount() <= 0){
				tapToRefresh();
			}
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
		
		//构造每个item的view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Feed feed = getItem(position);
			// Writes the row index onto the feed; onActivityResult uses it to find the row to
			// remove.
			feed.position = position;
			int type = 0;
			// type stays 0 if reading the feed type fails.
			try{
				type = feed.feedType;
			}catch(Exception e){
				e.printStackTrace();
			}
			ViewHolder holder;
			//viewholder复用
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
					convertView = View.inflate(getBaseContext(),R.layout.mixed_feed_activity_item, null);
					holder.videoPlayButtonImageView = (ImageView) convertView.findViewById(R.id.video_play_button);
					holder.videoRoot = (RelativeLayout) convertView.findViewById(R.id.video_root);
					holder.momentImageWrapper = (RelativeLayout) convertView.findViewById(R.id.moment_image_wrapper);
					holder.fromHeaderImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
					holder.sinaVImageView = (ImageView) convertView.findViewById(R.id.sina_v_imageview);
					holder.forwardText = (RelativeLayout) convertView.findViewById(R.id.forward_text);
					holder.nick = (TextView) convertView.findViewById(R.id.nick);
					holder.forwardNick = (TextView) convertView.findViewById(R.id.forward_nick);
					holder.forwardFinishTime = (TextView) convertView.findViewById(R.id.forward_finish_time);
					holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
					holder.videoFinishTime = (TextView) convertView.findViewById(R.id.video_finish_time);
					
					switch (type) {
					case 0:
					case 1:
						// Type 0 places the video block to the right of the avatar. Type 1 also
						// places it below the forwarder's text and shows that text while hiding
						// the video title and time.
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						if(type == 0){
							//set feedVideo root layout
							holder.videoRoot.setVisibility(View.VISIBLE);
							holder.forwardText.setVisibility(View.GONE);
							params.addRule(RelativeLayout.RIGHT_OF,holder.fromHeaderImageView.getId());
							params.leftMargin = 15;
							params.topMargin = 8;
							holder.videoRoot.setLayoutParams(params);
						}else if(type == 1){
							params.leftMargin = 15;
							params.topMargin = 0;
							params.addRule(RelativeLayout.BELOW, holder.forwardText.getId());
							params.addRule(RelativeLayout.RIGHT_OF, holder.fromHeaderImageView.getId());
							holder.videoRoot.setLayoutParams(params);
							//set feedComment item
							holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
							holder.videoRoot.setVisibility(View.VISIBLE);
							holder.videoFinishTime.setVisibility(View.GONE);
							holder.videoTitle.setVisibility(View.GONE);
							holder.forwardText.setVisibility(View.VISIBLE);
						}
						
						holder.feedVideoLocationImageview = (ImageView) convertView.findViewById(R.id.feed_video_location_imageview);
						holder.videoImageView = (ImageView) convertView.findViewById(R.id.video);
						holder.videoTime = (TextView)convertView.findViewById(R.id.video_play_time);
						holder.forwardLinearLayout = (LinearLayout) convertView.findViewById(R.id.forward_layout);
						holder.videoPlayCount = (TextView) convertView.findViewById(R.id.video_play_count);
						holder.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
						holder.goodLinearLayout = (LinearLayout) convertView.findViewById(R.id.good_layout);
						holder.videoForwardCount = (TextView) convertView.findViewById(R.id.feed_video_forward_count);
						holder.videoCommentCount = (TextView) convertView.findViewById(R.id.feed_video_comment_count);
						//comments item
						holder.feedCommentsItemEllipsis = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item_ellipsis, null);
						holder.feedCommentsDivider = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item_divider, null);
						holder.feedCommentsItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_body);
						holder.videoCommentCreateTime = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_sub);
						holder.videoCommentImageView = (ImageView) holder.feedCommentsItem.findViewById(R.id.comment_profile_photo);
						
						holder.feedCommentsItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_body);
						holder.videoCommentCreateTime = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_sub);
						holder.videoCommentImageView = (ImageView) holder.feedCommentsItem.findViewById(R.id.comment_profile_photo);
						
						holder.feedCommentsMore = (TextView) holder.feedCommentsItemEllipsis.findViewById(R.id.comments_ellipsis_text);
						holder.feedCommentsItem2 = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment2 = (TextView) holder.feedCommentsItem2.findViewById(R.id.comment_body);
						holder.videoCommentCreateTime2 = (TextView) holder.feedCommentsItem2.findViewById(R.id.comment_sub);
						holder.videoCommentImageView2 = (ImageView) holder.feedCommentsItem2.findViewById(R.id.comment_profile_photo);
						
						break;
					case 2://comment
						holder.videoRoot.setVisibility(View.GONE);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						holder.forwardText.setPadding(0, 0, 0, 10);
						break;
					case 3://follow 
						holder.videoRoot.setVisibility(View.GONE);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						break;
					//广告
					case 7:
						//设置标签背景
						holder.momentImageWrapper.setBackgroundDrawable(null);
						//隐藏视频相关控件
						View view = convertView.findViewById(R.id.video_title);
						view.setVisibility(View.GONE);
						convertView.findViewById(R.id.video_play_time).setVisibility(View.GONE);
						convertView.findViewById(R.id.video_play_count).setVisibility(View.GONE);
						convertView.findViewById(R.id.feed_function).setVisibility(View.GONE);
						convertView.findViewById(R.id.nick).setVisibility(View.GONE);
						convertView.findViewById(R.id.feed_video_location_imageview).setVisibility(View.GONE);
						holder.fromHeaderImageView.setVisibility(View.GONE);
						holder.sinaVImageView.setVisibility(View.GONE);
						holder.videoRoot.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams parapsams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						holder.videoRoot.setLayoutParams(parapsams);
						holder.videoPlayButtonImageView.setVisibility(View.GONE);
						convertView.findViewById(R.id.video).setVisibility(View.GONE);
						
						holder.adsImageView = (ImageView) convertView.findViewById(R.id.ads_imageview);
						holder.adsImageView.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams adParams = (android.widget.RelativeLayout.LayoutParams) holder.adsImageView.getLayoutParams();
						// The banner height scales with screen width at 75:480. For example, a 720
						// px width gives 720 * 75 / 480 = 112 after integer division.
						adParams.height = videoApplication.width *75/480;
						holder.deleteAdviseImageView = (ImageView) convertView.findViewById(R.id.delete_advise);
						holder.deleteAdviseImageView.setVisibility(View.VISIBLE);
						holder.forwardText.setVisibility(View.GONE);
						convertView.findViewById(R.id.mixed_feed_author_photo_overlay).setVisibility(View.GONE);
						
						
						break;
					case 8://followmul
						holder.videoRoot.setVisibility(View.GONE);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						break;
					}
					break;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Records the previous index before the new one is stored.
			holder.lastPosition = holder.position;
			holder.position = position;

			switch (type) {
				case 0:
					// The listener is created on every bind, so a recycled row opens the feed it
					// currently shows. The detail screen is opened with VIDEO_DELETE_CODE.
					convertView.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							Utils.startVideoDetailActivityForResult(view.getContext(), feed, VIDEO_DELETE_CODE);
						}
					});
					holder.videoTime.setVisibility(View.VISIBLE);
					// The old frame is cleared before the new one is bound, so a recycled row does
					// not show the previous video.
					holder.videoImageView.setImageDrawable(null);
					// For an original video, the V badge follows the video owner. For a forward
					// (type 1), it follows the forwarding user.
					if (feed.video.ownerUser.sinaV) {
						holder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						holder.sinaVImageView.setVisibility(View.GONE);
					}
					// A negative status renders the row through the deleted-video binding.
					if (feed.video.status < 0) {
						feedUtils.feedDeleteVideo(true,feed,holder.fromHeaderImageView, holder.videoImageView, holder.commentTextView,feedForwardWord, holder.videoPlayCount,holder.videoTime, holder.videoFinishTime,holder.videoPlayButtonImageView, holder.videoTitle,holder.nick,holder.feedVideoLocationImageview,
								holder.forwardLinearLayout,holder.commentLinearLayout,holder.goodLinearLayout,holder.videoForwardCount, holder.videoCommentCount,mBusy);
					} else {
						feedUtils.feedVideo(true,feed,holder.fromHeaderImageView, holder.videoImageView, holder.commentTextView,feedForwardWord, holder.videoPlayCount,holder.videoTime, holder.videoFinishTime,holder.videoPlayButtonImageView, holder.videoTitle,holder.nick,holder.feedVideoLocationImageview,
								holder.forwardLinearLayout,holder.commentLinearLayout,holder.goodLinearLayout,holder.videoForwardCount, holder.videoCommentCount,mBusy,0);
					}
					break;
				case 1:
					// A forwarded video: the forwarder's line above the video, bound as in the feed.
					convertView.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							Utils.startVideoDetailActivityForResult(view.getContext(), feed, VIDEO_DELETE_CODE);
						}
					});
					if (feed.user.sinaV) {
						holder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						holder.sinaVImageView.setVisibility(View.GONE);
					}
					holder.videoTime.setVisibility(View.VISIBLE);
					feedUtils.feedForwardVideo(true, feed, holder.fromHeaderImageView, holder.videoImageView, holder.videoPlayCount, holder.videoTime, holder.videoFinishTime, holder.videoPlayButtonImageView, holder.videoTitle, holder.nick,
							holder.forwardLinearLayout, holder.commentLinearLayout, holder.goodLinearLayout, holder.videoForwardCount, holder.videoCommentCount, holder.feedVideoLocationImageview, mBusy);
					feedUtils.feedVideoTitle(true, feed, holder.forwardNick, feedForwardWord, holder.forwardFinishTime, holder.commentTextView);
					break;
				case 2:
					//验证v图标是否显示
					if (feed.comment.fromUser.sinaV) {
						holder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						holder.sinaVImageView.setVisibility(View.GONE);
					}
					feedUtils.feedComment(feed, holder.commentTextView, commentWord,holder.fromHeaderImageView,holder.forwardFinishTime,holder.forwardNick,convertView);
					break;
				case 3:
					//verification v
					if (feed.follow.fromUser.sinaV) {
						holder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						holder.sinaVImageView.setVisibility(View.GONE);
					}
					feedUtils.feedFollow(feed, holder.commentTextView, followWord,holder.fromHeaderImageView,holder.forwardNick,holder.forwardFinishTime);
					break;
					
				case 8:
					// Same badge rule as type 3, but bound through feedFollowMul, which also
					// receives the whole row view.
					if (feed.follow.fromUser.sinaV) {
						holder.sinaVImageView.setVisibility(View.VISIBLE);
					} else {
						holder.sinaVImageView.setVisibility(View.GONE);
					}
					feedUtils.feedFollowMul(feed, holder.commentTextView, followWord,holder.fromHeaderImageView,holder.forwardNick,holder.forwardFinishTime,convertView);
					break;
					
				//advise
				case 7:
					
					//点击广告图片跳过去
					holder.adsImageView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The Remind is read from the clicked image's tag at click time.
							Remind remind = (Remind) v.getTag();
							Utils.startPosActivity(v.getContext(), remind);
						}
					});
					
					holder.deleteAdviseImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting the ad removes this row and stores the time and a flag
							// under the feed_advise preferences.
							isAdvise = false;
							feedAdapter.remove(feed);
							Utils.putSharePreference(locationActivity,"feed_advise", "advise_time", new Date().getTime());
							Utils.putSharePreference(locationActivity,"feed_advise", "isadvise", true);
						}
					});

					break;
			}
			return convertView;
		}

		public int getViewTypeCount() {
			// getItemViewType returns feedType, so every feedType must lie in 0 to 10 for
			// ListView's view recycling.
			return 11;
		}

		public int getItemViewType(int position) {
			// Starts from the base adapter's type (0) and is replaced by the item's feedType when
			// it can be read.
			int type = super.getItemViewType(position);
			try{
				type = (getItem(position)).feedType;
			}catch(Exception e){
				e.printStackTrace();
			}
			return type;
		}
	}

	/**
	 * Takes the page number and page size as its two parameters and returns the page of feeds, or
	 * null on failure.
	 */
	private class FeedLoad extends AsyncTask<Integer, Void, ArrayListExt<Feed>> {

		private boolean isPullToRefresh;
		/**
		 * Owned by this task, so a cancelled older task never fills the list that the activity
		 * reads.
		 */
		private ArrayList<Friend> pageVisitors = new ArrayList<Friend>();
		// isPullToRefresh  默认不管什么情况都能刷
		public FeedLoad(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected ArrayListExt<Feed> doInBackground(Integer... params) {
			Integer curpage = params[0];
			Integer pageCount = params[1];

			ArrayListExt<Feed> feeds = null;
			// A task cancelled before it starts skips the network call and returns null.
			if (!isCancelled()) {
				
				// pageVisitors is cleared before every page request and handed to v2Place;
				// it replaces visitors when the result is handled, and loadVisitors reads that.
				pageVisitors.clear();
				
				// Queries by the place text from the intent with the user's token. v2Place also
				// fills pageVisitors.
				feeds = httpService.v2Place(locationText, pageVisitors,curpage, pageCount,videoApplication.user.token);
			}
			return feeds;
		}

		@Override
		protected void onCancelled() {
			// Drops any queued success messages so a stale page is not shown after cancellation.
			handler.removeMessages(0);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayListExt<Feed> feeds) {
			super.onPostExecute(feeds);
			// Cancelled tasks post nothing. A null result posts the error message, and feedList
			// keeps its previous contents.
			if (!isCancelled()) {
				if (feeds != null) {
					// feedList now points at the new page, while the adapter keeps its own list,
					// so handler case 0 copies the items in.
					feedList = feeds;
					visitors = pageVisitors;
					// The pull flag is sent as obj, so the handler can close the pull-to-refresh
					// header.
					handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
				} else {
					handler.sendMessage(handler.obtainMessage(1, isPullToRefresh));
				}
			}
		}
	}
	
	@Override
	public void finish() {
		// Clears the static state so a later instance starts without an ad flag or a stale
		// activity reference, and removes this activity from the application's stack.
		isAdvise = false;
		locationActivity = null;
		videoApplication.popActivity(this);
		super.finish();
	}
	
	public void tapToRefresh() {
		// Turns the footer into a tap target: the spinner is hidden, the prompt text is shown and
		// the footer is attached. hasNext is set, so scrolling to the end also requests curpage.
		loadingProgressBar.setVisibility(View.GONE);
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(footerLoadingRelativeLayout);
		}
		footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
		hasNext = true;
		footerLoadingRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables pull while the tapped reload runs; the handler's common tail re-enables
				// it.
				mPullToRefreshView.setPullToRefreshEnable(false);
				// isShowFooter sets hasNext back to true, so it is cleared straight after.
				// Repeated taps then do nothing until the handler runs.
				if (hasNext) {
					isShowFooter(true);
					hasNext = false;
					refreshData();
				}
			}
		});
	}
	
	
	@Override
	public void onRefresh() {
		// The pull gesture cancels the running load, hides the footer and reloads page 1 with the
		// pull flag. The handler then calls onRefreshComplete.
		if (feedLoad!= null) {
			feedLoad.cancel(true);
		}
		hasNext = false;
		footerLoadingRelativeLayout.setVisibility(View.GONE);
		curpage = 1;
		getData(true);
	}
	
	
	/**
	 * One avatar cell per visitor. Tapping a cell opens that visitor's profile by suid.
	 */
	public class EmotionAdapter extends ArrayAdapter<Friend> {
		private Context mContext;
		
		public EmotionAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend friend = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.permalink_seenit_row_photo, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default small head is set before the async load, so a recycled cell never shows
			// the previous visitor.
			holder.headerImageView.setImageDrawable(Utils.getHeadSmallPic(mContext));
			if (friend.icon != null) {
				videoApplication.loadVideoImage(locationActivity,friend.icon, holder.headerImageView);
			}
			holder.headerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.startHeActivity(view.getContext(), friend.suid);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {

			public ImageView seenitEmotionImageView,headerImageView;
			public ViewHolder(View view) {
				//初始化
				headerImageView = (ImageView) view.findViewById(R.id.seenit_row_photo);
				seenitEmotionImageView = (ImageView) view.findViewById(R.id.seenit_emotion);
			}
		}
	}
	
	
	public class MyOverlay extends Overlay {
    	/**
    	 * Projects mCenter to screen pixels and draws the red marker with its top-left corner at
    	 * that point. mCenter must be non-null when the overlay draws. The bitmap is decoded again
    	 * on every draw.
    	 */
    	public void draw(Canvas canvas , MapView mapView , boolean shadow ){
			super.draw(canvas, mapView, shadow) ;
			// 获取要添加覆盖物地理坐标的屏幕坐标
			Point myScreenPoint = new Point() ;
			//mCenter为添加覆盖物的经纬度地理坐标
			//myScreenPoint是转换后获得的屏幕坐标
			mapView.getProjection().toPixels(mCenter, myScreenPoint) ;
			//加载图片资源
			Bitmap bmp = BitmapFactory.decodeResource(LocationActivity.this.getResources(), R.drawable.da_marker_red) ;
			canvas.drawBitmap(bmp , myScreenPoint.x, myScreenPoint.y, null);
		}
		public boolean onTap(GeoPoint g, MapView mapView) {
			return super.onTap(g,mapView);
		}
	}
	
	/**
	 * An empty background step whose completion runs initMapView on the UI thread. Cancelling it
	 * drops queued success messages, as FeedLoad does.
	 */
	private class MapLoad extends AsyncTask<Integer,Void,Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			return null;
		}
		
		@Override
		protected void onCancelled() {
			handler.removeMessages(0);
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (!isCancelled()) {
				initMapView();
			}
		}
	}
	
}
