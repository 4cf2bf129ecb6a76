// Stand-in for the WeChat (Tencent mm) open SDK: does no real sign-in, share or network call.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the API of a device with a current WeChat that takes every share: each request sent is
 * kept in sent (nothing leaves the device) and reported as taken.
 */
public class WXAPIFactory {

	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}
		};
	}
}
