/*
 * Screen for changing the logged-in user's password, reached through a tap on OK that runs
 * modfiyPassword. That method validates the three entries on the main thread and, only if every
 * check passes, shows a progress dialog and starts HttpChangePassword. The task sends the old and
 * new passwords stored in the activity's fields to the application's HTTP service in the
 * background. It then dismisses the dialog and reports the returned status code, closing the
 * screen on success.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class ChangePasswordActivity extends YixiaBaseActivity  implements View.OnClickListener{
	private static VideoApplication videoApplication = null;

	private EditText oldEdt = null;
	private EditText newEdt = null;
	private EditText retypeEdt = null;
	private CheckBox showChk = null;
	
	/**
	 * Filled by modfiyPassword just before the task starts, and read by HttpChangePassword on its
	 * background thread.
	 */
	String oldPasswd = null;
	String newPasswd = null;
	String retypePasswd = null;
	
	/**
	 * Inclusive bounds checked on the new and retyped passwords: lengths 6 through 16 pass, so 5
	 * or 17 characters are rejected.
	 */
	private final int MAX_PASSWORD_LENGTH = 16;
	private final int MIN_PASSWORD_LENGTH = 6;
	
	private ProgressDialog progressDlg = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Opens the soft keyboard as the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.change_passwd);
		
		setWindowTitle();

		// One dialog serves the whole life of the activity; it is shown before the task starts and
		// dismissed in onPostExecute or onDestroy.
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.modify_ing));
		
		oldEdt = (EditText) findViewById(R.id.repasswd_old_edt);
		newEdt = (EditText) findViewById(R.id.repasswd_new_edt);
		retypeEdt = (EditText) findViewById(R.id.repasswd_retype_edt);
		showChk = (CheckBox) findViewById(R.id.change_passwd_show_chk);
		
		// Called after the field lookups above because the checkbox listener registered here
		// toggles those three fields.
		initApplication();
		registerOnClickListener();
	}
	
	public void initSoftinputType(){
		EditText oldPassword = (EditText) findViewById(R.id.repasswd_old_edt);
		oldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	public void initApplication(){
		videoApplication = (VideoApplication) getApplication();
	}
	
	/**
	 * related to clicks and show hide
	 */
	public void registerOnClickListener(){
		// Every id in this array is routed to this activity's onClick.
		int [] bIDs = {
			R.id.ok_button,
		};
		for(int i = 0; i < bIDs.length; i++){
			View button = (View) findViewById(bIDs[i]);
			button.setOnClickListener(this);
		}
		
		View okBtn = findViewById(R.id.ok_button);
		okBtn.setVisibility(View.VISIBLE);
		
		CheckBox showChk = (CheckBox) findViewById(R.id.change_passwd_show_chk);
		showChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked swaps all three fields to plain text, unchecked masks them again; the
				// typed text itself is untouched.
				if (isChecked) {
					oldEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 retypeEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					oldEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
					retypeEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	
	/**
	 * start activity
	 * @param context
	 * @param clazz
	 */
	public void startActivity(Context context, Class<?> clazz){
		Intent it = new Intent();
		it.setClass(context, clazz);
		startActivity(it);
	}
	
	/**
	 * 修改密码
	 */
	public void modfiyPassword(){
		//check
		oldPasswd = oldEdt.getText().toString();
		newPasswd = newEdt.getText().toString();
		retypePasswd = retypeEdt.getText().toString();

		// Checks run in a fixed order: empty fields, then length, then the CJK ideograph ranges,
		// then match. The first failure focuses the offending field, shows a message and returns
		// without any request.
		if (Utils.isEmpty(oldPasswd)) {
			oldEdt.requestFocus();
			Toast.makeText(this, R.string.change_password_error_null,Toast.LENGTH_SHORT).show();
			return;
		} 
		if (Utils.isEmpty(newPasswd)) {
			newEdt.requestFocus();
			Toast.makeText(this, R.string.change_password_error_null,Toast.LENGTH_SHORT).show();
			return;
		} 
		if (Utils.isEmpty(retypePasswd)) {
			retypeEdt.requestFocus();
			Toast.makeText(this, R.string.change_password_error_null,Toast.LENGTH_SHORT).show();
			return;
		} 
		
		// Only the new and retyped values are length-checked; the old password's length is not.
		if (newPasswd.length() > MAX_PASSWORD_LENGTH
				|| newPasswd.length() < MIN_PASSWORD_LENGTH) {
			Toast.makeText(this, R.string.change_password_error_length,Toast.LENGTH_SHORT).show();
			newEdt.requestFocus();
			return;
		} 
		
		if (retypePasswd.length() > MAX_PASSWORD_LENGTH
				|| retypePasswd.length() < MIN_PASSWORD_LENGTH) {
			DialogUtil.showVerticalToast(this, getString(R.string.change_password_error_length));
			retypeEdt.requestFocus();
			return;
		}

		// Matches a single character in the CJK ideograph ranges; a password is rejected when
		// Utils.matchSequence reports a match.
		String regex = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
		if(Utils.matchSequence(true, regex, oldPasswd)) {
			DialogUtil.showVerticalToast(this, getString(R.string.change_password_error_invaild_chinese_char));
			oldEdt.requestFocus();
			return;
		}
		if (Utils.matchSequence(true, regex, newPasswd)) {
			DialogUtil.showVerticalToast(this, getString(R.string.change_password_error_invaild_chinese_char));
			newEdt.requestFocus();
			return;
		}
		if (Utils.matchSequence(true, regex, retypePasswd)) {
			DialogUtil.showVerticalToast(this, getString(R.string.change_password_error_invaild_chinese_char));
			retypeEdt.requestFocus();
			return;
		}
		
		// compareTo is zero only for identical strings, so any difference, including letter case,
		// counts as a mismatch.
		if (retypePasswd.compareTo(newPasswd) != 0) {
			DialogUtil.showVerticalToast(this, getString(R.string.change_password_error_match));
			newEdt.requestFocus();
			return;
		}
		
		// The dialog is shown before execute so it stays visible for the whole request.
		progressDlg.show();
		HttpChangePassword task = new HttpChangePassword();
		task.execute();
		
		return;
	}
	
	/**
	 * 修改密码
	 *
	 */
	private class HttpChangePassword extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends the stored session token with both passwords; the service's status code is
			// what onPostExecute switches on.
			int statusCode = videoApplication.httpService.changePassword(videoApplication.user.token, oldPasswd, newPasswd);
			return statusCode;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			
			// -1 is reported as a network problem, 200 as success and the screen closes, 403 and
			// 404 as a rejected change; any other code only dismisses the dialog.
			switch (result) {
			case -1:
				Toast.makeText(ChangePasswordActivity.this, R.string.checknetwork, Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(ChangePasswordActivity.this, R.string.change_password_error_successed, Toast.LENGTH_SHORT).show();
				ChangePasswordActivity.this.finish();
				break;
			case 403:
			case 404:
				Toast.makeText(ChangePasswordActivity.this, R.string.change_password_error_failed, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing dialog from outliving the activity's window.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, so the back icon and a successful change both leave with the
		// same slide animation.
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			modfiyPassword();
			break;
		}

	}
	
	private void setWindowTitle(){
		TextView title = (TextView)findViewById(R.id.page_title_text);
		title.setText(getString(R.string.activity_title_change_password));
		title.setVisibility(View.VISIBLE);
		
		ImageView backImageView = (ImageView)findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(android.view.View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		
		backImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
