// Stand-in for the WeChat (Tencent mm) open SDK: does no real sign-in, share or network call.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
