// Stand-in for the WeChat (Tencent mm) open SDK: does no real sign-in, share or network call.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
