// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk.api;

import android.app.Activity;

public interface IWeiboAPI {

	boolean registerApp();

	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
