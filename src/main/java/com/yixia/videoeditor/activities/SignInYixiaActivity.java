/*
 * Signs in with a username and password on a plain Activity that keeps its own reference to the
 * application singleton. The OK button validates input, builds a new User and runs SigninTask,
 * whose onPostExecute reads the status code that the HTTP login left in that User. Success records
 * the user in the application and returns RESULT_OK to the caller; other codes only show a toast.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class SignInYixiaActivity extends Activity {
	private EditText mEditUserName;
    private EditText mEditPassword;
    private User mUser;
    private String mPasswordString;
    private String mUserNameString;
    private ProgressDialog progressDlg;
    private VideoApplication videoApplication;
    private boolean mIsRequesting = false;
    
    public final static int LOGIN_SUCCESS = 200;
	public final static int PASSWORD_ERROR = 403;
	public final static int ACCOUNT_ERROR = 404;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_yixia_activity);
        
        initTitlebar();
        // Asks for the soft keyboard to be shown when the screen opens.
        this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));

        videoApplication = VideoApplication.getInstance();
        // Replaced by a new User on each valid submit, so this first value is never sent by
        // SigninTask.
        mUser = videoApplication.user;
        registerOnClickListener();
    }
    
    
    private void registerOnClickListener() {		
		View okButton	= findViewById(R.id.sign_in_ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onButtonClickOk();
			}
		});
	}
    
	public void onButtonClickOk() {
		// The fields are looked up here, not in onCreate, so they stay null until the first OK
		// tap. onPostExecute can use them because the task only starts from this method.
		mEditUserName = (EditText) findViewById(R.id.username_input);
        mEditPassword = (EditText) findViewById(R.id.password_input);
		mUserNameString	= mEditUserName.getEditableText().toString();
		mPasswordString	= mEditPassword.getEditableText().toString();
		
		if (Utils.isEmpty(mUserNameString)) {
			mEditUserName.requestFocus();
			DialogUtil.toast(this, getString(R.string.login_tip_accout_not_null), Toast.LENGTH_SHORT);
		}
		else if (Utils.isEmpty(mPasswordString)) {
			mEditPassword.requestFocus();
			DialogUtil.toast(this, getString(R.string.change_password_error_null), Toast.LENGTH_SHORT);
		}
		else if (!mIsRequesting) {
			mUser = new User();
			mUser.init();
			mUser.username	= mUserNameString;
			mUser.password	= mPasswordString;
			progressDlg.show();
			new SigninTask().execute();
			mIsRequesting = true;
		}
	}
	
	private void initTitlebar() {
		// 左按钮
		ImageView backImageView = (ImageView)findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default RESULT_CANCELED.
				SignInYixiaActivity.this.finish();
			}
		});
		
		// 标题
		TextView titleView = (TextView)findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.login));
		titleView.setVisibility(View.VISIBLE);
	}
	
	
	private class SigninTask extends AsyncTask<Integer, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// The login call's result is discarded; only the status and other fields it sets on
			// mUser are read afterwards.
			videoApplication.httpService.login(mUser);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			// Cleared before the switch, so any failure can be retried immediately.
			mIsRequesting = false;
			if (mUser != null) {
				// 200 succeeds, 403 focuses the password field, and 404 focuses the username
				// field; any other code, such as 500, shows a generic failure toast. Nothing is
				// shown if mUser is null.
				switch (mUser.status) {
				case LOGIN_SUCCESS:
					// No refresh flags are set here; the caller only receives RESULT_OK.
					videoApplication.login(mUser);
					setResult(RESULT_OK);
					finish();
					break;
				case PASSWORD_ERROR:
					mEditPassword.requestFocus();
					DialogUtil.toast(SignInYixiaActivity.this, getString(R.string.login_tip_password_invaild), Toast.LENGTH_SHORT);
					break;
				case ACCOUNT_ERROR:
					mEditUserName.requestFocus();
					DialogUtil.toast(SignInYixiaActivity.this, getString(R.string.login_tip_accout_not_exist), Toast.LENGTH_SHORT);
					break;
				default:
					DialogUtil.toast(SignInYixiaActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
					break;
				}
			}
			
		}
	}
}
