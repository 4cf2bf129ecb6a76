/*
 * Shows a paged list of feed rows in one of three modes chosen by an intent extra: the home feed,
 * the signed-in user's own page, or another user's page. getData starts a FeedLoad task for page
 * curpage. Its result lands in feedList, and a message to the main-thread handler appends it to
 * FeedAdapter, advances curpage and shows or hides the load-more footer, which in turn arms
 * hasNext for the scroll listeners. On the own page, page 1 is followed by a VideoLocalLoad that
 * merges unfinished local uploads into the list, or builds an offline profile row from saved
 * preferences when the server request failed. FeedAdapter renders each row by its feedType and
 * wires upload-status callbacks and follow buttons, and the follow tasks report back through
 * relation(). curpage, hasNext, lastId, suid and otherUser are shared by the activity, the adapter
 * and the tasks.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.ImportActivity;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.application.VideoApplication.StatusCallBackListener;
import com.yixia.videoeditor.camera.CameraProfile;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.ComposerLayout;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own scroll, touch and pull-to-refresh listener, so the list and the pull view report
 * straight to this instance; the static myActivity field lets adapters, tasks and other screens
 * reach the instance that is currently showing.
 */
public class MyActivity2 extends ImportActivity implements OnScrollListener, OnTouchListener,PullToRefreshView.OnRefreshListener { 
	/**
	 * Request code for the system video chooser opened by onButtonClickedImport; onActivityResult
	 * here switches only on code 1, so a result for this code is handled only by the superclass
	 * call at its top.
	 */
	private static final int IMPORT_VIDEO_CODE = 0;
	private static final int feedEmotionsCount = 6 ;
	/**
	 * Set from outside this class; on a later resume of the own page it triggers a full reload,
	 * and onResume clears it on every non-first resume whatever the feed type.
	 */
	public static boolean isCameraBack;
	/**
	 * Assigned in onCreate and onResume and cleared in finish; code that uses it as a Context,
	 * such as the animation load in onCreate, relies on onCreate having set it first.
	 */
	public static MyActivity2 myActivity;
	/**
	 * Shared toggle for the emotion panel: each emotion-button click passes the current value to
	 * FeedUtils and then flips it, and any touch on the list resets it to false.
	 */
	public static boolean showEmotion;
	/**
	 * Copied from the application in initApplication; every upload-job operation here goes through
	 * its JobOperation call with a video guid, an operation number and a string argument.
	 */
	private static UtilityAdapter utilityAdapter;
	/**
	 * One-shot request for a reload of the own page: onResume reloads when it is set on type 2 and
	 * then clears it, so it fires once per setting.
	 */
	public static boolean isForceRefresh = false ;
	private int feedType; // feed类型   0: 首页feed   2: 我的feed   3: 他或她的FEED
	private User user;//本地User对象
	private User otherUser; //他人对象
	public Feed userInfoDataFeed ;
	/**
	 * Page number of the next request, starting at 1. Handler messages 0 and 5 advance it after a
	 * page is added; refreshData, onRefresh and changeUserRefreshData reset it, and a page-1
	 * result makes the handler clear the adapter first.
	 */
	private int curpage = 1 ;
	/**
	 * Page size sent to the server; it is also the threshold that decides in message 5 whether
	 * more pages exist and, in onScroll, whether the first page filled the list.
	 */
	private int pageCount = 20 ;
	private TextView pageTitleTextView ;
	private String pageTitle ;
	/**
	 * Toggle for the refresh button on the bar: true means the next click starts a reload, false
	 * means it stops the running one. Every handler message sets it back to true together with
	 * stopping the spin.
	 */
	public boolean refresh = true ;
	private HttpService httpService ;
	private FeedLoad feedLoad ;
	private VideoLocalLoad videoLocalLoad ;
	public FeedAdapter feedAdapter ;
	private ImageView qaBarMenuImageView ;
	/**
	 * True while the list is scrolling or flinging; it is passed into the FeedUtils row renderers
	 * on each bind, and when scrolling stops the adapter is notified so rows are bound again with
	 * it false.
	 */
	public boolean mBusy = false; // 是否滚动状态
	private ListView listView ;
	private VideoApplication videoApplication;
	/**
	 * User id whose feed is requested and whom the follow tasks act on. onCreate takes it from the
	 * intent, then the signed-in user, then otherUser; binding the profile row later overwrites it
	 * with that row's user.
	 */
	private String suid;   //用户的suid
    private String isFrom;     //从哪里过来的
    private String nick;    //一点号
	private PullToRefreshView mPullToRefreshView;
	private ProgressDialog progressDlg ;
	private ProgressDialog progressDialog ;
	private RemoveFollowTask removeFollowTask ;
	private AttentionTask attentionTask ;
	/**
	 * One image slot per visitor; the array is sized on the first call to initRecentVisitorData
	 * and kept, with recentCount giving how many slots are in use.
	 */
	private ImageView recentImageViews[] ;
	private int recentCount ;
	private ImageView narrowImageView ;
	private String[] strings ;
	private Bitmap bitmap ;
	private AsyncImageLoaderEx asyncImageLoaderEx ;
	private ComposerLayout composerLayout ;
	private ImageView coverRefresh ;
	private Animation coverRefreshAnimation ;
	private RelativeLayout footerLoadingRelativeLayout ;
	/**
	 * Armed by isShowFooter(true) and cleared by isShowFooter(false). Each scroll trigger clears
	 * it before calling getData, so at most one next-page request starts until the handler arms it
	 * again.
	 */
	public boolean hasNext ;
	public boolean isOneKeyTop ;
	/**
	 * Cursor for the own and other-user feeds: getView copies it from each bound feed that carries
	 * one, and FeedLoad sends it with every page after the first. It therefore comes from the last
	 * drawn row that had a lastId.
	 */
	private String lastId ;
	private View mComposerButtonImport ;
	private View mComposerButtonLive ;
	private View mComposerButtonMusic ;
	private View mComposerButtonPeople ;
	private View mComposerButtonRecord ;
	private View mComposerButtonThought ;
	private View mComposerButtonsShowHideButton ;
	private View mComposerButtonsShowHideButtonIcon ;
	private ViewGroup mComposerButtonsWrapper ;
	private ImageView oneKeyTopImageView ;
	private Animation rotateStoryAddButtonIn ;
	private Animation rotateStoryAddButtonOut ;
	private ArrayList<Video> signVideoList ;
	/**
	 * Local video feeds delivered in the bundle of handler messages 5 and 6.
	 */
	private ArrayList<Feed> tempList ;
	private boolean areButtonsShowing = false ;
	private Video signVideo = null ;
	/**
	 * Adapter index of the row that onActivityResult updates for request code 1; the result is
	 * applied to whichever row this index points at when the result arrives.
	 */
	public int currentPosition = 0 ;
	/**
	 * Last scroll state reported by the list, or -1 until the user has scrolled at all; onScroll
	 * only auto-loads while it is still -1.
	 */
	private int mScrollState = -1 ;
	
	/**
	 * Empty-state image inside the profile row, assigned when that row is inflated. On the own
	 * page it is shown while the adapter holds fewer than two rows, that is, only the profile row.
	 */
	private ImageView noVideoImageView ;
	/**
	 * Starts as the list the adapter was built on. FeedLoad then replaces it with the last page
	 * fetched, and handler message 0 appends that page to the adapter; on the own page a null
	 * value after page 1 means the request failed.
	 */
	private ArrayList<Feed> feedList ;
	/**
	 * Profile row built from saved preferences when the own page has no server data; created once
	 * and refilled on each such load.
	 */
	private Feed noNetworkFeed ;
	/**
	 * Unread-fans badge in the profile row; null until that row is inflated, which is why
	 * showNewMessageCountView and onResume check it.
	 */
	private TextView newFansCountTextView ;
	private RelativeLayout coverRequests ;
	private ImageView coverRequestsPhoto ;
	private ImageView coverRequestsPhotoBackground ;
	private TextView coverRequestsText ;
	private ImageView yixiaLogoImageView ;
	
	private ImageView removeFollowImageView ;
	private ImageView settingImageView ;
	private ImageView addFollowImageView ;
	private ImageView friendRelationImageView ;
	
	private RelativeLayout activityPopup ;
	
	private RelativeLayout emotionRelativeLayout ;
	
	/**
	 * Main-thread handler that applies every load result to the list. Codes: 0 appends feedList, 1
	 * ends a load that produced no data, 4 runs a composer button, 5 merges local uploads into the
	 * first own-page result, 6 shows the offline own page, and 100 and 1000 restore the composer.
	 * Messages 0, 1, 5 and 6 carry a Boolean saying whether a pull gesture started the load.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Page result from FeedLoad, read from feedList rather than from the message, so
				// FeedLoad assigns feedList before sending this.
				case 0: {
					boolean ispullReflash = (Boolean) msg.obj;
					// A first page replaces whatever was shown; later pages are appended under the
					// existing rows.
					if (curpage == 1) {
						feedAdapter.clear();
					}
					// A non-empty page keeps the footer and arms hasNext, so scrolling to the end
					// asks for the next page. Example: page 1 with 20 rows leaves curpage at 2 and
					// the footer visible.
					if(feedList != null && feedList.size() > 0){
						for(Feed feed : feedList){
							feedAdapter.add(feed);
						}
						curpage++;
						isShowFooter(true);
					}else{
						if(curpage != 1){
							int count = feedAdapter.getCount();
						}
						// An empty page ends paging: the footer is removed, hasNext is cleared and
						// the profile row, if one is set, is appended at the bottom.
						isShowFooter(false);
					}
					/**下拉刷新设置*/
					String currentDateandTime = DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"); 
					// The pull view's last-updated label takes the arrival time of every result,
					// whether or not a pull started the load.
					mPullToRefreshView.setLastUpdated(currentDateandTime);
					if(ispullReflash){
						mPullToRefreshView.onRefreshComplete();
					} 
					break;
				}
				// Failed or empty result: nothing is added, the refresh state is closed and
				// removing the footer disarms paging.
				case 1: {
					boolean isPullToRestrearyFori = (Boolean)msg.obj;
					String currentDateandTime5 = DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"); 
					mPullToRefreshView.setLastUpdated(currentDateandTime5);
					if(isPullToRestrearyFori ){
						mPullToRefreshView.onRefreshComplete();
					}  
					isShowFooter(false);
					break; 
				}
				case 4:
					composerLauncher(msg.arg1);
					break;
				// First page of the own feed, sent by VideoLocalLoad after a successful server
				// load. feedList holds the server page; the bundle holds every local video as a
				// feed.
				case 5: {
					boolean isPullReflash2 = (Boolean) msg.obj;
					if (curpage == 1) {
						feedAdapter.clear();
					}
					Bundle bundle = msg.getData();
					tempList = (ArrayList<Feed>) bundle.getSerializable("result");
					signVideoList = new  ArrayList<Video>();
					int k = 0 ;
					// 未上传完的本地视频插在第一条之后
					for(int i = 0 ; i < tempList.size();i ++){
						signVideo = tempList.get(i).video ;
						if (signVideo.upProcess < 100) {
							// Only uploads below 100 percent are inserted, each at the next index
							// after the first row. Example: server [P, A, B] with local X at 40
							// and Y at 100 gives [P, X, A, B].
							feedList.add(++k, tempList.get(i));
						}
					}
					if(feedList != null && feedList.size() > 0){
						for(Feed feed : feedList){
							feedAdapter.add(feed);
						}
					}
					// The size here includes the inserted local rows, so 19 server rows plus 1
					// unfinished upload count as a full page of 20 and keep paging on.
					if(feedList.size() < pageCount){
						isShowFooter(false);
					}else{
						curpage++;
						isShowFooter(true);
					}
					String currentDateandTime2 = DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"); 
					mPullToRefreshView.setLastUpdated(currentDateandTime2);
					if(isPullReflash2 ){
						mPullToRefreshView.onRefreshComplete();
					} 
					break;
				}
				// Own page with no server data: the adapter is rebuilt from the local list alone,
				// where VideoLocalLoad has placed the preference-built profile row first.
				case 6: {
					boolean isPullToRefresh = (Boolean)msg.obj;
					Bundle bundle3 = msg.getData();
					feedAdapter.clear(); 
					tempList = (ArrayList<Feed>) bundle3.getSerializable("result");
					// feedList is made non-null again here so code that later reads or removes
					// from it does not meet the failure marker.
					if(feedList == null){//当列表==null 拼装数据
						feedList = new ArrayList<Feed>();
					}
					/** 拼装列表*/
					for(int i = 0 ; i < tempList.size();i ++){
						signVideo = tempList.get(i).video ;
						// The same below-100 filter keeps the profile row, because VideoLocalLoad
						// gives it an upload progress of 0; local videos that finished are left
						// out.
						if (signVideo.upProcess < 100) {
							feedAdapter.add(tempList.get(i));
						}
					}
					// No server pages exist offline, so paging is turned off.
					isShowFooter(false);
					String currentDateandTime4 = DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"); 
					mPullToRefreshView.setLastUpdated(currentDateandTime4);
					if(isPullToRefresh ){
						mPullToRefreshView.onRefreshComplete();
					} 
					break;
				}
				// 100 shows the composer toggle again and then runs the same label fade as 1000.
				case 100:
					mComposerButtonsShowHideButton.setVisibility(View.VISIBLE);
					// fall through
				case 1000:
					hideComposerBg2() ;
					break;
				default:
					break;
				}
			// Runs after every message, including the composer codes: stops the refresh spin and
			// re-arms the refresh button, so the next click starts a new load.
			if(coverRefresh != null){
				if(coverRefreshAnimation != null){
					coverRefreshAnimation.cancel();
				}
				coverRefresh.clearAnimation(); 
				refresh = true ;
			} 
			
			// The adapter count is checked after the message has changed the rows; fewer than two
			// means only the profile row is present.
			if(noVideoImageView != null && feedType == 2){
				if(feedAdapter.getCount() < 2){
					noVideoImageView.setVisibility(View.VISIBLE); 
				}else{
					noVideoImageView.setVisibility(View.GONE); 
				}
			}
		}
	};
	
    /**
     * Builds the screen in this order: bar views, intent extras, application state, then the list.
     * The first data load is not started here but in the first onResume, which needs the adapter
     * created by initViewAndData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
  		setContentView(R.layout.my_activity);
  		myActivity = this;
    	/** create animations **/
    	coverRefresh = (ImageView) findViewById(R.id.qa_bar_friends);
    	// The bar's refresh icon starts spinning at once because the first load begins in
    	// onResume; the handler stops it when that load reports back.
    	coverRefresh.setImageResource(R.drawable.cover_refresh);
    	coverRefresh.setBackgroundDrawable(null);
    	coverRefresh.setVisibility(View.VISIBLE);
		coverRefreshAnimation = AnimationUtils.loadAnimation(MyActivity2.myActivity, R.anim.refresh_rotate);
		if (coverRefresh != null && coverRefreshAnimation != null) {
			coverRefresh.startAnimation(coverRefreshAnimation);
		}
		/**封面刷新*/
		coverRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When idle, jumps to the top and reloads page 1; when a load is running, cancels
				// it. A cancelled task never reaches onPostExecute, so no handler message resets
				// the flag, and the flip below is what re-arms the button.
				if(refresh){
					listView.setSelection(0);
					refreshData();
				}else{
					refreshDataStop();
				}
				refresh = !refresh;
			}
		});
		qaBarMenuImageView = (ImageView) findViewById(R.id.qa_bar_menu);
        activityPopup = (RelativeLayout)findViewById(R.id.activity_popup);
        activityPopup.setVisibility(View.GONE);
        yixiaLogoImageView = (ImageView) findViewById(R.id.yixia_logo);
        pageTitleTextView = (TextView)findViewById(R.id.page_title_text);
        // One dialog shared by the follow and unfollow tasks; cancelling it cancels whichever task
        // is still running.
        progressDlg = new ProgressDialog(this);
        progressDlg.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (attentionTask != null && !attentionTask.isCancelled()) {
					attentionTask.cancel(true);
				}
				if (removeFollowTask != null && !removeFollowTask.isCancelled()) {
					removeFollowTask.cancel(true);
				}
			}
		});
		progressDlg.setMessage(getString(R.string.operation_ing));
    	// Extras choose the mode and subject: feedType defaults to the home feed (0), and suid,
    	// otherUser and nick name the user whose page is shown.
    	Intent intent = this.getIntent();
		if(intent!=null){
			feedType = intent.getIntExtra(Feed.FEEDTYPE, 0);
			suid = intent.getStringExtra(User.TOKEN.SUID_YIXIA.toString());
			otherUser = (User)intent.getSerializableExtra(User.TOKEN.USERINFO.toString());
			isFrom = intent.getStringExtra("fromwhere");
			nick = intent.getStringExtra(User.TOKEN.NICK_YIXIA.toString());
		}
		// Must run before the suid fallback below, because it loads the signed-in user.
		this.initApplication();
		 // suid resolution: a non-empty intent suid wins over the signed-in user, and an otherUser
		 // from the intent wins over both. Example: an intent with a suid and a USERINFO user of
		 // another id ends with that user's suid.
		 if(StringUtil.isEmpty(suid) && user != null){
        	suid = user.suid;
        }
		if(otherUser != null){
    		suid = otherUser.suid ;
    	}
        // The own page shows the user's nick and a friend-search button; another user's page shows
        // that nick and a back button; other types keep the logo.
        switch (feedType) {
		case 2:
			if(user != null){
				pageTitle = user.nick ;
				pageTitleTextView.setText(user.nick);
			}
			yixiaLogoImageView.setVisibility(View.GONE);
			pageTitleTextView.setVisibility(View.VISIBLE);
			qaBarMenuImageView.setImageResource(R.drawable.ic_search_friends);
			qaBarMenuImageView.setVisibility(View.VISIBLE);
			qaBarMenuImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startSearchFriendsActivity(v.getContext());
				}
			});
			break;
		case 3:
			if(otherUser != null){
				pageTitle = otherUser.nick ;
				pageTitleTextView.setText(otherUser.nick);
			}
			yixiaLogoImageView.setVisibility(View.GONE);
			pageTitleTextView.setVisibility(View.VISIBLE);
			qaBarMenuImageView.setVisibility(View.VISIBLE);
			qaBarMenuImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.push_left_in2,R.anim.push_left_out2);
				}
			});
			qaBarMenuImageView.setImageResource(R.drawable.icon_back_new);
			break;
		default:
			break;
		}
        /**初始化刷新*/
        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh_listview);
        mPullToRefreshView.setOnRefreshListener(this);
        mPullToRefreshView.setPullToRefreshEnable(false);
        listView = (ListView)findViewById(R.id.list_view);
        // Any touch on the list hides the emotion panel.
        listView.setOnTouchListener(this) ;
        oneKeyTopImageView = (ImageView)findViewById(R.id.one_key_top_imageview);
        oneKeyTopImageView.setVisibility(View.GONE);
        // The back-to-top button jumps to the first row and hides itself.
        oneKeyTopImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				v.setVisibility(View.GONE);
			}
		});
        emotionRelativeLayout = (RelativeLayout)findViewById(R.id.emotion_buttons_wrapper);
        FeedUtils.jobsHashMyActivity.clear();
		// Needs listView, found above, and videoApplication, set by initApplication.
		this.initViewAndData();
    }

	/**
	 * Registers this activity with the application's activity stack; finish pops it again, so the
	 * two calls must stay paired.
	 */
	private void initApplication(){
		videoApplication = (VideoApplication) this.getApplication();
		videoApplication.pushActivity(this); 
		user = VideoApplication.user ; 
		httpService = videoApplication.httpService;
		utilityAdapter = videoApplication.utilityAdapter;
	}
	
	/**
	 * 初始化界面和数据 
	 * */
	public void initViewAndData() {
		// The footer is added before the adapter is set, since older platform versions reject
		// footers added after setAdapter; isShowFooter later removes and re-adds it as paging
		// needs.
		footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.loadingview, null);
		listView.addFooterView(footerLoadingRelativeLayout);
		// The adapter wraps this list object; FeedLoad later points feedList at new page lists,
		// while the adapter keeps using this first one.
		feedList = new ArrayList<Feed>();
		feedAdapter = new FeedAdapter(this,0, feedList);
		listView.setAdapter(feedAdapter);
		listView.setOnScrollListener(this); 
	}
	
	/**
	 * The page number given to execute is not read by FeedLoad, which uses the curpage field at
	 * run time, so curpage must stay unchanged until the load reports back.
	 */
	private void getData(final boolean isPullToRefresh) {
		feedLoad = new FeedLoad(isPullToRefresh);
		feedLoad.execute(curpage);
	}
	
	/**
	 * Loads local videos for the own page; only FeedLoad calls this, after page 1.
	 */
	private void getLocalData(final boolean isPullToRefresh){
		videoLocalLoad = new VideoLocalLoad(isPullToRefresh);
		videoLocalLoad.execute();
	}
	
	/**
	 * Auto-fills a short first page: before any scroll gesture, a list holding more than one but
	 * fewer than pageCount items asks for the next page. Example: 12 feed rows plus the footer
	 * give 13, so page 2 is requested once, since hasNext is cleared first.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
		// 尚未收到任何滚动状态时 数据不满一页则继续加载
		if(mScrollState == -1){
			if(hasNext && totalItemCount < pageCount && totalItemCount > 1){
				hasNext = false ;
				this.getData(false);
			}
		}
	}
	
	/**
	 * Tracks scroll state for image loading and the back-to-top icon, and asks for the next page
	 * when scrolling stops, or a fling starts, with the last item in view, which is the loading
	 * footer while paging is armed.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState ;
		int first = view.getFirstVisiblePosition();
		switch(scrollState){            
			case OnScrollListener.SCROLL_STATE_IDLE: 
				oneKeyTopImageView.setImageResource(R.drawable.one_key_top_icon2);
				isOneKeyTop = true;
				mBusy = false; 
				// At the end with more pages, the next one loads; otherwise the adapter is
				// notified so rows bound during the scroll are bound again with mBusy false.
				if(hasNext && view.getLastVisiblePosition() == view.getCount() -1){
					hasNext = false ;
					this.getData(false);
				}else{
					feedAdapter.notifyDataSetChanged();
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if(isOneKeyTop){
					oneKeyTopImageView.setImageResource(R.drawable.one_key_top_icon);
					isOneKeyTop = false ;
				}
				mBusy = true; 
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				if(isOneKeyTop){
					oneKeyTopImageView.setImageResource(R.drawable.one_key_top_icon);
					isOneKeyTop = false ;
				}
				mBusy = true;
				// When a fling starts at the top or with the last item visible, rows are bound at
				// once with mBusy false.
				if(first==0 || view.getLastVisiblePosition() == view.getCount() -1 ){
					mBusy = false;
					feedAdapter.notifyDataSetChanged();
				}
				if(hasNext && view.getLastVisiblePosition() == view.getCount() -1){
					hasNext = false ;
					this.getData(false);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * True until the first onResume, which starts the initial load; later resumes reload only on
	 * request.
	 */
	public boolean isFristResume = true ; 
	@Override
	protected void onResume() { 
		super.onResume();
		MobclickAgent.onResume(this); 
		myActivity = this ;
		// On the own page the signed-in user is re-read from the application on every resume, so
		// VideoApplication.user must be set whenever this page is shown.
		if (feedType == 2) {
			MainTabActivity.mainTabActivity.hideNewEventCountView();
			this.user = VideoApplication.user;
			this.suid = user.suid;
			this.showNewMessageCountView();
		}else{
			if(newFansCountTextView != null){
				newFansCountTextView.setVisibility(View.GONE);
			}
		}
		// Hides the emotion panel on return; null only if onCreate did not reach initViewAndData.
		if(feedAdapter != null){
			handler.post(feedAdapter.hideEmotionRunnable);
		}
		if (isFristResume) {
			this.getData(false);
			isFristResume = !isFristResume ;
		} else {
			// Later resumes reload the own page when another screen set one of the flags, clearing
			// the rows at once; other feed types keep their rows.
			if ((isCameraBack || isForceRefresh) && feedType == 2) {
				changeUserRefreshData();
				if(isForceRefresh){
					isForceRefresh = false ;
				}
			}
			isCameraBack = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still receives the touch and scrolls; the panel is hidden
		// after this event is handled, through the posted runnable.
		showEmotion = false;
		v.post(feedAdapter.hideEmotionRunnable);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) { 
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	} 
	
	/**是否显示 加载更多*/
	public void isShowFooter(boolean tag) {
		// Showing the footer re-adds it only when it is missing, so repeated calls leave one
		// footer; hiding it also appends userInfoDataFeed when that field is set.
		if (tag) {
			footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
			if (listView.getFooterViewsCount() <= 0) {
				listView.addFooterView(footerLoadingRelativeLayout);
			}
			hasNext = true ;
		} else {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerLoadingRelativeLayout);
			}
			hasNext = false ;
			this.addUserInfoData();
		}
	}
	
	/**
	 * Appends the profile row at the end of the list; does nothing while userInfoDataFeed is null.
	 */
	public void addUserInfoData(){
		if(userInfoDataFeed != null){
			feedAdapter.add(userInfoDataFeed);
		}
	}
	
	/**
	 * Restarts from page 1: the running load is cancelled so its result cannot arrive after the
	 * new one, and the old rows stay visible until the new page 1 arrives and the handler clears
	 * them.
	 */
	private void refreshData(){
		/**开始动画*/
		if (coverRefresh != null && coverRefreshAnimation != null) {
			coverRefresh.startAnimation(coverRefreshAnimation);
		}
		if(feedLoad != null){
			feedLoad.cancel(true) ;
		}
		curpage = 1 ;
		this.getData(false);
	}
	/**
	 * Unlike refreshData, this clears the rows immediately and re-arms paging with the footer
	 * before asking for page 1.
	 */
	private void changeUserRefreshData(){
		if(feedLoad != null){
			feedLoad.cancel(true) ;
		}
		if(feedAdapter!=null){
			feedAdapter.clear();
		}
		isShowFooter(true);
		curpage = 1 ;
		this.getData(false);
	}
	
	/**
	 * Only reached from the refresh button in its stop state, which refreshData has just entered
	 * after creating feedLoad, so feedLoad is set here.
	 */
	private void refreshDataStop(){
		if(!feedLoad.isCancelled()){
			feedLoad.cancel(true);
		}
		if(coverRefreshAnimation != null){
			coverRefreshAnimation.cancel();
		}
		coverRefresh.clearAnimation();
	}
	
	/**
	 * Brings the composer toggle back after 100 ms through handler code 100, which also fades the
	 * labels.
	 */
	private void showComposeLauncherAgain() {
		Message msg = new Message();
		msg.what = 100;
		handler.sendMessageDelayed(msg, 100L);
	}
	
	/**
	 * Composer actions need a signed-in user; otherwise the toggle is restored after the sign-in
	 * tip.
	 */
	private void composerLauncher(int buttonId) {
		if (Utils.checkSigninStateAndTip(this)) {
			switch (buttonId) {
			case R.id.composer_button_record:
			case R.id.button_record_lable:
				onButtonClickedRecord();
				break;
			case R.id.composer_button_live:
			case R.id.button_live_lable:
				onButtonClickedImport();
				break;
			case R.id.composer_button_import:
			case R.id.button_import_lable:
				onButtonClickedLive();
				break;
			default:
				break;
			}
		}else{
			showComposeLauncherAgain();
		}
	}
	
	/** 拍摄按钮事件 */
	public void onButtonClickedRecord() {
		// Opens the camera in videoMode 2; live uses mode 1 and the empty sign-video slots use
		// mode 3.
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("videoMode", 2);
		it.setClass(this, CameraActivity.class);
		it.putExtras(bundle);		
		startActivity(it);
		Utils.forceSetupTopicForShare(false,null);
	}

	/**
	 * Lets the user pick any local video through the system chooser; the result comes back under
	 * IMPORT_VIDEO_CODE.
	 */
	public void onButtonClickedImport() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent,getString(R.string.select_video_from_local)), IMPORT_VIDEO_CODE);
		Utils.forceSetupTopicForShare(false,null);
	}

	/** 视频直播按钮事件 */
	public void onButtonClickedLive() {
		// Users without live permission are sent to search instead. With permission but no device
		// support, a toast is shown and the composer toggle returns after 100 ms; otherwise the
		// camera opens in live mode and the labels fade at once.
		if(VideoApplication.user.canlive){
			if(!CameraProfile.IsLiveSupport()){
				DialogUtil.toast(MyActivity2.this, getString(R.string.toast_not_support_live), Toast.LENGTH_SHORT);
				Message msg = new Message();
				msg.what = 100; 
				handler.sendMessageDelayed(msg, 100L);
			}else{
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("videoMode", 1);
				it.setClass(this, CameraActivity.class);
				it.putExtras(bundle);		
				startActivity(it);
				this.postHideComposerBgMessage();
			}
		}else{
			onButtonClickedSearch();
		}
	}

	public void onButtonClickedSearch() {
		Intent it = new Intent();
		it.setClass(this, SearchActivity.class);
		startActivity(it);
	}
	
	public void onRefreshEmotions(){
		feedAdapter.notifyDataSetChanged();
	}
	/**
	 * Called after sign-in: clears the rows now and reloads page 1.
	 */
	public void onRefreshAfterLogin(){
		feedAdapter.clear() ;
		refreshData() ;
	}
	
	/**
	 * Request code 1 comes from the camera opened by an empty sign-video slot. RESULT_OK copies
	 * the returned video and its latest comments into the row at currentPosition; result code 4
	 * removes the feed the other screen returned, found by the position getView stored in it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Video video = (Video) data.getSerializableExtra("PALY_VIDEO");
				feedAdapter.getItem(currentPosition);
				if (video != null) {
					feedAdapter.getItem(currentPosition).video = video;
					feedAdapter.getItem(currentPosition).selfMark = video.selfMark ;
				}
				ArrayList<Comment> comments = (ArrayList<Comment>) data.getSerializableExtra("VIDEO_COMMENT");
				// Keeps only the two newest comments, newest first, while commentTotal records the
				// full count. Example: [c0, c1, c2, c3] gives total 4 and [c3, c2]; two comments
				// give [c1, c0]; one gives [c0].
				if (comments != null && comments.size() > 0) {
					feedAdapter.getItem(currentPosition).video.commentTotal = comments.size();
					feedAdapter.getItem(currentPosition).video.comments = new ArrayList<Comment>();
					if (comments.size() > 1) {
						for ( int j = comments.size() - 1; j > comments.size() - 3; j--) {
							feedAdapter.getItem(currentPosition).video.comments.add(comments.get(j));
						}
					} else {
						feedAdapter.getItem(currentPosition).video.comments.add(comments.get(0));
					}
				}
				feedAdapter.notifyDataSetChanged() ;
			}
			if (resultCode == 4) {
				Feed feed = (Feed) data.getSerializableExtra("FEED");
				if (feed != null) {
					// feed.position is the adapter index stamped by getView when that row was last
					// bound.
					feedAdapter.remove(feedAdapter.getItem(feed.position));
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows one of the four profile-row buttons for a relation code. The buttons are only assigned
	 * when the profile row is inflated, so this must not run before that row has been drawn.
	 */
	public void relation(int relation) {
		switch (relation) {
		case 0://	没关注别人	可以点+关注  显示!
		case 2://	你粉了别人	可以点+关注  显示 !
			addFollowImageView.setVisibility(View.VISIBLE);
			removeFollowImageView.setVisibility(View.GONE);
			settingImageView.setVisibility(View.GONE);
			friendRelationImageView.setVisibility(View.GONE);
			break;
		case 1://	你关注了别人 	不现实+关注 显示星标
			addFollowImageView.setVisibility(View.GONE);
			removeFollowImageView.setVisibility(View.VISIBLE);
			settingImageView.setVisibility(View.GONE);
			friendRelationImageView.setVisibility(View.GONE);
			break;
		case 3://	互相关注     显示 spread
			addFollowImageView.setVisibility(View.GONE);
			removeFollowImageView.setVisibility(View.GONE);
			friendRelationImageView.setVisibility(View.VISIBLE);
			settingImageView.setVisibility(View.GONE);
			break;
		// On another user's page, code 4 leaves all four buttons as they were.
		case 4://其这的情况只有自己才会出现  就是自己  肯定不显示
			if(feedType == 3){
				break;
			}
			addFollowImageView.setVisibility(View.GONE);
			removeFollowImageView.setVisibility(View.GONE);
			friendRelationImageView.setVisibility(View.GONE);
			settingImageView.setVisibility(View.VISIBLE);
			break;
		// Unknown codes are treated like the own page and show the settings button.
		default:
			addFollowImageView.setVisibility(View.GONE);
			removeFollowImageView.setVisibility(View.GONE);
			friendRelationImageView.setVisibility(View.GONE);
			settingImageView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Clears the static reference and leaves the application's activity stack before the platform
	 * finishes the screen.
	 */
	@Override
	public void finish() {
		myActivity = null;
		videoApplication.popActivity(this);
		super.finish();
	}
	
	/**
	 * Pull-gesture reload of page 1; the true flag makes the handler close the pull header when
	 * the result arrives.
	 */
	@Override
	public void onRefresh() {
		curpage = 1 ;
		getData(true);
	}
	
	/**
	 * Fades the three composer labels and the background out in 100 ms; fillAfter keeps them
	 * transparent after the animation while their visibility stays VISIBLE.
	 */
	private void hideComposerBg2() {
		int[] ids = { R.id.button_import_lable, R.id.button_record_lable, R.id.button_live_lable };
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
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
	
	private void startComposerBgAnimation(final boolean flag) {
		ImageView imageView = (ImageView) findViewById(R.id.composer_bg_view);
		imageView.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnimation;
		if (flag) {
			// Opening grows the background from its bottom-left corner in 200 ms; closing shrinks
			// it toward the same corner in 500 ms.
			scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			scaleAnimation.setDuration(200);
		} else {
			scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			scaleAnimation.setDuration(500);
		}
		// Labels fade out as the closing shrink starts and fade in only after the opening grow
		// ends, so they do not appear over a half-sized background.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				int[] ids = { R.id.button_import_lable, R.id.button_record_lable, R.id.button_live_lable };
				if (!flag) {
					// 收起时先淡出文字
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setDuration(100);
					alphaAnimation.setFillAfter(true);
					for (int i = 0; i < ids.length; i++) {
						TextView view = (TextView) findViewById(ids[i]);
						view.setVisibility(View.VISIBLE);
						view.startAnimation(alphaAnimation);
					}
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				int[] ids = { R.id.button_import_lable, R.id.button_record_lable, R.id.button_live_lable };
				if (flag) {
					// 展开后再淡入文字
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setDuration(200);
					alphaAnimation.setFillAfter(true);
					for (int i = 0; i < ids.length; i++) {
						TextView view = (TextView) findViewById(ids[i]);
						view.setVisibility(View.VISIBLE);
						view.startAnimation(alphaAnimation);
					}
				}
			}
		});
		scaleAnimation.setFillAfter(true);
		imageView.startAnimation(scaleAnimation);
	}
	
	/**
	 * Sends code 1000 without delay, fading the composer labels and background.
	 */
	private void postHideComposerBgMessage() {
		Message msg = new Message();
		msg.what = 1000;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		// The own page runs inside a parent activity, so back is handed to the parent; other pages
		// close themselves.
		if (2 == feedType) {
			super.getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows the unread-fans count from the application's reminder data on the own page, and hides
	 * it on another user's page or when the count is zero.
	 */
	public void showNewMessageCountView() {
		if (newFansCountTextView != null) {
			if (feedType == 3) {
				newFansCountTextView.setVisibility(View.GONE);
			} else if (videoApplication.remind.fans.cnt > 0) {
				newFansCountTextView.setVisibility(View.VISIBLE);
				newFansCountTextView.setText("" + videoApplication.remind.fans.cnt);
			} else {
				newFansCountTextView.setVisibility(View.GONE);
			}
		}
	}
	
	public void openCoverRequests(boolean flag){
	}
	
	/**
	 * Sets the upload job's visibility with job operation 10: true sends off, false sends all.
	 */
	private void setPrivate(String guid, boolean flag) {
		String privateString;
		if (flag) {
			privateString = "off";
		} else {
			privateString = "all";
		}
		utilityAdapter.JobOperation(guid, 10, privateString);
	}
	
	/**
	 * Rebuilds the visitor strip to fit the screen: the slot count is the width minus 14 and 55,
	 * divided by 65. Example: width 480 gives 411 / 65 = 6 slots. The first child lends its layout
	 * params to every slot and the second child, the arrow, is kept and added back last, which is
	 * why both are read before removeAllViews.
	 */
	private void  initRecentVisitorData(LinearLayout recentVisitorLayout){
		int recentVisitorLayoutLength = videoApplication.width - 14 ;
		recentVisitorLayoutLength = recentVisitorLayoutLength - 55 ;
		
		int recentImageViewWithLength = 65 ;
		recentCount = recentVisitorLayoutLength/recentImageViewWithLength ;
		if(recentImageViews == null){
			recentImageViews = new ImageView[recentCount] ;
		}
		
		ImageView hImageView = (ImageView)recentVisitorLayout.getChildAt(0) ;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)hImageView.getLayoutParams() ; 
		
		narrowImageView = (ImageView)recentVisitorLayout.getChildAt(1) ;
		narrowImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(feedType == 3){
					Utils.startFriendsVisitorActivity(view.getContext(),otherUser);
				}else{
					Utils.startFriendsVisitorActivity(view.getContext(),user);
				}
			}
		});
		
		recentVisitorLayout.removeAllViews();
		for(int i = 0 ; i < recentCount; i ++){
			recentImageViews[i] = new ImageView(MyActivity2.this) ;
			recentImageViews[i].setId(i);
			recentImageViews[i].setBackgroundColor(getResources().getColor(R.color.white)) ;
			recentImageViews[i].setPadding(6, 6, 6, 6) ;
			recentImageViews[i].setScaleType(ScaleType.FIT_XY);
			recentImageViews[i].setImageResource(R.drawable.head_small);
			recentImageViews[i].setLayoutParams(layoutParams);
			recentVisitorLayout.addView(recentImageViews[i]);
		}
		recentVisitorLayout.addView(narrowImageView);
	}
	
	/**
	 * Fills up to recentCount slots with visitor avatars and click targets, and resets any
	 * remaining slots to the default head with no click. A null or empty list returns early and
	 * leaves the slots as they were.
	 */
	private void recentVisitorData(final ArrayList<Friend> recentVisitorArrayList){
		if(recentVisitorArrayList == null){
			return ;
		}else if(recentVisitorArrayList.size() == 0){
			return ;
		}
		int recentRealCount = recentCount ;
		if(recentCount > recentVisitorArrayList.size()){
			recentRealCount = recentVisitorArrayList.size() ;
		}
		if (asyncImageLoaderEx == null){
			asyncImageLoaderEx = new AsyncImageLoaderEx(this);
		}
		for(int i = 0 ; i < recentRealCount ; i ++){
			strings = new String[] {recentVisitorArrayList.get(i).icon,"/yixia/cache/headcache/"}; 
			// Each slot is tagged with the hash of its icon URL; the load callback sets the bitmap
			// only if the tag still matches, so a late image does not land in a slot that has been
			// reassigned.
			recentImageViews[i].setTag(Integer.valueOf(recentVisitorArrayList.get(i).icon.hashCode()));
			bitmap = null ;
			bitmap = asyncImageLoaderEx.loadImageEx(strings,recentImageViews[i], new AsyncImageLoaderEx.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl,ImageView imageView) {
					Integer i = (Integer)imageView.getTag();
					if(i == imageUrl.hashCode()){
						if (imageDrawable != null) {
							imageView.setImageBitmap(imageDrawable);
						}
					} 
				}
			},videoApplication.bitmapHeadHashMap);
			if(bitmap != null){
				recentImageViews[i].setImageBitmap(bitmap) ;
			}
			recentImageViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each slot's view id is its index, set when the slot was made, and is used to
					// find the visitor to open.
					Utils.startHeActivity(v.getContext(),recentVisitorArrayList.get(v.getId()).suid);
				}
			});
		}
		for(int i = recentRealCount ; i < recentCount ; i ++){
			recentImageViews[i].setImageDrawable(Utils.getHeadSmallPic(this));
			recentImageViews[i].setOnClickListener(null);
		} 
	}
	
	public class AnimationParams{
		View view ; 
		public float xfrom = 0 ;
		public float xto = 0 ;
		public float yfrom = 0 ;
		public float yto = 0 ;
		public float fromAlpha = 0 ;
		public float toAlpha = 0 ;
		public int i = 0 ;
	}
	
	/**
	 * Follows the page's user (suid) with the signed-in token. A result above -1 is the new
	 * relation code and replaces feed.relation; on failure relation is reapplied with the old
	 * code, which for codes 0 and 2 shows the add button again after the click hid it.
	 */
	protected class AttentionTask extends AsyncTask<String[], Void, Integer>{

		private Feed feed ;
		public  AttentionTask(Feed f) {
			feed = f;
		}
		
		@Override
		protected Integer doInBackground(String[]... params) {
			return httpService.follow(suid, VideoApplication.user.token);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			if(result > -1){
				DialogUtil.toast(videoApplication, getString(R.string.operation_success));
				if(addFollowImageView != null && addFollowImageView.isShown()){
					addFollowImageView.setVisibility(View.GONE);
				}
				feed.relation = result ;
			}
			relation(feed.relation);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Unfollows suid. -1 means failure and shows an error toast; any other value becomes the new
	 * relation code. In both cases relation() sets the buttons from feed.relation.
	 */
	protected class RemoveFollowTask extends AsyncTask<String[], Void, Integer>{
		
		private Feed feed ;
		public  RemoveFollowTask(Feed f) {
			feed = f;
		}
		
		@Override
		protected Integer doInBackground(String[]... params) {
			return httpService.removeFollow(suid, VideoApplication.user.token);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			if(result == -1){
				DialogUtil.toast(videoApplication, getString(R.string.operation_error));
			} else {
				DialogUtil.toast(videoApplication, getString(R.string.operation_success));
				if(addFollowImageView != null && addFollowImageView.isShown()){
					addFollowImageView.setVisibility(View.VISIBLE);
					removeFollowImageView.setVisibility(View.GONE);
				}
				feed.relation = result ;
			}
			relation(feed.relation);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Feed列表数据
	 */
	public class FeedAdapter extends ArrayAdapter<Feed> { 
		/**
		 * Adapter over Feed rows; getView inflates a different layout per feed type and keeps
		 * per-row views in a ViewHolder. These codes match the what values handled by
		 * uploadHandler: 0 progress, 1 status button, 2 hint text.
		 */
		public static final byte SET_PROGRESS_STATUS = 0;
		public static final byte SET_UPLOAD_STATUS = 1;
		public static final byte SET_UPLOAD_TIP = 2;
		public static final byte SET_VIDEO_CALL = 5;
		public static final byte SET_VIDEO_LENGTH = 4;
		public static final byte SET_VIDEO_PUBLIC_TYPE = 6;
		public static final byte SET_VIDEO_TITLE = 3;
		/**
		 * Layout params of the profile row, taken from its views the first time that row is bound
		 * and scaled by screen width / 480 once; the null check stops later binds from scaling the
		 * same object again. Example: at width 720, a 20 px margin becomes 30.
		 */
		RelativeLayout.LayoutParams addFollowLayoutParams ;
		private Bitmap bitmap ;
		RelativeLayout.LayoutParams fansLayoutLayoutParams ;
		RelativeLayout.LayoutParams followLayoutLayoutParams ;
		RelativeLayout.LayoutParams friendRelationLayoutParams ;
		RelativeLayout.LayoutParams layoutParams ;
		RelativeLayout.LayoutParams layoutParams2 ;
		private Feed mFeed ;
		private TextView mTipUpload;
		private TextView mUpStatusButton;
		private Video mVideo ;
		private Message message ;
		RelativeLayout.LayoutParams removeFollowLayoutParams ;
		RelativeLayout.LayoutParams settingImageViewLayoutParams ;
		private String[] strings ;
		RelativeLayout.LayoutParams videoLayoutParams ;
		/**
		 * Slot views for up to four sign videos, read by refreshSignVideo by index.
		 */
		ImageView[] deleteSignVideo = new ImageView[4];
		ImageView[] signVideoAddImageViews = new ImageView[4];
		ImageView[] signVideoImageViews = new ImageView[4];
		ImageView[] signVideoPlayImageViews = new ImageView[4];
		RelativeLayout[] uploadSignVideoLayout = new RelativeLayout[4];
		ProgressBar[] upProgressBars = new ProgressBar[4];
		Runnable toastRunnable = new Runnable() {
			@Override
			public void run() {
				DialogUtil.toast(mContext, mContext.getString(R.string.video_upload_complete_please_check));
			}
		};
		/**
		 * Flips the shared emotion toggle when posted.
		 */
		Runnable emotionRunnable = new Runnable() {
			@Override
			public void run() {
				showEmotion = !showEmotion;
			}
		};
		/**
		 * Posted from upload callbacks so the reload of page 1 runs through the activity's
		 * handler.
		 */
		Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		};
		/**
		 * Removes whatever feed mFeed points to when it runs.
		 */
		Runnable removeItemRunnable = new Runnable() {
			@Override
			public void run() {
				feedAdapter.remove(feedAdapter.mFeed);
			}
		};
		Runnable hideEmotionRunnable = new Runnable() {
			@Override
			public void run() {
				if (emotionRelativeLayout != null && emotionRelativeLayout.isShown()) {
					emotionRelativeLayout.setVisibility(View.GONE);
				}
			}
		};
		/**
		 * Created on the main thread with the adapter, so upload callbacks that post here update
		 * the row views there. obj is the row's ViewHolder and the bundle holds the video under
		 * the key video.
		 */
		private Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {
					Bundle bundle = msg.getData();
					// Progress update: the bar takes the new percentage; the text changes only
					// while the clicked video is paused, status 4.
					ViewHolder holder = (ViewHolder) msg.obj;
					Video video = (Video) bundle.getSerializable("video");
					setProcessBar(video.upProcess,holder.upProgressBar,holder.upProgressLayout);
					break;
				}
				case 1: {
					Video video1 = (Video) msg.getData().getSerializable("video");
					ViewHolder holder1 = (ViewHolder) msg.obj;
					initUpStatusButtonText(video1.status,holder1.upStatusButton); 
					break;
				}
				case 2: {
					Video video2 = (Video) msg.getData().getSerializable("video");
					ViewHolder holder2 = (ViewHolder) msg.obj;
					holder2.upProgressLayout.setVisibility(RelativeLayout.VISIBLE);
					// A non-empty hint from the upload service takes priority; otherwise the
					// percentage is shown while below 100.
					if(video2.hintText.length() > 0){
						holder2.tipUploadText.setText(video2.hintText);
					}else{
						if(video2.upProcess < 100){
							holder2.tipUploadText.setText(video2.upProcess + "％");
						}
					}
					break;
				}
				case 3:
				case 4:
				case 6: {
					ViewHolder holder3 = (ViewHolder) msg.obj;
					Video video3 = (Video) msg.getData().getSerializable("video");
					break;
				}
				default:
					break;
				}
			}
		};
		private Handler signHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View obj = (View) msg.obj;
			}
		};
		private Context mContext;
		private RelativeLayout.LayoutParams params,params2,params3,params4 ;
		private String commentWord ,followWord ,feedCommentsMoreWord ,feedForwardWord ,userInfoJoinTime;
		private AsyncImageLoader asyncImageLoader ;
		private FeedUtils feedUtils;
		private NotificationUtil notificationUtil ;
 
		/**
		 * Reads videoApplication, so the activity must have run initApplication before creating
		 * the adapter.
		 */
		public FeedAdapter(Context context, int resource, List<Feed> feeds) {
			super(context, resource, feeds);
			mContext = context;
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			commentWord = getString(R.string.feed_comment_word);
			followWord = getString(R.string.feed_follow_word);
			feedCommentsMoreWord = getString(R.string.comments_ellipsis_text);
			feedForwardWord = getString(R.string.feed_forward_word);
			userInfoJoinTime = getString(R.string.my_info_join_time);
			asyncImageLoader = videoApplication.asyncImageLoader;
			feedUtils = new FeedUtils(mContext, myActivity, videoApplication);
			notificationUtil = new NotificationUtil(context);
		}
		
		@Override
		public int getViewTypeCount() {
			return 10; //和feedtype对齐，从0开始
		}
		
		@Override
		public int getItemViewType(int position) {
			int type = super.getItemViewType(position);
			try {
				// Falls back to the default type when the item cannot be read.
				type = getItem(position).feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return type;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Feed feed = getItem(position);
			// Binding doubles as bookkeeping: lastId follows the latest drawn row that has one,
			// and position records this row's index for onActivityResult.
			if(StringUtil.isNotEmpty(feed.lastId)){
				lastId = feed.lastId ;
			}
			feed.position = position;
			int type = 0;
			try {
				type = feed.feedType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final ViewHolder holder;
			// New rows inflate a layout per type; recycled rows reuse their holder, which matches
			// because the list only hands back views of the same type.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:// video
				case 1://视频转发
				case 2://告白
				case 3://拍摄
				case 6://本地视频
				case 8://集合转发
					// These six types share one layout; the inner switch shows, hides and
					// positions its parts.
					convertView = View.inflate(getBaseContext(),R.layout.mixed_feed_activity_item2, null);
					holder.videoPlayButtonImageView = (ImageView) convertView.findViewById(R.id.video_play_button);
					holder.forwardButtonLayout = (RelativeLayout) convertView.findViewById(R.id.forward_button);
					holder.feedVideoEmotionImageView = (ImageView) convertView.findViewById(R.id.feed_video_emotion);
					holder.momentImageWrapper = (RelativeLayout) convertView.findViewById(R.id.moment_image_wrapper);
					holder.videoRoot = (RelativeLayout) convertView.findViewById(R.id.video_root);
					holder.feedCommentsThread = (LinearLayout) convertView	.findViewById(R.id.feed_comments_thread);
					holder.feedCommentsThreadBottomImageView = (ImageView) convertView.findViewById(R.id.feed_comments_thread_bottom);
					holder.fromHeaderImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
					holder.fromHeaderImageView.setVisibility(View.GONE);
					holder.feedAuthorPhotoOverlayImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo_overlay);
					holder.feedAuthorPhotoOverlayImageView.setVisibility(View.GONE);
					holder.forwardText = (RelativeLayout) convertView.findViewById(R.id.forward_text);
					holder.forwardNick = (TextView) convertView.findViewById(R.id.forward_nick);
					holder.forwardFinishTime = (TextView) convertView.findViewById(R.id.forward_finish_time);
					switch (type) {
					case 0:// video
					case 1://视频转发
					case 6://本地视频
						switch (type) {
						case 0:// video
							holder.videoRoot.setVisibility(RelativeLayout.VISIBLE);
							holder.forwardText.setVisibility(RelativeLayout.GONE);
							// params and params2 are single instances shared by every row of these
							// types, so changing them here affects all rows that use them.
							params.leftMargin = 15 ;
							params.rightMargin = 15 ;
							params.topMargin = 8 ;
							holder.videoRoot.setLayoutParams(params); 
							break ;
						case 1://视频转发
							//转发时视频容器放在转发文字下面
							params2.leftMargin = 15 ;
							params2.rightMargin = 15 ;
							params2.topMargin = 8 ;
							// A reshare places the video block below the reshare text.
							params2.addRule(RelativeLayout.BELOW, holder.forwardText.getId());
							holder.videoRoot.setLayoutParams(params2); 
							holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
							holder.videoRoot.setVisibility(RelativeLayout.VISIBLE);
							holder.forwardText.setVisibility(RelativeLayout.VISIBLE);
							break ;
						case 6:// 本地视频
							holder.feedCommentsThread.setVisibility(RelativeLayout.GONE);
							holder.videoRoot.setVisibility(RelativeLayout.VISIBLE);
							holder.upProgressBar = (ProgressBar)convertView.findViewById(R.id.upprogress);
							holder.upProgressLayout = (RelativeLayout)convertView.findViewById(R.id.uploadlinerlayout);
							holder.upProgressLayout.setVisibility(RelativeLayout.VISIBLE);
							holder.tipUploadText = (TextView)convertView.findViewById(R.id.tipupload);
							holder.upStatusButton = (TextView)convertView.findViewById(R.id.upstatus);
							holder.removeButton = (TextView)convertView.findViewById(R.id.removevideo);
							holder.feedCommentsThreadBottomImageView.setVisibility(RelativeLayout.GONE);
							params.leftMargin = 15 ;
							params.rightMargin = 15 ;
							params.topMargin = 8 ;
							holder.videoRoot.setPadding(0, 0, 0, 12) ;
							holder.videoRoot.setLayoutParams(params);
							break;
						default:
							break;
						}
						holder.feedVideoLocationImageview = (ImageView) convertView.findViewById(R.id.feed_video_location_imageview);
						holder.videoImageView = (ImageView) convertView.findViewById(R.id.video);
						holder.forwardButtonIconImageView = (ImageView) convertView.findViewById(R.id.feed_video_forward);
						holder.videoPlayCount = (TextView) convertView.findViewById(R.id.video_play_count);
						holder.videoTime = (TextView) convertView.findViewById(R.id.video_play_time);
						holder.commentButtonText = (TextView) convertView.findViewById(R.id.comment_button_text);
						holder.commentButtonIconImageView = (ImageView) convertView.findViewById(R.id.feed_video_comment);
						holder.feedEmotions = (RelativeLayout) holder.feedCommentsThread.findViewById(R.id.feed_activity_item_emotions);
						holder.feedFunctionRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.feed_function);
						holder.emotionButtonIconImageView = (ImageView) convertView.findViewById(R.id.feed_video_emotion);
						holder.moreButtonIconImageView = (ImageView) convertView.findViewById(R.id.feed_video_more);
						holder.videoForwardCount = (TextView) convertView.findViewById(R.id.feed_video_forward_count);
						holder.videoCommentCount = (TextView) convertView.findViewById(R.id.feed_video_comment_count);
						holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
						holder.videoFinishTime = (TextView) convertView.findViewById(R.id.video_finish_time);
						holder.nick = (TextView) convertView.findViewById(R.id.nick);
						// Comment views are inflated unattached and handed to FeedUtils together
						// with the thread container on each bind.
						holder.feedCommentsItemEllipsis = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item_ellipsis, null);
						holder.feedCommentsDivider = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item_divider, null);
						holder.feedCommentsItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_body) ;
						holder.videoCommentCreateTime = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_sub);
						holder.videoCommentImageView = (ImageView) holder.feedCommentsItem.findViewById(R.id.comment_profile_photo);
						holder.feedCommentsItem = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_body) ;
						holder.videoCommentCreateTime = (TextView) holder.feedCommentsItem.findViewById(R.id.comment_sub);
						holder.videoCommentImageView = (ImageView) holder.feedCommentsItem.findViewById(R.id.comment_profile_photo);
						holder.feedCommentsMore = (TextView)holder.feedCommentsItemEllipsis.findViewById(R.id.comments_ellipsis_text);
						holder.feedCommentsItem2 = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_comments_item, null);
						holder.videoComment2 = (TextView) holder.feedCommentsItem2.findViewById(R.id.comment_body) ;
						holder.videoCommentCreateTime2 = (TextView) holder.feedCommentsItem2.findViewById(R.id.comment_sub);
						holder.videoCommentImageView2 = (ImageView) holder.feedCommentsItem2.findViewById(R.id.comment_profile_photo);
						break;
					case 2://告白
						holder.videoRoot.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThread.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThreadBottomImageView.setVisibility(RelativeLayout.GONE);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						break;
					case 3://拍摄
						holder.videoRoot.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThread.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThreadBottomImageView.setVisibility(RelativeLayout.GONE);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						break;
					case 8://集合
						holder.videoRoot.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThread.setVisibility(RelativeLayout.GONE);
						holder.feedCommentsThreadBottomImageView.setVisibility(RelativeLayout.GONE);
						holder.toHeaderImageView = (ImageView) convertView.findViewById(R.id.moment_people_photo);
						holder.commentTextView = (TextView) convertView.findViewById(R.id.feed_comment_word);
						break;
					default:
						break;
					}
					break;
				case 4:// Cover
					convertView = View.inflate(mContext, R.layout.mixed_feed_cover_row, null);
					coverRequests = (RelativeLayout) convertView.findViewById(R.id.cover_requests);
					coverRequests.setVisibility(RelativeLayout.GONE);
					holder.coverImageView = (ImageView) convertView.findViewById(R.id.cover_image);
					// Cover and avatar images load with a cache folder; a bitmap returned at once
					// is set immediately.
					if (feed.user.cover != null) {
						strings = new String[] {feed.user.cover, "/yixia/cache/covercache/" };
						bitmap = asyncImageLoader.loadImage(strings, holder.coverImageView, videoApplication.bitmapHashMap, false);
						if (bitmap != null) {
							holder.coverImageView.setImageBitmap(bitmap);
						}
					}
					holder.fromHeaderImageView =  (ImageView) convertView.findViewById(R.id.cover_user_photo);
					holder.fromHeaderImageView.setImageResource(R.drawable.head_small);
					if (feed.user.icon != null) {
						strings = new String[] {feed.user.icon,"/yixia/cache/headcache/" };
						bitmap = asyncImageLoader.loadImage(strings,holder.fromHeaderImageView, videoApplication.bitmapHashMap, false);
						if (bitmap != null) {
							holder.fromHeaderImageView.setImageBitmap(bitmap);
						}
					}
					holder.coverClockTextView = (TextView) convertView.findViewById(R.id.cover_clock);
					// The clock is set only when the row is inflated, so a recycled cover row
					// keeps its first time.
					holder.coverClockTextView.setText(DateUtil.format(new Date(),"HH:mm"));
					break;
				// The profile row stores several of its views in activity fields, so relation(),
				// the handler and onResume can reach them after binding.
				case 5:// userInfo
					convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_cover_row2, null);
					noVideoImageView = (ImageView) convertView.findViewById(R.id.no_video_imageview);
					holder.recentVisitorLayout = (LinearLayout)convertView.findViewById(R.id.recent_visitor_layout);
					initRecentVisitorData(holder.recentVisitorLayout);
					holder.sinaVImageView = (ImageView)convertView.findViewById(R.id.sina_v_imageview);
					holder.sinaVDesTextView = (TextView)convertView.findViewById(R.id.sina_v_des);
					coverRequests = (RelativeLayout) convertView.findViewById(R.id.cover_requests);
					newFansCountTextView = (TextView)convertView.findViewById(R.id.new_fans_count_textview);
					coverRequestsPhoto = (ImageView)coverRequests.findViewById(R.id.cover_requests_photo);
					coverRequestsPhotoBackground = (ImageView)coverRequests.findViewById(R.id.cover_requests_photo_background);
					coverRequestsText = (TextView)coverRequests.findViewById(R.id.cover_requests_text);
					removeFollowImageView = (ImageView)convertView.findViewById(R.id.remove_follow_imageview); 
					settingImageView = (ImageView)convertView.findViewById(R.id.setting_imageview);
					addFollowImageView = (ImageView)convertView.findViewById(R.id.plus_pic);
					friendRelationImageView = (ImageView)convertView.findViewById(R.id.friend_relation_imageview);
					
					holder.userInfoTextView = (TextView)convertView.findViewById(R.id.cover_user_stats);
					holder.userFollowTextView = (TextView)convertView.findViewById(R.id.user_follow);
					holder.userFansTextView = (TextView)convertView.findViewById(R.id.user_fans);
					holder.userAreaTextView = (TextView)convertView.findViewById(R.id.cover_user_area);
					holder.userGenderImageView = (ImageView)convertView.findViewById(R.id.cover_user_gender);
					holder.followLayout = (LinearLayout)convertView.findViewById(R.id.user_follow_layout);
					holder.fansLayout = (LinearLayout)convertView.findViewById(R.id.user_fans_layout);
					holder.videoLayout = (LinearLayout)convertView.findViewById(R.id.cover_user_stats_layout);
					break ;
				case 9://star
					convertView = View.inflate(mContext, R.layout.my_info_item, null);
					holder.nick = (TextView) convertView.findViewById(R.id.user_name);
					holder.videoTitle = (TextView) convertView.findViewById(R.id.user_join_time);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				switch (type) {
				case 6://本地视频
					// Recycled local-video rows take the current feed's guid, which the upload
					// callback compares; a freshly inflated row keeps null, which the callback
					// accepts for any video.
					holder.guid = feed.video.guid ;
					break;
				default:
					break;
				}
				
			}
			// position starts at -1, so lastPosition is -1 for a row bound for the first time.
			holder.lastPosition = holder.position ; 
			holder.position = position;
			switch (type) {
			case 0:// video
				holder.videoPlayButtonImageView.setVisibility(ImageView.VISIBLE);
				holder.videoTime.setVisibility(ImageView.VISIBLE);
				// Videos with a negative status are drawn through feedDeleteVideo with comments
				// and skip the emotion button wiring.
				if(feed.video.status < 0){
					feedUtils.feedDeleteVideo(false,feed, holder.fromHeaderImageView,
							holder.videoImageView,
							holder.commentTextView, feedForwardWord, 
							holder.videoPlayCount, holder.videoTime, holder.videoFinishTime,
							holder.videoPlayButtonImageView, 
							holder.videoTitle, holder.nick ,
							holder.feedVideoLocationImageview,
							holder.forwardButtonIconImageView,
							holder.commentButtonIconImageView,
							holder.moreButtonIconImageView,
							holder.videoForwardCount,
							holder.videoCommentCount , 
							mBusy
							);
					feedUtils.feedVideoComments(feed,holder.feedCommentsItem,holder.feedCommentsItem2, holder.feedCommentsThread,
							holder.videoComment,holder.videoComment2,holder.videoCommentCreateTime,holder.videoCommentCreateTime2,holder.videoCommentImageView,holder.videoCommentImageView2,holder.feedCommentsMore,holder.feedCommentsItemEllipsis,holder.feedCommentsDivider,feedCommentsMoreWord);
					break ;
				}
				// The click passes the current toggle to FeedUtils and then flips it, so the next
				// click acts on the opposite state.
				holder.feedVideoEmotionImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						feedUtils.feedEmotion(feed, v ,showEmotion,emotionRelativeLayout);
						showEmotion = !showEmotion ;
					}
				});
				feedUtils.feedEmotion(holder.feedVideoEmotionImageView, feed.selfMark);
				feedUtils.feedVideo(false,feed, holder.fromHeaderImageView,
									holder.videoImageView,
									holder.commentTextView, feedForwardWord, 
									holder.videoPlayCount, holder.videoTime, holder.videoFinishTime,
									holder.videoPlayButtonImageView, 
									holder.videoTitle, holder.nick ,
									holder.feedVideoLocationImageview,
									holder.forwardButtonIconImageView,
									holder.commentButtonIconImageView,
									holder.moreButtonIconImageView,
									holder.videoForwardCount,
									holder.videoCommentCount , 
									mBusy
									);
				feedUtils.feedVideoComments(feed,holder.feedCommentsItem,holder.feedCommentsItem2, holder.feedCommentsThread,
											holder.videoComment,holder.videoComment2,holder.videoCommentCreateTime,holder.videoCommentCreateTime2,holder.videoCommentImageView,holder.videoCommentImageView2,holder.feedCommentsMore,holder.feedCommentsItemEllipsis,holder.feedCommentsDivider,feedCommentsMoreWord);
				break ;
			case 1://视频转发
				holder.videoPlayButtonImageView.setVisibility(ImageView.VISIBLE);
				holder.videoTime.setVisibility(ImageView.VISIBLE);
				holder.feedVideoEmotionImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						feedUtils.feedEmotion(feed, v ,showEmotion,emotionRelativeLayout);
						showEmotion = !showEmotion ;
					}
				});
				feedUtils.feedEmotion(holder.feedVideoEmotionImageView, feed.selfMark);
				feedUtils.feedForwardVideo(false,feed, holder.fromHeaderImageView,
										   holder.videoImageView, 
										   holder.videoPlayCount, holder.videoTime, holder.videoFinishTime,
										   holder.videoPlayButtonImageView, 
										   holder.videoTitle, holder.nick ,
										   holder.forwardButtonIconImageView,
										   holder.commentButtonIconImageView,
										   holder.moreButtonIconImageView,
										   holder.videoForwardCount,
										   holder.videoCommentCount , 
										   mBusy
										   );
				// A reshare also fills the resharer's nick and time above the video.
				feedUtils.feedVideoTitle(feed,holder.forwardNick,feedForwardWord,holder.forwardFinishTime,holder.commentTextView);
				feedUtils.feedVideoComments(feed,holder.feedCommentsItem,holder.feedCommentsItem2, holder.feedCommentsThread,
							holder.videoComment,holder.videoComment2,holder.videoCommentCreateTime,holder.videoCommentCreateTime2,holder.videoCommentImageView,holder.videoCommentImageView2,holder.feedCommentsMore,holder.feedCommentsItemEllipsis,holder.feedCommentsDivider,feedCommentsMoreWord);
				break ;
			case 2://告白
				feedUtils.feedComment(feed,holder.commentTextView,commentWord,holder.fromHeaderImageView,holder.forwardFinishTime,holder.forwardNick,convertView);
				break;
			// The profile row drives activity state: it sets otherUser, suid and the title from
			// the row's user, so later follow and unfollow tasks act on that user.
			case 5://主页 局部刷新
				/** 显示 没有数据的时候  */
				showNewMessageCountView();
				// Here the empty-state check uses the size of feedList, while the handler checks
				// the adapter count.
				if(noVideoImageView != null && feedType == 2){
					if(feedList != null && feedList.size() < 2){
						noVideoImageView.setVisibility(View.VISIBLE); 
					}else{
						noVideoImageView.setVisibility(View.GONE); 
					}
				}
				noVideoImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.forceSetupTopicForShare(false,null);
						startActivity(new Intent(v.getContext(),CameraActivity.class).putExtra("videoMode", 2));
					}
				});
				if(followLayoutLayoutParams == null){
					followLayoutLayoutParams = (RelativeLayout.LayoutParams)holder.followLayout.getLayoutParams();
					followLayoutLayoutParams.leftMargin = followLayoutLayoutParams.leftMargin * videoApplication.width / 480;
					followLayoutLayoutParams.topMargin = followLayoutLayoutParams.topMargin * videoApplication.width / 480;
					followLayoutLayoutParams.width = followLayoutLayoutParams.width * videoApplication.width / 480;
				}
				holder.followLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(feedType == 3){
							Utils.startFriendsFollowActivity(v.getContext(),otherUser);
						}else{
							Utils.startFriendsFollowActivity(v.getContext(),user);
						}
					}
				});
				if(fansLayoutLayoutParams == null){
					fansLayoutLayoutParams = (RelativeLayout.LayoutParams)holder.fansLayout.getLayoutParams();
					fansLayoutLayoutParams.topMargin = fansLayoutLayoutParams.topMargin * videoApplication.width / 480;
					fansLayoutLayoutParams.width = fansLayoutLayoutParams.width * videoApplication.width / 480;
				}
				holder.fansLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(feedType == 3){
							Utils.startFriendsFansActivity(v.getContext(),otherUser);
						}else{
							Utils.startFriendsFansActivity(v.getContext(),user);
						}
					}
				});
				if(videoLayoutParams == null){
					videoLayoutParams = (RelativeLayout.LayoutParams)holder.videoLayout.getLayoutParams();
					videoLayoutParams.topMargin = videoLayoutParams.topMargin * videoApplication.width / 480;
					videoLayoutParams.rightMargin = videoLayoutParams.rightMargin * videoApplication.width / 480;
					videoLayoutParams.width = videoLayoutParams.width * videoApplication.width / 480;
				}
				holder.videoLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Scrolls to the first feed below the profile row when there is one.
						if(feedAdapter.getCount() > 1){
							listView.smoothScrollToPosition(1,1);
						}
					}
				});
				recentVisitorData(feed.user.visitor);
				
				if(removeFollowLayoutParams == null){
					removeFollowLayoutParams = (RelativeLayout.LayoutParams)removeFollowImageView.getLayoutParams();
					removeFollowLayoutParams.topMargin = removeFollowLayoutParams.topMargin * videoApplication.width / 480;
					removeFollowLayoutParams.rightMargin = removeFollowLayoutParams.rightMargin * videoApplication.width / 480;
				}
				removeFollowImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Utils.checkSigninStateAndTip(MyActivity2.this) && NetworkUtil.isNetworkAvailable(MyActivity2.myActivity)) {
							removeFollowDialog(feed) ;
						}
					}

				});
				if(friendRelationLayoutParams == null){
					friendRelationLayoutParams = (RelativeLayout.LayoutParams)friendRelationImageView.getLayoutParams();
					friendRelationLayoutParams.topMargin = friendRelationLayoutParams.topMargin * videoApplication.width / 480;
					friendRelationLayoutParams.rightMargin = friendRelationLayoutParams.rightMargin * videoApplication.width / 480;
				}
				friendRelationImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Utils.checkSigninStateAndTip(MyActivity2.this) && NetworkUtil.isNetworkAvailable(MyActivity2.myActivity)) {
							removeFollowDialog(feed) ;
						}
					}
				});
				if (feed.user.sinaV) {
					holder.sinaVImageView.setVisibility(RelativeLayout.VISIBLE);
					holder.sinaVDesTextView.setVisibility(RelativeLayout.VISIBLE);
					holder.sinaVDesTextView.setText(feed.user.sinaVReason);
				} else {
					holder.sinaVImageView.setVisibility(RelativeLayout.GONE);
					holder.sinaVDesTextView.setVisibility(RelativeLayout.GONE);
				}
				if(settingImageViewLayoutParams == null){
					settingImageViewLayoutParams = (RelativeLayout.LayoutParams)settingImageView.getLayoutParams();
					settingImageViewLayoutParams.topMargin = settingImageViewLayoutParams.topMargin * videoApplication.width / 480;
					settingImageViewLayoutParams.rightMargin = settingImageViewLayoutParams.rightMargin * videoApplication.width / 480;
				}/* 设置 */
				settingImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						view.getContext().startActivity(new Intent(view.getContext(), AppPreferencesActivity.class));
					}
				});
				if(addFollowLayoutParams == null){
					addFollowLayoutParams = (RelativeLayout.LayoutParams)addFollowImageView.getLayoutParams();
					addFollowLayoutParams.topMargin = addFollowLayoutParams.topMargin * videoApplication.width / 480;
					addFollowLayoutParams.rightMargin = addFollowLayoutParams.rightMargin * videoApplication.width / 480;
				}
				addFollowImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Utils.checkSigninStateAndTip(MyActivity2.this) && NetworkUtil.isNetworkAvailable(MyActivity2.myActivity)) {
							view.setVisibility(View.GONE);
							progressDlg.show();
							attentionTask = new AttentionTask(feed);
							attentionTask.execute();
						}
					}
				});
				// Gender 0 and 1 pick an icon; other values leave the previous image in place.
				if (feed.user.gender == 0) {
					holder.userGenderImageView.setImageResource(R.drawable.girl);
				} else if (feed.user.gender == 1) {
					holder.userGenderImageView.setImageResource(R.drawable.boy);
				}
				// The region must be non-null; the text 其他 (other) is removed before display.
				holder.userAreaTextView.setText(feed.user.region.replace("其他",""));
				holder.userInfoTextView.setText(feed.user.mediaTotal+"");
				holder.userFollowTextView.setText(feed.user.followCount+"");
				holder.userFansTextView.setText(feed.user.fansCount+"");
				
				holder.userNameTextView = (TextView)convertView.findViewById(R.id.cover_user_name);
				if(layoutParams2 == null){
					layoutParams2 = (RelativeLayout.LayoutParams) holder.userNameTextView.getLayoutParams();
					layoutParams2.topMargin = layoutParams2.topMargin * videoApplication.width / 480;
				}
				holder.userNameTextView.setText(feed.user.nick);
				holder.coverImageView = (ImageView) convertView.findViewById(R.id.cover_image);
				/**封面高度按屏幕宽度 210/480 缩放 */
				int h = DeviceUtil.getScreenWidth(MyActivity2.myActivity) * 210 / 480 ;
				// The cover keeps a 210:480 ratio to screen width. Example: width 720 gives a
				// height of 315.
				params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h);
				holder.coverImageView.setLayoutParams(params3);
				holder.coverImageView.setImageResource(R.drawable.linen_background_bitmap);
				if (feed.user.cover != null) {
					strings = new String[] { feed.user.cover, "/yixia/cache/covercache/" };
					bitmap = asyncImageLoader.loadImage(strings, holder.coverImageView, videoApplication.bitmapHashMap, false);
					if (bitmap != null) {
						holder.coverImageView.setImageBitmap(bitmap);
					}
				}
				holder.fromHeaderImageView = (ImageView) convertView.findViewById(R.id.cover_user_photo);
				holder.fromHeaderImageView.setImageResource(R.drawable.head_small);
				// otherUser is created here if needed, so the code below can read otherUser.suid.
				if(otherUser != null){
					otherUser.nick = feed.user.nick;
					otherUser.suid = feed.user.suid;
				}else{
					otherUser = new User();
					otherUser.nick = feed.user.nick;
					otherUser.suid = feed.user.suid;
				}
				suid = feed.user.suid;
				pageTitleTextView.setText(feed.user.nick);
				if (feed.user.icon != null) {
					strings = new String[] { feed.user.icon, "/yixia/cache/headcache/" };
					bitmap = asyncImageLoader.loadImage(strings, holder.fromHeaderImageView, videoApplication.bitmapHashMap, false);
					if (bitmap != null) {
						holder.fromHeaderImageView.setImageBitmap(bitmap);
					}
				}
				// The avatar is kept square: both sides take the scaled width. Example: width 80
				// at screen width 720 gives 120 by 120.
				if (layoutParams == null) {
					layoutParams = (RelativeLayout.LayoutParams)holder.fromHeaderImageView.getLayoutParams();
					int w = layoutParams.width * videoApplication.width / 480;
					layoutParams.width = w;
					layoutParams.height = w;
					layoutParams.leftMargin = layoutParams.leftMargin * videoApplication.width / 480;
					layoutParams.topMargin = layoutParams.topMargin * videoApplication.width / 480;
				}
				holder.fromHeaderImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),ImageviewerActivity.class);
						intent.putExtra("url", feed.user.icon);
						v.getContext().startActivity(intent);
					}
				});
				// When this profile is the signed-in user's, its counts, area and gender are saved
				// so VideoLocalLoad can rebuild the row offline; the relation is saved the same
				// way below.
				if(VideoApplication.user.suid.equals(otherUser.suid)){
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.GENDER.toString(), feed.user.gender);
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.AREA.toString(), holder.userAreaTextView.getText().toString());
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.FOLLOW_CNT.toString(), feed.user.followCount);
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.FANS_CNT.toString(), feed.user.fansCount);
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.EVT.toString(), feed.user.eventCount);
				}
				// Only the own page asks the application to open cover requests.
				if(2 == feedType){
					videoApplication.openCoverRequests();
				}
				relation(feed.relation);
				
				if(VideoApplication.user.suid.equals(otherUser.suid)){
					Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.RELATION.toString(), feed.relation);
				}
				break;
			// Local video rows hide the action bar, bind the remove and upload buttons, and
			// register an upload status listener under the video's guid on every bind.
			case 6://本地
				feedUtils.feedLocalVideo(false,feed, holder.fromHeaderImageView,
						holder.videoImageView, 
						holder.commentTextView,
						feedForwardWord,
						holder.nick,holder.videoTitle,
						holder.videoFinishTime,
						holder.videoPlayButtonImageView,
						holder.feedVideoLocationImageview,
						mBusy
						);
				holder.feedFunctionRelativeLayout.setVisibility(View.GONE);
				holder.removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeVideoDialog(feed);
					}
				});
				holder.upStatusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mVideo = feed.video ;
						mUpStatusButton = holder.upStatusButton ;
						mTipUpload = holder.tipUploadText ;
						changeButtonText(feed.video,mUpStatusButton); 
					}
				});
				initUpStatusButtonText(feed.video.status,holder.upStatusButton); 
				setProcessBar(feed.video.upProcess,holder.upProgressBar,holder.tipUploadText,holder.upProgressLayout);
				// The listener closes over this row's feed and holder; status 0 is a hint or
				// completion, 1 is progress with the percentage in info, and 2 is a new video
				// status in info. For 1 and 2, info must be numeric.
				videoApplication.setStatusCallBackListener(new StatusCallBackListener() {
					@Override
					public void  OnCallBackMessage(int action, int status,
							String guid, String info) {
						mVideo = feed.video ;
						mTipUpload = holder.tipUploadText ;
						// Skips callbacks when a recycled holder now shows a different video.
						if(holder.guid == null || holder.guid.equals(feed.video.guid)){
							switch (status) {
							case 0:
								// Status 3 on completion: the row is removed, a notification shown
								// and page 1 reloaded.
								if (feed.video.status == 3) {
									feedAdapter.remove(feed);
									notificationUtil.showNotification(mContext.getString(R.string.video_upload_completed));
									handler.post(refreshRunnable);//上传成功刷新 获取状态
								} else {
									feed.video.hintText = info ;
									if(mVideo != null){
										mVideo = feed.video ;
									}
									message = new Message();
									message.what = 2;
									message.obj = holder ;
									Bundle bundle = new Bundle();
									bundle.putSerializable("video", feed.video);
									message.setData(bundle);
									uploadHandler.sendMessage(message);
								}
								break;
							case 1:
								if (info.length() > 0) {
									feed.video.upProcess = Integer.valueOf(info);
									if(mVideo != null){
										mVideo = feed.video ;
									}
									message = new Message();
									message.what = 0;
									message.obj = holder ;
									Bundle bundle = new Bundle();
									bundle.putSerializable("video", feed.video);
									message.setData(bundle);
									uploadHandler.sendMessage(message);
								}
								break;
							case 2:
								if (info.length() > 0) {
									feed.video.status = Integer.valueOf(info);
									if(mVideo != null){
										mVideo = feed.video ;
									}
									message = new Message();
									message.what = 1;
									message.obj = holder ;
									Bundle bundle = new Bundle();
									bundle.putSerializable("video", feed.video);
									message.setData(bundle);
									uploadHandler.sendMessage(message);
								}
								break;
							default:
								break;
							}
						}
					}
				},feed.video.guid);
				break ;
			case 8://集合
				feedUtils.feedFollowMul(feed,holder.commentTextView,followWord,holder.fromHeaderImageView,holder.forwardNick,holder.forwardFinishTime,convertView);
				break;
			case 9: //star
				holder.nick.setText(feed.user.nick);
				holder.videoTitle.setText(Html.fromHtml(String.format(userInfoJoinTime, DateUtil.format(feed.user.regTime, "yyyy-MM-dd"))));
				break;
			default:
				break;
			}
			return convertView;
		} 
		
		/**
		 * Draws up to four sign-video slots: filled slots show a thumbnail, a play button and a
		 * long-press delete toggle, and the rest show add buttons that open the camera in mode 3
		 * with request code 1. Any exception stops drawing and leaves the remaining slots as they
		 * were.
		 */
		public void refreshSignVideo(final Feed feed, final ViewHolder viewHolder) {
			try {
				int signVideoCount = 0;
				if (feed.user.signVideos != null) {
					for (int i = 0; i < feed.user.signVideos.size(); i++) {
						signVideo = feed.user.signVideos.get(i);
						// Slot ids are their indexes; the long-press handlers use v.getId() to
						// find the delete button and the video to remove.
						viewHolder.signVideoLayout[i].setId(i);
						viewHolder.signVideoLayout[i].setOnClickListener(null);
						viewHolder.signVideoLayout[i].setOnLongClickListener(null);
						if (signVideo.smallPic != null) {
							strings = new String[] { signVideo.smallPic, "/yixia/cache/headcache/" };
							bitmap = asyncImageLoader.loadImage(strings, signVideoImageViews[i], videoApplication.bitmapHashMap, false);
							if (bitmap != null) {
								signVideoImageViews[i].setImageBitmap(bitmap);
							}
						} else {
							bitmap = AsyncImageLoader.loadBitmapFromLocal(signVideo.guid, videoApplication.bitmapHashMapList, false);
							if (bitmap != null) {
								signVideoImageViews[i].setImageBitmap(bitmap);
							}
						}
						signVideoImageViews[i].setVisibility(View.VISIBLE);
						signVideoPlayImageViews[i].setVisibility(View.VISIBLE);
						signVideoAddImageViews[i].setVisibility(View.GONE);
						feedAdapter.deleteSignVideo[i].setVisibility(View.GONE);
						signVideoPlayImageViews[i].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.playActivity(v.getContext(), signVideo);
							}
						});
						signVideoPlayImageViews[i].setId(i);
						// 长按切换删除按钮
						signVideoPlayImageViews[i].setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								feedAdapter.deleteSignVideo[v.getId()].setId(v.getId());
								if (feedAdapter.deleteSignVideo[v.getId()].isShown()) {
									feedAdapter.deleteSignVideo[v.getId()].setVisibility(View.GONE);
								} else {
									feedAdapter.deleteSignVideo[v.getId()].setVisibility(View.VISIBLE);
									feedAdapter.deleteSignVideo[v.getId()].setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											removeSignVideoDialog(feed, feed.user.signVideos.get(view.getId()), viewHolder);
										}
									});
								}
								return true;
							}
						});
						viewHolder.signVideoLayout[i].setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								feedAdapter.deleteSignVideo[v.getId()].setId(v.getId());
								if (feedAdapter.deleteSignVideo[v.getId()].isShown()) {
									feedAdapter.deleteSignVideo[v.getId()].setVisibility(View.GONE);
								} else {
									feedAdapter.deleteSignVideo[v.getId()].setVisibility(View.VISIBLE);
									feedAdapter.deleteSignVideo[v.getId()].setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											removeSignVideoDialog(feed, feed.user.signVideos.get(view.getId()), viewHolder);
										}
									});
								}
								return false;
							}
						});
					}
					// If the last listed video is still uploading, a listener waits for status 2
					// with value 3, then finishes the job with operation 4 and reloads.
					if (signVideo != null && signVideo.upProcess < 100) {
						videoApplication.setStatusCallBackListener(new StatusCallBackListener() {
							@Override
							public void OnCallBackMessage(int action, int status, String guidString, String info) {
								switch (status) {
								case 2:
									if (Integer.valueOf(info).intValue() == 3) {
										utilityAdapter.JobOperation(guidString, 4, "");
										handler.post(refreshRunnable);
									}
									break;
								default:
									break;
								}
							}
						}, signVideo.guid);
					}
					signVideoCount = feed.user.signVideos.size();
				}
				// Slots from the video count up to four become add buttons.
				for (int i = signVideoCount; i < 4; i++) {
					viewHolder.signVideoLayout[i].setId(i);
					viewHolder.signVideoLayout[i].setOnClickListener(null);
					viewHolder.signVideoLayout[i].setOnLongClickListener(null);
					uploadSignVideoLayout[i].setVisibility(View.GONE);
					feedAdapter.deleteSignVideo[i].setVisibility(View.GONE);
					signVideoPlayImageViews[i].setVisibility(View.GONE);
					signVideoImageViews[i].setVisibility(View.GONE);
					signVideoAddImageViews[i].setVisibility(View.VISIBLE);
					viewHolder.signVideoLayout[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("videoMode", 3);
							it.setClass(MyActivity2.this, CameraActivity.class);
							it.putExtras(bundle);
							startActivityForResult(it, 1);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Shows the bar in every call and writes the percentage when a text view is given.
		 */
		public void setProcessBar(int upProcess,ProgressBar upProgressBar,TextView tipUploadText,RelativeLayout upProgressLayout){
			upProgressBar.setProgress(upProcess);
			upProgressBar.setVisibility(View.VISIBLE);
			if(tipUploadText != null){
				tipUploadText.setText(upProcess + "％");
			}
			if(upProgressLayout != null){
				upProgressLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		}
		
		/**
		 * Ignores a progress of 0; the percentage text goes to mTipUpload only while the clicked
		 * video is paused, status 4.
		 */
		public void setProcessBar(int upProcess,ProgressBar upProgressBar,RelativeLayout upProgressLayout){
			if (upProcess > 0) {
				upProgressBar.setProgress(upProcess);
				upProgressBar.setVisibility(View.VISIBLE);
				if(feedAdapter.mVideo != null && feedAdapter.mVideo.status == 4){
					//上传状态 setText(进度百分比);
					mTipUpload.setText(upProcess+"％");
				}
			}
		}
		
		/**
		 * Maps upload status to the button label: 0 upload, 1 and 2 pause, 3 share settings
		 * without changing visibility, 4 continue; other values leave the button unchanged.
		 */
		private void initUpStatusButtonText(int status, TextView button) {
			switch (status) {
			case 0:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.upload));
				break;
			case 1:
			case 2:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.pause));
				break;
			case 3:
				button.setText(getString(R.string.share_setting_title));
				break;
			case 4:
				button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.continue_upload));
				break;
			default:
				break;
			}
		}
		
		/**
		 * Asks before unfollowing; on OK the progress dialog opens and the task reference is kept
		 * so cancelling the dialog can cancel it.
		 */
		public void removeFollowDialog(final Feed feed) {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle(getString(R.string.hint))
	    	.setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.remove_attention))
	    	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
					progressDlg.show();
					removeFollowTask = new RemoveFollowTask(feed) ;
					removeFollowTask.execute();
	    		}
	    	})
	    	.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	})
	    	.show();
		}
		
		/**
		 * On OK removes the job with operation 4 and drops the feed from both the adapter and
		 * feedList; back and outside taps cannot dismiss the dialog.
		 */
		public void removeVideoDialog(final Feed feed) {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle(getString(R.string.hint))
	    	.setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.delete))
	    	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			utilityAdapter.JobOperation(feed.video.guid, 4, "");
	    			feedAdapter.remove(feed);
	    			feedList.remove(feed);
	    		}
	    	})
	    	.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	})
	    	.setCancelable(false)
	    	.show();
		}
		
		/**
		 * The video is removed locally and its count decremented before the server call;
		 * RemoveSignVideo redraws the slots only when the server reports success.
		 */
		public void removeSignVideoDialog(final Feed feed,final  Video video,final ViewHolder viewHolder) {
	    	new AlertDialog.Builder(mContext)
	    	.setTitle(getString(R.string.hint))
	    	.setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.delete))
	    	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			utilityAdapter.JobOperation(video.guid,4,"");
					feed.user.signVideos.remove(video) ;
					feed.user.signVideoCount -- ;
					new RemoveSignVideo(feed,viewHolder).execute(video.scid,MyActivity2.this.user.token);
	    		}
	    	})
	    	.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	})
	    	.setCancelable(false)
	    	.show();
		}
		
		/**
		 * Upload button state machine on click: 0 starts (operation 1) and sets visibility to all,
		 * moving to 2; 2 pauses (operation 2), moving to 4; 4 resumes (operation 1), moving to 2;
		 * 3 only relabels.
		 */
		private void changeButtonText(Video video, TextView upStatusButton) {
			switch (video.status) {
			case 0:
				notificationUtil.showNotification(mContext.getString(R.string.video_uploading));
				upStatusButton.setText(getString(R.string.pause));
				video.status = 2;
				utilityAdapter.JobOperation(video.guid, 1, "");
				setPrivate(video.guid, false);
				break;
			case 2:
				notificationUtil.showNotification(mContext.getString(R.string.video_upload_pause));
				upStatusButton.setText(getString(R.string.continue_upload));
				mTipUpload.setText(video.upProcess + "％");
				video.status = 4;
				utilityAdapter.JobOperation(video.guid, 2, "");
				break;
			case 3:
				upStatusButton.setText(getString(R.string.share_setting_title));
				break;
			case 4:
				notificationUtil.showNotification(mContext.getString(R.string.video_uploading));
				upStatusButton.setText(getString(R.string.pause));
				video.status = 2;
				utilityAdapter.JobOperation(video.guid, 1, "");
				break;
			default:
				break;
			}
		}
		
		/**
		 * One holder per inflated row; only the fields for that row's type are set, and the rest
		 * stay null.
		 */
		public class ViewHolder {
	    	public ImageView commentButtonIconImageView ;
	    	public TextView commentButtonText ;
	    	public TextView commentTextView ;//集合 关注 告白 左边文字
	    	/**封面时钟*/
	    	public TextView coverClockTextView ;
	    	public ImageView coverImageView ;
	    	public ImageView emotionButtonIconImageView ;
	    	public LinearLayout fansLayout ;
	    	public ImageView feedAuthorPhotoOverlayImageView ; 
	    	public LinearLayout feedCommentsDivider ;
			public RelativeLayout feedCommentsItem ;
			public RelativeLayout feedCommentsItem2 ;
			public RelativeLayout feedCommentsItemEllipsis ;
	    	public TextView feedCommentsMore ;
	    	public LinearLayout feedCommentsThread ;
	    	public ImageView feedCommentsThreadBottomImageView ;
			public RelativeLayout feedEmotions ;
	    	public RelativeLayout feedFunctionRelativeLayout ;
	    	public ImageView feedVideoEmotionImageView ;
	    	public ImageView feedVideoLocationImageview ;
	    	public LinearLayout followLayout ;
	    	public ImageView forwardButtonIconImageView ;
	    	public RelativeLayout forwardButtonLayout ;
	    	/*转发  start*/
	    	public TextView forwardFinishTime ;
	    	public TextView forwardNick ;
	    	/*转发 end*/
	    	public RelativeLayout forwardText ;
	    	public ImageView fromHeaderImageView ;
			public String guid ;
	    	public RelativeLayout momentImageWrapper ;
	    	public ImageView moreButtonIconImageView ;
	    	public TextView nick ;
	    	public LinearLayout recentVisitorLayout ;
	    	public TextView removeButton ;
	    	public TextView sinaVDesTextView ;
	    	public ImageView sinaVImageView ;
	    	public TextView tipUploadText;  
			public ImageView toHeaderImageView ;
	    	public ProgressBar upProgressBar;
	    	public RelativeLayout upProgressLayout ;
	    	public TextView upStatusButton;
	    	public TextView userAreaTextView ;
	    	public TextView userFansTextView ;
	    	public TextView userFollowTextView ;
	    	public ImageView userGenderImageView ;
	    	public TextView userInfoTextView ;
	    	public TextView userNameTextView ;
	    	public TextView videoComment ,videoComment2;
	    	public TextView videoCommentCount ;
	    	public TextView videoCommentCreateTime ,videoCommentCreateTime2;
	    	public ImageView videoCommentImageView ,videoCommentImageView2;
	    	public TextView videoFinishTime ;
	    	public TextView videoForwardCount ;
	    	public ImageView videoImageView ;
	    	public LinearLayout videoLayout ;
	    	public ImageView videoOwnerHeaderImageView ; 
	    	public ImageView videoPlayButtonImageView ;
	    	public TextView videoPlayCount ;
	    	public RelativeLayout videoRoot ;
	    	public TextView videoTime ;
	    	public TextView videoTitle ;
	    	/*集合*/
	    	public RelativeLayout[] permalinkSeenitRowPhoto = new RelativeLayout[6];
	    	public RelativeLayout[] signVideoLayout = new RelativeLayout[4] ; 
	    	/**
	    	 * Index of the row last bound to this holder, or -1 before the first bind.
	    	 */
	    	public int position = -1;
			public int lastPosition = -1 ;
			public boolean isStartLoop = false ;
		}
	
	}
	
	/**
	 * Fetches one page in the background for the current mode. Pages after the first send lastId
	 * as a cursor on the own and other-user feeds; page 1 sends null. An unknown type or any
	 * exception yields null, which onPostExecute treats as a failed load.
	 */
	private class FeedLoad extends AsyncTask<Integer, Void, ArrayList<Feed>>{

		private boolean isPullToRefresh ;
		public FeedLoad(final boolean isPullToRefresh){
			this.isPullToRefresh = isPullToRefresh ;
		}
		
		@Override
		protected ArrayList<Feed> doInBackground(Integer... params) {
			boolean cancelled = isCancelled();
			try {
				if (!cancelled) {
					switch (feedType) {
						case 0:
							return httpService.feeds(curpage, pageCount, user.token , suid);
						case 2:
							return httpService.meOrHeFeeds(curpage, pageCount, user.token, suid,(curpage == 1?null:lastId));
						case 3:
							// Another user's page is looked up by nick when the intent gave one,
							// else by suid.
							if(StringUtil.isNotEmpty(nick)){
								return httpService.meOrHeFeedsWithNick(curpage, pageCount, user.token, nick,(curpage == 1?null:lastId));
							}else{
								return httpService.meOrHeFeeds(curpage, pageCount, user.token, suid,(curpage == 1?null:lastId));
							}
						default:
							break;
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Feed> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The handler reads feedList, not the message, so it is assigned before any
				// message is sent.
				feedList = result;
				// Later pages always append through message 0. On page 1 types 0 and 3 post
				// directly, because type 2 is finished by the local load below.
				if(curpage > 1){
					handler.sendMessage(handler.obtainMessage(0,isPullToRefresh));
				}else{
					switch (feedType) {
					case 0:
					case 3:
						handler.sendMessage(handler.obtainMessage(0,isPullToRefresh));
						break;
					default:
						break;
					}
				}
			}else{
				// On failure, the spinner stops and the footer hides through message 1. Page 1 of
				// type 2 instead sets feedList to null so the local load can tell that the request
				// failed.
				if(feedType != 2 || curpage > 1){
					handler.sendMessage(handler.obtainMessage(1,isPullToRefresh));
				}else{
					feedList = null ;
				}
			}
			// For the own page, page 1 continues with the local load whether the request succeeded
			// or failed; that load then sends message 5, 6 or 1.
			if(feedType == 2 && curpage == 1){   
				getLocalData(isPullToRefresh);
			}
		}
	}

	/**
	 * Deletes a sign video on the server with its scid and the signed-in token; on success the
	 * slots are redrawn and a toast shown, on failure nothing else happens.
	 */
	private class RemoveSignVideo extends AsyncTask<String, Void, Boolean> {
		private Feed feed ;
		private FeedAdapter.ViewHolder viewHolder ;
		
		public RemoveSignVideo(Feed f,FeedAdapter.ViewHolder holder){
			feed = f ;
			viewHolder = holder ;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			return httpService.removeSignVideo(params[0],params[1]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				feedAdapter.refreshSignVideo(feed,viewHolder);
				DialogUtil.toast(MyActivity2.myActivity, getString(R.string.operation_success));
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads every local video as a feed, page 1 with no size limit, then picks merging (5),
	 * offline display (6) or failure (1).
	 */
	private class VideoLocalLoad extends AsyncTask<Void, Void, ArrayList<Feed>> {

		private boolean isPullToRefresh ;
		public VideoLocalLoad(final boolean isPullToRefresh){
			this.isPullToRefresh = isPullToRefresh ;
		}
		
		@Override
		protected ArrayList<Feed> doInBackground(Void... params) {
			return !isCancelled() ? httpService.videoFromLocalWithFeed(1, Integer.MAX_VALUE, utilityAdapter) : null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Feed> result) {
			super.onPostExecute(result);
			// feedList is null only after a failed page 1, so the profile row is rebuilt from the
			// values saved when it was last bound online.
			if(feedList == null ){
				if(noNetworkFeed == null){
					noNetworkFeed = new Feed();
				}
				noNetworkFeed.setFeedType(Feed.FEEDITEMTYPE.friend.toString());
				noNetworkFeed.user.icon = Utils.getSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.ICON_YIXIA.toString());
				noNetworkFeed.user.cover = Utils.getSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.USER_COVER.toString());
				noNetworkFeed.user.nick = Utils.getSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.NICK_YIXIA.toString());
				noNetworkFeed.user.region = Utils.getSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.AREA.toString());
				noNetworkFeed.user.followCount = Utils.getSharePreferenceLong(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.FOLLOW_CNT.toString());
				noNetworkFeed.user.fansCount = Utils.getSharePreferenceLong(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.FANS_CNT.toString());
				noNetworkFeed.user.mediaTotal = Utils.getSharePreferenceLong(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.EVT.toString());
				noNetworkFeed.user.gender = Utils.getSharePreferenceInt2(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.GENDER.toString());
				/*如果没有网络  就给个关注状态*/
				noNetworkFeed.relation = Utils.getSharePreferenceInt(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.RELATION.toString());
				/*没有网络 自己给造出来个进度*/
				noNetworkFeed.video.upProcess = 0 ;
			}
			if(result != null){
				Message message = handler.obtainMessage();
				// Offline, the profile row is put first in the local list so it comes out at the
				// top of case 6; online, case 5 merges the list into the server page.
				if(feedList == null ){
					result.add(0, noNetworkFeed) ;
					message.what = 6 ;
				}else{
					message.what = 5;
				}
				message.obj = isPullToRefresh ;
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			}else{
				// No local list: the refresh is closed with nothing added.
				handler.sendMessage(handler.obtainMessage(1,isPullToRefresh));
			}
		}
	}
}
