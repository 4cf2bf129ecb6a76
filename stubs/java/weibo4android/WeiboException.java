// Stand-in for the weibo4android Sina Weibo client: does no real sign-in, share or network call.
package weibo4android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
