/*
 * Holds process-wide state for the app and drives its startup: onCreate publishes the singleton,
 * reads package and channel info, then builds shared services, restores the signed-in user from
 * SharedPreferences, creates cache folders and configures the native UtilityAdapter, guarded by
 * isAlreadyInit. Native notifications arrive through the single callback set in initUtility and
 * are routed to static activity hooks, per-guid StatusCallBackListeners, the local-video refresh
 * listener, or the static apHandler that shows toasts and the expiry dialog. A shared ImageFetcher
 * is created by the first image-load call and reused by later ones. Reminder counts live in a
 * Remind object replaced by broadcasts, and finishApp tears down native state, trims disk image
 * caches and ends the process.
 */
package com.yixia.videoeditor.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageCache;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.mobclick.android.MobclickAgent;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.NetEventReceive;
import com.yixia.videoeditor.SplashActivity;
import com.yixia.videoeditor.activities.AtMsgActivity;
import com.yixia.videoeditor.activities.CameraActivity;
import com.yixia.videoeditor.activities.CommentMsgTabActivity;
import com.yixia.videoeditor.activities.ExpireDialogActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.FollowMsgActivity;
import com.yixia.videoeditor.activities.MessageTabActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.SystemMsgActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.camera.CameraParser;
import com.yixia.videoeditor.camera.HardwareCameraParser;
import com.yixia.videoeditor.camera.ICameraParser;
import com.yixia.videoeditor.download.DownloadManager;
import com.yixia.videoeditor.download.DownloadReceiver;
import com.yixia.videoeditor.location.YixiaLocationManager;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.Processor;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.UserProfiles;
import com.yixia.videoeditor.model.UserSession;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.JniLayerUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.ThreadPoolWrap;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;
import com.yixia.videoeditor.util.log.CrashHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class VideoApplication extends Application {

	public final int startFromSeft = 0;
	public final int startFromSinaWeibo = 1;
	public int startFromApp = startFromSeft;

	/**
	 * Keyed by guid; CallBackStatus looks up the listener whose key equals the callback's param2,
	 * and registering a second listener under the same guid replaces the first.
	 */
	private static HashMap<String, StatusCallBackListener> statusCallBackListeners = new HashMap<String, StatusCallBackListener>();

	/**
	 * Static so that the static refreshLocalVideo can reach it from the native callback; only one
	 * listener is held, and each setRefreshListener call overwrites it.
	 */
	private static RefreshLocalVideoListener refreshLocalVideoListener;

	/**
	 * Set in initUtility after the native job is started: HardwareCameraParser when the adapter
	 * reports a hardware camera, CameraParser otherwise; it stays null until initUtility has run.
	 */
	public static ICameraParser camparser;

	public ArrayList<Friend> friends;
	public ArrayList<Friend> tencentUsers;
	public ArrayList<Friend> sinaUsers;

	private IWeiboAPI weiboAPI;
	public static weibo4android.Weibo mWeibo;

	public boolean isAlreadyInit;

	public int versionCode;
	public String versionName;

	public ThreadPoolWrap threadPoolWrap;
	public AsyncImageLoader asyncImageLoader;
	public DownloadManager downloadManager;
	public HttpService httpService;
	public UtilityAdapter utilityAdapter;

	public String mCurLiveGuid;
	public String mCurLiveId;

	public String mLastRecordStartTime;
	public String mLastRecordSizeBytes;
	public String mLastRecordDate;
	public String mLastVideoPreviewImg;

	public boolean isLoadSystemRecordVideo;

	public int width;
	public int height;

	public static boolean is3gOr2gHit = false;
	public static boolean isNewVisitor;
	public static boolean isNewBroadcast;
	public static boolean isNewAtme;
	public static boolean isNewComment;
	public static boolean isNewFans;
	public static boolean isNewMessage;

	public static boolean isNewVisitorMessage;
	public static boolean isNewBroadcastMessage;
	public static boolean isNewAtmeMessage;
	public static boolean isNewCommentMessage;
	public static boolean isNewFansMessage;

	public static boolean refreshAfterLogin;
	public static int isNewVideoCount;
	public static boolean isGoToMyActivity;
	public static User user;
	public Version version;
	public Remind remind;
	private File file;
	private static final String IMAGE_CACHE_DIR = "/yixia/cache/imagecache/feedvideoimagecache/";
	private static final String IMAGE_CACHE_DIR_HEAD = "/yixia/cache/imagecache/headcache/";

	/**
	 * Integer-keyed soft references to bitmaps; clearBitmapMap and clearMap recycle whatever
	 * bitmaps are still reachable and then empty the map.
	 */
	public HashMap<Integer, SoftReference<Bitmap>> bitmapHashMapList;
	public HashMap<Integer, SoftReference<Bitmap>> bitmapHeadHashMap;
	/**
	 * Scratch slot reused by clearBitmapMap and clearMap while walking a map, not a cached image.
	 */
	private Bitmap bitmap;
	public ImageFetcher mImageFetcher;
	/**
	 * Built on the first image load with the head-cache directory and a memory cache of a quarter
	 * of app memory, then handed to whichever ImageFetcher is created in that same call.
	 */
	private ImageCache.ImageCacheParams cacheParams;
	private ImageCache.ImageCacheParams videoCacheParams;
	private ImageCache.ImageCacheParams headCacheParams;
	/**
	 * Overwritten by each load path that builds the fetcher; only the value present when
	 * mImageFetcher is first constructed affects thumbnail sizing.
	 */
	private int mImageThumbSize;

	/**
	 * Receives the reminder broadcast whose action equals the notification_yixia string; the same
	 * string is the extra key holding the serialized Remind that replaces the current one before
	 * messageService refreshes the badges.
	 */
	private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getString(R.string.notification_yixia)) && intent != null) {
				remind = (Remind) intent.getSerializableExtra(getString(R.string.notification_yixia));
				messageService();
			}
		}
	};

	public NotificationManager notificationManager;

	private Handler handler;
	private Runnable handlerCallback;
	private LocationListener locationListener;
	private String mCurLocationProvider;
	public String locationText;
	public String location;
	private YixiaLocationManager locationMgr;
	public boolean noPos;

	public boolean isNotShowLocation;

	private UserSession userSession;

	public AppSettings settings;

	public PackageInfo pinfo;

	private CrashHandler crashHandler;

	/**
	 * Runs the three blocking follower fetches in order on an AsyncTask worker so the network
	 * paging in setSinaAccount, setTencentAccount and setYixiaAccount stays off the caller's
	 * thread.
	 */
	private class GetFollowersTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... input) {
			setSinaAccount();
			setTencentAccount();
			setYixiaAccount();
			return null;
		}
	}

	private class GetSinaFollowersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... input) {
			setSinaAccount();
			return null;
		}
	}

	private class GetTencentFollowersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... input) {
			setTencentAccount();
			return null;
		}
	}

	/**
	 * Assigned as the first step of onCreate; static callbacks such as apHandler and initLogin
	 * read it, so they work only after onCreate has begun.
	 */
	private static VideoApplication videoApplication;

	public void loadHeaderImage(Activity context, String url, ImageView imageView) {
		this.loadHeaderImage(context, url, imageView, false);
	}

	/**
	 * Same flow as loadHeaderImage, except that when the fetcher already exists its cache is
	 * cleared before every load, which forces the image to be fetched again.
	 */
	public void loadHeaderImageForManyImage(Activity context, String url, ImageView imageView, boolean mPauseWork) {

		// addImageCache needs a FragmentActivity's support fragment manager; a plain Activity is
		// swapped for the feed activity, and the call does nothing when no feed activity is alive.
		if (!(context instanceof FragmentActivity)) {
			if (FeedActivity.feedActivity == null) {
				return;
			}
			context = FeedActivity.feedActivity;
		}

		// Once a fetcher exists, this branch reuses it and the thumbnail size and cache settings
		// from the call that created it stay in force.
		if (mImageFetcher != null) {
			mImageFetcher.clearCache();
			mImageFetcher.loadImage(url, imageView, Utils.getDefaultBigBitmap(this));
		} else {

			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size);

			if (cacheParams == null) {
				cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_HEAD);
				cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25%
																	// of
																	// app memory
			}
			if (mImageFetcher == null) {
				mImageFetcher = new ImageFetcher(this, mImageThumbSize);
				mImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
			}

			mImageFetcher.loadImage(url, imageView, mPauseWork);
		}
	}

	/**
	 * Calls the shared fetcher directly, so one of the load methods (or loadBitmapFromLocal) must
	 * have created mImageFetcher first, or this throws NullPointerException.
	 */
	public void loadImageForLargeImageView(String url, ImageView imageView) {
		mImageFetcher.loadImageForLargeImageView(url, imageView);
	}

	/**
	 * Header images share one ImageFetcher with video images; the first call creates it with the
	 * head thumbnail size and attaches the cache through the activity's fragment manager, later
	 * calls load straight through it with the default big bitmap as the placeholder.
	 */
	public void loadHeaderImage(Activity context, String url, ImageView imageView, boolean mPauseWork) {

		if (!(context instanceof FragmentActivity)) {
			if (FeedActivity.feedActivity == null) {
				return;
			}
			context = FeedActivity.feedActivity;
		}

		if (mImageFetcher != null) {
			mImageFetcher.loadImage(url, imageView, Utils.getDefaultBigBitmap(this));
		} else {

			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size);

			if (cacheParams == null) {
				cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_HEAD);
				cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25%
																	// of
																	// app memory
			}
			if (mImageFetcher == null) {
				mImageFetcher = new ImageFetcher(this, mImageThumbSize);
				mImageFetcher.addImageCache((((FragmentActivity) context).getSupportFragmentManager()), cacheParams);
			}

			mImageFetcher.loadImage(url, imageView, mPauseWork);
		}
	}

	public void loadVideoImage(Activity context, String url, ImageView imageView) {
		this.loadVideoImage(context, url, imageView, false);
	}

	/**
	 * Video thumbnails use the image_thumbnail_size dimension only when this call is the one
	 * creating the fetcher; otherwise the size picked by the earlier creator applies.
	 */
	public void loadVideoImage(Activity context, String url, ImageView imageView, boolean mPauseWork) {

		if (!(context instanceof FragmentActivity)) {
			if (FeedActivity.feedActivity == null) {
				return;
			}
			context = FeedActivity.feedActivity;
		}

		if (mImageFetcher != null) {
			mImageFetcher.loadImage(url, imageView, mPauseWork);
		} else {

			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

			if (cacheParams == null) {
				cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_HEAD);
				cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25%
																	// of
																	// app memory
			}
			if (mImageFetcher == null) {
				mImageFetcher = new ImageFetcher(this, mImageThumbSize);
				mImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
			}
			mImageFetcher.loadImage(url, imageView, mPauseWork);
		}
	}

	/**
	 * Returns whatever loadImageReturnBitmap yields, or null when no FragmentActivity is available
	 * to attach the cache to.
	 */
	public Bitmap loadVideoImageReturnBitmap(Activity context, String url, ImageView imageView, boolean mPauseWork) {
		Bitmap bitmap = null;

		if (!(context instanceof FragmentActivity)) {
			if (FeedActivity.feedActivity == null) {
				return null;
			}
			context = FeedActivity.feedActivity;
		}

		if (mImageFetcher != null) {
			bitmap = mImageFetcher.loadImageReturnBitmap(url, imageView, false);
		} else {

			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

			if (cacheParams == null) {
				cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR_HEAD);
				cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25%
																	// of
																	// app memory
			}
			if (mImageFetcher == null) {
				mImageFetcher = new ImageFetcher(this, mImageThumbSize);
				mImageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(), cacheParams);
			}
			bitmap = mImageFetcher.loadImageReturnBitmap(url, imageView, mPauseWork);
		}
		return bitmap;
	}

	/**
	 * A fetcher created here has no image cache attached, and the load methods above reuse it as
	 * is because they only attach a cache while creating the fetcher.
	 */
	public void loadBitmapFromLocal(String url, ImageView imageView) {
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size);
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		}

		imageView.setImageBitmap(mImageFetcher.loadImageFromLocalVideo(url));
	}

	/**
	 * The three wrappers below and closeCache pass through to the fetcher and silently do nothing
	 * before one has been created.
	 */
	public void setPauseWork(boolean pauseWork) {
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(pauseWork);
		}
	}

	public void setExitTasksEarly(boolean exitTask) {
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(exitTask);
		}
	}

	public void closeCache() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}

	public void flushCache() {
		if (mImageFetcher != null) {
			mImageFetcher.flushCache();
		}
	}

	public VideoApplication() {
	}

	/**
	 * Sends the user to tab 0 and flags each message and feed screen so that it reloads its data
	 * the next time it is shown.
	 */
	public static void forceRefreshForSignin() {
		MainTabActivity.tabId = 0;
		MyActivity.isForceRefresh = true;
		FeedActivity.isForceRefresh = true;
		AtMsgActivity.isForceRefresh = true;
		CommentMsgTabActivity.isForceRefresh = true;
		FollowMsgActivity.isForceRefresh = true;
		SystemMsgActivity.isForceRefresh = true;
	}

	/**
	 * @return the videoApplication
	 */
	public static VideoApplication getInstance() {
		return videoApplication;
	}

	/**
	 * doInBackground only echoes the message; the toast itself is shown from onPostExecute, which
	 * runs on the main thread.
	 */
	public void shortToast(String message) {
		new ToastMessageTask().execute(new String[] { message });
	}

	public IWeiboAPI getWeiboAPI() {
		if (weiboAPI == null) {
			registerAPI();
		}
		return weiboAPI;
	}

	/**
	 * Creates and registers the Weibo API object once; later calls and getWeiboAPI reuse the same
	 * instance.
	 */
	public void registerAPI() {
		if (weiboAPI == null) {
			weiboAPI = WeiboSDK.createWeiboAPI(this, Constants.getSinaConsumerKey());
			weiboAPI.registerApp();
		}
	}

	@Override
	public void onCreate() {

		YixiaLog.systemErr("application oncreate...");
		super.onCreate();

		// Published before anything else because initLogin, apHandler and the static handlers
		// reach the application through this field.
		videoApplication = this;

		// The broadcast action and the Remind extra key are the same string resource, so senders
		// must use notification_yixia for both.
		IntentFilter filter = new IntentFilter(getString(R.string.notification_yixia));
		registerReceiver(mApplicationsReceiver, filter);

		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		bitmapHashMapList = new HashMap<Integer, SoftReference<Bitmap>>();
		bitmapHeadHashMap = new HashMap<Integer, SoftReference<Bitmap>>();

		MobclickAgent.onError(this);

		// 全局注册
		registerAPI();

		try {
			String packageName = "com.yixia.videoeditor.sina";
			pinfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

			// 获取版本信息
			if (StringUtil.isEmpty(Utils.getSharePreference(this, "APP_OEM", "OEM_KEY"))) {
				ComponentName cn = new ComponentName(packageName, SplashActivity.class.getName());
				ActivityInfo ai = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
				Version.oem = ai.applicationInfo.metaData.getString("UMENG_CHANNEL");
				Utils.putSharePreference(this, "APP_OEM", "OEM_KEY", Version.oem);
			} else {
				Version.oem = Utils.getSharePreference(this, "APP_OEM", "OEM_KEY");
			}

			YixiaLog.e("oem = " + Version.oem + " , vend = " + Version.getVendString());
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;

			// Builds with a version code below 11001 turn logging on; initUtility later reads that
			// setting to add 0x10000 to the native flags.
			if (this.versionCode < 11001) {
				YixiaLog.setLog(true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		processor();

		remind = new Remind();

		// Runs the heavy setup only once per process: initApplication flips isAlreadyInit,
		// MessageService is stopped and restarted so it starts fresh, and initApplication2 runs
		// last because it needs the utilityAdapter created by initApplication.
		if (!isAlreadyInit) {
			initApplication();
			stopService(new Intent(this, MessageService.class));
			startService(new Intent(this, MessageService.class));
			initApplication2();
		}
	}

	/**
	 * Walks every installed package for the fixed package name and returns the first signature's
	 * bytes, or null when that package is not listed.
	 */
	private byte[] getSign(Context context) {
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo info = iter.next();
			if (info.packageName.equals("com.yixia.videoeditor.sina")) {
				return info.signatures[0].toByteArray();
			}
		}
		return null;
	}

	/**
	 * Creates or fetches the shared service objects; Version.OEMSetting runs first so getOEMType
	 * below already reflects the channel read in onCreate.
	 */
	public void initApplication() {

		Version.OEMSetting();
		this.isAlreadyInit = true;
		this.httpService = HttpService.getInstance(this);
		this.threadPoolWrap = ThreadPoolWrap.getThreadPool();
		this.asyncImageLoader = AsyncImageLoader.getInstance();
		this.downloadManager = new DownloadManager(this.getContentResolver(), "com.yixia.videoeditor.sina",
				DownloadReceiver.class.getName());
		this.utilityAdapter = UtilityAdapter.GetInstance();
		String subOem = Version.getOEMType();

		this.utilityAdapter.SetExtData(8, subOem, 0);

		this.width = DeviceUtil.getScreenWidth(this);
		this.height = DeviceUtil.getScreenHeight(this);

		JniLayerUtil.setUploadTypeOnlyWifi();

	}

	/**
	 * Order matters: setupCachePath creates the folders and initLogin fills user before
	 * initUtility, which hands those folders and the user's token to the native layer.
	 */
	public void initApplication2() {
		isNotShowLocation = Utils.getSharePreferenceBoolean(this, User.TOKEN.USERINFO.toString(),
				User.TOKEN.ISNOTSHOWLOCATION.toString());
		YixiaLog.systemErr(DeviceUtil.getResolution(this));
		YixiaLog.systemErr(DeviceUtil.getScreenDensityDpi(this) + "");
		YixiaLog.systemErr("imei is " + DeviceUtil.getDeviceId(this));
		YixiaLog.systemErr("device model is " + DeviceUtil.getDeviceModel());
		YixiaLog.systemErr("android os " + DeviceUtil.getSDKVersion());
		YixiaLog.systemErr("getSign " + getSign(this));
		settings = new AppSettings(this.getApplicationContext());
		setupCachePath();
		initLogin();
		initUtility();
		sendErrorLog();

		// copy the assets into the sdcard if it exists
		new Thread(new Runnable() {
			public void run() {
				// if sdcard not exists, not optimizing the assets
				if (Utils.isExistSdCard()) {
					copyFileToSdcard();
				}
			}
		}).start();
	}

	/**
	 * Rebuilds user from the USERINFO preferences; missing strings default to empty (cover to
	 * null) and gender to -1, and a non-empty token alone marks the user as signed in with status
	 * 200.
	 */
	public void initLogin() {
		user = new User();
		user.init();
		SharedPreferences sharedPreferences = this.getSharedPreferences(User.TOKEN.USERINFO.toString(),
				Context.MODE_PRIVATE);
		user.token = sharedPreferences.getString(User.TOKEN.TOKEN_YIXIA.toString(), "");
		user.suid = sharedPreferences.getString(User.TOKEN.SUID_YIXIA.toString(), "");
		user.nick = sharedPreferences.getString(User.TOKEN.NICK_YIXIA.toString(), "");
		user.icon = sharedPreferences.getString(User.TOKEN.ICON_YIXIA.toString(), "");
		user.cover = sharedPreferences.getString(User.TOKEN.USER_COVER.toString(), null);
		user.url = sharedPreferences.getString(User.TOKEN.URL.toString(), "");
		user.region = sharedPreferences.getString(User.TOKEN.REGION.toString(), "");
		user.gender = sharedPreferences.getInt(User.TOKEN.GENDER.toString(), (int) -1);
		user.canlive = sharedPreferences.getBoolean(User.TOKEN.CAN_LIVE.toString(), false);

		// get mobile phone have been registered
		user.mobliePhone = Utils.getSharePreference(VideoApplication.getInstance().getApplicationContext(),
				User.TOKEN.USERINFO.toString(), User.TOKEN.MOBILE_PHONE_YIXIA.toString());
		user.username = Utils.getSharePreference(VideoApplication.getInstance().getApplicationContext(),
				User.TOKEN.USERINFO.toString(), User.TOKEN.USERNAME.toString());
		user.otherLoginMode = Utils.getSharePreferenceInt(this.getInstance(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.OTHERLOGINMODE.toString());

		if (user.token != null && user.token.length() > 0)
			user.status = 200;

		String sinaToken = "";
		String qqToken = "";

		// to get build weibo count
		user.sinaUsername = Utils.getSharePreference(videoApplication, User.TOKEN.USERINFO.toString(),
				User.TOKEN.SINA_USERNAME.toString());

		sinaToken = Utils.getSharePreference(videoApplication, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN
				.toString());

		YixiaLog.systemErr("sinaToken is " + (StringUtil.isNotEmpty(sinaToken) ? "set" : "empty"));
		// The Sina expiry time is stored under a key equal to the token string itself, not under a
		// fixed name, and is forwarded to MainTabActivity for its expiry check.
		if (StringUtil.isNotEmpty(sinaToken)) {
			videoApplication.user.isSina = true;
			long expiredTime = Utils.getSharePreferenceLong(videoApplication, User.TOKEN.USERINFO.toString(),
					sinaToken);
			YixiaLog.systemErr("sinaToken is set");
			YixiaLog.systemErr("expired_time is " + expiredTime);
			YixiaLog.systemErr("new Date(expired_time) is " + new Date(expiredTime));
			MainTabActivity.setExpireTime(expiredTime);
		}

		user.sinaWeiboId = Utils.getSharePreference(videoApplication, User.TOKEN.USERINFO.toString(),
				User.TOKEN.SINA_WEIBOID.toString());

		// to get build weibo communication
		String isBuildSinaString = Utils.getSharePreference(
				VideoApplication.getInstance().getApplicationContext(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.ISBUILD_SINA.toString());
		// Either a stored Sina token or an ISBUILD_SINA value of exactly "true" marks Sina as
		// bound; the Tencent check below follows the same two-way rule.
		if (isBuildSinaString != null && isBuildSinaString.equals("true")) {

			videoApplication.user.isSina = true;

		}

		qqToken = Utils.getSharePreference(videoApplication, User.TOKEN.USERINFO.toString(),
				User.TOKEN.TENCENT_TOKEN.toString());
		user.tencentUsername = Utils.getSharePreference(videoApplication, User.TOKEN.USERINFO.toString(),
				User.TOKEN.TENCENT_USERNAME.toString());
		if (StringUtil.isNotEmpty(qqToken)) {
			videoApplication.user.isQq = true;
		}

		String isBuildTencentString = Utils.getSharePreference(
				VideoApplication.getInstance().getApplicationContext(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.ISBUILD_QQ.toString());
		if (isBuildTencentString != null && isBuildTencentString.equals("true")) {

			videoApplication.user.isQq = true;

		}

		videoApplication.user.renrenUsername = Utils.getSharePreference(videoApplication,
				User.TOKEN.USERINFO.toString(), User.TOKEN.RENREN_USERNAME.toString());
		videoApplication.user.isRenRen = Utils.getSharePreferenceBoolean(videoApplication,
				User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_RENREN.toString());

		videoApplication.user.unbindSinaWeibo = Utils.getSharePreferenceBoolean(
				VideoApplication.getInstance().getApplicationContext(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.UNBINDSINAWEIBO.toString());
		videoApplication.user.unbindQWeibo = Utils.getSharePreferenceBoolean(
				VideoApplication.getInstance().getApplicationContext(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.UNBINDQWEIBO.toString());
		videoApplication.user.unbindRenRen = Utils.getSharePreferenceBoolean(
				VideoApplication.getInstance().getApplicationContext(), User.TOKEN.USERINFO.toString(),
				User.TOKEN.UNBINDRENWEIBO.toString());

		// create user session
		userSession = new UserSession(getApplicationContext());
	}

	/**
	 * Performs all three follower fetches on the calling thread and always returns true;
	 * getFollowers runs the same sequence on an AsyncTask instead.
	 */
	public boolean refreshFollowers() {

		setSinaAccount();
		setTencentAccount();
		setYixiaAccount();

		return true;
	}

	public void getFollowers() {
		new GetFollowersTask().execute(new String[0]);
	}

	public void getSinaFollowers() {
		new GetSinaFollowersTask().execute();
	}

	public void getTencentFollowers() {
		new GetTencentFollowersTask().execute();
	}

	/**
	 * Shared static handler: both error and hint messages toast the String in msg.obj, while
	 * EXPIRES_DIALOG opens ExpireDialogActivity, which needs FLAG_ACTIVITY_NEW_TASK because it is
	 * started from the application context rather than an activity.
	 */
	private static Handler apHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLEERRMSG:
			case HANDLEHINTMSG:
				String textString = (String) msg.obj;
				DialogUtil.toast(videoApplication, textString);
				break;
			case EXPIRES_DIALOG:
				videoApplication.startActivity(new Intent(videoApplication, ExpireDialogActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
				break;
			}
		}
	};

	/**
	 * Empty or null text is replaced with the generic operation_error string before posting, so
	 * the toast never shows blank.
	 */
	public static void handleErrMsg(int errCode, String text) {
		Message message = apHandler.obtainMessage();
		message.obj = Utils.isEmpty(text) ? videoApplication.getApplicationContext().getString(
				R.string.operation_error) : text;
		message.what = VideoApplication.HANDLEERRMSG;
		apHandler.sendMessage(message);
	}

	public static void handleHintMsg(int status, String text) {
		Message message = apHandler.obtainMessage();
		message.obj = text;
		message.what = VideoApplication.HANDLEHINTMSG;
		apHandler.sendMessage(message);
	}

	public static void handleExecuteAction(int status, String info1, String info2) {
		YixiaLog.systemErr("handleExecuteAction ...");

	}

	public void handleErrMsg(String text) {
		handleErrMsg(0, text);
	}

	/**
	 * show network error message
	 */
	public void networkErrorMsg() {
		handleErrMsg(getString(R.string.checknetwork));
	}

	/**
	 * Initialize the utility
	 */
	public void initUtility() {
		// Single entry point for native notifications: message picks the kind and param1 its
		// status; 1 refreshes local videos, 2 records recording and live values or raises the
		// mobile-network hint, 3 and 4 toast, 5 and 592 go to the guid listener, 6 logs, 7 updates
		// the camera screen.
		this.utilityAdapter.setStatusCallBackListener(new UtilityAdapter.UtilityStatusCallBackListener() {
			@Override
			public void OnCallBackMessage(int message, int param1, String param2, String param3) {
				// message is the kind of native notification, param1 its status
				switch (message) {
				case 1:
					if (param1 == 4) {
						refreshLocalVideo();
					}
					break;
				case 2:
					switch (param1) {
					case 1:
						mLastRecordStartTime = param2;
						break;
					case 3:
						mLastRecordSizeBytes = param2;
						break;
					case 5:
						mCurLiveId = param2;
						break;
					case 6:
						mCurLiveGuid = param2;
						break;
					case 7:
						mLastVideoPreviewImg = param2;
						break;
					case 10:
						// The mobile-network hint is raised only while the never-hint preference
						// is unset; without a main tab the flag stays true so a later
						// is3gOr2gDialog call can still show it.
						if (!Utils.getSharePreferenceBoolean(videoApplication, "preferences", "is3gOr2gHit")) {
							is3gOr2gHit = true;
							if (MainTabActivity.mainTabActivity != null) {
								is3gOr2gDialog(MainTabActivity.mainTabActivity);
							}
						}
						break;
					}
					break;
				case 3:
					handleErrMsg(param1, param2);
					break;
				case 4:
					handleHintMsg(param1, param2);
					break;
				case 5:
				case 592:
					CallBackStatus(message, param1, param2, param3);
					break;
				case 6:
					handleExecuteAction(param1, param2, param3);
					break;
				case 7:
					// Only statuses 32, 33, 35, 37, 38 and 39 re-enable the camera button; of
					// those, 35 and 39 are also forwarded to CameraActivity's JNI handler.
					if (param1 != 32 && param1 != 33 && param1 != 35 && param1 != 37 && param1 != 38
							&& param1 != 39) {
						break;
					}

					CameraActivity.enableCameraGoButton();
					if (param1 == 35 || param1 == 39) {
						CameraActivity.JNICallBack(message, param1, param2, param3);
					}
					break;
				}
			}
		});
		// Passes 0 when an SD card is present and 1 when it is not.
		this.utilityAdapter.SetExtData(6, "", (Utils.isExistSdCard()) ? 0 : 1);
		// capability flags for the native layer
		int flag = 8466;
		// 0x10000 is OR-ed in only when logging is on, so with logging the flag becomes 8466 +
		// 65536 = 74002.
		if (YixiaLog.getIsLog()) {
			flag |= 0x10000;
		}
		this.utilityAdapter.Init(640, 480, 15, 400000, flag);
		// The native layer gets the token only for a signed-in user (status 200) and an empty
		// string otherwise, so initLogin must have run.
		this.utilityAdapter.SetExtData(1, (user.status == 200) ? user.token : "", 0);
		this.utilityAdapter.SetExtData(3, Constants.SDCARDPATH
				+ "/yixia/cache/imagecache/localcache/", 3);
		this.utilityAdapter.SetExtData(3, Constants.SDCARDPATH + "/DCIM/Camera/Yixia/", 1);
		this.utilityAdapter.SetExtData(3, Constants.SDCARDPATH + "/yixia/cache/assets/", 2);
		this.utilityAdapter.SetExtData(3, Constants.SDCARDPATH
				+ "/yixia/cache/log/", 7);
		this.utilityAdapter.SetExtData(3, Constants.SDCARDPATH
				+ "/yixia/cache/imagecache/localcache/database/yixia.db", 4);
		YixiaLog.systemErr("Constants.SDCARDPATH  " + Constants.SDCARDPATH);
		// Several DCIM roots are passed as one string joined with semicolons rather than as
		// separate calls.
		this.utilityAdapter.SetExtData(3,
				Constants.SDCARDPATH + "/DCIM;" + Constants.SDCARDPATH + "/ext_sd/DCIM;" + Constants.SDCARDPATH
						+ "/external_sd/DCIM", 5);
		// Builds device type, SDK version, manufacturer and model joined by underscores, with
		// spaces stripped from the model, e.g. a model "GT I9300" contributes "GTI9300".
		this.utilityAdapter.SetExtData(4, DeviceUtil.getDeviceType() + "_"
				+ DeviceUtil.getSDKVersion() + "_" + DeviceUtil.getManufacturer() + "_"
				+ DeviceUtil.getDeviceModel().replace(" ", ""), 0);
		NetEventReceive.isNetworkType(this, utilityAdapter);

		// 上传网络纯wifi类型开关
		String uploadTypeStr = Utils.getSharePreference(getApplicationContext(), "uploadConfig", "type");
		int uploadType;
		// A missing or empty uploadConfig/type preference means 0; any other value is parsed as an
		// integer, and a non-numeric value throws NumberFormatException out of initUtility.
		if (uploadTypeStr == null || uploadTypeStr.length() == 0) {
			uploadType = 0;
		} else {
			uploadType = Integer.parseInt(uploadTypeStr);
		}
		this.utilityAdapter.SetExtData(7, "", uploadType);

		this.utilityAdapter.StartJob(2);

		// The camera parser is chosen after StartJob so the adapter can report whether hardware
		// capture is in use.
		if (this.utilityAdapter.isUseHardwareCamera()) {
			camparser = new HardwareCameraParser();
		} else {
			camparser = new CameraParser();
		}
	}

	public void uninitUtility() {
		if (utilityAdapter != null) {
			this.utilityAdapter.Uninit();
		}
	}

	/**
	 * Creates each cache directory the native layer is pointed at in initUtility, with mkdirs
	 * building missing parents; failures to create are not checked.
	 */
	private void setupCachePath() {
		file = new File(Constants.SDCARDPATH + "/yixia/cache/imagecache/");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.SDCARDPATH + "/yixia/cache/imagecache/localcache/");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.SDCARDPATH + "/yixia/cache/imagecache/headcache/");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.SDCARDPATH + "/DCIM/Camera/Yixia/");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.SDCARDPATH + "/yixia/cache/imagecache/localcache/database/");
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(Constants.SDCARDPATH + "/yixia/cache/log/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public interface StatusCallBackListener {
		public void OnCallBackMessage(int message, int param1, String param2, String param3);
	}

	public interface RefreshLocalVideoListener {
		public void OnRefreshLocalVideo();
	}

	public void setRefreshListener(RefreshLocalVideoListener listener) {
		refreshLocalVideoListener = listener;
	}

	/**
	 * Static so the native callback can trigger it; does nothing when no listener has been set.
	 */
	private static void refreshLocalVideo() {
		if (refreshLocalVideoListener != null) {
			refreshLocalVideoListener.OnRefreshLocalVideo();
		}
	}

	public void setStatusCallBackListener(StatusCallBackListener listener, String guid) {
		statusCallBackListeners.put(guid, listener);
	}

	/**
	 * Dispatches only when param2 matches a registered guid; notifications for unknown guids are
	 * dropped.
	 */
	private static void CallBackStatus(int message, int param1, String param2, String param3) {
		if (statusCallBackListeners != null && statusCallBackListeners.containsKey(param2)) {
			statusCallBackListeners.get(param2).OnCallBackMessage(message, param1, param2, param3);
		}
	}

	private static Stack<Activity> activityStack;

	public void popActivity(Activity activity) {
		if (activity != null && activityStack != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes each non-null activity in the stack, then persists the new-video count even when
	 * the stack is null.
	 */
	public void finishAllActivity() {
		if (activityStack != null) {
			for (int i = 0; i < activityStack.size(); i++) {
				if (activityStack.get(i) != null) {
					activityStack.get(i).finish();
				}
			}
		}
		saveNewVideoCount();
	}

	/**
	 * 拷贝assets到sdcard
	 */
	private void copyFileToSdcard() {
		AssetManager assetManager = getAssets();
		try {
			File f = new File(Constants.SDCARDPATH + "/yixia/cache/assets/");
			if (!f.exists()) {
				f.mkdir();
			}

			// Each entry under the assets "res" folder is copied flat into /yixia/cache/assets/,
			// overwriting any file of the same name; the nested finally blocks close the output
			// first, then both input streams, even when a write fails.
			String[] strings = assetManager.list("res");
			for (String s : strings) {
				int length = 0;
				byte[] data = new byte[512];
				InputStream inputStream = assetManager.open("res/" + s, AssetManager.ACCESS_BUFFER);
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(Constants.SDCARDPATH
							+ "/yixia/cache/assets//" + s));
					while ((length = bis.read(data)) != -1) {
						bos.write(data, 0, length);
					}
					bos.flush();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
					} finally {
						bis.close();
						inputStream.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles each still-reachable bitmap, clears its soft reference, then empties the map; a
	 * null map is ignored.
	 */
	public void clearBitmapMap(Map<Integer, SoftReference<Bitmap>> bitmapHashMapList2) {
		if (bitmapHashMapList2 != null) {
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> it = bitmapHashMapList2.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) it.next();
				SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) pairs.getValue();
				if ((softReference != null)) {
					bitmap = softReference.get();
					if ((bitmap != null) && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
					softReference.clear();
				}
			}
			bitmapHashMapList2.clear();
		}
	}

	/**
	 * Like clearBitmapMap but leaves the soft references themselves uncleared; the map is emptied
	 * either way.
	 */
	public void clearMap(Map<Integer, SoftReference<Bitmap>> bitmapHashMapList2) {
		if (bitmapHashMapList2 != null) {
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> it = bitmapHashMapList2.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) it.next();
				SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) pairs.getValue();
				if (softReference != null) {
					bitmap = (Bitmap) softReference.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			bitmapHashMapList2.clear();
		}
	}

	public void clearBitmapCache(LinkedHashMap<Integer, SoftReference<Bitmap>> hashMap, int capacity) {
		if (hashMap != null && hashMap.size() > 0) {
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> it = hashMap.entrySet().iterator();
			int removeCounter = 0;
			// Evicts from the front of the LinkedHashMap's iteration order, recycling each evicted
			// bitmap, until size is at most capacity or the loop stops after capacity + 2
			// removals; e.g. size 10 and capacity 2 ends with 6 entries after 4 removals.
			while (hashMap.size() > capacity) {
				Iterator<Integer> integers = hashMap.keySet().iterator();
				Integer oldKey = null;
				if (integers.hasNext()) {
					oldKey = integers.next();
					SoftReference<Bitmap> softReference = hashMap.get(oldKey);
					if (softReference != null) {
						Bitmap bitmap = (Bitmap) softReference.get();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						softReference.clear();
					}
				}
				hashMap.remove(oldKey);
				if (removeCounter++ > capacity) {
					break;
				}
			}

			YixiaLog.systemErr("hashMap is " + hashMap.size());
		}
	}

	public interface OnGetLocationListener {
		void onGetLocation(Location loc);
	}

	/**
	 * Work is posted to a main-looper handler; any earlier listen is ended, updates are requested
	 * from the best enabled provider with no time or distance minimum, and a 30-second fallback
	 * reports the last known location from that provider instead.
	 */
	public void getLocationPosition(final OnGetLocationListener onGetLocationListener) {
		if (handler == null) {
			handler = new Handler(getMainLooper());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				endListenForLocation("location restarted");
				locationMgr = YixiaLocationManager.getInstance(VideoApplication.this, user == null ? null : user.token);
				mCurLocationProvider = locationMgr.getBestProvider(new Criteria(), true);
				locationListener = new LocationListener() {
					// Both the fix path and the timeout path call endListenForLocation first,
					// which removes the location listener and the pending timeout before the
					// caller is told.
					public void onLocationChanged(Location loc) {
						endListenForLocation("location found");
						onGetLocationListener.onGetLocation(loc);
					}

					public void onProviderDisabled(String provider) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
				};
				handlerCallback = new Runnable() {
					@Override
					public void run() {
						endListenForLocation("location timed out");
						onGetLocationListener.onGetLocation(locationMgr.getLastKnownLocation(mCurLocationProvider));
					}
				};
				locationMgr.requestLocationUpdates(mCurLocationProvider, 0, 0, locationListener);
				handler.postDelayed(handlerCallback, 30 * 1000);
			}
		});
	}

	/**
	 * Safe to call before any request: each removal is guarded by null checks on the manager,
	 * listener, handler and callback.
	 */
	public void endListenForLocation(String msg) {
		if (Constants.LOGD) {
			Log.d("Yixia", msg);
		}

		if (locationMgr != null && locationListener != null) {
			locationMgr.removeUpdates(locationListener);
		}

		if (handler != null && handlerCallback != null) {
			handler.removeCallbacks(handlerCallback);
		}
	}

	public void setYixiaAccount() {
		friends = new ArrayList<Friend>();
		// Integer.MAX_VALUE as the page size asks for all followers in one request; the result is
		// saved for search only when the call returns a list.
		friends = httpService.followFromNetwork(1, 2147483647, user.suid, user.token);
		if (friends != null) {
			httpService.saveYixiaAtSearchUser(this, friends);
		}
	}

	public void setSinaAccount() {
		sinaUsers = new ArrayList<Friend>();
		int page = 0;
		ArrayList<Friend> temp = new ArrayList<Friend>();
		// snsFriends fills temp in place; pages of 200 are requested from page 1 until an empty
		// page comes back, e.g. 450 friends takes four requests (200, 200, 50, 0).
		httpService.snsFriends(this.user.token, ++page, 200, 3, temp);
		sinaUsers.addAll(temp);
		while (temp.size() > 0) {
			temp.clear();
			httpService.snsFriends(this.user.token, ++page, 200, 3, temp);
			sinaUsers.addAll(temp);
		}
		httpService.saveSinaAtSearchUser(this, sinaUsers);
	}

	public void setTencentAccount() {
		tencentUsers = new ArrayList<Friend>();
		int page = 0;
		ArrayList<Friend> temp = new ArrayList<Friend>();
		// Same paging loop as setSinaAccount but with pages of 30 and kind 2, so 65 contacts take
		// four requests (30, 30, 5, 0).
		httpService.snsFriends(this.user.token, ++page, 30, 2, temp);
		tencentUsers.addAll(temp);
		while (temp.size() > 0) {
			temp.clear();
			httpService.snsFriends(this.user.token, ++page, 30, 2, temp);
			tencentUsers.addAll(temp);
		}
		httpService.saveTencentAtSearchUser(this, tencentUsers);
	}

	public void clearWeiboBuildedAccount() {
		clearSinaAccount();
		clearQqAccount();
		clearRenRenAccount();
	}

	/**
	 * Clears the in-memory binding flags and removes every stored Sina preference, including the
	 * ISBUILD flag that initLogin would otherwise read back as bound.
	 */
	public void clearSinaAccount() {
		user.isSina = false;
		videoApplication.user.sinaWeiboId = null;
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN_SECRET.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_WEIBOID.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_SINA.toString());
	}

	public void clearQqAccount() {
		user.isQq = false;
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.TENCENT_TOKEN.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.TENCENT_TOKEN_SECRET.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.TENCENT_USERNAME.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_QQ.toString());
	}

	public void clearTencentUsers() {
		if (videoApplication.tencentUsers != null) {
			videoApplication.tencentUsers.clear();
		}
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_TENCENT_FRIENDS.toString());
	}

	/**
	 * The stored Sina search list is removed only when the in-memory list exists, unlike
	 * clearTencentUsers, which always removes its stored list.
	 */
	public void clearSinaUsers() {
		if (videoApplication.sinaUsers != null) {
			videoApplication.sinaUsers.clear();
			Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_SINA_FRIENDS.toString());
		}
	}

	public void clearAllFriends() {
		clearTencentUsers();
		clearSinaUsers();
		clearFriends();
	}

	public void clearFriends() {
		if (videoApplication.friends != null) {
			videoApplication.friends.clear();
			Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SEARCH_YIXIA_FRIENDS.toString());
		}
	}

	public void clearRenRenAccount() {
		user.isRenRen = false;
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.RENREN_TOKEN.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.RENREN_TOKEN_SECRE.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.RENREN_USERNAME.toString());
		Utils.removeSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_RENREN.toString());
	}

	public void showNewVideoCount(TextView isNewVideoCountView) {
		if (isNewVideoCount > 0 && isNewVideoCountView != null) {
			isNewVideoCountView.setVisibility(View.VISIBLE);
			isNewVideoCountView.setText(String.valueOf(isNewVideoCount));
		}

	}

	public void hideNewVideoCount(TextView isNewVideoCountView) {
		if (isNewVideoCountView != null) {
			isNewVideoCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the count and rotates the badge -90 degrees about its center over 100 ms; fillAfter
	 * keeps it rotated for landscape layouts.
	 */
	public void showNewVideoCountLand(TextView isNewVideoCountView) {
		if (isNewVideoCount > 0) {
			isNewVideoCountView.setVisibility(View.VISIBLE);
			isNewVideoCountView.setText(String.valueOf(isNewVideoCount));

			AnimationSet animationSet = new AnimationSet(true);
			RotateAnimation rotate = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(rotate);
			animationSet.setDuration(100);
			animationSet.setFillAfter(true);
			isNewVideoCountView.setAnimation(animationSet);
		}
	}

	public void initNewVideoCount() {
		isNewVideoCount = Utils.getSharePreferenceInt(this, User.TOKEN.USERINFO.toString(),
				User.TOKEN.ISNEWVIDEO.toString());
	}

	/**
	 * Counts only in memory; the value survives restarts only after saveNewVideoCount, which
	 * finishAllActivity calls.
	 */
	public void addNewVideoCount() {
		++isNewVideoCount;
	}

	public void saveNewVideoCount() {
		Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISNEWVIDEO.toString(),
				isNewVideoCount);
	}

	public void clearSystemMessageCount() {
		if (remind != null && remind.broadcast != null) {
			notificationManager.cancel(0);
			remind.broadcast.data = 0;
		}
	}

	public void cancelMessageAndFans() {
		notificationManager.cancel(0);
		notificationManager.cancel(1);
		notificationManager.cancel(2);
		notificationManager.cancel(5);
		notificationManager.cancel(4);
		notificationManager.cancel(1);
	}

	/**
	 * Resets each reminder counter and its notification, then hides the three main-tab badges when
	 * the main tab activity is alive.
	 */
	public void clearAllMessageNotification() {
		clearFansMessageCount();
		clearAtmeMessageCount();
		clearBroadcastMessageCount();
		clearVisitorMessageCount();
		clearVisitorMessageCount();
		clearNewCommentMessageCount();

		if (MainTabActivity.mainTabActivity != null) {
			MainTabActivity.mainTabActivity.hideNewMessageCountView();
			MainTabActivity.mainTabActivity.hideNewEventCountView();
			MainTabActivity.mainTabActivity.hideNewVideoCountView();
		}
	}

	public void clearFansMessageCount() {
		if (remind != null && remind.fans != null) {
			notificationManager.cancel(1);
			remind.fans.cnt = 0;
		}
	}

	public void clearAtmeMessageCount() {
		if (remind != null && remind.atme != null) {
			notificationManager.cancel(4);
			remind.atme.cnt = 0;
		}
	}

	public void clearBroadcastMessageCount() {
		if (remind != null && remind.broadcast != null) {
			notificationManager.cancel(1);
			remind.broadcast.data = 0;

		}
	}

	public void clearVisitorMessageCount() {
		if (remind != null && remind.visitor != null) {
			notificationManager.cancel(2);
			remind.visitor.action = null;
		}
	}

	public void clearNewFeedMessageCount() {
		if (remind != null && remind.newFeed != null) {
			remind.newFeed.data = "";
		}
	}

	public void clearNewCommentMessageCount() {
		if (remind != null && remind.cmt != null) {
			notificationManager.cancel(5);
			remind.cmt.data = 0;
		}
	}

	/**
	 * Skipped while tab 3 is showing; otherwise fans counts of 1 to 9 appear as digits and
	 * anything above 9 as "N", e.g. 12 shows "N".
	 */
	public void showNewEventCountTabView(TextView newEventCount) {
		if (MainTabActivity.mainTabActivity != null && MainTabActivity.mainTabActivity.mTabHost.getCurrentTab() == 3) {
			return;
		}

		if (newEventCount != null) {
			if (remind != null) {
				if (remind.fans.cnt > 0) {
					if (remind.fans.cnt > 9) {
						newEventCount.setText("N");
					} else {
						newEventCount.setText("" + remind.fans.cnt);
					}
					newEventCount.setVisibility(View.VISIBLE);
				} else {
					newEventCount.setVisibility(View.GONE);
				}
			} else {
				newEventCount.setVisibility(View.GONE);
			}

		}
	}

	public void showNewMessageCountTabView(TextView newMessageCount) {
		if (MainTabActivity.mainTabActivity != null && MainTabActivity.mainTabActivity.mTabHost.getCurrentTab() == 4) {
			return;
		}

		if (newMessageCount != null) {
			try {

				if (remind != null) {
					// The badge sums the at-me, comment, follow and broadcast counts, e.g. 3 + 4 +
					// 2 + 1 = 10 shows "N"; the catch absorbs failures from any missing part of
					// remind.
					if (remind.atme.cnt > 0 || remind.cmt.data > 0 || remind.fol.data > 0 || remind.broadcast.data > 0) {
						int newMessageTotalCount = remind.atme.cnt + remind.cmt.data + remind.fol.data
								+ remind.broadcast.data;
						newMessageCount.setVisibility(View.VISIBLE);
						if (newMessageTotalCount > 9) {
							newMessageCount.setText("N");
						} else {
							newMessageCount.setText("" + newMessageTotalCount);
						}
					} else {
						newMessageCount.setVisibility(View.GONE);
					}
				} else {
					newMessageCount.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void hideNewEventCountTabView(TextView newEventCount) {
		if (newEventCount != null) {
			newEventCount.setVisibility(View.GONE);
		}
	}

	public void hideNewMessageCountTabView(TextView newMessageCount) {
		if (newMessageCount != null) {
			newMessageCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Dropping remind makes the badge methods hide their views until the next reminder broadcast
	 * installs a new Remind.
	 */
	public void hideNewMyCount(TextView newMyCount) {
		remind = null;
		if (newMyCount != null) {
			newMyCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Teardown order: release native state, recycle cached bitmaps, finish activities (which saves
	 * the video count), prune disk caches, unregister the receiver, drop the pending expiry dialog
	 * (what value 2, EXPIRES_DIALOG), then end the process.
	 */
	public void finishApp() {
		uninitUtility();
		clearBitmapMap(bitmapHashMapList);
		finishAllActivity();

		processImageCacheFile();

		unregisterReceiver(mApplicationsReceiver);
		Utils.removeSharePreference(this, "is_app_start");

		if (apHandler != null) {
			apHandler.removeMessages(2);
		}

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	private static class FileTimeComparator implements Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			long f1Modified = f1.lastModified();
			long f2Modified = f2.lastModified();
			// Sorts newest first: a later lastModified compares as smaller, so index 0 holds the
			// most recently modified file.
			return f1Modified > f2Modified ? -1 : ((f1Modified == f2Modified) ? 0 : 1);
		}
	}

	/**
	 * Keeps the num newest files untouched and offers each older one to removeExpiredCache; e.g.
	 * 12 files with num 10 checks the two oldest, and with num 0 every file is checked.
	 */
	public void removeImageCacheFile(File[] files, int num) {
		if (files != null && files.length > num) {
			ArrayList<File> tmp = new ArrayList<File>();

			Collections.addAll(tmp, files);// 加进去
			Collections.sort(tmp, new FileTimeComparator());// 按修改时间排序，新的在前
			for (int i = num; i < files.length; i++) {
				removeExpiredCache(tmp.get(i));
			}
		}
	}

	private void removeExpiredCache(File f) {

		long modifiedTime = f.lastModified();

		// Deletes only files older than mTimeDiff, so a file beyond the keep count but modified
		// within the last five days is left in place.
		if (System.currentTimeMillis() - modifiedTime > mTimeDiff) {
			Date date = new Date(modifiedTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String dd = sdf.format(date);
			Log.d("lemonbox", "remove expired cache file name: " + f.getName() + " date:" + dd);
			f.delete();
		}

	}

	private long mTimeDiff = 432000000;// 5 days in milliseconds

	private void setExpiredCacheTime(long t) {
		mTimeDiff = t;
	}

	public void processImageCacheFile() {

		try {
			long t = new Date().getTime();
			String parentPath = Constants.SDCARDPATH;

			// Each folder keeps its newest 10240 files by default; the keep count drops to 0 when
			// free space falls below 512 MB or the folder exceeds 10240 KB, after which only the
			// five-day age test protects files.
			int channellist = 10240;
			int channel = 10240;
			int recommend = 10240;
			int bubble = 10240;
			int myonline = 10240;
			int head = 10240;

			if (Utils.isExistSdCard()) {
				File root = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(root.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				// Free space in KB is compared with 1024 * 512 = 524288 KB; e.g. 100000 free
				// blocks of 4096 bytes give 400000 KB, below the limit, so every keep count
				// becomes 0.
				if (((availCount * blockSize) / 1024) < 1024 * 512) {
					channellist = 0;
					channel = 0;
					recommend = 0;
					bubble = 0;
					myonline = 0;
					head = 0;
				}
				YixiaLog.systemErr("sd block:" + blockSize + ",block:" + blockCount + ",total:" + blockSize * blockCount
						/ 1024 + "KB");
				YixiaLog.systemErr("sd avail block：:" + availCount + ",avail:" + availCount * blockSize / 1024 + "KB");
			} else {
				// Without an SD card the cache folders are looked up under the app's system data
				// cache, while the free-space test reads the system root partition.
				parentPath = Constants.SYSTEMDATACACHE(this);
				File root = Environment.getRootDirectory();
				StatFs sf = new StatFs(root.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				if (((availCount * blockSize) / 1024) < 1024 * 512) {
					channellist = 0;
					channel = 0;
					recommend = 0;
					bubble = 0;
					myonline = 0;
					head = 0;
				}
				YixiaLog.systemErr("block:" + blockSize + ",block:" + blockCount + ",total:" + blockSize * blockCount
						/ 1024 + "KB");
				YixiaLog.systemErr("avail block：:" + availCount + ",avail:" + availCount * blockSize / 1024 + "KB");
			}
			File[] folderFiles = { new File(parentPath + "/yixia/cache/imagecache/channellist/"),
					new File(parentPath + "/yixia/cache/imagecache/channel/"),
					new File(parentPath + "/yixia/cache/imagecache/recommend/"),
					new File(parentPath + "/yixia/cache/imagecache/myonline/"),
					new File(parentPath + "/yixia/cache/imagecache/bubble/"),
					new File(parentPath + "/yixia/cache/imagecache/headcache/") };

			// 这里要先获取目录大小，根据大小判断是否需要删元素
			// 再具体遍历元素 判断是否过期 以及保留数据
			if (getFileSize(folderFiles[0]) / 1024 > 10240) {
				channellist = 0;
			}
			if (getFileSize(folderFiles[1]) / 1024 > 10240) {
				channel = 0;
			}
			if (getFileSize(folderFiles[2]) / 1024 > 10240) {
				recommend = 0;
			}
			if (getFileSize(folderFiles[3]) / 1024 > 10240) {
				myonline = 0;
			}
			if (getFileSize(folderFiles[4]) / 1024 > 10240) {
				bubble = 0;
			}
			if (getFileSize(folderFiles[5]) / 1024 > 10240) {
				head = 0;
			}
			removeImageCacheFile(folderFiles[0].listFiles(), channellist);
			removeImageCacheFile(folderFiles[1].listFiles(), channel);
			removeImageCacheFile(folderFiles[2].listFiles(), recommend);
			removeImageCacheFile(folderFiles[3].listFiles(), myonline);
			removeImageCacheFile(folderFiles[4].listFiles(), bubble);
			removeImageCacheFile(folderFiles[5].listFiles(), head);
			YixiaLog.systemErr("exit duration time is " + (new Date().getTime() - t));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得指定文件的大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public long getFileSizes(File f) throws Exception {
		long s = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				s = fis.available();
			} finally {
				fis.close();
			}
		}
		return s;
	}

	/**
	 * 取得指定文件下所有文件的大小（包含子目录）
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public long getFileSize(File f) throws Exception {
		// Sums file lengths recursively; a path that is not a readable directory gives a null
		// listing and therefore 0.
		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null) {
			return size;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	private class ToastMessageTask extends AsyncTask<String, String, String> {
		String s;

		protected String doInBackground(String... message) {
			s = message[0];
			return s;
		}

		protected void onPostExecute(String result) {
			DialogUtil.toast(getApplicationContext(), result, 1);
		}

	}

	public void openGPSSettings(Activity context) {
		if (context == null || MainTabActivity.mainTabActivity == null) {
			return;
		}
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
	}

	public boolean isOpenGPS() {
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the hint only while is3gOr2gHit is set and the main tab exists, then clears the flag
	 * so one native callback yields at most one dialog; the never-hint button stores the
	 * preference that stops later callbacks from raising it.
	 */
	public static void is3gOr2gDialog(final Context context) {
		if (is3gOr2gHit && MainTabActivity.mainTabActivity != null) {

			new AlertDialog.Builder(context).setIcon(R.drawable.icon)
					.setMessage(R.string.dialog_msg_not_wifi_upload_hit)
					.setPositiveButton(R.string.never_hit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.putSharePreference(context, "preferences", "is3gOr2gHit", true);
						}
					}).setNegativeButton(R.string.i_see, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).show();
			is3gOr2gHit = false;
		}
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public void loginUser(User user) {
		this.userSession.login(user);
	}

	/**
	 * Persists the account, restarts MessageService so it runs with the new user, starts the
	 * follower fetch in the background and rebuilds settings for this user.
	 */
	public void login(User user) {
		Utils.saveUserInfo(this, user);
		Utils.putSaveAccount(this, user);
		this.user = user;
		stopService(new Intent(this, MessageService.class));
		startService(new Intent(this, MessageService.class));

		videoApplication.getFollowers();

		videoApplication.settings = new AppSettings(this);
	}

	/**
	 * Clears bound accounts, the session, settings, notifications and the whole USERINFO
	 * preference file, stops MessageService, flags every screen to reload and moves the main tab
	 * to tab 1.
	 */
	public void logout() {

		if (MainTabActivity.mainTabActivity != null) {
			MainTabActivity.mainTabActivity.removeApHandler();
		}

		Utils.clearAccount();
		clearWeiboBuildedAccount();
		if (userSession != null) {
			userSession.logout();
		}
		Utils.Logout(this);

		UserProfiles.initAll();
		clearWeiboBuildedAccount();

		if (settings != null) {
			settings.clear();
		}
		clearAllMessageNotification();
		clearUserProfile();
		stopService(new Intent(VideoApplication.videoApplication, MessageService.class));

		MyActivity.isForceRefresh = true;
		FeedActivity.isForceRefresh = true;
		AtMsgActivity.isForceRefresh = true;
		CommentMsgTabActivity.isForceRefresh = true;
		FollowMsgActivity.isForceRefresh = true;
		SystemMsgActivity.isForceRefresh = true;
		MainTabActivity.tabId = 1;

		if (MainTabActivity.mainTabActivity != null) {
			MainTabActivity.mainTabActivity.mTabHost.setCurrentTab(1);
			MainTabActivity.mainTabActivity.hideNewMessageCountView();
			MainTabActivity.mainTabActivity.hideNewEventCountView();
			MainTabActivity.mainTabActivity.hideNewVideoCountView();
		}
	}

	public void clearUserProfile() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(User.TOKEN.USERINFO.toString(),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear().commit();
	}

	public static final byte HANDLEERRMSG = 0;
	public static final byte HANDLEHINTMSG = 1;
	public static final byte EXPIRES_DIALOG = 2;

	/**
	 * A positive outdate opens the expiry dialog and is reset to 0 so the same Remind does not
	 * reopen it; otherwise the message popup and main-tab badges are refreshed.
	 */
	public void messageService() {
		if (remind != null) {
			if (remind.outdate > 0) {
				startActivity(new Intent(this, ExpireDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				remind.outdate = 0;
			} else {
				MessageTabActivity.staticUpdateMsgPopupView();
				if (MainTabActivity.mainTabActivity != null) {
					if (remind.sysMessage.cnt > 0) {
						MainTabActivity.mainTabActivity.showNewEventCountView();
					} else {
						MainTabActivity.mainTabActivity.hideNewEventCountView();
					}

					if (remind.fans.cnt > 0) {
						MainTabActivity.mainTabActivity.showNewEventCountView();
					} else {
						MainTabActivity.mainTabActivity.showNewEventCountView();
					}

					MainTabActivity.mainTabActivity.showNewMessageCountView();
					MainTabActivity.mainTabActivity.showNewVideoCountView();

				}
			}
		} else {
			if (FeedActivity.feedActivity != null) {

			}
		}
	}

	public void showNewVideoCountTabView(TextView newVideoCount) {
		if (newVideoCount != null) {
			if (remind != null) {

				if (remind.newFeed != null && remind.newFeed.action != null) {
					newVideoCount.setVisibility(View.VISIBLE);
					newVideoCount.setText("N");
				} else {
					newVideoCount.setVisibility(View.GONE);
				}
			} else {
				newVideoCount.setVisibility(View.GONE);
			}

		}
	}

	public void hideNewVideoCountTabView(TextView newVideoCount) {
		if (newVideoCount != null) {
			newVideoCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Uploads earlier crash reports on a new thread and does nothing while crashHandler is null.
	 */
	public void sendErrorLog() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (crashHandler != null) {
					crashHandler.sendPreviousReportsToServer();
				}

			}
		}).start();

	}

	public Processor processor() {

		Processor processor = new Processor();

		Process p = null;
		LineNumberReader input = null;
		try {
			// Reads /proc/cpuinfo line by line; each matching key takes the text after the first
			// colon, trimmed, so "BogoMIPS : 38.40" gives "38.40", and a key repeated per core
			// keeps its last value.
			p = Runtime.getRuntime().exec("cat /proc/cpuinfo");

			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			input = new LineNumberReader(ir);

			String line = input.readLine();

			while (line != null) {

				if (line.indexOf("Processor") > -1) {
					processor.processor = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("BogoMIPS") > -1) {
					processor.bogoMIPS = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("Features") > -1) {
					processor.features = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("CPU implementer") > -1) {
					processor.cpu_implementer = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("CPU architecture") > -1) {
					processor.cpu_architecture = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("CPU variant") > -1) {
					processor.cpu_variant = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("CPU part") > -1) {
					processor.cpu_part = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("CPU revision") > -1) {
					processor.cpu_revision = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("Hardware") > -1) {
					processor.hardware = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("Revision") > -1) {
					processor.revision = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}
				if (line.indexOf("Serial") > -1) {
					processor.serial = line.substring(line.indexOf(":") + 1, line.length()).trim();
				}

				line = input.readLine();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				p.destroy();
			}
		}

		return processor;
	}

	/**
	 * Converts seconds to milliseconds for the delay, e.g. 3600 schedules the expiry dialog
	 * 3600000 ms later; finishApp removes it if still pending.
	 */
	public void expiredDialog(long expire_time) {
		apHandler.sendEmptyMessageDelayed(EXPIRES_DIALOG, expire_time * 1000);
	}
}
