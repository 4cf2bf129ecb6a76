// Stand-in for the Sina Weibo Android SDK: does no real sign-in, share or network call.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	final String appKey;
	final String redirectUrl;
	final String scope;

	private Weibo(String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)
				|| !instance.scope.equals(scope)) {
			instance = new Weibo(appKey, redirectUrl, scope);
		}
		return instance;
	}
}
