/*
 * A login screen that starts Sina authorization by itself one second after it opens, or at once
 * when the Sina button is tapped. It closes with RESULT_OK once the base class reports a user that
 * has a token. The delayed handler message is removed on tap and in finish, so authorization
 * doesn't start twice or after the screen is closed.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;

public class SinaLoginActivity extends SignInBaseActivity {
	
	public static final String IS_FORM = "IS_FORM";
	public static final String IS_FORM_EXPIRED = "IS_FORM_EXPIRED";
	private ProgressDialog progressDlg;
	/**
	 * Any message received here starts Sina login; only message 0 is ever sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoginBySina();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_sign_in_new_activity);
		progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));
		
		initTitlebar();
		registerOnClickListener();
		
		// Authorization starts automatically after one second unless the user taps the button
		// first.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void finish() {
		super.finish();
		handler.removeMessages(0);
		// Tells the main tab screen, through a static flag, that an add-account attempt has ended.
		MainTabActivity.addNewAccoutOkOnce = true;
	}
		
	@Override
	public void onBackPressed() {
		// Marks the exit as cancelled before closing, so the caller can tell it apart from a
		// successful login.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	private void initTitlebar(){
		ImageView qa_bar_menu_btn = (ImageView)findViewById(R.id.qa_bar_menu);
		qa_bar_menu_btn.setVisibility(View.VISIBLE);
		qa_bar_menu_btn.setImageResource(R.drawable.icon_back_new);
		qa_bar_menu_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView tv =(TextView)findViewById(R.id.page_title_text);
		tv.setText(getString(R.string.login));
		tv.setVisibility(View.VISIBLE);
	}
	
	private void registerOnClickListener() {
		View loginBtn = findViewById(R.id.sina_relativelayout);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.removeMessages(0);
				onLoginBySina();
			}
		});
	}
	
	public void onLoginBySina() {
		loginForSina(SignInBaseActivity.IS_LOGIN);
	}
	
	@Override
	protected void onCallbackResult(User user) {
		// A user without a token leaves the screen open so the user can try again.
		if( user.token != null){
			setResult(RESULT_OK);
			finish();
		}
	}
}
