/*
 * Runs the app's main screen: a TabHost with five tabs (feed, square, a record button, the user's
 * own page and messages), each tab backed by its own activity. Tab touch handlers check sign-in
 * and refresh the tab's activity, and onResume switches tabs from static flags and starts the
 * camera or the picker when the app was opened from another app. Picked or recorded videos go from
 * onActivityResult into ImportVideoTask, which imports them off the UI thread and opens
 * RecordPreviewActivity. Location fixes are written into the application as a "lat,lng" string,
 * and a static handler ends the session when the login expires. The static mainTabActivity
 * reference is set in onCreate, used by exitDialog and apHandler, and cleared in finish.
 */
package com.yixia.videoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.activities.CameraActivity;
import com.yixia.videoeditor.activities.ExpireDialogActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.MessageTabActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.RecordPreviewActivity;
import com.yixia.videoeditor.activities.SinaLoginActivity;
import com.yixia.videoeditor.activities.SquareActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

/**
 * MainTabActivity to set up the five main tabs.
 * 
 */
public class MainTabActivity extends TabActivity implements OnTouchListener {

	/**
	 * Application object that supplies login state, the utility adapter and the badge helpers, and
	 * that receives the location string built in toApplication.
	 */
	private VideoApplication videoApplication;
	/**
	 * Minimum time between location updates, in milliseconds, passed to requestLocationUpdates
	 * together with TEN_METERS as the minimum distance.
	 */
	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;
	/**
	 * Age window used by getBetterLocation: a fix more than this many milliseconds newer or older
	 * wins or loses on time alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private LocationManager mLocationManager;
	/**
	 * Snapshot of the network provider state, taken each time startLocation runs.
	 */
	public boolean networkEnabled;
	public boolean gpsEnabled;
	/**
	 * Kept so onPause and finish can dismiss the location prompt created in startLocation.
	 */
	private AlertDialog gpsAlertDialog;

	/**
	 * Callback for getLocationPosition; it receives whatever location string the application holds
	 * at that moment, which may be null.
	 */
	public interface OnGetLocationListener {
		public void onGetLocation(String location);
	}

	/**
	 * One-shot flag: when it is set, the next onResume switches to tabId and then clears it.
	 */
	public static boolean addNewAccoutOkOnce = false;
	/**
	 * Target tab index used by onResume for the one-shot flags, camera return and new-message
	 * cases.
	 */
	public static int tabId;
	/**
	 * Set by apHandler when the expiry message fires.
	 */
	public static boolean isExpired = false;
	public static boolean gotoFinished = false;
	private LinearLayout popupMenu;
	/**
	 * Keeps the record tab from launching the camera twice; it is set on the first launch and
	 * reset in onResume.
	 */
	public static boolean isClickCamera = false;

	/**
	 * Order matches the order of the addTab calls in onCreate, so ordinal equals tab index; for
	 * example SETTING.ordinal() is 4, which onResume compares with currentTabId.
	 */
	public enum TABID {
		INDEX, SQUARE, RECORD, MY, SETTING
	}

	private ImageView goodImageView;
	public ImageView firstImageView;

	/**
	 * Expiry timestamp supplied through setExpireTime and scheduled in onCreate for Sina users; it
	 * may be in seconds or milliseconds (see expiredDialog).
	 */
	private static long expireTime;

	/**
	 * Request codes that onActivityResult switches on to route each returning activity's result.
	 */
	public static final int request_code_import_video = 0;
	public static final int request_code_record_preview = 1;
	public static final int request_code_gps = 3;
	public static final int request_code_finish_app = 4;
	public static final int request_code_login = 5;
	public static final int request_code_camera_video = 6;
	public static final int result_code_system_record = 7;
	/**
	 * Shown while ImportVideoTask runs; cancelling it also cancels the task.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Static handle to the running instance so static code (exitDialog, apHandler) can reach it;
	 * null after finish.
	 */
	public static MainTabActivity mainTabActivity = null;

	private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		goodImageView = (ImageView) findViewById(R.id.good_imageview);
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.good_in);
		popupMenu = (LinearLayout) findViewById(R.id.camera_popup_bar_layout);
		firstImageView = (ImageView) findViewById(R.id.first_into_app);
		// Tapping the first-run overlay hides it and stores "isfirst" as true in the user-info
		// preferences.
		firstImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				Utils.putSharePreference(v.getContext(),
						User.TOKEN.USERINFO.toString(), "isfirst", true);
			}
		});
		progressDialog = DialogUtil.progressDialog(this,
				getString(R.string.video_importing_tips));
		// Back-cancelling the import dialog stops a running, not yet cancelled import task before
		// the dialog is dismissed.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (importVideoTask != null && !importVideoTask.isCancelled()) {
					importVideoTask.cancel(true);
				}
				dialog.dismiss();
			}
		});

		mainTabActivity = this;
		videoApplication = (VideoApplication) getApplication();
		YixiaLog.systemErr("oncreate is utilityAdapter "
				+ videoApplication.utilityAdapter);
		// For a logged-in user, shows an "upload starting" notification when the adapter's status
		// query returns "true".
		if (Utils.isLogin(videoApplication)
				&& "true".equalsIgnoreCase(videoApplication.utilityAdapter
						.StatusDispatch(6))) {
			NotificationUtil notification = new NotificationUtil(this);
			notification
					.showNotification(getString(R.string.video_upload_starting));
		}
		mTabHost = getTabHost();
		// Keeps currentTabId in step with the TabHost so the touch handlers and onResume can
		// compare indices.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTabId = mTabHost.getCurrentTab();
			}
		});
		mLayoutInflater = LayoutInflater.from(this);
		// Tabs get indices 0 to 4 in the order they are added here, matching TABID.
		addTab(new Intent(this, FeedActivity.class), R.drawable.tab_feed_bg,
				TABID.INDEX.toString());
		addTab(new Intent(this, SquareActivity.class),
				R.drawable.tab_square_bg, TABID.SQUARE.toString());
		// The record tab's content intent; its touch handler consumes ACTION_UP, so a tap opens
		// CameraActivity as a separate activity rather than switching to this tab.
		addTab(new Intent(this, CameraActivity.class).putExtra("videoMode",
				2), R.drawable.record_icon,
				TABID.RECORD.toString());
		addTab(new Intent(this, MyActivity.class).putExtra(Feed.FEEDTYPE,
				2).putExtra("fromwhere", "maintab"),
				R.drawable.tab_my_bg, TABID.MY.toString());
		addTab(new Intent(this, MessageTabActivity.class),
				R.drawable.tab_setting_bg, TABID.SETTING.toString());
		if (!videoApplication.isNotShowLocation) {
		}
		// Only Sina users get an expiry timer; expireTime must already be set by setExpireTime, or
		// expiredDialog falls back to its default.
		if (videoApplication != null && videoApplication.user != null
				&& videoApplication.user.isSina) {
			expiredDialog(expireTime);
		}

		startLocation();
	}

	/**
	 * Shows the "good" image with its entry animation; the handler hides it again 1500 ms later.
	 */
	public void showGoodLayout() {
		goodImageView.setVisibility(View.VISIBLE);
		goodImageView.startAnimation(animation);
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	/**
	 * Any message hides the "good" image; showGoodLayout posts message 0 with a delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			goodImageView.setVisibility(View.GONE);
		}
	};

	/**
	 * Clears any forced share topic before opening the camera in video mode 2.
	 */
	public void onButtonClickedCamera(View view) {
		Utils.forceSetupTopicForShare(false, null);
		startActivity(new Intent(MainTabActivity.this, CameraActivity.class)
				.putExtra("videoMode", 2));
		hidePopupMenu();
	}

	private void hidePopupMenu() {
	}

	public void onButtonClickedLocal(View v) {
		importVideo();
		hidePopupMenu();
	}

	/**
	 * Opens the system picker for video types; the chosen item comes back to onActivityResult
	 * under request_code_import_video.
	 */
	public void importVideo() {
		Intent video_intent = new Intent(Intent.ACTION_PICK);
		video_intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
		startActivityForResult(video_intent, request_code_import_video);
		Utils.forceSetupTopicForShare(false, null);
	}

	public void onButtonClickedCancel(View view) {
		hidePopupMenu();
	}

	private LayoutInflater mLayoutInflater;
	public TabHost mTabHost;
	public TextView isNewMessageCountTextView;
	public TextView isNewEventCountTextView;
	public TextView isNewVideoCountTextView;
	public TextView isNewDownloadCountTextView;
	public boolean isVideodetailHome;

	/**
	 * Steps run in order, so a later tab switch overrides an earlier one: the camera guard is
	 * reset, logged-out users are sent to the square tab (index 1), and the message timer starts
	 * unless the messages tab is showing. Then the one-shot tab flags are applied, badges are
	 * refreshed, and launch requests from another app are handled.
	 */
	@Override
	protected void onResume() {
		isClickCamera = false;
		if (!Utils.isLogin(videoApplication)) {
			mTabHost.setCurrentTab(1);
		}
		if (Utils.isLogin(VideoApplication.getInstance())
				&& currentTabId != TABID.SETTING.ordinal()) {
			VideoApplication.getInstance().messageService(); // 如果登录了，则消息定时器工作
		}
		if (addNewAccoutOkOnce) {
			mTabHost.setCurrentTab(tabId);
			addNewAccoutOkOnce = false;
		}
		if (isVideodetailHome) {
			mTabHost.setCurrentTab(tabId);
			isVideodetailHome = false;
		}
		showNewMessageCountView();
		showNewEventCountView();
		showNewVideoCountView();
		// A return from the camera wins over a pending new-message switch; in that case
		// isNewMessage is left set.
		if (MyActivity.isCameraBack) {
			mTabHost.setCurrentTab(tabId);
		} else {
			if (VideoApplication.isNewMessage) {
				mTabHost.setCurrentTab(tabId);
				VideoApplication.isNewMessage = false;
			}
		}
		// Applies only when startFromApp is 1. A logged-in user has the flag cleared and goes
		// straight to the camera or the picker. Otherwise login opens and the flag stays set, so
		// the next onResume, after login returns, tries again.
		if (SplashActivity.isFromOtherAppLaunchToCamera) {
			if (videoApplication.startFromApp == 1) {
				if (Utils.isLogin(videoApplication)) {
					SplashActivity.isFromOtherAppLaunchToCamera = false;
					Utils.forceSetupTopicForShare(false, null);
					startActivityForResult(new Intent(this,
							CameraActivity.class).putExtra("videoMode",
							2),
							request_code_camera_video);
				} else {
					startActivityForResult(new Intent(MainTabActivity.this,
							SinaLoginActivity.class), request_code_login);
				}
			}
		} else if (SplashActivity.isFromOtherAppLaunchToImport) {
			if (videoApplication.startFromApp == 1) {
				if (Utils.isLogin(videoApplication)) {
					SplashActivity.isFromOtherAppLaunchToImport = false;
					importVideo();
				} else {
					startActivityForResult(new Intent(MainTabActivity.this,
							SinaLoginActivity.class), request_code_login);
				}
			}
		}
		super.onResume();
	}

	/**
	 * Index of the tab last known to be current; at ACTION_UP it still holds the previous tab,
	 * which the touch handlers rely on.
	 */
	private int currentTabId;

	/**
	 * Builds one tab indicator: the record tab inflates its own layout, the others share one. Each
	 * tab then gets its touch handler and, where one exists, its badge TextView, before the tab is
	 * added to the TabHost with its content intent.
	 */
	private void addTab(Intent content, int taIconResId, String tabTag) {
		RelativeLayout tabView = null;
		if (tabTag.equals(TABID.RECORD.toString())) {
			tabView = (RelativeLayout) mLayoutInflater.inflate(R.layout.tab2,
					null);
		} else {
			tabView = (RelativeLayout) mLayoutInflater.inflate(R.layout.tab,
					null);
		}
		final ImageView tabIcon = (ImageView) tabView
				.findViewById(R.id.tab_icon);
		tabIcon.setImageResource(taIconResId);

		if (tabTag.equals(TABID.INDEX.toString())) {
			isNewVideoCountTextView = (TextView) tabView
					.findViewById(R.id.videonewcount);
			// Returning false lets the TabHost switch tabs as usual; returning true on ACTION_UP
			// for a user who is not signed in swallows the tap, so the tab does not change.
			tabView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyActivity.isOnTouchFromSina = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A value of 0 here means the feed tab was tapped while already showing,
						// so the tap refreshes the feed.
						if (currentTabId == 0 && FeedActivity.feedActivity != null) {
							FeedActivity.feedActivity.refreshData();
						}
						if (!Utils.checkSigninStateAndTip(MainTabActivity.this)) {
							return true;
						}
					}
					return false;
				}
			});
		} else if (tabTag.equals(TABID.RECORD.toString())) {
			// Always consumes ACTION_UP, so the TabHost never switches to the record tab on a tap;
			// for a signed-in user the camera opens once, guarded by isClickCamera.
			tabView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyActivity.isOnTouchFromSina = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (Utils.checkSigninStateAndTip(MainTabActivity.this)) {
							currentTabId = getTabHost().getCurrentTab();
							if (!isClickCamera) {
								YixiaLog.systemErr("isClickCamera...");
								isClickCamera = true;
								onButtonClickedCamera(v);
							}
						}
						return true;
					}
					return false;
				}
			});
		} else if (tabTag.equals(TABID.SQUARE.toString())) {
			tabView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyActivity.isOnTouchFromSina = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The square tab has no sign-in check, so logged-out users can reach it;
						// it refreshes only when it is already the current tab (index 1).
						currentTabId = getTabHost().getCurrentTab();
						if (currentTabId == 1 && SquareActivity.squareActivity != null) {
							SquareActivity.squareActivity.refreshData();
						}
					}
					return false;
				}
			});
		}

		else if (tabTag.equals(TABID.MY.toString())) {
			isNewEventCountTextView = (TextView) tabView
					.findViewById(R.id.videonewcount);
			// The event badge is filled at build time only for a logged-in user; onResume
			// refreshes it later.
			if (Utils.isLogin(videoApplication)) {
				showNewEventCountView();
			}
			tabView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyActivity.isOnTouchFromSina = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Blocks the switch to the user's own page for users who are not signed
						// in, and refreshes that page if it is already current (index 3).
						if (!Utils.checkSigninStateAndTip(MainTabActivity.this)) {
							return true;
						}
						currentTabId = getTabHost().getCurrentTab();
						if (currentTabId == 3 && MyActivity.myActivity != null) {
							MyActivity.myActivity.refreshData();
						}
					}
					return false;
				}
			});
		} else if (tabTag.equals(TABID.SETTING.toString())) {
			isNewMessageCountTextView = (TextView) tabView
					.findViewById(R.id.videonewcount);

			if (Utils.isLogin(videoApplication)) {
				showNewMessageCountView();
			}
			tabView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyActivity.isOnTouchFromSina = true;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Same sign-in gate for the messages tab; no refresh happens here.
						if (!Utils.checkSigninStateAndTip(MainTabActivity.this)) {
							return true;
						}
						currentTabId = getTabHost().getCurrentTab();
					}
					return false;
				}
			});
		}

		// Weight 1 for both dimensions makes all five indicators share the tab bar width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		tabView.setLayoutParams(lp);
		TabHost.TabSpec tab = mTabHost.newTabSpec(tabTag);
		tab.setIndicator(tabView);
		tab.setContent(content);
		mTabHost.addTab(tab);
	}

	/**
	 * Activity-level touch callback; returning false never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private ImportVideoTask importVideoTask;

	/**
	 * Each request code decides what a returning activity means. Cancels from flows started by
	 * another app (startFromApp == 1) close the app, and a successful pick or recording yields a
	 * file path that ImportVideoTask imports.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YixiaLog.systemErr("requestCode " + requestCode + ",resultCode "
				+ resultCode);
		switch (requestCode) {
		case request_code_import_video:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (videoApplication.startFromApp == 1) {
					finish();
					return;
				}
			}
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					String filename = null;
					if (null != uri) {
						String fileschema = uri.toString().substring(0,
								uri.toString().indexOf("/"));
						if (fileschema.indexOf("file") != -1) {
							String fileName = uri.toString();
							String[] fileInfos = fileName.split("[.]");
							if (fileInfos != null && fileInfos.length > 0) {
								if (!fileInfos[fileInfos.length - 1].equalsIgnoreCase("mp4") && !fileInfos[fileInfos.length - 1].equalsIgnoreCase("3gp")) {
									DialogUtil.toast(MainTabActivity.this,getString(R.string.import_file_only_video));
									break;
								}
							} else {
								DialogUtil.toast(MainTabActivity.this,getString(R.string.import_file_only_video));
								break;
							}
							fileName = fileName.substring(fileName.indexOf("file") + 7,fileName.length());
							try {
								fileName = URLDecoder.decode(fileName, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							filename = fileName;
						} else {
							// For content URIs the first row is read, and the MIME type comes from
							// its column or, when that column is absent, from the resolver;
							// anything not containing "video" is rejected.
							Cursor mCursor = getContentResolver().query(uri,null, null, null, null);
							if (null != mCursor) {
								mCursor.moveToFirst();
								int mime_typeIndex = mCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
								String mime_type = mime_typeIndex > -1 ? mCursor.getString(mime_typeIndex) : getContentResolver().getType(uri);
								if (mime_type == null || mime_type.indexOf("video") == -1) {
									DialogUtil.toast(MainTabActivity.this,getString(R.string.import_file_only_video));
									mCursor.close();
									break;
								} else {

									// The file path comes from the DATA column; a provider without
									// that column gets a toast suggesting another picker, and
									// nothing is imported.
									int index = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
									if (index > -1) {
										if (mCursor.getString(index) != null) {
											filename = mCursor.getString(index);
										}
									} else {
										DialogUtil.toast(MainTabActivity.this,getString(R.string.change_import_tool));
										filename = null;
									}
									mCursor.close();
								}
							}
						}
					}
					// The request code is passed on so the task can pick the preview type and the
					// result code for the preview.
					if (filename != null) {
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(new String[] { filename });
					}
				}
			}
			break;
		// The provider state is read again here because the user may have changed it on the
		// settings screen; the listener is removed and location restarts only if network is now
		// on.
		case request_code_gps:
			// The provider state is read again here, since it may have changed on the settings
			// screen.
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.removeUpdates(listener);
				startLocation();
			}
			break;
		// For the finish, preview and login flows, a cancel closes the main screen only when the
		// app was started by another app.
		case request_code_finish_app:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (videoApplication.startFromApp == 1) {
					finish();
				}
			}
			break;
		case request_code_record_preview:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (videoApplication.startFromApp == 1) {
					finish();
				}
			}
			break;
		case request_code_login:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (videoApplication.startFromApp == 1) {
					finish();
				}
			}
			break;
		// Unlike the import branch, only non-file URIs are resolved here; a file URI leaves
		// filename null, so nothing is imported.
		case request_code_camera_video:
			if (resultCode == Activity.RESULT_CANCELED) {
				if (videoApplication.startFromApp == 1) {
					finish();
					return;
				}
			}
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					String filename = null;
					if (null != uri) {
						String fileschema = uri.toString().substring(0,
								uri.toString().indexOf("/"));
						if (fileschema.indexOf("file") == -1) {
							Cursor mCursor = getContentResolver().query(uri,
									null, null, null, null);
							if (null != mCursor) {
								mCursor.moveToFirst();
								int mime_typeIndex = mCursor
										.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
								String mime_type = mCursor
										.getString(mime_typeIndex);

								if (mime_type == null
										|| mime_type.indexOf("video") == -1) {
									DialogUtil
											.toast(MainTabActivity.this,
													getString(R.string.import_file_only_video));
									mCursor.close();
									break;
								} else {

									int index = mCursor
											.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
									if (index > -1) {
										if (mCursor.getString(index) != null) {
											filename = mCursor.getString(index);
										}
									} else {
										DialogUtil
												.toast(MainTabActivity.this,
														getString(R.string.change_import_tool));
										filename = null;
									}
									mCursor.close();
								}
							}

						}
					}
					if (filename != null) {
						importVideoTask = new ImportVideoTask(requestCode);
						importVideoTask.execute(new String[] { filename });
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Back closes the camera popup if it is showing; otherwise it asks before exiting, with a
	 * message and an upload-pause notice that depend on the adapter's status query.
	 */
	@Override
	public void onBackPressed() {
		if (popupMenu != null && popupMenu.isShown()) {
			hidePopupMenu();
		} else {
			if ("true"
					.equalsIgnoreCase(videoApplication.utilityAdapter
							.StatusDispatch(6))) {
				exitDialog(this, R.string.exit_app_message2, true);
			} else {
				exitDialog(this, R.string.exit_app_message, false);
			}
		}
	}

	/**
	 * The badge helpers hand the TextViews captured in addTab to the application, so they only
	 * take effect after onCreate has built the tabs.
	 */
	public void hideNewMessageCountView() {
		videoApplication
				.hideNewMessageCountTabView(isNewMessageCountTextView);
	}

	public void showNewMessageCountView() {
		videoApplication
				.showNewMessageCountTabView(isNewMessageCountTextView);
	}

	public void hideNewEventCountView() {
		videoApplication.hideNewEventCountTabView(isNewEventCountTextView);
	}

	public void showNewEventCountView() {
		videoApplication.showNewEventCountTabView(isNewEventCountTextView);
	}

	public void hideNewVideoCountView() {
		videoApplication.hideNewVideoCountTabView(isNewVideoCountTextView);
	}

	public void showNewVideoCountView() {
		videoApplication.showNewVideoCountTabView(isNewVideoCountTextView);
	}

	public void hideNewMyCountView() {
		videoApplication.hideNewEventCountTabView(isNewDownloadCountTextView);
	}

	/**
	 * Releases the location listener and prompt, clears the static reference, removes this
	 * activity from the application's stack and asks the application to finish the whole app.
	 */
	@Override
	public void finish() {
		if (mLocationManager != null && listener != null) {
			mLocationManager.removeUpdates(listener);
		}
		if (gpsAlertDialog != null) {
			gpsAlertDialog.dismiss();
		}
		mainTabActivity = null;
		videoApplication.popActivity(this);
		VideoApplication.getInstance().finishApp();
		super.finish();
	}

	/**
	 * Static so any context can show it, but confirming always finishes mainTabActivity, so that
	 * instance must be set. When flag is true, an upload-pause notification is shown for about 500
	 * ms and then cancelled.
	 */
	public static void exitDialog(final Context context, int text,
			final boolean flag) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.exit_app_title)
				.setIcon(R.drawable.icon)
				.setMessage(text)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if (flag) {
									NotificationUtil notification = new NotificationUtil(
											context);
									notification
											.showNotification2(context
													.getString(R.string.video_upload_pause));
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									new NotificationUtil(context).cancelNotification();
								}
								mainTabActivity.finish();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Copies the stream one byte at a time until read returns -1 and returns the collected bytes;
	 * the caller keeps ownership of input, which is not closed here.
	 */
	private byte[] InputStreamToByte(InputStream input) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = input.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * Stores the expiry time read by onCreate; it must be set before onCreate runs to take effect.
	 */
	public static void setExpireTime(long time) {
		expireTime = time;
	}

	/**
	 * Values of at most 10 digits are taken as seconds: 1234567890 becomes 1234567890000 ms, and
	 * the current time is subtracted to give the delay. With no value the default 5 becomes 5000
	 * ms, a large negative delay, which Handler treats as zero, so expiry fires at once.
	 */
	public void expiredDialog(long expired_time) {
		long curTime = 5;
		if (expired_time > 0) {
			curTime = expired_time;
		}
		if (String.valueOf(curTime).length() <= 10) {
			// a value of at most 10 digits is in seconds; convert to milliseconds
			curTime *= 1000;
		}
		YixiaLog.systemErr("new Date(expired_time) is "
				+ new Date(curTime));
		curTime -= System.currentTimeMillis();
		YixiaLog.systemErr("time is " + curTime);
		apHandler.sendEmptyMessageDelayed(0, curTime);
	}

	/**
	 * Cancels a pending expiry message, e.g. after the login has been renewed.
	 */
	public void removeApHandler() {
		if (apHandler != null) {
			apHandler.removeMessages(0);
		}
	}

	/**
	 * Static so it outlives instances. Message 0 marks the session expired, closes any open camera
	 * and preview screens and opens ExpireDialogActivity from mainTabActivity, so that instance
	 * must still be set when the message fires.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler apHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isExpired = true;
				if (CameraActivity.cameraActivityInstance != null) {
					CameraActivity.cameraActivityInstance.finish();
				}
				if (RecordPreviewActivity.recordPreviewActivity != null) {
					RecordPreviewActivity.recordPreviewActivity.finish();
				}
				mainTabActivity.startActivity(new Intent(mainTabActivity,
						ExpireDialogActivity.class));
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Imports one video file through the utility adapter on a background thread, showing
	 * progressDialog meanwhile, then opens RecordPreviewActivity with the resulting guid.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {

		/**
		 * The request code that started the import; it decides between the camera and import
		 * preview types.
		 */
		private int type;

		public ImportVideoTask(int type) {
			this.type = type;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Posting through a view puts the dialog call on the UI thread's queue.
			goodImageView.post(new Runnable() {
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
		protected String doInBackground(String... params) {
			String video_guid = null;
			YixiaLog.systemErr("videoApplication.utilityAdapter "
					+ videoApplication.utilityAdapter);
			if (params != null && params.length > 0
					&& StringUtil.isNotEmpty(params[0])) {
				File video_file = new File(params[0]);
				if (video_file.exists()) {
					video_guid = VideoApplication.getInstance().utilityAdapter
							.ImportFile(params[0]);
				}
			}
			return video_guid;
		}

		@Override
		protected void onPostExecute(String video_guid) {
			super.onPostExecute(video_guid);
			goodImageView.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
			// The guid becomes the application's current one, and the preview is started with a
			// matching request code, so its cancel comes back to the right onActivityResult
			// branch.
			if (null != video_guid) {
				VideoApplication videoAppliction = VideoApplication
						.getInstance();
				VideoApplication.getInstance().mCurLiveGuid = video_guid;
				if (type == request_code_camera_video) {
					Intent it = new Intent();
					it.setClass(MainTabActivity.this,
							RecordPreviewActivity.class);
					it.putExtra("guid",
							videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra(
							"videoType",
							RecordPreviewActivity.VIDEO_TYPE_CAMERA);
					startActivityForResult(it, request_code_camera_video);
				} else {
					Intent it = new Intent();
					it.setClass(MainTabActivity.this,
							RecordPreviewActivity.class);
					it.putExtra("guid",
							videoAppliction.mCurLiveGuid);
					it.putExtra("videoMode", 2);
					it.putExtra(
							"videoType",
							RecordPreviewActivity.VIDEO_TYPE_IMPORT);
					startActivityForResult(it, request_code_record_preview);
				}
			} else {
				DialogUtil.toast(MainTabActivity.this,
						getString(R.string.video_not_exist));
			}
		}
	}

	/**
	 * Reads which providers are on, prompts for location settings when network is off (unless the
	 * user opted out), then registers the listener and stores the best last-known fix in the
	 * application.
	 */
	public void startLocation() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!networkEnabled) {
			if (!VideoApplication.getInstance().isNotShowLocation) {
				gpsAlertDialog = gpsDialog(this);
			}
		}
		// Removing the shared listener first keeps repeated calls from onCreate, the settings
		// return and getLocationPosition from stacking registrations.
		mLocationManager.removeUpdates(listener);
		// With GPS on, only GPS is registered; otherwise both providers are tried, each only if
		// enabled, and the better or the only available fix is stored.
		if (gpsEnabled) {
			Location location = requestUpdatesFromProvider(
					LocationManager.GPS_PROVIDER, R.string.not_support_gps);
			if (location != null) {
				toApplication(location);
			}
		} else {
			Location gpsLocation = requestUpdatesFromProvider(
					LocationManager.GPS_PROVIDER, R.string.not_support_gps);
			Location networkLocation = requestUpdatesFromProvider(
					LocationManager.NETWORK_PROVIDER,
					R.string.not_support_network);
			Location location = null;
			if (gpsLocation != null && networkLocation != null) {
				location = getBetterLocation(gpsLocation, networkLocation);
				toApplication(location);
			} else if (gpsLocation != null) {
				toApplication(gpsLocation);
			} else if (networkLocation != null) {
				toApplication(networkLocation);
			}
		}
	}

	/**
	 * Registers the shared listener for the provider with 10 s and 10 m minimums and returns its
	 * last-known fix; a disabled provider, or one with no cached fix, yields null.
	 */
	private Location requestUpdatesFromProvider(final String provider,
			final int errorResId) {
		Location location = null;
		if (mLocationManager.isProviderEnabled(provider)) {
			mLocationManager.requestLocationUpdates(provider, TEN_SECONDS,
					TEN_METERS, listener);
			location = mLocationManager.getLastKnownLocation(provider);
		}
		return location;
	}

	/**
	 * Stores the fix as "latitude,longitude", e.g. "39.9,116.4", which is the string that
	 * getLocationPosition reports.
	 */
	private void toApplication(Location location) {
		YixiaLog.systemErr("location is " + location.getLatitude() + ","
				+ location.getLongitude());
		videoApplication.location = (location.getLatitude() + "," + location
				.getLongitude());
	}

	/**
	 * Time decides first: a fix 3 minutes newer wins outright and one 3 minutes older loses.
	 * Within two minutes accuracy decides: with 300 m against 50 m the delta is 250, more than
	 * 200, so the newer fix still loses.
	 */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation == null) {
			return newLocation;
		}
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		if (isSignificantlyNewer) {
			return newLocation;
		} else if (isSignificantlyOlder) {
			return currentBestLocation;
		}
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
				currentBestLocation.getProvider());
		if (isMoreAccurate) {
			return newLocation;
		} else if (isNewer && !isLessAccurate) {
			return newLocation;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return newLocation;
		}
		return currentBestLocation;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Reports synchronously right after startLocation, so the callback sees the last-known fix or
	 * an earlier value, not a fresh update.
	 */
	public void getLocationPosition(OnGetLocationListener locationListener) {
		startLocation();
		locationListener.onGetLocation(videoApplication.location);
	}

	/**
	 * Each new fix overwrites the application's location string; provider state changes are
	 * ignored.
	 */
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			toApplication(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * The context must be an Activity, since the settings screen is started for a result that
	 * comes back as request_code_gps.
	 */
	public AlertDialog gpsDialog(final Context context) {
		final Activity activity = (Activity) context;
		return new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.location_failed_tips)
				.setPositiveButton(R.string.setup,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent myIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivityForResult(myIntent,
										request_code_gps);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Cancelling stores the opt-out in preferences, so startLocation
								// stops showing this prompt.
								VideoApplication.getInstance().isNotShowLocation = true;
								Utils.putSharePreference(context,
										User.TOKEN.USERINFO.toString(),
										User.TOKEN.ISNOTSHOWLOCATION.toString(),
										VideoApplication.getInstance().isNotShowLocation);
							}
						}).setCancelable(false).show();
	}

	/**
	 * Dismissing here keeps the non-cancelable location prompt from outliving the visible screen.
	 */
	@Override
	protected void onPause() {
		if (gpsAlertDialog != null) {
			gpsAlertDialog.dismiss();
		}
		super.onPause();

	}
}
