/*
 * Signs the user in to weibo through OAuth 1.0a inside a WebView, then either logs in to the app
 * with that account or binds it to the current user. In onCreate a background thread fetches a
 * request token and the authorize URL, and the handler loads that URL on the UI thread. The
 * WebViewClient watches for the callback URL, moves syncStatus to SYNC_ING, and once that page
 * finishes it starts getAccountThread. That thread exchanges the verifier for an access token,
 * saves the tokens, sets up the shared VideoApplication.mWeibo client, sets the activity result
 * and finishes. The static updateVideo posts through that same client, so it works only after a
 * successful run.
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
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.SortedSet;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.ImageItem;

/**
 * 新浪微博OAuth授权页面,授权后登录或绑定新浪账号
 */
public class OauthSns extends Activity {

	/**
	 * Read from the "fromwhere" extra, defaulting to 0; only the value 1 takes the login path, and
	 * any other value binds the account to the current user.
	 */
	private int isFrom; // 判断是不是从登录界面跳转过来的
	/**
	 * Stays false until the first onPageStarted, so no dialog appears for the first page, which
	 * the loading layout already covers; every later page start shows the progress dialog.
	 */
	private boolean isFirstEnter;
	private static final int SYNC_START = 0;
	private static final int SYNC_ING = 1;
	private static final int SYNC_END = 2;
	private static final int SYNC_SUCCESS = 3;
	private static final int SYNC_FAILED = 4;
	/**
	 * Starts at SYNC_START and becomes SYNC_ING when the callback URL is intercepted.
	 * getAccountThread then sets SYNC_SUCCESS or SYNC_FAILED. It is written from the worker thread
	 * and read in onPageFinished on the UI thread.
	 */
	private int syncStatus;
	private RelativeLayout loadingLayout;

	private String userToken;
	private String userTokenSecret;
	private String userId;

	private Handler handler;

	public static OAuthClient auth;
	public static OAuth oauthqq;
	private static VideoApplication videoApplication;
	private HttpService httpService;

	/**
	 * Passed as the callback when requesting the token; shouldOverrideUrlLoading recognises the
	 * redirect by this prefix.
	 */
	private String callBackUrl = "myapp://AuthActivity";

	/**
	 * The same consumer and provider serve both steps, because the consumer keeps the request
	 * token and secret between retrieveRequestToken and retrieveAccessToken.
	 */
	private OAuthProvider httpOauthprovider;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private ProgressDialog mProgressDialog;
	private WebView webView;
	private weibo4android.User user;
	private OauthSns oauthSns;
	private String mUrl;

	private String authUrl = "http://www.videoapp.example";

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoApplication = VideoApplication.getInstance();
		httpService = videoApplication.httpService;
		syncStatus = SYNC_START;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.webview);
		setWindowTitle();
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingview);
		TextView tv = (TextView) loadingLayout
				.findViewById(R.id.loading_tips);
		tv.setText(R.string.loading_authorization_page);
		tv.setTextSize(18);
		oauthSns = this;
		webView = (WebView) findViewById(R.id.wv);

		webView.setWebViewClient(new OnWebViewClient());

		WebSettings ws = webView.getSettings();

		// 不允许使用缓存
		ws.setAppCacheEnabled(false);
		// 支持js脚本
		ws.setJavaScriptEnabled(true);
		// browser将不会记住任何表单数据
		ws.setSavePassword(false);

		// Session cookies are removed so the authorize page opens without a session left over from
		// an earlier login.
		CookieSyncManager.createInstance(oauthSns);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		isFrom = getIntent().getIntExtra("fromwhere", 0);

		// 生成两个第三方token 和 secre
		httpOauthConsumer = new CommonsHttpOAuthConsumer(
				Constants.getSinaConsumerKey(),
				Constants.getSinaConsumerSecret());
		httpOauthprovider = new DefaultOAuthProvider(
				"https://api.t.sina.com.cn/oauth/request_token",
				"https://api.t.sina.com.cn/oauth/access_token",
				"https://api.t.sina.com.cn/oauth/authorize");

		handler = new Handler();
		// The token request is network I/O, so it runs off the UI thread. On any failure the
		// result is RESULT_CANCELED and the activity finishes without loading a page. On success
		// loadUrl is posted through the handler because the WebView must be used on the UI thread.
		new Thread() {
			public void run() {
				try {
					authUrl = httpOauthprovider.retrieveRequestToken(
							httpOauthConsumer, callBackUrl);
				} catch (Exception e) {
					e.printStackTrace();
					OauthSns.this.setResult(Activity.RESULT_CANCELED);
					oauthSns.finish();
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						webView.loadUrl(authUrl);
					}
				});
			};
		}.start();
	}

	/** 开启获取AccountInfo的线程. */
	private Thread getAccountThread = new Thread(new Runnable() {

		@Override
		public void run() {

			Uri uri = Uri.parse(mUrl);
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier != null) {
				try {
					// OAuth 1.0a mode makes the provider send the verifier with the access-token
					// request.
					httpOauthprovider.setOAuth10a(true);
					httpOauthprovider.retrieveAccessToken(httpOauthConsumer,
							verifier);
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}

				if (httpOauthprovider != null) {
					SortedSet<String> set = httpOauthprovider
							.getResponseParameters().get("user_id");
					if (set != null) {
						try {
							userId = set.first();
							userToken = httpOauthConsumer.getToken();
							userTokenSecret = httpOauthConsumer.getTokenSecret();

							YixiaLog.systemErr("userToken received");
							YixiaLog.systemErr("userTokenSecret received");

							// An empty token counts as failure even when user_id is present.
							if (userToken.length() > 0) {

								syncStatus = SYNC_SUCCESS;
								VideoApplication.user.isSina = true;
								// Login path: the token and secret act as username and password
								// for loginFromSina. The new User replaces VideoApplication.user,
								// its token is stored, MessageService starts, and the user is
								// flagged as a new registration with goWhereForNewRegister 2.
								if (isFrom == 1) { // 从登录界面进入时用新浪账号登录,否则只绑定
									User user = new User();
									user.username = userToken;
									user.password = userTokenSecret;
									httpService.loginFromSina(user);
									Utils.saveUserInfo(oauthSns, user);
									VideoApplication.user = user;
									// 将token信息立即保存到user.getShareToken中
									com.yixia.videoeditor.util.Utils
											.putSharePreference(
													oauthSns,
													User.TOKEN.USERINFO
															.toString(),
													User.TOKEN.TOKEN_YIXIA
															.toString(),
													user.token);
									startService(new Intent(oauthSns,
											MessageService.class));
									VideoApplication.user.isNewRegister = true;
									VideoApplication.user.goWhereForNewRegister = 2;
								} else {
									// Bind path: links the tokens to the account identified by the
									// current user's token.
									httpService.bindSina(
											VideoApplication.user.token,
											userToken, userTokenSecret);
								}
								// Dropping the stored timestamp, together with the isForceRefresh
								// flags below, makes later reads load fresh data.
								Utils.removeSharePreference(oauthSns,
										User.TOKEN.USERINFO.toString(),
										"timestamp");

								
								videoApplication.getSinaFollowers();
								FeedActivity.isForceRefresh = true;
								MyActivity.isForceRefresh = true;
								// 保存SINA用户的token,tokensecret到本地
								Utils.putSharePreference(oauthSns,
										User.TOKEN.USERINFO.toString(),
										User.TOKEN.SINA_TOKEN.toString(),
										userToken);
								Utils.putSharePreference(oauthSns,
										User.TOKEN.USERINFO.toString(),
										User.TOKEN.SINA_TOKEN_SECRET
												.toString(), userTokenSecret);
								// 设置consumerKey和consumerSecret
								System.setProperty(
										"weibo4j.oauth.consumerKey",
										Weibo.CONSUMER_KEY);
								System.setProperty(
										"weibo4j.oauth.consumerSecret",
										Weibo.CONSUMER_SECRET);
								// 实例化weibo
								VideoApplication.mWeibo = Weibo.getInstance();
								// 设置两个token,web authorization
								VideoApplication.mWeibo.setOAuthAccessToken(
										userToken, userTokenSecret);
								// 验证得到用户信息
								user = VideoApplication.mWeibo
										.verifyCredentials();
								VideoApplication.user.sinaUsername = user
										.getScreenName();
								Utils.putSharePreference(oauthSns, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString(), VideoApplication.user.sinaUsername);
								intent = new Intent();
								intent.putExtra(User.TOKEN.SINA_USERNAME.toString(), VideoApplication.user.sinaUsername);

								VideoApplication.getInstance();
								VideoApplication.user.status = 200;
							} else {
								syncStatus = SYNC_FAILED;
							}
						} catch (WeiboException e) {
							e.printStackTrace();
							syncStatus = SYNC_FAILED;
						}
					} else {
						syncStatus = SYNC_FAILED;
					}
				} else {
					syncStatus = SYNC_FAILED;
				}
			} else {
				syncStatus = SYNC_FAILED;
			}

			// 根据同步结果设置返回值
			if (syncStatus == SYNC_SUCCESS) {
				OauthSns.this.setResult(Activity.RESULT_OK, intent);
			} else if (syncStatus == SYNC_FAILED) {
				OauthSns.this.setResult(Activity.RESULT_CANCELED);
			}
			// The dialog is dismissed on the UI thread through webView.post, since this code runs
			// on the worker thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					closeProgressDialog();
				}
			});
			oauthSns.finish();
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
		// tell a user cancel apart from a failure.
		setResult(1);
		super.onBackPressed();
	}

	/**
	 * 发布一条新浪微博,有图片时一起上传
	 * 
	 * @param msg
	 * @param photo
	 */
	public static void updateVideo(String msg, final String photo) {
		// If the photo file is missing, bmByte stays null and a text-only status is posted; send
		// errors are printed and not rethrown.
		byte[] bmByte = null;
		if (photo != null) {
			try {
				bmByte = Utils.InputStreamToByte(new FileInputStream(photo));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		try {

			if (bmByte != null) {
				VideoApplication.mWeibo.uploadStatus(msg, new ImageItem(bmByte));
			} else {
				VideoApplication.mWeibo.updateStatus(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class OnWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (isFirstEnter) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						showProgressDialog();
					}
				});
			}
			isFirstEnter = true;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			YixiaLog.systemErr("error " + errorCode + "," + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// SYNC_START: the authorize page is ready, so the WebView is shown and the loading
			// layout and dialog are hidden. SYNC_ING: the callback has loaded, so the WebView is
			// hidden and the account thread is started unless it is already running.
			switch (syncStatus) {
			case SYNC_START:
				if (!webView.isShown()) {
					webView.setVisibility(View.VISIBLE);
				}
				webView.requestFocus();
				loadingLayout.setVisibility(View.GONE);
				closeProgressDialog();
				break;
			case SYNC_ING:
				webView.setVisibility(View.GONE);
				if (!getAccountThread.isAlive()) {
					getAccountThread.start();
				}
				break;
			default:
				break;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.regionMatches(true, 0, callBackUrl, 0,
					callBackUrl.length())) {
				mUrl = url;
				syncStatus = SYNC_ING;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * The dialog is created on first use and reused afterwards; show is skipped while it is
	 * already visible.
	 */
	private void showProgressDialog() {
		if (mProgressDialog != null) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getText(R.string.loading_tips_bind));

			mProgressDialog.show();
		}
	}

	private void closeProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 显示weibo的标题. */
	private void setWindowTitle() {
		TextView tv = (TextView) findViewById(R.id.header);
		tv.setText(getString(R.string.activity_title_weibo_signin));
	}
}
