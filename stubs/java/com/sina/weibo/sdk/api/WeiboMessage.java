// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public VideoObject mediaObject;
}
