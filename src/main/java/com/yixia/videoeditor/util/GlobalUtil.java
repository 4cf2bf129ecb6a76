/*
 * Static helpers for package queries, toasts, install and settings intents, launcher shortcuts,
 * external storage checks and a per-install identifier. Most methods take a Context or
 * PackageManager from the caller and keep no state. The exception is getUUIDString, which caches
 * its result in a static field after reading it from, or creating it in, the default shared
 * preferences. Package lookups swallow NameNotFoundException and report absence as null or false
 * rather than throwing, so callers must check those results.
 */
package com.yixia.videoeditor.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.yixia.videoeditor.sina.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GlobalUtil {

	private static final String TAG = GlobalUtil.class.getSimpleName();
	/**
	 * Launcher favorites providers that shortcutExists queries in this order; the first one that
	 * returns a non-null cursor decides the answer.
	 */
	private static final Uri CONTENT_URI = Uri
			.parse("content://com.android.launcher.settings/favorites");
	private static final Uri CONTENT_URI2 = Uri
			.parse("content://com.android.launcher2.settings/favorites");
	private static final Uri HTC_CONTENT_URI = Uri
			.parse("content://com.htc.launcher.settings/favorites");

	private static final Uri DELL_CONTENT_URI = Uri
			.parse("content://com.dell.launcher.settings/favorites");

	/**
	 * Broadcast action for launchers that accept shortcut installs; createShortCut sends it
	 * together with the "duplicate" extra below.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	// 安装非市场应用程序 0不允许安装 1允许安装
	public static final int NOT_ALLOW_INSTALL_NON_MARKET_APPS = 0;
	// 软件首选项 自动、内置、外置
	public static final int PKG_STOREPREF_AUTO = 0;
	public static final int PKG_STOREPREF_INT = 1;
	public static final int PKG_STOREPREF_EXT = 2;
	// 软件安装位置 内置、外置
	public static final int PKG_STORED_INTERNAL = 0;
	public static final int PKG_STORED_EXTERNAL = 1;

	/**
	 * Per-install identifier, filled on the first getUUIDString call and reused for the life of
	 * the process.
	 */
	private static String mUUIDString;
	static Method mdGetPackageSizeInfo;

	/**
	 * @param context
	 *            应用程序上下文
	 * @return true 允许安装非市场应用程序
	 */
	public static boolean allowInstallNonMarketApps(Context context) {
		// The setting defaults to 0 when absent, so a missing value reads as not allowed; any
		// nonzero value, not only 1, returns true.
		int i = Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS,
				NOT_ALLOW_INSTALL_NON_MARKET_APPS);
		if (i != NOT_ALLOW_INSTALL_NON_MARKET_APPS) {
			return true;
		}
		return false;
	}

	/**
	 * 获取软件包信息
	 * 
	 * @param packageManager
	 * @param packagename
	 * @return
	 */
	public static PackageInfo getPackageInfo(PackageManager packageManager,
			String packagename) {
		PackageInfo ret = null;
		try {
			// Flags 0 asks for basic info only; an unknown package leaves ret null instead of
			// throwing.
			ret = packageManager.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return ret;
	}

	/**
	 * 快速Toast
	 * 
	 * @param context
	 *            上下文
	 * @param stringResId
	 *            String的ID
	 */
	public static void shortToast(Context context, int stringResId) {
		Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 快速Toast
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            要显示的文字
	 */
	public static void shortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间Toast
	 * 
	 * @param context
	 *            上下文
	 * @param stringResId
	 *            String的ID
	 */
	public static void longToast(Context context, int stringResId) {
		Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 长时间Toast
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            要显示的文字
	 */
	public static void longToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * @param appinfo
	 *            应用程序信息
	 * @return true 是系统的应用程序
	 */
	public static boolean isSystemApp(ApplicationInfo appinfo) {
		// Bit 1 is ApplicationInfo.FLAG_SYSTEM; all other flag bits are ignored.
		return (appinfo.flags & 1) == 1;
	}

	/**
	 * 启动安装工具
	 * 
	 * @param context
	 * @param file
	 */
	public static void startInstall(Context context, File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		// The context may be an Application or a Service, and starting an activity from a
		// non-activity context without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	/**
	 * 遍历手机已安装软件包名及版本号
	 * 
	 * @param pm
	 * @param getSystemApp
	 * @return
	 */
	public static String[] getInstalledAppPackages(PackageManager pm,
			boolean getSystemApp) {
		// Stays null only when the platform returns no list; otherwise an array is returned,
		// possibly empty.
		String[] ret = null;
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		if (apps != null) {
			ArrayList<String> appList = new ArrayList<String>();
			int i, count = apps.size();
			for (i = 0; i < count; i++) {
				ApplicationInfo info = apps.get(i);
				if (getSystemApp || !isSystemApp(info)) {
					
					// -1 marks a failed version lookup, so that entry is written without a version
					// suffix.
					int versionCode = -1;
					try {
						PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
						versionCode = packageInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// Names containing "com.android" or "com.htc" anywhere are dropped even when
					// getSystemApp is true; for example, "com.example.app" at version 12 becomes
					// "com.example.app;12".
					if(info.packageName.contains("com.android") || info.packageName.contains("com.htc")){}else{
						appList.add(info.packageName + (versionCode == -1 ? "" : ";" + versionCode) );
					}
					
				}
			}
			ret = new String[appList.size()];
			appList.toArray(ret);
		}
		return ret;
	}

	/**
	 * 判断软件是否是系统自带的软件
	 * 
	 * @param packageManager
	 * @param packagename
	 * @return
	 */
	public static boolean isSystemApp(PackageManager packageManager,
			String packagename) {
		PackageInfo packageInfo = getPackageInfo(packageManager, packagename);
		// An uninstalled package makes getPackageInfo return null, so it is reported as not a
		// system app.
		if (packageInfo != null && packageInfo.applicationInfo != null) {
			return (packageInfo.applicationInfo.flags & 1) == 1;
		}
		return false;
	}

	public static void startAppManagerActivity(Context context, String pkgName) {
		// Tries the explicit settings component first, with the package under two extra keys, then
		// the public APPLICATION_DETAILS_SETTINGS action with a package: URI. Each intent is
		// started only after queryIntentActivities finds a match, which avoids
		// ActivityNotFoundException; if neither resolves, only a debug log is written.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setClassName("com.android.settings",
				"com.android.settings.InstalledAppDetails");
		it.putExtra(
				"com.android.settings.ApplicationPkgName",
				pkgName);
		it.putExtra("pkg", pkgName);
		List<ResolveInfo> acts = context.getPackageManager()
				.queryIntentActivities(it, 0);
		if (acts.size() > 0) {
			context.startActivity(it);
		} else {
			Intent it2 = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS",
					Uri.fromParts("package", pkgName, null));
			acts = context.getPackageManager().queryIntentActivities(it2, 0);
			if (acts.size() > 0) {
				context.startActivity(it2);
			} else {
				Log.d(TAG, "Failed to resolve activity for InstalledAppDetails");
			}
		}
	}

	/**
	 * 
	 * @param packageManager
	 * @param packageName
	 * @return intent null未安装
	 */
	public static Intent getAppLaunchIntent(PackageManager packageManager,
			String packageName) {
		Intent intent = null;
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				// cloneFilter keeps action, data, type, component and categories but drops extras
				// and flags, so the copy starts clean before BROUGHT_TO_FRONT is added.
				intent = intent.cloneFilter();
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				return intent;
			}
			// Without a launcher entry, the package's activities are listed and a MAIN intent is
			// built only when there is exactly one. Zero or several activities give null, as does
			// any exception, including an unknown package.
			PackageInfo pkginfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (pkginfo != null) {
				if (pkginfo.activities != null
						&& pkginfo.activities.length == 1) {
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.setClassName(pkginfo.packageName,
							pkginfo.activities[0].name);
					return intent;
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 判断服务是否运行
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isServiceRunning(Context context, String packageName) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 30 running services are checked, and the argument is compared with
			// each service's class name, so a fully qualified service class name must be passed;
			// any failure returns false.
			List<ActivityManager.RunningServiceInfo> runningService = activityManager
					.getRunningServices(30);
			if (runningService != null) {
				int i, size = runningService.size();
				for (i = 0; i < size; i++) {
					if (runningService.get(i).service.getClassName().toString()
							.equals(packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * @return sd卡是否已挂载
	 */
	public static boolean isSDCardMounted() {
		return (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) ? true : false;
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param context
	 * @param actionIntent
	 */
	public static void createShortCut(Context context, Intent actionIntent) {
		// Icon and label come from this app's own resources, and actionIntent is what the shortcut
		// launches; the broadcast returns nothing, so success can't be confirmed here.
		Intent shortcutintent = new Intent(ACTION_INSTALL_SHORTCUT);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				context, R.drawable.icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);
		// 获取快捷键的名称
		String title = context.getString(R.string.app_name);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 不允许重复创建
		shortcutintent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		// 快捷键启动的应用所其的意图
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
		// 发送广播。OK
		context.sendBroadcast(shortcutintent);
	}

	/**
	 * 判断是否存在快捷方式，无法查询时按存在处理
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean shortcutExists(Context context, String packageName) {
		// Starts as true, so when no provider answers or a query throws, the shortcut is taken as
		// present and callers skip creating it.
		boolean isExists = true;
		Cursor cursor = null;
		try {
			ContentResolver contentresolver = context.getContentResolver();
			String[] projection = { "title" };
			// Shortcuts are matched by a title equal to the app name, so any shortcut with the
			// same label counts.
			String selection = "title=?";
			String[] selectionArgs = { context
					.getString(R.string.app_name) };
			cursor = contentresolver.query(CONTENT_URI, projection,
					selection, selectionArgs, null);
			if (cursor == null) {
				cursor = contentresolver.query(CONTENT_URI2, projection,
						selection, selectionArgs, null);
			}
			if (cursor == null) {
				cursor = contentresolver.query(HTC_CONTENT_URI, projection,
						selection, selectionArgs, null);
			}
			if (cursor == null) {
				cursor = contentresolver.query(DELL_CONTENT_URI, projection,
						selection, selectionArgs, null);
			}
			if (cursor != null) {
				// On the normal path the cursor is closed here; on failure it is closed in the
				// catch block.
				isExists = (cursor.getCount() > 0) ? true : false;
				cursor.close();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception localException2) {
				}
			}
		}
		return isExists;
	}

	/**
	 * 获取SD卡剩余空间，单位是字节
	 * 
	 * @return
	 */
	public static long getSDCardFreespace() {
		File root = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(root.getPath());
		// Both values are held as long before multiplying, so large cards don't overflow int; for
		// example, 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000 bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * 获取安装到手机的UUID号
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUIDString(Context context) {
		// Looks first in the static cache, then in the "uuid" preference, then creates a random
		// UUID that is committed before caching. The value therefore survives restarts until the
		// app's preferences are cleared.
		if (mUUIDString != null) {
			return mUUIDString;
		} else {
			String uuidstring = PreferenceManager.getDefaultSharedPreferences(
					context).getString("uuid", null);
			if (uuidstring != null) {
				mUUIDString = uuidstring;
			} else {

				UUID uuid = UUID.randomUUID();
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("uuid", uuid.toString());
				editor.commit();
				mUUIDString = uuid.toString();
			}
			return mUUIDString;
		}
	}
}
