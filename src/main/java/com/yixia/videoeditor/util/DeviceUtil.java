/*
 * Reads screen sizes from the resources' DisplayMetrics and device facts from Build,
 * Settings.Secure and TelephonyManager.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** Screen metrics and device identification. */
public class DeviceUtil {

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Pixels of the current display metrics, which follow the orientation.
	 */
	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getScreenDensityDpi(Context context) {
		return metrics(context).densityDpi;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = metrics(context);
		// Width first, for example "1080x1920" on a portrait phone.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Falls back to ANDROID_ID when there is no telephony service, no device id, or the
	 * phone-state permission is missing (SecurityException).
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			if (imei != null)
				return imei;
		} catch (SecurityException e) {
		}
		return getDeviceId(context);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceType() {
		return Build.DEVICE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Same number as getSDKVersionInt, as a string.
	 */
	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}
}
