/*
 * Creates a new account from a username and password. A tap on the next button runs
 * loginIfInputsAreOK, which validates both fields locally and, if they pass, starts RegisterTask
 * with a progress dialog. The task calls HttpService.register with the shared User object and then
 * branches on user.status. On status 200 the user becomes the application's current user, is
 * saved, and the activity finishes with RESULT_OK; other codes show a message. registerTaskIsRun
 * stops a second request while one runs.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class RegisterActivity extends YixiaBaseActivity implements View.OnClickListener{

	/**
	 * Values compared with user.status after registration; 200 is success, while 404 and 403 map
	 * to the username-invalid and account-exists messages.
	 */
	public static final int LOGIN_SUCCESS = 200;
	public static final int PASSWORD_ERROR = 403;
	public static final int ACCOUNT_ERROR = 404;

	private VideoApplication videoApplication;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private String userNameString;
	private String passwordString;
	private User user;
	private ProgressDialog progressbar;
	private boolean registerTaskIsRun = false;
	private TextView leftTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		
		leftTextView = (TextView) findViewById(R.id.left_textview);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setText(R.string.back);
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		user = new User();
		user.init();
		setWindowTitle();
		videoApplication = VideoApplication.getInstance();
		
		registerOnClickListener();
		getChildControlForNextUse();
		progressbar = new ProgressDialog(this);
		progressbar.setMessage(getString(R.string.progressbar_message_register));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	* <p>Methods:registerOnClickListener()       
	* <p>Description: 注册按钮监听器
	 */ 
	private void registerOnClickListener() {
		Button button = (Button) findViewById(R.id.next);
		button.setOnClickListener(this);
	}

	/**
	* <p>Methods:getChildControlForNextUse()       
	* <p>Description: 获得共后续使用的子控件
	 */ 
	private void getChildControlForNextUse() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.next:
			loginIfInputsAreOK();
		}
	}
	
	private void loginIfInputsAreOK()
	{
		if(registerTaskIsRun)
			return;
		// Inputs are trimmed, and a blank field becomes null.
		user.username = getEditTextContent(usernameEditText);
		user.password = getEditTextContent(passwordEditText);
		// Checks run in a fixed order and stop at the first failure: username present, 4 to 16
		// characters, accepted by checkName, then password present, 6 to 16 characters, accepted
		// by checkPassword. E.g. "abc" fails at the length check with no network call.
		if(Utils.isEmpty(user.username))
		{
			usernameEditText.requestFocus();
			DialogUtil.toast(this, getString(R.string.login_tip_accout_not_null), 0);
			return;
		}else if(user.username.length() < 4 || user.username.length() > 16 ){
			DialogUtil.toast(this, getString(R.string.account_format_error_length), 0);
			return;
		}else if(!Utils.checkName(user.username, false))
		{
			DialogUtil.toast(this, getString(R.string.username_format_invaild), 0);
			return;
		}else if(Utils.isEmpty(user.password)){
			passwordEditText.requestFocus();
			DialogUtil.toast(this, getString(R.string.change_password_error_null), 0);
			return;
		}else if (user.password.length() < 6 || user.password.length() > 16 ){
			DialogUtil.toast(this, getString(R.string.password_format_error_length), 0);
			return;
		}
		else if (!Utils.checkPassword(user.password)){
			DialogUtil.toast(this, getString(R.string.password_format_error_invaild_char), 0);
			return;
		}
		
		// The flag is set right after execute, still on the UI thread, so a repeated tap returns
		// at the top of this method until onPostExecute clears it.
		if(!registerTaskIsRun) {
			progressbar.show();
			new RegisterTask().execute();
			registerTaskIsRun = true;
		}
	}

	/**
	 * Returns the trimmed text, or null when nothing but whitespace was entered; e.g. "  bob "
	 * gives "bob" and "   " gives null.
	 */
	protected String getEditTextContent (
			EditText edittext){
		String s = edittext.getText().toString().trim();
		if(s.length() == 0)
			s = null;
		return s;
	}

	/**
	* <p>Methods:setWindowTitle()       
	* <p>Description: 设置窗口标题
	 */ 
	private void setWindowTitle() {
		TextView titleView = (TextView) findViewById(R.id.header);
		titleView.setText(getString(R.string.activity_title_register));
	}

	private class RegisterTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// The outcome is not returned; onPostExecute reads it from the user fields after this
			// call.
			HttpService httpClient = new HttpService();
			httpClient.register(user);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressbar.dismiss();
			// Cleared before branching so the user can correct the input and resubmit after any
			// failure.
			registerTaskIsRun = false;
			
			if(user != null)
			{
				switch(user.status)
				{
				case LOGIN_SUCCESS:
					// Marks the account as freshly registered before it replaces the application's
					// user and is written to storage.
					user.isNewRegister = true;
					user.goWhereForNewRegister = 0;
					videoApplication.user = user;
					Utils.saveUserInfo(RegisterActivity.this, videoApplication.user);
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case ACCOUNT_ERROR:
					usernameEditText.requestFocus();
					DialogUtil.toast(RegisterActivity.this, getString(R.string.username_format_invaild), 0);
					break;
				case PASSWORD_ERROR:
					passwordEditText.requestFocus();
					DialogUtil.toast(RegisterActivity.this, getString(R.string.login_tip_accout_exist), 0);
					break;
				default:
					DialogUtil.toast(RegisterActivity.this,
							getString(R.string.register_failed), 0);
					break;
				}
			}
			super.onPostExecute(result);
		}
		
		
		
	}
}
