// Stand-in for the Sina Weibo Android SDK: does no real sign-in, share or network call.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

/** Sign-in through the Weibo service, which this build cannot reach: every authorize reports an error. */
public class SsoHandler {

	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onError(new WeiboDialogError("Weibo sign-in service is not reachable"));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
