/*
 * Runs a Tencent Weibo OAuth request-token, verifier and access-token flow inside a WebView.
 * onCreate builds the OAuth object and fetches a request token on a background thread, then posts
 * the authorize page load to the main thread. The WebViewClient callbacks track navigation in
 * syncStatus. Once a later navigation carries oauth_verifier, the next onPageFinished starts
 * getAccountThread. That thread exchanges the verifier for an access token, then logs in or binds
 * the account, stores the tokens and finishes with a result. syncStatus, mUrl, oAuth and
 * isFirstEnter are shared between the web callbacks and the worker threads.
 */
package com.yixia.videoeditor.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.Account;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.User.TOKEN;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

/**
 * 腾讯微博授权
 */
public class TencentOauthSns extends Activity {
	/**
	 * Self-reference used inside anonymous classes as the Context and to call finish.
	 */
	private TencentOauthSns tencentOauthSns;

	private WebView webView;

	private RelativeLayout loadingLayout;

	private ProgressDialog mProgressDialog;

	/**
	 * Written by shouldOverrideUrlLoading and getAccountThread; onPageFinished reads it to decide
	 * what to do after each page load.
	 */
	private int syncStatus;

	private static final int SYNC_START = 0;

	private static final int SYNC_ING = 1;

	private static final int SYNC_END = 2;

	private static final int SYNC_SUCCESS = 3;

	private static final int SYNC_FAILED = 4;

	/**
	 * Set when a navigation after the first page has no oauth_verifier; onPageFinished then only
	 * closes the spinner and leaves the page showing.
	 */
	private static final int SYNC_FAILED_UNKNOWN_ERROR = 401;

	/**
	 * Passed to the OAuth object as its callback URL; the redirect that carries oauth_verifier is
	 * expected to come back through it.
	 */
	public static String callBackUrl = "myapp://AuthActivity";

	/**
	 * Static and replaced by the objects returned from requestToken and accessToken, so each step
	 * builds on the previous step's token.
	 */
	public static OAuth oAuth;

	public static OAuthClient oAuthClient;

	/**
	 * Overwritten with the Tencent authorize URL once a request token arrives, and only loaded
	 * after that.
	 */
	private String authUrl = "http://www.videoapp.example";

	private Handler handler;

	/**
	 * Last URL seen by shouldOverrideUrlLoading; getAccountThread reads oauth_verifier from it.
	 */
	private String mUrl;

	private Intent intent;

	private String userToken;

	private String userTokenSecret;

	/**
	 * From the "fromwhere" extra: 2 runs the login path in getAccountThread, any other value binds
	 * Tencent to the current user.
	 */
	private int isFrom;

	/**
	 * Stays true until the first onPageFinished, so loading the authorize page itself neither
	 * shows the spinner nor counts as the callback.
	 */
	private boolean isFirstEnter = true;
	private static VideoApplication videoApplication;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoApplication = VideoApplication.getInstance();
		syncStatus = SYNC_START;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		setWindowTitle();
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingview);
		TextView loading_tips = (TextView) loadingLayout
				.findViewById(R.id.loading_tips);
		loading_tips.setText(R.string.loading_authorization_page);
		loading_tips.setTextSize(18);
		tencentOauthSns = this;
		webView = (WebView) findViewById(R.id.wv);
		webView.setWebViewClient(new OnWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		// Missing extra defaults to 0, which takes the bind path.
		isFrom = getIntent().getIntExtra("fromwhere", 0);
		oAuthClient = new OAuthClient();
		oAuth = new OAuth(Constants.getTencentConsumerKey(),
				Constants.getTencentConsumerSecret(), callBackUrl);
		// Created on the main thread, so runnables posted to it run there, as WebView.loadUrl
		// requires.
		handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					try {
						// A failure here is only printed; oAuth keeps the object built above and
						// the token check below decides whether to go on.
						oAuth = oAuthClient.requestToken(oAuth);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String token = oAuth.getOauth_token();
					if (StringUtil.isNotEmpty(token)) {
						authUrl = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
								+ token;
						YixiaLog.systemErr("authUrl is " + authUrl);
						handler.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(authUrl);
							}
						});
					} else {
						// Without a request token the screen closes as cancelled; this runs on the
						// worker thread.
						setResult(RESULT_CANCELED);
						tencentOauthSns.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Result code 1 lets the caller tell a back press apart from RESULT_OK (-1) and
		// RESULT_CANCELED (0).
		setResult(1);
		super.onBackPressed();
	}

	public static void updateVideo(Account account, String content,
			String imagePath) {
		new T_API();
	}

	/**
	 * One dialog is created lazily and reused for the activity's life.
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getText(R.string.loading_tips_bind));
			mProgressDialog.show();
		}
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Started at most once, from onPageFinished; every path through it sets a result, closes the
	 * spinner and finishes the activity.
	 */
	private Thread getAccountThread = new Thread(new Runnable() {
		@Override
		public void run() {

			try {
				Uri uri = Uri.parse(mUrl);
				String verifier = uri.getQueryParameter("oauth_verifier");
				// No verifier in the captured URL means the user did not authorize, so it counts
				// as failure.
				if (verifier != null) {
					oAuth.setOauth_verifier(verifier);
					oAuth = oAuthClient.accessToken(oAuth);
					// This code treats status 2 as a refused access token.
					if (oAuth.getStatus() == 2) {
						// 授权不成功

						syncStatus = SYNC_FAILED;
					} else {
						// 授权成功
						userToken = oAuth.getOauth_token();
						userTokenSecret = oAuth.getOauth_token_secret();
						// An empty token fails; a null token throws and ends in the catch below as
						// cancelled.
						if (userToken.length() > 0) {
							syncStatus = SYNC_SUCCESS;
							videoApplication.user.isQq = true;
							// Login path: a new User holds the tokens as username and password and
							// replaces the application's current user, who is flagged as a new
							// registration.
							if (isFrom == 2) {
								User user = new User();
								user.username = userToken;
								user.password = userTokenSecret;
								videoApplication.httpService.loginFromQq(user);
								Utils.saveUserInfo(tencentOauthSns, user);
								Utils.putSaveAccount(tencentOauthSns, user);
								videoApplication.user = user;
								videoApplication.user.otherLoginMode = 2;
								videoApplication.user.isQq = true;
								Utils.putSharePreference(tencentOauthSns,
										TOKEN.USERINFO.toString(),
										TOKEN.USERNAME.toString(),
										user.username);
								Utils.putSharePreference(tencentOauthSns,
										TOKEN.USERINFO.toString(),
										TOKEN.OTHERLOGINMODE.toString(), 2);
								startService(new Intent(tencentOauthSns,
										MessageService.class));
								videoApplication.user.isNewRegister = true;
								videoApplication.user.goWhereForNewRegister = 1;
							} else {
								// Bind path: this call's return value is not used; the tokens are
								// then bound to the logged-in user's token.
								oAuthClient.getAccountJson(oAuth);
								videoApplication.httpService.bindQq(
										videoApplication.user.token, userToken,
										userTokenSecret);
							}
							Utils.removeSharePreference(tencentOauthSns,
									User.TOKEN.USERINFO.toString(), "timestamp");
							videoApplication.getTencentFollowers();
							Utils.putSharePreference(tencentOauthSns,
									TOKEN.USERINFO.toString(),
									TOKEN.TENCENT_TOKEN.toString(), userToken);
							Utils.putSharePreference(tencentOauthSns,
									TOKEN.USERINFO.toString(),
									TOKEN.TENCENT_TOKEN_SECRET.toString(),
									userTokenSecret);
							// Result intent; it gets the Tencent nickname as an extra only when
							// the account lookup returns non-null.
							intent = new Intent();
							Account account = oAuthClient
									.getAccountJson(oAuth);
							if (account != null) {
								videoApplication.user.tencentUsername = account
										.getNick();
								YixiaLog.systemErr("qq is "
										+ videoApplication.user.tencentUsername);
								Utils.putSharePreference(
										tencentOauthSns,
										TOKEN.USERINFO.toString(),
										TOKEN.TENCENT_USERNAME.toString(),
										videoApplication.user.tencentUsername);
								intent.putExtra(
										TOKEN.TENCENT_USERNAME.toString(),
										videoApplication.user.tencentUsername);
							}
						} else {
							syncStatus = SYNC_FAILED;
						}
					}
				} else {
					syncStatus = SYNC_FAILED;
				}
				// Every branch above leaves syncStatus at SYNC_SUCCESS or SYNC_FAILED, so exactly
				// one result is set.
				if (syncStatus == SYNC_SUCCESS) {
					setResult(RESULT_OK, intent);
				} else if (syncStatus == SYNC_FAILED) {
					setResult(RESULT_CANCELED);
				}
				closeProgressDialog();
				tencentOauthSns.finish();
			} catch (Exception e) {
				// Any exception, network or null data, cancels the flow.
				e.printStackTrace();
				syncStatus = SYNC_FAILED;
				setResult(RESULT_CANCELED);
				closeProgressDialog();
				tencentOauthSns.finish();
			}
		}
	});

	private class OnWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			YixiaLog.systemErr("onPageStarted...");
			// The spinner shows only for navigations after the authorize page has loaded once.
			if (!isFirstEnter) {
				showProgressDialog();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			YixiaLog.systemErr("onPageFinished..." + syncStatus);
			loadingLayout.setVisibility(View.GONE);
			isFirstEnter = false;
			switch (syncStatus) {
			case SYNC_START:
				// Still on the authorize page: show it and give it focus for the user's input.
				if (!webView.isShown()) {
					webView.setVisibility(View.VISIBLE);
				}
				webView.requestFocus();
				closeProgressDialog();
				break;
			// The callback redirect has loaded: hide the page and exchange the verifier; isAlive
			// keeps a running thread from being started twice.
			case SYNC_ING:
				webView.setVisibility(View.GONE);
				if (!getAccountThread.isAlive()) {
					getAccountThread.start();
				}
				break;
			case SYNC_SUCCESS:

				break;
			case SYNC_FAILED:
				break;
			case SYNC_FAILED_UNKNOWN_ERROR:
				closeProgressDialog();
				break;

			default:
				closeProgressDialog();
				break;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YixiaLog.systemErr("url is " + url);
			Uri uri = Uri.parse(url);
			mUrl = url;
			if (!isFirstEnter) {
				syncStatus = SYNC_ING;
				String verifier = uri.getQueryParameter("oauth_verifier");
				if (StringUtil.isEmpty(verifier)) {
					syncStatus = SYNC_FAILED_UNKNOWN_ERROR;
				}
			} else {
				syncStatus = SYNC_START;
			}
			// Returning the default lets the WebView load the URL itself, so onPageFinished later
			// acts on the status set here.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private void setWindowTitle() {
		TextView pageTitle = (TextView) findViewById(R.id.page_title_text);
		pageTitle.setText(getString(R.string.activity_title_weibo_signin));
		pageTitle.setVisibility(View.VISIBLE);
		ImageView qabar_menu = (ImageView) findViewById(R.id.qa_bar_menu);
		qabar_menu.setVisibility(View.VISIBLE);
		qabar_menu.setImageResource(R.drawable.icon_back_new);
		qabar_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}
}
