/*
 * Lets the signed-in user submit a new e-mail address for their account. onCreate sets up the
 * title bar, the ok button and a progress dialog. Tapping ok runs buildMail, which checks the
 * input locally and only then starts HttpBuildMail; that task's result, handled on the UI thread,
 * leads either to a toast or to closing the screen. onResume first shows the address stored in
 * shared preferences; when none is stored, it asks Utils to load user info with the handler, which
 * retries showMail on message 5.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeMailActivity extends YixiaBaseActivity implements OnClickListener {
	/**
	 * Static, so every instance shares it; set in initApplication and read by HttpBuildMail on its
	 * background thread.
	 */
	private static VideoApplication videoApplication = null;
	String mail = null;
	/**
	 * Built only when every check passes, and it carries just the new email that modfiyUser sends.
	 */
	User user = null;
	private ProgressDialog mOperatingDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	
		setContentView(R.layout.change_mail);
		setWindowTitle();
		
		// Created once here and shown by buildMail before the request; onPostExecute and onDestroy
		// dismiss it.
		mOperatingDlg = new ProgressDialog(this);
		mOperatingDlg.setMessage(getString(R.string.operating_tip));
		initApplication();
		registerOnClickListener();
	}

	public void initSoftinputType() {
		EditText mailEdt = (EditText) findViewById(R.id.remail_mail_edt);
		mailEdt.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void initApplication() {
		videoApplication = (VideoApplication) getApplication();
	}
	
	public void registerOnClickListener() {
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(this);
	}

	public void startActivity(Context packageContext, Class<?> cls) {
		final Intent it = new Intent();
		it.setClass(packageContext, cls);
		startActivity(it);
	}

	public void buildMail() {
		EditText mailEdt = (EditText) findViewById(R.id.remail_mail_edt);
		mail = mailEdt.getText().toString();

		// The checks run in order and stop at the first failure: empty, bad format, then equal to
		// the address already on the in-memory user. Only a new, well-formed address reaches the
		// network.
		if (Utils.isEmpty(mail)) {
			mailEdt.requestFocus();
			Toast.makeText(this, R.string.change_mail_error_null, Toast.LENGTH_SHORT).show();
		} else if (!this.checkMail(mail)) {
			Toast.makeText(this, R.string.mail_format_invaild, Toast.LENGTH_SHORT).show();
		} else if (VideoApplication.getInstance().user.email != null && videoApplication.user.email.equals(mail)) {
			Toast.makeText(this, R.string.the_mail_builded, Toast.LENGTH_SHORT).show();
		} else {
			user = new User();
			user.email = mail;
			mOperatingDlg.show();
			new HttpBuildMail().execute();
		}
	}

	/**
	 * doInBackground returns the status from modfiyUser. onPostExecute runs on the UI thread and
	 * dismisses the dialog. It closes the screen only on 200, shows a failure toast on 403 and a
	 * network toast on -1, and does nothing more for any other value.
	 */
	private class HttpBuildMail extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			Integer response = videoApplication.httpService.modfiyUser(videoApplication.user.token, user);
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);	
			if (mOperatingDlg.isShowing()) {
				mOperatingDlg.dismiss();
			}
			switch(result) {
			case 200:
				DialogUtil.toast(ChangeMailActivity.this,ChangeMailActivity.this.getString(R.string.change_mail_request_auth), Toast.LENGTH_LONG);
				ChangeMailActivity.this.finish();			
				break;
			case 403:
				DialogUtil.toast(ChangeMailActivity.this,ChangeMailActivity.this.getString(R.string.change_mail_error_failed), Toast.LENGTH_LONG);
				break;
			case -1:
				Toast.makeText(ChangeMailActivity.this, R.string.checknetwork, Toast.LENGTH_SHORT).show();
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

	public boolean checkMail(String mail) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher matcher = p.matcher(mail);
		return matcher.matches();
	}
	
	/**
	 * Returns false without touching the views when no address is stored, and onResume then
	 * fetches user info. Otherwise it fills the field, puts the cursor after the last character
	 * and replaces the tip text.
	 */
	public boolean showMail() {
		String mail = Utils.getSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.USER_MAIL.toString());
		if (mail == null || mail.length() == 0) {
			return false;
		}
		EditText mailTxt = (EditText) findViewById(R.id.remail_mail_edt);
		mailTxt.setText(mail);
		Editable ea = mailTxt.getText();
		Selection.setSelection(ea, ea.length());
		
		TextView buildHits = (TextView)findViewById(R.id.remail_build_state_tips);
		buildHits.setText(getString(R.string.change_mail_load_mail_builed));
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!showMail()) {
			Utils.loadUserInfoFromNetwork(handler);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Every close path, including the back icon and a successful request, goes through here, so
	 * the slide animation applies to all of them.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			buildMail();
			break;
		}
	}
	
	private void setWindowTitle() {
		TextView titleView = (TextView) findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.activity_title_active_mail));
		titleView.setVisibility(View.VISIBLE);
	
		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeMailActivity.this.finish();
			}
		});
	}


	/**
	 * Message 5 runs showMail again after the user info load reports back; other messages only
	 * reach the base handler.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 5:  //刷新界面
				if (!ChangeMailActivity.this.showMail()) {
					
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a dialog that is still showing from outliving the activity's
		// window.
		if (mOperatingDlg != null && mOperatingDlg.isShowing()) {
			mOperatingDlg.dismiss();
		}
		super.onDestroy();
	}
}
