// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the API of a device whose Weibo client takes every share: each request sent is kept in sent
 * (nothing leaves the device) and reported as taken.
 */
public class WeiboSDK {

	public static final List<SendMessageToWeiboRequest> sent = new ArrayList<SendMessageToWeiboRequest>();

	public static IWeiboAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
				sent.add(request);
				return true;
			}
		};
	}
}
