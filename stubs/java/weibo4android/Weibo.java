// Stand-in for the weibo4android Sina Weibo client: does no real sign-in, share or network call.
package weibo4android;

import weibo4android.http.ImageItem;

/** A client of a Weibo service that cannot be reached: every API call throws WeiboException. */
public class Weibo {

	public static final String CONSUMER_KEY = System.getProperty("weibo4j.oauth.consumerKey", "");
	public static final String CONSUMER_SECRET = System.getProperty("weibo4j.oauth.consumerSecret", "");

	private String token;
	private String tokenSecret;

	public static Weibo getInstance() {
		return new Weibo();
	}

	public void setOAuthAccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public User verifyCredentials() throws WeiboException {
		throw unreachable();
	}

	public void updateStatus(String status) throws WeiboException {
		throw unreachable();
	}

	public void uploadStatus(String status, ImageItem item) throws WeiboException {
		throw unreachable();
	}

	private WeiboException unreachable() {
		return new WeiboException("Weibo service is not reachable");
	}
}
