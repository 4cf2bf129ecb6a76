/*
 * Asks ConnectivityManager for the active network; a null context or a missing service counts as
 * no network.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity checks; getNetwork gives the mobile network subtype (TelephonyManager.NETWORK_TYPE_*), 0 otherwise. */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Any other type, or no active network, gives 0; a mobile network gives its subtype
		// without a check that it is connected.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE)
			return 0;
		return info.getSubtype();
	}
}
