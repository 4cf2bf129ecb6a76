/*
 * Sends text, app-extension data or a video link to WeChat through its SDK. onCreate and each of
 * the three constructors that take a context create and register an IWXAPI with APP_ID. Each one
 * stops with a toast when WeChat is missing or does not support the API, and otherwise sends one
 * message. The context-taking constructors let other code use the class as a plain helper without
 * starting it as an activity. The no-argument constructor leaves api null, so the send methods
 * need onCreate or another constructor first; onReq and onResp only log.
 */
package com.yixia.videoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.YixiaLog;

public class WXActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Used both to create the IWXAPI and to register the app with it.
	 */
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;

	/**
	 * Target for toasts: the activity itself in onCreate, or the caller's context in the
	 * constructors.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YixiaLog.systemErr("WXActivity...");
		// An empty TextView serves as the whole content view.
		TextView t = new TextView(this);
		setContentView(t);

		context = this;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(this, getString(R.string.not_install_weixin));
			return;
		} else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(this, getString(R.string.not_support_weixin));
			return;
		} else {
			sendTextToWX("11111");
		}
	}

	public WXActivity() {
	}

	public WXActivity(Context ctx) {
		context = ctx;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_install_weixin));
			return;
		} else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_support_weixin));
			return;
		} else {
			sendTextToWX("11111");
		}
	}
	
	public WXActivity(Context ctx, Video video) {
		context = ctx;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_install_weixin));
			return;
		} else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_support_weixin));
			return;
		} else {
			sendVideoToWX(video);
		}
	}
	
	public WXActivity(Context ctx, String text) {
		context = ctx;
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_install_weixin));
			return;
		} else if (!api.isWXAppSupportAPI()) {
			DialogUtil.toast(ctx, ctx.getString(R.string.not_support_weixin));
			return;
		} else {
			sendTextToWX(text);
		}
	}
	
	/**
	 * Appends the token only when the current user has one. Example: streamUrl "s/", scid "a",
	 * token "t" gives "s/a.mp4?token=t&vend=" followed by the OEM type; with no token it gives
	 * "s/a.mp4?&vend=" followed by the type.
	 */
	public String videoUrl(Video video) {
		String videoUrl = video.streamUrl + video.scid + ".mp4?";
		if (VideoApplication.getInstance().user.token != null) {
			videoUrl += "token=" + VideoApplication.getInstance().user.token;
		}
		videoUrl += "&vend=" + Version.getOEMType();
		return videoUrl;
	}

	public void sendTextToWX(String text) {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.title = "1234";
		msg.description = "abcd";

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type name followed by the current time in milliseconds, built by
		// buildTransaction.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;

		// The boolean from sendReq is shown in a toast whether it is true or false.
		boolean result = api.sendReq(req);
		DialogUtil.toast(context, "送数据到微信 " + result);
	}

	public void sendExtToWX(String text) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.title = "this is title";
		msg.description = "this is description";
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		boolean result = api.sendReq(req);
		DialogUtil.toast(context, "送数据到微信 " + result);
	}

	public void sendVideoToWX(Video video) {
		// 初始化一个WXVideoObject，填写url
		WXVideoObject videoObj = new WXVideoObject();
		// Uses shareVideoUrl, which leaves out the user token, rather than videoUrl.
		videoObj.videoUrl = shareVideoUrl(video);

		// 用 WXVideoObject的实例初始化WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = videoObj;
		msg.title = "1234";
		msg.description = "abcd";

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video"); // transaction字段用于唯一标识一个请求
		req.message = msg;

		// 调用api接口发送数据到微信
		boolean result = api.sendReq(req);
		// Unlike the text and extension senders, only a failed send is shown.
		if (!result) {
			DialogUtil.toast(context, "送数据到微信失败");
		}
	}

	private String shareVideoUrl(Video video) {
		return video.streamUrl + video.scid + ".mp4?vend=" + Version.getOEMType();
	}

	private String buildTransaction(final String type) {
		// Example: type "video" at time 1000 gives "video1000"; a null type gives only the time
		// digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		YixiaLog.systemErr("onReq...");
	}

	@Override
	public void onResp(BaseResp resp) {
		YixiaLog.systemErr("onResp...");
	}

	public void notInstallWXDialog(Context context) {
		// Shows a dialog that cannot be cancelled, with the not-installed message; both buttons
		// only dismiss it.
		new AlertDialog.Builder(context).setMessage(R.string.not_install_weixin).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}
}
