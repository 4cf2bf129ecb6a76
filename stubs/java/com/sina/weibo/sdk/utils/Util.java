// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Util {

	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
