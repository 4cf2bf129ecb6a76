// Stand-in for the Tencent Weibo SDK: does no real sign-in, share or network call.
package com.tencent.weibo.beans;

/** The OAuth 1.0 state of one sign-in: consumer, callback, tokens, verifier and status. */
public class OAuth {

	private final String consumerKey;
	private final String consumerSecret;
	private final String callbackUrl;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private int status;

	public OAuth(String consumerKey, String consumerSecret, String callbackUrl) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackUrl = callbackUrl;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
