/*
 * Sends error messages to Android's log or to standard error, but only after setLog(true); the
 * switch starts off and is shared by all callers.
 */
package com.yixia.videoeditor.util;

import android.util.Log;

/** Logging that is written only while the switch is on. */
public class YixiaLog {
	private static boolean isLog = false;

	public static void setLog(boolean log) {
		isLog = log;
	}

	public static boolean getIsLog() {
		return isLog;
	}

	public static void e(String msg) {
		e(Constants.TAG, msg);
	}

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		if (isLog)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLog)
			Log.e(tag, String.valueOf(msg), tr);
	}

	public static void systemErr(String msg) {
		if (isLog)
			System.err.println(msg);
	}
}
