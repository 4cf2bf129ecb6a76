/*
 * Provides a second login screen whose tabs pick how the entered account is sent: type 0 calls
 * HttpService.login, type 1 calls loginFromSina2, and type 2 opens the TencentOauthSns screen
 * instead. mSigninType holds the chosen type, and mIsRequesting together with the progress dialog
 * keeps to one request at a time. onButtonClickedSignin checks the fields into the shared User,
 * SigninTask runs the request off the main thread, and onPostExecute acts on the status it finds
 * in that same User. Results from the OAuth and register screens return through onActivityResult.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.FindPasswordActivity;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

/**
 * 登录页面
 */
public class SignInActivity2 extends Activity {
	/** 表示登录成功 */
	public static final int LOGIN_SUCCESS = 200;
	/** 表示帐号错误 */
	public static final int ACCOUNT_ERROR = 404;
	/** 表示密码错误 */
	public static final int PASSWORD_ERROR = 403;

	public static final int ACTIVITY_REQUEST_REGISTER = 10;

	/**
	 * The same object as VideoApplication's user, captured in onCreate; both the field checks and
	 * the login call fill it in place.
	 */
	private User mUser;
	private EditText mUserNameEditView;
	private EditText mPasswordEditView;
	private ProgressDialog mProgressDlg;
	/**
	 * Set when SigninTask starts and cleared in onPostExecute; while it is true, further sign-in
	 * taps return at once.
	 */
	private boolean mIsRequesting;

	// sign type
	// 0 - yixia; 1 - sina; 2 -tecent
	private int mSigninType = 1;
	/**
	 * Holds the view id of the last selected tab image, starting at the first tab;
	 * updateTabItemBackground compares against it and replaces it.
	 */
	private int mLastSelected = 0;

	private VideoApplication videoApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置本界面布局
		mIsRequesting = false;
		setContentView(R.layout.signin_activity2);

		mLastSelected = R.id.signin_yixia_lable;

		int[] items = { R.id.signin_yixia_lable, R.id.signin_sina_lable, R.id.signin_tecent_lable };

		for (int i = 0; i < items.length; i++) {
			ImageView view = (ImageView) this.findViewById(items[i]);
			// Tags each tab image with its index (0, 1, 2); updateTabItemBackground later reads
			// this back as the type of the previously selected tab.
			view.setTag(Integer.valueOf(i));
		}

		videoApplication = VideoApplication.getInstance();
		mUser = VideoApplication.getInstance().user;

		mUserNameEditView = (EditText) this.findViewById(R.id.username_edit);
		mPasswordEditView = (EditText) this.findViewById(R.id.password_edit);
		mPasswordEditView.setImeOptions(EditorInfo.IME_ACTION_NONE);
		mPasswordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Passing null works because onButtonClickedSignin never reads its view argument.
				onButtonClickedSignin(null);
				return false;
			}
		});

		// One dialog serves every request; onDestroy dismisses it if it is still showing so it
		// does not outlive the window.
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));

		View view = findViewById(R.id.jump_view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonOverStep(v);
			}
		});

		view = findViewById(R.id.forget_password_view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickFindPassword(v);
			}
		});

		// 注册新用户
		view = findViewById(R.id.register_new_user_lable);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a web page through Utils.openUrl instead of starting a register screen
				// inside the app.
				Utils.openUrl("http://weibo.cn/dpool/ttt/getregcode.php?from=YOUR_WEIBO_FROM_ID&wm=YOUR_WEIBO_WM_ID&vt=3", SignInActivity2.this);
			}
		});

		// Runs once at creation, so a tab chosen later is kept when the screen returns to the
		// foreground.
		versionResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		super.onDestroy();
	}

	private void versionResume() {
		// Sets up one layout variant: hides the first OEM layout, shows the second one and the
		// register views, and hides the skip button.
		View view = (View) findViewById(R.id.yixia_layout_oem);
		view.setVisibility(View.GONE);
		view = (View) findViewById(R.id.sina_layout_oem);
		view.setVisibility(View.VISIBLE);
		view = (View) findViewById(R.id.register_new_user_lable);
		view.setVisibility(View.VISIBLE);
		((TextView) view).setText("注册新用户");
		view = (View) findViewById(R.id.register_user_bg_layout);
		view.setVisibility(View.VISIBLE);

		((View) findViewById(R.id.jump_view)).setVisibility(View.GONE);
		// 默认新浪登录
		mSigninType = 1;
	}

	public void onButtonClickFindPassword(View view) {
		startActivity(new Intent(SignInActivity2.this, FindPasswordActivity.class));
	}

	public void onButtonClickedTabYixia(View view) {

		// Choosing type 0 turns on the account format check in onButtonClickedSignin. The selector
		// image slides left by one width over 200 ms, and the three account links fade in over 500
		// ms.
		mSigninType = 0;

		ImageView view1 = (ImageView) findViewById(R.id.signin_yixia_lable_select);
		TranslateAnimation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimation.setDuration(200);// 设置动画持续时间
		mAnimation.setFillAfter(true);
		view1.startAnimation(mAnimation);

		final int[] items = { R.id.forget_password_view, R.id.register_user_bg_layout, R.id.register_new_user_lable };

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(500);// 设置动画持续时间
		alphaAnimation.setFillAfter(true);
		for (int j = 0; j < items.length; j++) {
			View view2 = (View) findViewById(items[j]);
			view2.setVisibility(View.VISIBLE);
			view2.startAnimation(alphaAnimation);
		}

	}

	public void onButtonClickedTabSina(View view) {
		ImageView view1 = (ImageView) findViewById(R.id.signin_yixia_lable_select);
		// Reverses the type 0 animation: the selector slides back from one width left to its place
		// and the account links fade out. setFillAfter keeps each end state after the animation
		// stops.
		TranslateAnimation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimation.setDuration(200);// 设置动画持续时间
		mAnimation.setFillAfter(true);
		view1.startAnimation(mAnimation);

		mSigninType = 1;

		final int[] items = { R.id.forget_password_view, R.id.register_user_bg_layout, R.id.register_new_user_lable };

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(500);// 设置动画持续时间
		alphaAnimation.setFillAfter(true);
		for (int j = 0; j < items.length; j++) {
			View view2 = (View) findViewById(items[j]);
			view2.setVisibility(View.VISIBLE);
			view2.startAnimation(alphaAnimation);
		}

	}

	public void onButtonClickedTabTencent(View view) {
		mSigninType = 2;
		// This tab starts the OAuth screen at once, without waiting for the sign-in button.
		OnLoginByTencent();
	}

	public void onButtonOverStep(View view) {
		// 跳转到当前栏
		MainTabActivity.tabId = 1;
		finish();
	}

	private void OnLoginByTencent() {
		Intent intent = new Intent(this, TencentOauthSns.class);
		intent.putExtra("fromwhere", 2);
		// Request code 1 is the value onActivityResult checks for an OAuth result.
		startActivityForResult(intent, 1);
	}

	private void updateTabItemBackground(View view) {
		// A tap on the tab that is already selected changes nothing.
		if (mLastSelected == view.getId())
			return;
		ImageView lastItem = (ImageView) view;

		ImageView lastItemView = (ImageView) findViewById(mLastSelected);

		// Only tag 0 has a background to restore; the other tags fall through unchanged.
		int type = ((Integer) lastItemView.getTag()).intValue();
		switch (type) {
		case 0:
			lastItemView.setBackgroundResource(R.drawable.ic_yixia_signin);
			break;
		default:
			break;
		}

		Integer searchType = (Integer) lastItem.getTag();
		mLastSelected = view.getId();
	}

	public void onButtonClickedSignin(View view) {
		if (mIsRequesting) {
			return;
		}
		mUser.username = mUserNameEditView.getEditableText().toString();
		mUser.password = mPasswordEditView.getEditableText().toString();

		if (Utils.isEmpty(mUser.username)) {
			mUserNameEditView.requestFocus();
			DialogUtil.toast(this, getString(R.string.login_tip_accout_not_null), 0);
			return;
		} else if (mSigninType == 0 && !Utils.checkName(mUser.username, false)) {
			DialogUtil.toast(this, getString(R.string.account_format_error_invaild_char), 0);
			return;
		} else if (Utils.isEmpty(mUser.password)) {
			mPasswordEditView.requestFocus();
			DialogUtil.toast(this, getString(R.string.change_password_error_null), 0);
			return;
		}

		// 密码含中文字符时仅提示，仍继续登录
		String ptn_cn = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
		if (Utils.matchSequence(true, ptn_cn, mUser.password) == true) {
			DialogUtil.toast(this, getString(R.string.password_format_error_invaild_char), 0);
		}
		// Taps while a request is pending are ignored before the user fields are read.
		if (mIsRequesting == false) {
			mIsRequesting = true;
			mProgressDlg.show();
			// The type goes in as the task parameter, so doInBackground uses the value from the
			// moment of the tap.
			new SigninTask().execute(mSigninType);
		}
	}

	private void onLoginSNSSuccessed() {
		// 首次登录时不跳转到主页面
		if (!VideoApplication.getInstance().user.isFirstLogin) {
			Utils.startMainTabActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the OAuth screen. A success reports RESULT_OK and may open the main
		// screen, while this activity stays open.
		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				onLoginSNSSuccessed();

				break;
			case RESULT_CANCELED:
				DialogUtil.toast(SignInActivity2.this, getString(R.string.sns_error));
				break;
			}
		}
		// This check is separate from the one above. A successful register selects tab 0, marks
		// the user as newly registered and closes the screen.
		if (requestCode == ACTIVITY_REQUEST_REGISTER && resultCode == RESULT_OK) {
			MainTabActivity.tabId = 0;
			VideoApplication.getInstance().user.isNewRegister = true;

			finish();
		}
	}

	private void goToRegister2() {
		Intent it = new Intent();
		it.setClass(this, RegisterGuideActivity.class);
		startActivity(it);
	}

	private class SigninTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Builds a fresh HttpService for each request rather than using the application's.
			// Type 2 matches neither branch, so the User is left as it was.
			HttpService httpService = new HttpService();
			if (params[0] == 0) {
				httpService.login(mUser);
			}
			if (params[0] == 1) {
				httpService.loginFromSina2(mUser);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDlg.dismiss();
			// Cleared before the status switch, so another tap is allowed after a failed login.
			mIsRequesting = false;
			if (mUser != null) {
				switch (mUser.status) {
				// 登录成功
				case LOGIN_SUCCESS:
					Utils.saveUserInfo(SignInActivity2.this, mUser);
					videoApplication.user = mUser;
					// Stopping the message service first restarts it, so it begins again for the
					// user just saved.
					stopService(new Intent(SignInActivity2.this, MessageService.class));
					startService(new Intent(SignInActivity2.this, MessageService.class));
					videoApplication.getFollowers();
					videoApplication.settings = new AppSettings(SignInActivity2.this);

					// For the "sina" OEM type the screen closes at once; otherwise type 1 may open
					// the main screen first. Both paths reach the finish() below.
					if (Version.getOEMType().equals("sina")) {
						finish();

					} else {
						// 跳转到当前栏
						if (mSigninType == 1) {
							onLoginSNSSuccessed();
						}
					}
					finish();
					break;
				// 帐号错误
				case ACCOUNT_ERROR:
					// For type 1, the message in JsonUtils.lastError is shown once and then
					// cleared, and nothing is shown when it is empty. Type 0 uses the local
					// "account not found" text.
					if (mSigninType == 1) {
						if (JsonUtils.lastError != null && JsonUtils.lastError.length() > 0) {
							DialogUtil.toast(SignInActivity2.this, JsonUtils.lastError, 0);
							JsonUtils.lastError = null;
						}
					} else if (mSigninType == 0) {
						mUserNameEditView.requestFocus();
						DialogUtil.toast(SignInActivity2.this, getString(R.string.login_tip_accout_not_exist), 0);
					}
					break;
				// 密码错误
				case PASSWORD_ERROR:
					// Same split as the account case, with the local password message for type 0.
					if (mSigninType == 1) {
						if (JsonUtils.lastError != null && JsonUtils.lastError.length() > 0) {
							DialogUtil.toast(SignInActivity2.this, JsonUtils.lastError, 0);
							JsonUtils.lastError = null;
						}
					} else if (mSigninType == 0) {
						mPasswordEditView.requestFocus();
						DialogUtil.toast(SignInActivity2.this, getString(R.string.login_tip_password_invaild), 0);
					}
					break;
				default:
					DialogUtil.toast(SignInActivity2.this, getString(R.string.login_failed), 0);
					break;
				}
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
