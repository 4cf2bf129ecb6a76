/*
 * Binds an external account to the current user. AccountBindTask encrypts the typed username and
 * password with XXTEA and sends them along with the user's token. Any error text the request left
 * in JsonUtils.lastError is shown and cleared. A true result then copies the linked-account fields
 * from mUser into the USERINFO shared preferences and returns RESULT_OK. mUser is the
 * application's user captured in onCreate, and it is shared with the rest of the app.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.XXTEA;

public class SinaAccountBuildActivity extends Activity{
	/**
	 * Same object as the application's user, so setting isSina below also changes what the rest of
	 * the app sees.
	 */
	private User mUser;
	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private ProgressDialog progressDlg;
	private boolean mIsRequesting = false;
	
	private String mUsernameString;
	private String mPasswordString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_account_build_activity);
		
		// 标题
		onCreateTitlebar();
		
		mUserNameEdit = (EditText)findViewById(R.id.username_edit);
		mPasswordEdit = (EditText)findViewById(R.id.password_edit);
		
		progressDlg = new ProgressDialog(this);
	    progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));

	    mUser = VideoApplication.getInstance().user;
	}
	
	private void onCreateTitlebar() {
		ImageView leftButton = (ImageView)findViewById(R.id.qa_bar_menu);
		leftButton.setImageResource(R.drawable.icon_back_new);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SinaAccountBuildActivity.this.finish();
			}
		});
		
		TextView pageTitle = (TextView)findViewById(R.id.page_title_text);
		pageTitle.setText(R.string.activity_title_build_sina_account);
		pageTitle.setVisibility(View.VISIBLE);
	}
	
	public void onButtonClickedBuild(View view) {
		// The typed values are never stored on mUser; they are only passed, encrypted, to the bind
		// call.
		mUsernameString	= mUserNameEdit.getEditableText().toString();
		mPasswordString = mPasswordEdit.getEditableText().toString();
		
		if (Utils.isEmpty(mUsernameString)) {
			mUserNameEdit.requestFocus();
			DialogUtil.toast(this, getString(R.string.login_tip_accout_not_null), Toast.LENGTH_SHORT);
		}
		else if (Utils.isEmpty(mPasswordString)) {
			mPasswordEdit.requestFocus();
			DialogUtil.toast(this, getString(R.string.change_password_error_null), Toast.LENGTH_SHORT);
		}
		else if (!mIsRequesting) {
			progressDlg.show();
			new AccountBindTask().execute();
			mIsRequesting = true;
		}
	}
	
	public void onButtonClickedCancel(View view) {
		finish();
	}
	
	private class AccountBindTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; both credentials are encrypted with the same key and passed
            // after the user's token.
            final HttpService httpService = VideoApplication.getInstance().httpService;
            return httpService.bindSinaEx(mUser,
            							  mUser.token, 
            							  XXTEA.encrypt(mUsernameString, "XXTEA_KEY_PLACEHOLDER"),
            							  XXTEA.encrypt(mPasswordString, "XXTEA_KEY_PLACEHOLDER"));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mIsRequesting = false;
            progressDlg.dismiss();
            // lastError is static and shared. It is shown only when it is non-empty and not "ok",
            // then set to null so the same text does not show after the next request. This check
            // also runs when the bind succeeded.
            if(JsonUtils.lastError !=null && JsonUtils.lastError.length()>0 && !JsonUtils.lastError.equals("ok")){
            	DialogUtil.toast(SinaAccountBuildActivity.this,JsonUtils.lastError, Toast.LENGTH_SHORT);
            	JsonUtils.lastError = null;
            }
            if (result) {
            	// Each linked-account field is written under the USERINFO preference group, using
            	// the TOKEN enum names as keys.
            	Utils.putSharePreference(SinaAccountBuildActivity.this, User.TOKEN.USERINFO.toString(),
                		User.TOKEN.SINA_USERNAME.toString(), mUser.sinaUsername);
	        	Utils.putSharePreference(SinaAccountBuildActivity.this, User.TOKEN.USERINFO.toString(),
	            		User.TOKEN.SINA_TOKEN.toString(), mUser.sinaToken);
	        	Utils.putSharePreference(SinaAccountBuildActivity.this, User.TOKEN.USERINFO.toString(),
	            		User.TOKEN.SINA_WEIBOID.toString(), mUser.sinaWeiboId);
	        	Utils.putSharePreference(SinaAccountBuildActivity.this, User.TOKEN.USERINFO.toString(),
	            		User.TOKEN.SINA_TOKEN_SECRET.toString(), mUser.sinaTokenSecret);
	        	// The bind flag is stored as the string "true", not as a boolean.
	        	Utils.putSharePreference(SinaAccountBuildActivity.this, User.TOKEN.USERINFO.toString(),
	            		User.TOKEN.ISBUILD_SINA.toString(), "true");
	            
	        	// Also set in memory so readers of the shared user see the binding without
	        	// reloading preferences.
	        	mUser.isSina = true;
	            setResult(RESULT_OK);
	            finish();
            }
            else {
                // The screen stays open with RESULT_CANCELED set, so the user can retry, and a
                // later success replaces that result.
                setResult(RESULT_CANCELED);
            }
        }
    }
}
