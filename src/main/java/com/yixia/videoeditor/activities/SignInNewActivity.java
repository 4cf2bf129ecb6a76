/*
 * Signs a user in with a typed username and password on a background task, or hands off to
 * third-party OAuth activities and reacts to their results. onButtonClickOk validates both fields,
 * builds a fresh User and starts SigninTask. The task's onPostExecute then maps the status code
 * written into that User to a success path or a toast. A successful login sets static
 * force-refresh flags on several other activities and resets the main tab index, so those screens
 * reload. The "isCallBack" and IS_FORM extras decide where back navigation and finish send the
 * user next.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class SignInNewActivity extends SignInBaseActivity {
	
    private EditText mEditUserName;
    private EditText mEditPassword;

    /**
     * Starts as the application's current user, then is replaced by a new User on each valid
     * submit; SigninTask reads the status that the login call leaves on it.
     */
    private User mUser;
    private String mPasswordString;
    private String mUserNameString;
    private ProgressDialog progressDlg;

    /**
     * Keeps a second SigninTask from starting while one runs; it is set after execute and cleared
     * in onPostExecute, both on the UI thread, so a double tap on OK sends only one request.
     */
    private boolean mIsRequesting = false;
    /**
     * Read from the launching intent; when true, back opens the account manager and every finish
     * sets a flag on MainTabActivity.
     */
    public boolean isCallBack = false;
	
	/**
	 * Compared against User.status after login; any other value falls into the generic failure
	 * toast.
	 */
	public final static int LOGIN_SUCCESS = 200;

	public final static int PASSWORD_ERROR = 403;
	
	public final static int ACCOUNT_ERROR = 404;
	
	/**
	 * Intent extra key; when its value equals IS_FORM_EXPIRED, ignoring case, back navigation
	 * reopens the main tab activity with CLEAR_TOP.
	 */
	public static final String IS_FORM = "IS_FORM";
	
	public static final String IS_FORM_EXPIRED = "IS_FORM_EXPIRED";
	
	private String isFrom;
	
	/**
	 * Matched against requestCode in onActivityResult to tell which flow returned.
	 */
	public static final int REQUEST_CODE_YIXIA_SIGNIN = 100;

    public static final int REQUEST_CODE_TENCENT_SIGNIN = 101;

    public static final int REQUEST_CODE_RENREN_SIGNIN = 102;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_new_activity);
		
		Intent intent = getIntent();
		if (intent != null) {
			isCallBack = intent.getBooleanExtra("isCallBack", false);
			isFrom = intent.getStringExtra(IS_FORM);
		}
		
		progressDlg = new ProgressDialog(this);
        progressDlg.setMessage(getString(R.string.progessbar_toast_opeateing));

        mUser = VideoApplication.getInstance().user;
        mEditUserName = (EditText) findViewById(R.id.username_input);
        mEditPassword = (EditText) findViewById(R.id.password_input);
        // No IME action is requested, but the listener still runs on an editor action: it hides
        // the keyboard and submits just as the OK button does, and returning false leaves default
        // handling in place.
        mEditPassword.setImeOptions(EditorInfo.IME_ACTION_NONE);
        mEditPassword.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                onButtonClickOk();
                return false;
            }
        });
        
        initTitlebar();
        getChildControlForNextUse();

        registerOnClickListener();
	}
	
	@Override
	public void finish(){
		// This runs on every finish, including after a successful login, so the main tab flag is
		// set whenever the screen was opened with isCallBack.
		super.finish();
		if(isCallBack){
			MainTabActivity.addNewAccoutOkOnce = true;
		}
	}
	@Override
	public void onBackPressed() {
		// Both checks can fire, starting two activities before super.onBackPressed() closes this
		// one; with neither extra set, back only closes the screen.
		if(isCallBack){
			startActivity(new Intent(SignInNewActivity.this,AccountManageActivity.class));
		}
		if(isFrom != null && isFrom.equalsIgnoreCase(IS_FORM_EXPIRED)){
			startActivity(new Intent(SignInNewActivity.this,MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		super.onBackPressed();
	}

	private void initTitlebar() {
		ImageView backImageView = (ImageView)findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView titleView = (TextView)findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.login));
		titleView.setVisibility(View.VISIBLE);
	}
	
	private void getChildControlForNextUse() {
		
        mEditPassword = (EditText) findViewById(R.id.password_input);
	}
	
	private void onLoginByTencent() {
		// The result returns to onActivityResult under REQUEST_CODE_TENCENT_SIGNIN, where only
		// RESULT_OK acts.
		Intent intent = new Intent(SignInNewActivity.this, TencentOauthSns.class);
		intent.putExtra("fromwhere", 2);
        startActivityForResult(intent, REQUEST_CODE_TENCENT_SIGNIN);
	}
	
	private void onLoginByRenren() {
		Intent intent = new Intent(SignInNewActivity.this, RenrenOauthSns.class);
		intent.putExtra("fromwhere", 4);
        startActivityForResult(intent, REQUEST_CODE_RENREN_SIGNIN);
	}
	private void registerOnClickListener() {
		
		View tencentView = findViewById(R.id.tencent_item);
		tencentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginByTencent();
			}
		});
		
		View renrenView = findViewById(R.id.renren_item);
		renrenView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginByRenren();
			}
		});
		
		// Routes through onLoginBySina to the inherited loginForSina with argument 0.
		View yixiaView = findViewById(R.id.sina_item);
		yixiaView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginBySina();
			}
		});
		
		View okButton	= findViewById(R.id.sign_in_ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onButtonClickOk();
			}
		});
	}
	
	public void onButtonClickOk() {
		// Username is checked before password, so each tap shows at most one toast and focuses the
		// field at fault; while a request is pending, a valid tap is ignored without feedback.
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
			// A new User is built for each attempt so fields left by an earlier try don't carry
			// into this one.
			mUser = new User();
			mUser.init();
			mUser.username	= mUserNameString;
			mUser.password	= mPasswordString;
			progressDlg.show();
			new SigninTask().execute();
			mIsRequesting = true;
		}
	}
	
	public void onLoginBySina() {
		loginForSina(0);
	}
	
	public void onButtonClickRegister(View view) {
		startActivityForResult(new Intent(this, RegisterActivity.class), SignInActivity.ACTIVITY_REQUEST_REGISTER);
	}
	
	//sina success turn to Main Activity
	private void onLoginSuccessed(){
		// Persists the user and the saved-account entry before swapping the application's user.
		Utils.saveUserInfo(SignInNewActivity.this, mUser);
		Utils.putSaveAccount(SignInNewActivity.this, mUser);
		videoApplication.user	= mUser;
		
		// The service is stopped before it is started, so it begins fresh instead of only getting
		// another start call on a running instance.
		stopService(new Intent(SignInNewActivity.this, MessageService.class));
		startService(new Intent(SignInNewActivity.this, MessageService.class));
		videoApplication.getFollowers(); 

		videoApplication.settings = new AppSettings(SignInNewActivity.this);
		
		// The main tab is opened only when the application's user is not marked as a first login.
		if(!VideoApplication.getInstance().user.isFirstLogin){
        	Utils.startMainTabActivity(SignInNewActivity.this);
        }

		MainTabActivity.tabId = 0;
		MyActivity.isForceRefresh = true; // 我。
		FeedActivity.isForceRefresh = true;
		AtMsgActivity.isForceRefresh = true;
		CommentMsgTabActivity.isForceRefresh = true;
		FollowMsgActivity.isForceRefresh = true;
		SystemMsgActivity.isForceRefresh = true;
		
	}
	
	//tencent,renren success turn to Main Activity
		private void onLoginSNSSuccessed() {
	        if(!VideoApplication.getInstance().user.isFirstLogin){
	        	Utils.startMainTabActivity(SignInNewActivity.this);
	        }
	        forceRefresh();
	    }
	
	/**
	 * The flags are static, so they stay set in the process after this activity finishes.
	 */
	protected void forceRefresh() {
		MainTabActivity.tabId = 0;
		MyActivity.isForceRefresh = true; // 我。
		FeedActivity.isForceRefresh = true;
		AtMsgActivity.isForceRefresh = true;
		CommentMsgTabActivity.isForceRefresh = true;
		FollowMsgActivity.isForceRefresh = true;
		SystemMsgActivity.isForceRefresh = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration opens the guide screen and closes this one.
		if (requestCode == SignInActivity.ACTIVITY_REQUEST_REGISTER && resultCode == RESULT_OK) {
			startActivity(new Intent(this, RegisterGuideActivity.class));
			finish();
		}
		// This result only refreshes and closes; no main tab is started here.
		if (requestCode == REQUEST_CODE_YIXIA_SIGNIN && resultCode == RESULT_OK) {
			forceRefresh();
            finish();
		}
		if (requestCode == REQUEST_CODE_TENCENT_SIGNIN) {
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK);
                    onLoginSNSSuccessed();
                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
		
		if (requestCode == REQUEST_CODE_RENREN_SIGNIN) {
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK);
                    onLoginSNSSuccessed();
                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
	}
	
	@Override
	protected void onCallbackResult(User result) {
		// Only a non-null token closes the screen; a result without one leaves it open for another
		// try.
		if(result.token !=null){
			finish();
		}
	}

	/**
	 * The login call's result is not used; onPostExecute reads only the fields it sets on mUser.
	 */
	private class SigninTask extends AsyncTask<Integer, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			videoApplication.httpService.login(mUser);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the flag cleared before the switch, so a failed attempt
			// can be retried at once.
			progressDlg.dismiss();
			mIsRequesting = false;
			if (mUser != null) {
				// Example: status 403 focuses the password field and shows the invalid-password
				// toast; 500 falls to the generic failure toast.
				switch (mUser.status) {
				case LOGIN_SUCCESS:
					// On success the application records the user, the flags are set, and
					// RESULT_OK is returned before finish, which also sets the main tab flag when
					// isCallBack is true.
					videoApplication.login(mUser);
					forceRefresh();
					setResult(RESULT_OK);
					finish();
					break;
				case PASSWORD_ERROR:
					mEditPassword.requestFocus();
					DialogUtil.toast(SignInNewActivity.this, getString(R.string.login_tip_password_invaild), Toast.LENGTH_SHORT);
					break;
				case ACCOUNT_ERROR:
					mEditUserName.requestFocus();
					DialogUtil.toast(SignInNewActivity.this, getString(R.string.login_tip_accout_not_exist), Toast.LENGTH_SHORT);
					break;
				default:
					DialogUtil.toast(SignInNewActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
					break;
				}
			}
			
		}
	}
}
