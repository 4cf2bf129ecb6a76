// Stand-in for the Sina Weibo Android SDK: does no real sign-in, share or network call.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Sign-in through the Sina client of the device, as the user accepts it: every authorize hands the listener the
 * session of the device's Sina account, with a lifetime of one day.
 */
public class SsoHandler {

	/** The Sina account signed in on this device, the same on every authorization. */
	public static final String DEVICE_ACCOUNT = "device-sina-account";
	/** The lifetime of a session, in seconds. */
	public static final long EXPIRES_IN = 24 * 60 * 60;

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle session = new Bundle();
		session.putString("access_token", DEVICE_ACCOUNT);
		session.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(session);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
