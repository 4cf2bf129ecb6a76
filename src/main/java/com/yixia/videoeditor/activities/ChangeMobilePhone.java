/*
 * Lets the user replace the mobile phone number on their account. The ok button checks the typed
 * number; when it is valid, it shows the progress dialog and starts ChangeMobilePhoneTask with it.
 * The task sends the number with the in-memory user's token on a background thread and handles the
 * status on the UI thread. onResume refills the field from the in-memory user each time the screen
 * comes back.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.RegexChkUtil;
import com.yixia.videoeditor.util.Utils;

public class ChangeMobilePhone extends YixiaBaseActivity {
	private ProgressDialog progressDlg;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	
		setContentView(R.layout.change_mobile_activity);
		setWindowText();
		// Shown by the ok handler before the task starts; dismissed by onPostExecute or onDestroy.
		progressDlg = new ProgressDialog(ChangeMobilePhone.this);
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText mobliePhoneEdit = (EditText) findViewById(R.id.change_mobile_edt);
				String phone = mobliePhoneEdit.getText().toString();
				//请求修改手机号码
				if (checkMobileValid(phone)) {
					progressDlg.show();
					new ChangeMobilePhoneTask().execute(phone);
				}else{
					Toast.makeText(ChangeMobilePhone.this, getString(R.string.toast_load_mobile_phone_not_vaild), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so anything typed before the screen was paused is replaced by the
		// stored number.
		EditText editView = (EditText) findViewById(R.id.change_mobile_edt);
		editView.setText(VideoApplication.getInstance().user.mobliePhone);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private boolean checkMobileValid(String phone) {
		// Null fails at once; any other value is judged by RegexChkUtil.checkCellPhone.
		return phone == null ? false : RegexChkUtil.checkCellPhone(phone);
	}
	private void setWindowText() {
		TextView titleView = (TextView) findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.activity_title_change_mobile_phone));
		titleView.setVisibility(View.VISIBLE);
	
		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeMobilePhone.this.finish();
			}
		});
	}
	
	private class ChangeMobilePhoneTask extends AsyncTask<String , Integer, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step finishes. The success branch therefore stores exactly the number that
		 * was sent.
		 */
		private String mobilePhone;
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			// -1 is a network problem. Only 200 stores the number in preferences and on the
			// in-memory user, then closes the screen; any other status keeps the screen open.
			if (result == -1) {
				Toast.makeText(ChangeMobilePhone.this, R.string.checknetwork, Toast.LENGTH_SHORT).show();
			} else if (result == 200) {
				//修改成功
				Utils.putSharePreference(ChangeMobilePhone.this, User.TOKEN.USERINFO.toString(),
						User.TOKEN.MOBILE_PHONE_YIXIA.toString(), mobilePhone);
				VideoApplication.getInstance().user.mobliePhone = mobilePhone;
				ChangeMobilePhone.this.finish();
			}
		}
		@Override
		protected Integer doInBackground(String... params) {
			mobilePhone = params[0];
			// A new HttpService is built for each call here, rather than using the instance held
			// by the application.
			HttpService httpClient = new HttpService();
			return httpClient.changeMobilePhone(VideoApplication.getInstance().user.token, params[0]);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a dialog that is still showing does not outlive the
		// activity's window.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
		}
		super.onDestroy();
	}
}
