// Stand-in for the weibo4android Sina Weibo client: does no real sign-in, share or network call.
package weibo4android;

public class User {

	private final String screenName;

	User(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return screenName;
	}
}
