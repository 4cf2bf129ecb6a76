// Stand-in for the Tencent Weibo SDK: does no real sign-in, share or network call.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.Account;
import com.tencent.weibo.beans.OAuth;

import java.io.IOException;
import java.util.UUID;

/**
 * A client of the Tencent Weibo OAuth service, answering as the service does once the user accepts: a request
 * token, then for a verifier the token and secret of the device's Tencent account, and that account.
 */
public class OAuthClient {

	/** The Tencent account signed in on this device, its token and its nick. */
	public static final String DEVICE_TOKEN = "device-tencent-account";
	public static final String DEVICE_NICK = "device-tencent-nick";

	public OAuth requestToken(OAuth oauth) throws IOException {
		oauth.setOauth_token(UUID.randomUUID().toString());
		return oauth;
	}

	/** Exchanges the verifier for the account's token; without one, the status is 2 (refused). */
	public OAuth accessToken(OAuth oauth) throws IOException {
		if (oauth.getOauth_verifier() == null || oauth.getOauth_verifier().length() == 0) {
			oauth.setStatus(2);
		} else {
			oauth.setOauth_token(DEVICE_TOKEN);
			oauth.setOauth_token_secret(DEVICE_TOKEN + "-secret");
		}
		return oauth;
	}

	public Account getAccountJson(OAuth oauth) throws IOException {
		return DEVICE_TOKEN.equals(oauth.getOauth_token()) ? new Account(DEVICE_NICK) : null;
	}
}
