// Stand-in for the Tencent Weibo SDK: does no real sign-in, share or network call.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.Account;
import com.tencent.weibo.beans.OAuth;

import java.io.IOException;

/** A client of a Tencent Weibo service that cannot be reached: every call throws IOException. */
public class OAuthClient {

	public OAuth requestToken(OAuth oauth) throws IOException {
		throw unreachable();
	}

	public OAuth accessToken(OAuth oauth) throws IOException {
		throw unreachable();
	}

	public Account getAccountJson(OAuth oauth) throws IOException {
		throw unreachable();
	}

	private IOException unreachable() {
		return new IOException("Tencent Weibo service is not reachable");
	}
}
