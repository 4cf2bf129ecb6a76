// Stand-in for the Sina Weibo Android SDK: does no real sign-in, share or network call.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
