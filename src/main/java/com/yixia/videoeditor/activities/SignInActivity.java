/*
 * Shows a login screen that checks an account name and password, then logs in through the
 * application's HTTP service on a background task. The login button and the password field's
 * editor action run the same checks in the same order: empty account, account format via
 * Utils.checkName, empty password, then a warning that does not block when the password has CJK
 * characters. The shared User from VideoApplication is filled in place and passed to
 * httpService.login, and onPostExecute then switches on that same object's status. Results from
 * the register and third-party screens come back through onActivityResult, which decides whether
 * to open a follow-up screen and close this one.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.FindPasswordActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

/**
 * 登录页面
 */
public class SignInActivity extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the live instance. onCreate sets it and finish() clears it. onPostExecute
	 * uses the activity itself as the Context for startService and AppSettings, so it does not
	 * depend on this handle.
	 */
	public static SignInActivity signInActivity;

	/**
	 * Source of the shared User and the HTTP service, and the activity stack that finish() pops
	 * this screen from.
	 */
	private VideoApplication videoApplication;

	private TextView leftTextView;

	/**
	 * 用于获取用户信息和返回错误码
	 */
	private User user;

	/**
	 * 用于登录前的数据验证
	 */
	private EditText usernameEditText;

	/**
	 * 用于登录前的数据验证
	 */
	private EditText passwordEditText;

	/**
	 * 注册按钮
	 */
	private Button registerButton;

	/** 表示登录成功 */
	public static final int LOGIN_SUCCESS = 200;
	/** 表示帐号错误 */
	public static final int ACCOUNT_ERROR = 404;
	/** 表示密码错误 */
	public static final int PASSWORD_ERROR = 403;
	/** 表示启动请求登录的是默认页面 */
	public static final int LOGIN_REQUEST_CODE_DEFAULT = 0;
	/** 表示启动请求登录的是FeedActivity */
	public static final int LOGIN_REQUEST_CODE_FEEDACTIVITY = 1;
	/** 表示启动请求登录的是MenuActivity */
	public static final int LOGIN_REQUEST_CODE_MENUACTIVITY = 2;

	/**
	 * Created once in onCreate with the login tip text; AsyncLogin shows it before the request and
	 * dismisses it when the result arrives.
	 */
	private ProgressDialog mLoginProgresssDlg = null;

	/**
	 * 启动来源（Intent 中的 isfrom 参数）
	 */
	private String isFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置本界面布局
		setContentView(R.layout.sign_in_activity);

		// 设置标题
		setWindowTitle();

		// 获得启动来源
		isFrom = getIntent().getStringExtra("isfrom");

		signInActivity = this;

		// The cast holds only if VideoApplication is the application class the manifest declares;
		// otherwise it throws ClassCastException.
		videoApplication = (VideoApplication) getApplication();

		leftTextView = (TextView) findViewById(R.id.left_textview);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setText(R.string.back);
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish(), so the static handle is cleared and the
				// activity is popped from the application stack. Unlike the back key it sets no
				// result, so the caller gets the default RESULT_CANCELED.
				finish();
			}
		});

		mLoginProgresssDlg = new ProgressDialog(this);
		mLoginProgresssDlg.setMessage(getString(R.string.login_progress_tip));

		usernameEditText = (EditText) findViewById(R.id.username);
		// Returning false below leaves IME_ACTION_NEXT to the framework, which moves focus on to
		// the password field.
		usernameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return false;
			}
		});

		passwordEditText = (EditText) findViewById(R.id.password);
		// Any editor action from this field, including Enter, repeats the login button's checks.
		// The listener reads the user field, which is assigned near the end of onCreate, before
		// anyone can type.
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				user.username = usernameEditText.getEditableText().toString();
				user.password = passwordEditText.getEditableText().toString();

				// The checks stop at the first failure. An empty account focuses the account
				// field, a badly formed account only shows a toast, and an empty password focuses
				// the password field.
				if (Utils.isEmpty(user.username)) {
					usernameEditText.requestFocus();
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.login_tip_accout_not_null));
					return false;
				}

				else if (!Utils.checkName(user.username, false)) {
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.account_format_error_invaild_char));
					return false;
				}

				else if (Utils.isEmpty(user.password)) {
					passwordEditText.requestFocus();
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.change_password_error_null));
					return false;
				}

				// 密码含中文字符时仅提示，仍继续登录
				String ptn_cn = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
				// The warning does not return. For example, a password such as "ab中" matches the
				// first range, shows the toast, and the request is still sent.
				if (Utils.matchSequence(true, ptn_cn, user.password) == true) {
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.password_format_error_invaild_char));
				}

				new AsyncLogin().execute();

				return false;
			}
		});

		// Assigned after the listeners are built; they read the field only when they run, so they
		// see this reference.
		user = videoApplication.user;

		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到注册页面
				Intent it = new Intent();
				it.setClass(SignInActivity.this, RegisterActivity.class);
				// The result comes back to onActivityResult under ACTIVITY_REQUEST_REGISTER.
				startActivityForResult(it, ACTIVITY_REQUEST_REGISTER);
			}
		});

		findViewById(R.id.forgetpassword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getContext().startActivity(new Intent(v.getContext(), FindPasswordActivity.class));
			}
		});

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first so the toasts and the progress dialog are not covered.
				// getCurrentFocus returns null when no view holds focus, hence the check.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Without the shared User there is nothing to fill, so the tap does nothing.
				if (user == null)
					return;

				if (usernameEditText == null || passwordEditText == null)
					return;

				user.username = usernameEditText.getEditableText().toString();
				user.password = passwordEditText.getEditableText().toString();

				if (Utils.isEmpty(user.username)) {
					usernameEditText.requestFocus();
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.login_tip_accout_not_null));
					return;
				}

				else if (!Utils.checkName(user.username, false)) {
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.account_format_error_invaild_char));
					return;
				}

				else if (Utils.isEmpty(user.password)) {
					passwordEditText.requestFocus();
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.change_password_error_null));
					return;
				}

				// 密码含中文字符时仅提示，仍继续登录
				String ptn_cn = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
				if (Utils.matchSequence(true, ptn_cn, user.password) == true) {
					DialogUtil.showVerticalToast(v.getContext(), getString(R.string.password_format_error_invaild_char));
				}

				// A new AsyncLogin is created for each tap, because an AsyncTask instance can
				// execute only once.
				new AsyncLogin().execute();
			}
		});

		RelativeLayout sinaViewLogin = (RelativeLayout) findViewById(R.id.sina_login_btn);
		sinaViewLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnLoginBySina();
			}
		});

		// The same handler is attached to a second button id, so either layout variant starts the
		// same action.
		sinaViewLogin = (RelativeLayout) findViewById(R.id.sina_login_btn_oem);
		sinaViewLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnLoginBySina();
			}
		});

		RelativeLayout tencentViewLogin = (RelativeLayout) findViewById(R.id.tencent_login_btn);
		tencentViewLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnLoginByTencent();
			}
		});

		View view = findViewById(R.id.region_lable_new);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到注册页面
				Intent it = new Intent();
				it.setClass(SignInActivity.this, RegisterActivity.class);
				// Started without a request code, so unlike the register button its result never
				// reaches onActivityResult.
				startActivity(it);
			}
		});

		versionResume();
	}

	private void versionResume() {
	}

	private void OnLoginBySina() {
	}

	private void OnLoginByTencent() {
		Intent intent = new Intent(this, TencentOauthSns.class);
		intent.putExtra("fromwhere", 2);
		// Request code 1 is not ACTIVITY_REQUEST_REGISTER, so this result lands in the default
		// branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED to the caller before the default handling closes the
		// screen.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Every path that calls finish(), including a successful login and a register result,
		// passes through here. This keeps the static handle and the application's activity stack
		// in step with the visible screen.
		signInActivity = null;
		videoApplication.popActivity(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with MobclickAgent.onPause in onPause so the analytics library sees each
		// foreground period.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * 登陆线程
	 */
	private class AsyncLogin extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and writes the outcome into the shared User, which
			// onPostExecute reads back on the main thread.
			videoApplication.httpService.login(user);
			return null;
		}

		@Override
		protected void onPreExecute() {
			mLoginProgresssDlg.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			mLoginProgresssDlg.dismiss();

			// The status codes follow the constants above. 200 saves the account and closes with
			// RESULT_OK, 404 and 403 focus the matching field, and any other value, such as 500,
			// shows a generic failure toast.
			if (user != null) {
				switch (user.status) {
				// 登录成功
				case LOGIN_SUCCESS:
					// On success the user is saved, published to the application, the message
					// service is started, followers are loaded and settings rebuilt, all before
					// RESULT_OK is set and the screen closes.
					Utils.saveUserInfo(SignInActivity.this, user);

					videoApplication.user = user;
					VideoApplication.refreshAfterLogin = true;
					startService(new Intent(SignInActivity.this, MessageService.class));
					videoApplication.loginUser(user);
					videoApplication.getFollowers();
					videoApplication.settings = new AppSettings(SignInActivity.this);
					setResult(RESULT_OK);
					finish();
					break;
				// 帐号错误
				case ACCOUNT_ERROR:
					usernameEditText.requestFocus();
					DialogUtil.toast(SignInActivity.this, getString(R.string.login_tip_accout_not_exist), 0);
					break;
				// 密码错误
				case PASSWORD_ERROR:
					passwordEditText.requestFocus();
					DialogUtil.toast(SignInActivity.this, getString(R.string.login_tip_password_invaild), 0);
					break;

				default:
					DialogUtil.toast(SignInActivity.this, getString(R.string.login_failed), 0);
					break;
				}
			}
			super.onPostExecute(result);
		}
	}

	public static final int ACTIVITY_REQUEST_REGISTER = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ACTIVITY_REQUEST_REGISTER:// 注册页面的返回
			// A register result closes this screen only on RESULT_OK, after opening the register
			// guide.
			if (resultCode == RESULT_OK) {
				// 进入注册引导页并关闭本页面
				goToRegister2();
				finish();

			}
			break;
		default:
			// Every other request code, including 1 from OnLoginByTencent, is handled as a
			// third-party login result.
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				// otherLoginMode 非0时进入补建本地账号页面,否则进入主页面
				if (VideoApplication.getInstance().user.otherLoginMode != 0) {
					startActivity(new Intent(SignInActivity.this, ForceBuildLocalAccountActivity.class));
				} else {
					Utils.startMainTabActivity(SignInActivity.this);
				}

				finish();
				break;
			// A cancelled third-party login shows an error and keeps this screen open; other
			// result codes are ignored.
			case RESULT_CANCELED:
				DialogUtil.toast(SignInActivity.this, getString(R.string.sns_error));
				break;
			}
			break;
		}
	}

	private void goToRegister2() {
		Intent it = new Intent();
		it.setClass(this, RegisterGuideActivity.class);
		startActivity(it);
	}

	private void setWindowTitle() {
		// The header is looked up in the content view, so this must run after setContentView, as
		// onCreate does.
		TextView titleView = (TextView) findViewById(R.id.header);
		titleView.setText(getString(R.string.activity_title_signin));
	}

}
