// Stand-in for the weibo4android Sina Weibo client: does no real sign-in, share or network call.
package weibo4android.http;

public class ImageItem {

	private final byte[] content;

	public ImageItem(byte[] content) {
		this.content = content;
	}
}
