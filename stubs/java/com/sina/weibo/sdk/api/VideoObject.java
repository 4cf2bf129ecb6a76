// Stand-in for the Sina Weibo share SDK: does no real sign-in, share or network call.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class VideoObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	private Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
