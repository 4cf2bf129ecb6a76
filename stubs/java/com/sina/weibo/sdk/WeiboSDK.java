// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;

/** Gives the API of a device without the Weibo client: registering and sending fail. */
public class WeiboSDK {

	public static IWeiboAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
				return false;
			}
		};
	}
}
