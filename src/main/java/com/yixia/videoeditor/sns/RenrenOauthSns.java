package com.yixia.videoeditor.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

/**
 * 人人授权: Renren's authorization page in the WebView; its redirect to callBackUrl carries the access token
 * (in the fragment), with which the user signs in (fromwhere 4) or the signed-in user is bound. Ends with
 * RESULT_OK, RESULT_CANCELED when the redirect carries no token or the server refuses, and 1 on back, as in
 * TencentOauthSns.
 */
public class RenrenOauthSns extends Activity {

	public static String callBackUrl = "http://graph.renren.com/oauth/login_success.html";

	private String authUrl = "https://graph.renren.com/oauth/authorize?response_type=token&redirect_uri=";

	private VideoApplication videoApplication;

	private int isFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoApplication = VideoApplication.getInstance();
		isFrom = getIntent().getIntExtra("fromwhere", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		TextView pageTitle = (TextView) findViewById(R.id.page_title_text);
		pageTitle.setText(R.string.activity_title_renren_signin);
		pageTitle.setVisibility(View.VISIBLE);
		ImageView back = (ImageView) findViewById(R.id.qa_bar_menu);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.icon_back_new);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final View loadingLayout = findViewById(R.id.loadingview);
		((TextView) loadingLayout.findViewById(R.id.loading_tips)).setText(R.string.loading_authorization_page);
		WebView webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(callBackUrl)) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				final String token = Uri.parse("?" + Uri.parse(url).getEncodedFragment()).getQueryParameter("access_token");
				if (StringUtil.isEmpty(token)) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					new Thread() {
						@Override
						public void run() {
							setResult(authorized(token) ? RESULT_OK : RESULT_CANCELED);
							finish();
						}
					}.start();
				}
				return true;
			}
		});
		webView.loadUrl(authUrl + callBackUrl);
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
	}

	/** Signs in with the Renren token, or binds it to the signed-in user; false when the server refuses. */
	private boolean authorized(String token) {
		User user = videoApplication.user;
		if (isFrom == 4) {
			user = new User();
			user.username = token;
			videoApplication.httpService.loginFromRenren(user);
			if (user.status != 200) {
				return false;
			}
			videoApplication.user = user;
			user.otherLoginMode = User.OTHERTYPE_RENREN;
			user.isNewRegister = true;
			user.goWhereForNewRegister = User.GO_WHERE_FOR_NEW_REGISTER_RENREN;
		} else if (!videoApplication.httpService.bindRenren(user.token, token, user)) {
			return false;
		}
		user.isRenRen = true;
		user.renrenToken = token;
		// ISBUILD_RENREN and the RENREN_* preferences are kept with the rest of the user
		Utils.saveUserInfo(this, user);
		if (isFrom == 4) {
			Utils.putSaveAccount(this, user);
			startService(new Intent(this, MessageService.class));
		}
		return true;
	}
}
