/*
 * Checks for an app update off the main thread, then acts on the answer on the main thread.
 * doInBackground sends the version name and device details to the version service. If the reply is
 * newer or forced, onPostExecute stores it and looks for an already downloaded APK. A manual check
 * installs that APK or asks the user, and an automatic check downloads on Wi-Fi or else asks. The
 * static dialog methods read mContext, version and updateUrl, which each new task overwrites, so
 * the construct, execute, post order must complete first.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.yixia.videoeditor.activities.AppPreferencesActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.service.DownLoadService;
import com.yixia.videoeditor.sina.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class GetNewVersionTask extends AsyncTask<String, Void, Version> {
	private HttpURLConnection connection;
	private Dialog mDialog;
	/**
	 * Static, like version and updateUrl, so the static dialog methods can reach it; each
	 * constructor overwrites it.
	 */
	private static Context mContext;
	private boolean isCancel = false;// reality cancel the task
	private String versionName;
	private int versionCode;
	private boolean debug;
	/**
	 * Set by doInBackground and read by updateDialog and its button handlers.
	 */
	private static Version version;
	// http service obj
	private VideoApplication mVideoApplication;
	private static String updateUrl;
	private PackageInfo pinfo;
	/**
	 * the AlertDialog.Builder obj
	 */
	private static AlertDialog.Builder updateAlertDialog;
	/**
	 * is click the checkversion (default false == main page auto check version)
	 */
	private boolean isFromCheckNew = false;

	@Override
	protected void onCancelled() {

		if (connection != null) {
			connection.disconnect();
		}
		// Marks the task cancelled for onPostExecute after closing any open connection.
		isCancel = true;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Version result) {
		// Both progress dialogs close before the result is examined, so they go away even when the
		// check fails.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (AppPreferencesActivity.appPreferencesActivity != null) {
			AppPreferencesActivity.appPreferencesActivity.dissMissDialog();
		}
		// A null result, from an early cancel or any exception in the request, ends here with no
		// dialog.
		if (result != null) {

			if (!isCancel) {
				// A forced version is treated as an update even when its ver is not above the
				// installed code.
				if (result != null && (isNewVersion(result.ver) || result.force)) {
					mVideoApplication.version = result;
					updateUrl = result.location;
					boolean isLatest = false;
					String apkName = DownLoadService.getFilename(mContext,
							updateUrl);
					try {
						// A non-null archive info means a readable APK is already at the download
						// path; any exception leaves isLatest false.
						PackageInfo info = mContext.getPackageManager()
								.getPackageArchiveInfo(apkName,
										PackageManager.GET_META_DATA);
						if (info != null) {
							isLatest = true;
						}
					} catch (Exception e1) {
					}
					if (isFromCheckNew) {
						if (isLatest) {
							GlobalUtil.startInstall(mContext, new File(apkName));
						} else {
							updateDialog();
						}
					} else {
						// Downloads straight away on Wi-Fi and shows a notification with the
						// release text; on other networks the user is asked first.
						if (NetworkUtil.isWifiNetworkAvailable(mContext)) {
							// start download
							Intent intent = new Intent(mContext,
									DownLoadService.class);
							intent.putExtra("url", updateUrl);
							intent.putExtra("hide_progress", false);
							new NotificationUtil(mContext)
									.showNotification(result.text);
							mContext.startService(intent);
						} else {
							updateDialog();
						}
					}

				} else {
					// Only a manual check reports being up to date; the automatic check stays
					// silent.
					if (isFromCheckNew) {
						lastestDialog();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	public GetNewVersionTask(Context context, VideoApplication videoApplication) {
		this.mVideoApplication = videoApplication;
		this.mContext = context;
		// If pinfo is missing, the exception is printed and versionCode stays 0, so any server ver
		// above 0 counts as new.
		try {
			pinfo = mVideoApplication.pinfo;
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			ApplicationInfo appInfo = pinfo.applicationInfo;

			if (versionCode < Constants.DEBUG_VERSIONCODE) {
				YixiaLog.setLog(true);
			}
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				debug = false;
			} else {
				debug = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public GetNewVersionTask(Context context, VideoApplication videoApplication,
			boolean isFromCheckNew) {
		this.isFromCheckNew = isFromCheckNew;
		this.mVideoApplication = videoApplication;
		this.mContext = context;
		try {
			pinfo = mVideoApplication.pinfo;
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			ApplicationInfo appInfo = pinfo.applicationInfo;

			if (versionCode < Constants.DEBUG_VERSIONCODE) {
				YixiaLog.setLog(true);
			}
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				debug = false;
			} else {
				debug = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Version doInBackground(String... params) {
		// Returns null at once if cancelled before starting, which makes onPostExecute do nothing
		// further.
		if (isCancelled()) {
			return null;
		}
		// Device details go as one comma-separated key=value string, URL-encoded in UTF-8 and sent
		// as a single argument.
		String params_network = "versionName="
				+ versionName
				+ ",oem="
				+ Version.oem
				+ ",network="
				+ NetworkUtil.getNetwork(mContext)
				+ ",model="
				+ DeviceUtil.getDeviceModel()
				+ ",deviceId="
				+ DeviceUtil.getDeviceId(mContext)
				+ ",imei="
				+ DeviceUtil.getIMEI(mContext)
				+ ",manufacturer="
				+ DeviceUtil.getManufacturer()
				+ ",releaseVersion="
				+ DeviceUtil.getReleaseVersion()
				+ ",resolution="
				+ DeviceUtil.getResolution(mContext)
				+ ",startFromApp="
				+ VideoApplication.getInstance().startFromApp
				+ ",sdkVersion="
				+ DeviceUtil.getSDKVersion();

		try {
			// The token is null when no user is signed in. Any failure leaves version null.
			version = mVideoApplication.httpService.version(
					mVideoApplication.user != null ? mVideoApplication.user.token
							: null, mContext.getString(R.string.os),
					mContext.getString(R.string.os), Version.oem,
					URLEncoder.encode(params_network, "utf8"));
		} catch (Exception e) {
			version = null;
			e.printStackTrace();
		}

		return version;
	}

	private boolean isNewVersion(int vers) {
		// Strictly greater: a server ver equal to the installed code, say 40 and 40, is not new.
		return vers > versionCode;
	}

	/**
	 * the lastest dialog
	 */
	private static void lastestDialog() {
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.latest_version)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * the update dialog
	 */
	private static void updateDialog() {
		updateAlertDialog =new AlertDialog.Builder(mContext);

		updateAlertDialog.setTitle(R.string.latest_version_if_update);
		if (version != null && StringUtil.isNotEmpty(version.text)) {
			updateAlertDialog.setMessage(version.text);
		}
		// For a forced version, cancelling, declining or accepting all end with finishApp.
		updateAlertDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (version.force) {
							VideoApplication.getInstance().finishApp();
						}
					}
				});
		// The positive button carries the cancel label and only dismisses; the negative one starts
		// the download.
		updateAlertDialog.setPositiveButton(R.string.check_update_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (version.force) {
							VideoApplication.getInstance().finishApp();
						}
					}
				});
		updateAlertDialog.setNegativeButton(R.string.check_update_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// start download
						Intent intent = new Intent(mContext,
								DownLoadService.class);
						intent.putExtra("url", updateUrl);
						intent.putExtra("hide_progress", false);
						mContext.startService(intent);
						dialog.dismiss();
						if (version.force) {
							VideoApplication.getInstance().finishApp();
						}
					}
				});
		// mContext must be an Activity for this cast; the dialog is skipped while that Activity is
		// finishing.
		if(!((Activity)mContext).isFinishing()){
			updateAlertDialog.show();
		}
	}

}
