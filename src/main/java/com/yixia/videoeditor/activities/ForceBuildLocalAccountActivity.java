/*
 * Makes the user set a local username and password. The form is prefilled with the application
 * user's username. The finish button validates both fields, then a background task sends the user
 * to the server. On a 200 code the user info is saved and RegisterGuideActivity opens; other codes
 * except -1 show JsonUtils.lastError. The back key is ignored, so leaving the screen goes through
 * a successful build.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class ForceBuildLocalAccountActivity extends Activity implements View.OnClickListener{

	private EditText usernameEditText;
	private EditText passwordEditText;
	/**
	 * Set to the application's user object itself, so writing its fields changes the shared user.
	 */
	private User user;
	private boolean isBuilding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_build_local_account_activity);

		TextView titleView = (TextView)findViewById(R.id.page_title_text);
		titleView.setText(this.getString(R.string.lable_sns_build));
		titleView.setVisibility(View.VISIBLE);

		getChildControlForNextUse();
		registerOnClickListener();
		
		// Prefills only when the application's user already has a non-empty username.
		if (VideoApplication.getInstance().user.username != null
				&& VideoApplication.getInstance().user.username.length() != 0) {
			usernameEditText.setText(VideoApplication.getInstance().user.username);
			usernameEditText.requestFocus();
		}
		user = VideoApplication.getInstance().user;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause for the analytics library's session tracking.
		MobclickAgent.onResume(this);
	};
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	private void registerOnClickListener() {
		Button finishButton = (Button) findViewById(R.id.finish_button);
		finishButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.finish_button:
			onButtonClickedOk();
			break;
		}
		
	}
	private void getChildControlForNextUse() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		
	}
	private void onButtonClickedOk() {
		buildIfInputsAreOK();		
	}
	/**
	 * Trims the input and turns blank input into null, so "   " and "" both count as missing in
	 * the checks below.
	 */
	protected String getEditTextContent(EditText edittext) {
		String text = edittext.getText().toString().trim();
		if (text.length() == 0)
			text = null;
		return text;
	}
	/**
	 * Stops at the first failed check with a toast, in this order: username present, 4–16
	 * characters, accepted by Utils.checkName; then password present, 6–16 characters, accepted by
	 * Utils.checkPassword. For example, "abc" fails the length check before the name check runs.
	 */
	private void buildIfInputsAreOK() {

		// The fields are written only after validation, so rejected input never reaches the shared
		// user.
		String username = getEditTextContent(usernameEditText);
		String password = getEditTextContent(passwordEditText);

		if (Utils.isEmpty(username)) {
			usernameEditText.requestFocus();
			DialogUtil.toast(ForceBuildLocalAccountActivity.this,
					this.getString(R.string.login_tip_accout_not_null),
					Toast.LENGTH_SHORT);
			return;
		}

		if (username.length() < 4 || username.length() > 16) {
			DialogUtil.toast(ForceBuildLocalAccountActivity.this,
					this.getString(R.string.account_format_error_length),
					Toast.LENGTH_SHORT);
			return;
		}

		if (!Utils.checkName(username, false)) {
			DialogUtil.toast(ForceBuildLocalAccountActivity.this,
					this.getString(R.string.username_format_invaild),
					Toast.LENGTH_SHORT);
			return;
		}

		if (Utils.isEmpty(password)) {
			passwordEditText.requestFocus();
			DialogUtil.toast(ForceBuildLocalAccountActivity.this,
					this.getString(R.string.change_password_error_null),
					Toast.LENGTH_SHORT);
			return;
		}
		
		if (password.length() < 6 || password.length() > 16) {
			DialogUtil.toast(ForceBuildLocalAccountActivity.this,
					this.getString(R.string.password_format_error_length),
					Toast.LENGTH_SHORT);
			return;
		}
		if (!Utils.checkPassword(password)) {
			DialogUtil.toast(
					ForceBuildLocalAccountActivity.this,
					this.getString(R.string.password_format_error_invaild_char),
					Toast.LENGTH_SHORT);
			return;
		}

		user.username = username;
		user.password = password;
		user.token = VideoApplication.getInstance().user.token;

		new ForceBuildLocalAccountTask().execute();
	}

	private class ForceBuildLocalAccountTask extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog progressDlg;		
		@Override
		protected Integer doInBackground(Void... params) {
			HttpService httpClient = new HttpService();
			// onPostExecute compares the returned code against -1 and 200.
			return httpClient.buildLocalAccount(user);
		}
		
		
		protected void onPostExecute(Integer returnCode) {
			super.onPostExecute(returnCode);		
			// onPreExecute creates the dialog and runs before doInBackground, so the dialog exists
			// here.
			progressDlg.dismiss();
			if (returnCode == -1)
			{
				onException();
			}
			else if(returnCode == 200)
			{
				onSuccess();
			}
			else
			{
				// Any other code shows the message left in JsonUtils.lastError, then clears it so
				// a later response cannot show it again.
				Toast.makeText(ForceBuildLocalAccountActivity.this,
						JsonUtils.lastError, Toast.LENGTH_SHORT).show();
				JsonUtils.lastError = null;
			}
		}
		
		/**
		 * Saves the application user, which holds the new credentials because user refers to it,
		 * and sets the refreshAfterLogin flag before opening the guide screen.
		 */
		private void onSuccess() {
			Utils.saveUserInfo(ForceBuildLocalAccountActivity.this,VideoApplication.getInstance().user);
		    VideoApplication.refreshAfterLogin = true;
		 	Intent intent = new Intent();
			startActivity(new Intent(ForceBuildLocalAccountActivity.this, RegisterGuideActivity.class));
			finish();			
		}
		private void onException(){
			
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg = new ProgressDialog(ForceBuildLocalAccountActivity.this);
			progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
			progressDlg.show();
		}
	}

	/**
	 * Empty override, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
