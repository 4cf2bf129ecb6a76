/*
 * Runs at app launch. It records that the splash ran, creates a launcher shortcut once, and starts
 * a version check when online and no stored unread flag is set. It also detects launches from
 * other apps through an intent extra or a URI scheme. On the first start after the version code
 * rises it shows a help screen and goes home when that screen returns; otherwise it goes home
 * directly. toHome copies notification extras into static VideoApplication flags, then either
 * routes to a message screen right away or schedules goToFeedActivity after delayTime.
 */
package com.yixia.videoeditor;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.HelpActivity;
import com.yixia.videoeditor.activities.HelpActivity2;
import com.yixia.videoeditor.activities.YixiaBaseActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.GetNewVersionTask;
import com.yixia.videoeditor.util.GlobalUtil;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

/***
 *
 * 启动页面需要加载的东西有，判断APP是不是第一次启动，初始化application，
 * 如果第一次启动，出现help页面，否则进入首页
 * 
 */
public class SplashActivity extends YixiaBaseActivity {

	/** The updatealertdialog. */
	private static AlertDialog.Builder updateAlertDialog;

	/** The update url. */
	private static String updateUrl;
	
	/**
	 * Assigned in initApplication, which onCreate calls before reading startFromApp or versionCode
	 * from it.
	 */
	private VideoApplication videoApplication;

	/** The delay time. */
	private long delayTime;

	/**
	 * Posts the delayed goToFeedActivity call; created in toHome.
	 */
	private Handler handler;

	/**
	 * Posts the delayed launch of the help screen on the first start of a newer version.
	 */
	private Handler handler2;

	/**
	 * Static reference to the current instance, set in onCreate and cleared in finish.
	 */
	private static SplashActivity splashActivity;

	/**
	 * Request code for the help screen; onActivityResult calls toHome when this code comes back.
	 */
	private final int WELCOME_GUID = 0;

	//从其他应用启动时使用的scheme
	private final String startFromSinaByCamera = "videosinacamera";
	/**
	 * Compared case-insensitively in onCreate; a match sets isFromOtherAppLaunchToImport and
	 * startFromApp to 1.
	 */
	private final String startFromSinaByImport = "videosinaimport";
	/**
	 * Static and not reset in this class, so once set it stays true for the rest of the process
	 * and keeps later starts on the no-help path.
	 */
	public static boolean isFromOtherAppLaunchToCamera = false;//从别的应用启动到CameraActivity
	public static boolean isFromOtherAppLaunchToImport = false;//从别的应用启动到上传

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashActivity = this;
		setContentView(R.layout.splash);
		MobclickAgent.onError(this);

		Utils.putSharePreference(this, "is_app_start", "splash", "1");

		// An other_app extra equal to "2" marks a camera launch from another app, the same as the
		// camera scheme checked below.
		if ((getIntent() != null) && getIntent().hasExtra("other_app") && "2".equals(getIntent().getStringExtra("other_app"))) {
			isFromOtherAppLaunchToCamera = true;
		}
		
		// The shortcut is created only when the stored flag is false and no shortcut for this
		// package exists; the flag is written first, so later starts skip this block.
		if (!Utils.getSharePreferenceBoolean(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SHORTCUT.toString()) && !GlobalUtil.shortcutExists(this, getPackageName())) {
			Utils.putSharePreference(splashActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.SHORTCUT.toString(), true);
			// 创建快捷方式
			Intent it = new Intent(this, SplashActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setAction(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			GlobalUtil.createShortCut(splashActivity, it);
		}

		// Must run before the scheme check and the version comparison below, because both
		// dereference videoApplication.
		initApplication();

		if ((getIntent() != null) && null != getIntent().getScheme()) {
			Uri uri = getIntent().getData();
			String host = uri.getHost();
			YixiaLog.systemErr("host is " + host);
			String scheme = getIntent().getScheme();
			YixiaLog.systemErr("scheme is " + scheme);

			if (StringUtil.isNotEmpty(scheme)) {
				if (scheme.equalsIgnoreCase(startFromSinaByCamera)) {
					isFromOtherAppLaunchToCamera = true;
					videoApplication.startFromApp = 1;
				} else if (scheme.equalsIgnoreCase(startFromSinaByImport)) {
					isFromOtherAppLaunchToImport = true;
					videoApplication.startFromApp = 1;
				}
			}
		}

		// Version code for which the help screen was last shown. Example: stored 5 and current 6
		// stores 6 and shows help; on the next start 6 > 6 is false, so it goes home.
		int versionCode = Utils.getSharePreferenceInt(this, User.TOKEN.WELCOME_GUID.toString(), User.TOKEN.WELCOME_GUID.toString());

		// Launches from other apps skip the help screen even on a newer version and go home after
		// 2000 ms.
		if (isFromOtherAppLaunchToCamera || isFromOtherAppLaunchToImport) {
			delayTime = 2000;
			toHome();
		} else if (videoApplication.versionCode > versionCode) {
			Utils.putSharePreference(this, User.TOKEN.WELCOME_GUID.toString(), User.TOKEN.WELCOME_GUID.toString(), videoApplication.versionCode);
			// A delay of 0 means that when help returns, toHome moves on without a second wait.
			delayTime = 0;
			handler2 = new Handler(getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (Version.signinOnlySupportSina) {
						startActivityForResult(new Intent(SplashActivity.this, HelpActivity2.class), WELCOME_GUID);
					} else {
						startActivityForResult(new Intent(SplashActivity.this, HelpActivity.class), WELCOME_GUID);
					}
				}
			};
			// Help opens 2000 ms after onCreate; HelpActivity2 is used when
			// Version.signinOnlySupportSina is set.
			handler2.sendEmptyMessageDelayed(0, 2000);
		} else {
			delayTime = 2000;
			toHome();
		}
	}

	public void toHome() {
		// Each per-type flag comes from the launching intent and is false when the extra is
		// missing.
		VideoApplication.isNewComment = getIntent().getBooleanExtra("isNewCommentMessage", false);
		VideoApplication.isNewAtme = getIntent().getBooleanExtra("isNewAtmeMessage", false);
		VideoApplication.isNewBroadcast = getIntent().getBooleanExtra("isNewBroadcastMessage", false);
		VideoApplication.isNewFans = getIntent().getBooleanExtra("isNewFansMessage", false);
		VideoApplication.isNewVisitor = getIntent().getBooleanExtra("isNewVisitorMessage", false);
		VideoApplication.isNewMessage = getIntent().getBooleanExtra("newMessage", false);

		// The stored unread flags are loaded only when the intent carries newMessage; otherwise
		// the static values keep whatever they held before.
		if (VideoApplication.isNewMessage) {
			VideoApplication.isNewBroadcastMessage = Utils.getSharePreferenceBoolean(this, "preferences", "isNewBroadcastMessage");
			VideoApplication.isNewFansMessage = Utils.getSharePreferenceBoolean(this, "preferences", "isNewFansMessage");
			VideoApplication.isNewVisitorMessage = Utils.getSharePreferenceBoolean(this, "preferences", "isNewVisitorMessage");
			VideoApplication.isNewCommentMessage = Utils.getSharePreferenceBoolean(this, "preferences", "isNewCommentMessage");
			VideoApplication.isNewAtmeMessage = Utils.getSharePreferenceBoolean(this, "preferences", "isNewAtmeMessage");
		}

		VideoApplication.isGoToMyActivity = getIntent().getBooleanExtra("isGoToMyActivity", false);

		handler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				goToFeedActivity();
			}
		};
		// An existing FeedActivity means the app is already running, so it routes at once and
		// finishes here instead of only waiting for the delayed handler.
		if (FeedActivity.feedActivity != null) {
			// Example: stored fans flag true and isNewFans extra true opens the friends-fans
			// screen; if a stored flag is set but no per-type extra matches, nothing is started
			// and the splash just finishes.
			if (VideoApplication.isNewBroadcastMessage || VideoApplication.isNewFansMessage || VideoApplication.isNewVisitorMessage || VideoApplication.isNewAtmeMessage || VideoApplication.isNewCommentMessage) {
				// 调转到news
				if (VideoApplication.isNewBroadcast) {
					Utils.startMessageActivity(this);
				} else if (VideoApplication.isNewFans) {
					Utils.startFriendsFansActivityForNotification(this, videoApplication.user);
				} else if (VideoApplication.isNewVisitor) {
					Utils.startFriendsVisitorActivityForNotification(this, videoApplication.user);
				} else if (VideoApplication.isNewAtme) {
					Utils.startAtmeActivity(this);
				} else if (VideoApplication.isNewComment) {
					Utils.startCommentMessageActivity(this);
				}
			} else if (VideoApplication.isGoToMyActivity) {
				// tabId is set to 3 only when the main tab activity already exists.
				if (MainTabActivity.mainTabActivity != null) {
					MainTabActivity.tabId = 3;
				}
				Utils.startMainTabActivity(this);
			} else {
				Log.d("SplashActivity", "enter into splashactivity line 106");
				handler.sendEmptyMessageDelayed(0, delayTime);
			}
			finish();
		} else {
			// On a fresh start it always goes through the delayed handler, which reaches
			// goToFeedActivity and finishes there.
			handler.sendEmptyMessageDelayed(0, delayTime);
		}
	}

	public void initApplication() {
		videoApplication = (VideoApplication) getApplication();

		boolean isMessageCenter = VideoApplication.isNewBroadcastMessage || VideoApplication.isNewFansMessage || VideoApplication.isNewVisitorMessage || VideoApplication.isNewAtmeMessage
				|| VideoApplication.isNewCommentMessage;
		// Any stored unread flag suppresses the update check, as does having no network.
		if (!isMessageCenter && NetworkUtil.isNetworkAvailable(this)) {
			// 检测升级
			GetNewVersionTask getNewVersionTask = new GetNewVersionTask(this, videoApplication);
			getNewVersionTask.execute();
		}
	}

	/**
	 * 屏蔽返回键
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}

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

	private void goToFeedActivity() {
		// Uses the same check as initApplication: with no unread flags it opens the main tab
		// screen, otherwise the first matching per-type route, and it finishes in both cases.
		boolean isMessageCenter = VideoApplication.isNewBroadcastMessage || VideoApplication.isNewFansMessage || VideoApplication.isNewVisitorMessage || VideoApplication.isNewAtmeMessage
				|| VideoApplication.isNewCommentMessage;

		if (!isMessageCenter) {
			Utils.startMainTabActivity(this);
		} else {
			// 调转到news
			if (VideoApplication.isNewBroadcast) {
				Utils.startMessageActivity(this);
			} else if (VideoApplication.isNewFans) {
				Utils.startFriendsFansActivityForNotification(this, videoApplication.user);
			} else if (VideoApplication.isNewVisitor) {
				Utils.startFriendsVisitorActivityForNotification(this, videoApplication.user);
			} else if (VideoApplication.isNewAtme) {
				Utils.startAtmeActivity(this);
			} else if (VideoApplication.isNewComment) {
				Utils.startCommentMessageActivity(this);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// toHome runs for any result code, including a cancelled help screen, so leaving help
		// always continues to home.
		if (requestCode == WELCOME_GUID) {
			toHome();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * finish Activity
	 */
	@Override
	public void finish() {
		// Clears the static reference; popActivity is skipped when initApplication has not
		// assigned videoApplication.
		splashActivity = null;
		if (videoApplication != null) {
			videoApplication.popActivity(this);
		}
		super.finish();
		// Applied right after super.finish so the zoom animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}
}
