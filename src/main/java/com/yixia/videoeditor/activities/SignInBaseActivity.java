/*
 * Runs Sina Weibo single sign-on and then hands the resulting token to the app's own server,
 * either to log in or to bind the Weibo account to the current user. loginForSina records the mode
 * and starts an SsoHandler. Its result returns through onActivityResult and authorizeCallBack to
 * AuthDialogListener.onComplete, which builds the shared static token, stores it and starts
 * UploadSinaTokenAsync. The task makes the server call off the UI thread and then, on the UI
 * thread, saves the token, finishes login setup if logging in, and reports to the subclass through
 * onCallbackResult. The fields token, refresh_token, expires_in and isType carry state between
 * these steps.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SignInBaseActivity extends YixiaBaseActivity{

	public static final int REQUEST_CODE_YIXIA_SIGNIN = 100;
	public static final int REQUEST_CODE_TENCENT_SIGNIN = 101;
	public static final int REQUEST_CODE_RENREN_SIGNIN = 102;
	
	public static final int LOGIN_SUCCESS = 200;
	public static final int PASSWORD_ERROR = 403;
	public static final int ACCOUNT_ERROR = 404;
	
	/**
	 * Shared across every screen, read from storage in onCreate and replaced on each successful
	 * authorization.
	 */
	public static Oauth2AccessToken accessToken;
	
	public static final int IS_LOGIN = 0;
	public static final int IS_BIND  = 1;
	private Weibo mWeibo;
	
	protected VideoApplication videoApplication;

	private SsoHandler mSsoHandler;
	
	private UploadSinaTokenAsync uploadSinaTokenAsync;
	private String token;
	private String refresh_token;
	private String expires_in;
	private User mUser;
	/**
	 * Either IS_LOGIN or IS_BIND; set by loginForSina and read later by the upload task to choose
	 * the server call and the follow-up.
	 */
	private int isType;
	 
	 class AuthDialogListener implements WeiboAuthListener{

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");   
			refresh_token = values.getString("refresh_token");
			expires_in = values.getString("expires_in");
			// Without an expiry, no token is built and nothing is uploaded; the user only sees a
			// toast.
			if(StringUtil.isEmpty(expires_in)){
				Toast.makeText(getApplicationContext(), "expires_in is null", Toast.LENGTH_SHORT).show();
				return;
			}else
				accessToken = new Oauth2AccessToken(token, expires_in);
			// A token whose expiry is already past is dropped silently, with no upload and no
			// callback.
			if (accessToken.isSessionValid()) {
				SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String expiraTime = date.format(new Date(accessToken.getExpiresTime()));
				YixiaLog.systemErr("认证成功: \r\n"
						+ "expires_in: "+expires_in+"\r\n有效期："+expiraTime+" \r\naccessToken.getExpiresTime() "+accessToken.getExpiresTime());
				try {
					// Loads this SDK class if it is present; its absence is ignored.
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				AccessTokenKeeper.keepAccessToken(SignInBaseActivity.this, accessToken);
				uploadSinaTokenAsync = new UploadSinaTokenAsync();
				// The expiry goes to the server in seconds: for example, 1700000000000 ms from
				// getExpiresTime becomes "1700000000".
				uploadSinaTokenAsync.execute(token, refresh_token, String.valueOf(accessToken.getExpiresTime()/1000));
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
                    "授权错误，请重新尝试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
                  "授权错误，请重新尝试", Toast.LENGTH_SHORT).show();
		}
		
	 }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeibo = Weibo.getInstance(Constants.getSinaConsumerKey(),
				"http://www.vendor.example", "");
		try {
			// Loads the SSO class if it is present; its absence is ignored.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
		} catch (ClassNotFoundException e) {
		}

		accessToken = AccessTokenKeeper.readAccessToken(this);
		videoApplication = VideoApplication.getInstance();
		this.mUser = videoApplication.user;
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		// The dialog can't be cancelled, so it blocks input until the upload task dismisses it.
		progressDlg.setCancelable(false);
	}
	@Override
	protected void onResume() {
		// Closes a leftover progress dialog when no upload is running, for example after
		// authorization was abandoned. The dialog stays up while a task exists and isn't
		// cancelled.
		if((uploadSinaTokenAsync == null || uploadSinaTokenAsync.isCancelled()) && progressDlg != null){
			progressDlg.dismiss();
		}
		super.onResume();
	}
	protected void loginForSina(int type) {
		this.isType = type;
		// A fresh handler is made on each call, so onActivityResult forwards results to the latest
		// authorization.
		mSsoHandler = new SsoHandler(this, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}

	private void onLoginSuccessed(){
		Utils.saveUserInfo(this, this.mUser);
		Utils.putSaveAccount(this, this.mUser);
		videoApplication.user = this.mUser;
		// Stopping and then starting the service restarts it for the newly signed-in user.
		stopService(new Intent(this, MessageService.class));
		startService(new Intent(this, MessageService.class));
		videoApplication.getFollowers();
		videoApplication.settings = new AppSettings(this);
		
		forceRefresh();
	}

	/**
	 * Resets the main screen to its first tab and flags each listed screen to reload its data the
	 * next time it is shown.
	 */
	protected void forceRefresh(){
		MainTabActivity.tabId = 0;
		MyActivity.isForceRefresh = true;
		FeedActivity.isForceRefresh = true;
		AtMsgActivity.isForceRefresh = true;
		CommentMsgTabActivity.isForceRefresh = true;
		FriendMessageActivity.isForceRefresh = true;
		FollowMsgActivity.isForceRefresh = true;
		SystemMsgActivity.isForceRefresh = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Stays null until loginForSina has run; until then, results go only to super.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	
	/**
	 * 回调结果
	 */
	protected abstract void onCallbackResult(User user);
	
	private ProgressDialog progressDlg;
	/**
	 * Takes the access token, the refresh token and the expiry in seconds, and yields whether the
	 * server call succeeded.
	 */
	private class UploadSinaTokenAsync extends AsyncTask<String, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			progressDlg.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(progressDlg != null)
				progressDlg.dismiss();
			// A successful call that leaves mUser without a token counts as a failed login. A
			// false result skips all saving and just passes mUser back.
			if(result){
				if(mUser.token == null){
					DialogUtil.toast(SignInBaseActivity.this, getString(R.string.login_retry));
					onCallbackResult(mUser);
				}else{
					YixiaLog.systemErr("expired_time is " + expires_in);
					// Both the saved preference and the expiry dialog on the main tab use the
					// absolute expiry time in milliseconds.
					YixiaLog.systemErr("accessToken.getExpiresTime() is "+accessToken.getExpiresTime());
					if(accessToken != null){
						Utils.putSharePreference(getApplicationContext(), User.TOKEN.USERINFO.toString(), token, accessToken.getExpiresTime());
						if(MainTabActivity.mainTabActivity != null)
							MainTabActivity.mainTabActivity.expiredDialog(accessToken.getExpiresTime());
					}
					if(isType == IS_LOGIN){
						onLoginSuccessed();
						// When startFromApp is 1, control goes back to the calling screen.
						// Otherwise this screen navigates on its own, to a friends screen on first
						// login or else to the main tabs.
						if(videoApplication.startFromApp == 1){
							onCallbackResult(mUser);
						}else{
							if(VideoApplication.getInstance().user.isFirstLogin){
								Utils.startShowWeiboFriendActivity(SignInBaseActivity.this);
							}else{
								Utils.startMainTabActivity(SignInBaseActivity.this);
							}
						}
					}else{
						onCallbackResult(mUser);
					}
				}
			}else
				onCallbackResult(mUser);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Binding also sends the current user's token so the server can attach the Weibo
			// account to that user.
			if(isType == IS_LOGIN)
				return videoApplication.httpService.uploadSinaToken(params[0], params[1], params[2], mUser);
			else
				return videoApplication.httpService.bindSinaToken(params[0], params[1], params[2], videoApplication.user.token,mUser);
		}
	}
}
