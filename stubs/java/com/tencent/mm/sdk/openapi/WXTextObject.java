// Stand-in for the WeChat (Tencent mm) open SDK: does no real sign-in, share or network call.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
