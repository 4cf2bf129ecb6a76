/*
 * Lets a signed-in user send feedback made of free text plus up to six numbered checkbox
 * categories, posted through HttpService.feedback along with OS, SDK, device model and app version
 * strings. The title bar OK button gathers the checked boxes into checkText and then starts
 * AsyncTaskPostIdea, which shows a progress dialog and closes the screen on success. A separate
 * link follows the service's Weibo account; when the app user is not bound to Sina it first goes
 * through loginForSina, and onCallbackResult then stores the returned Sina credentials.
 * mIsRequesting blocks a second submission while one is in flight.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

/**
 * 提交意见与反馈界面
 * 
 */
public class PostIdeaActivity extends SignInBaseActivity {

	private PostIdeaActivity postIdeaActivity;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so a tap arriving
	 * after execute() already sees true.
	 */
	private boolean mIsRequesting = false;
	private ProgressDialog progressDialog;
	private EditText mEditIdea;
	/**
	 * Position in this array defines the number sent for each checkbox: index 0 is reported as 1.
	 */
	private Integer[] ids = new Integer[] { R.id.checkBox, R.id.checkBox2,
			R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6 };
	private CheckBox[] checkBoxs = new CheckBox[ids.length];

	/**
	 * Filled by checkBoxs() on the UI thread before a post starts, and read by the background
	 * task.
	 */
	private StringBuffer checkText = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_idea_activity);
		
		postIdeaActivity = this;
		mEditIdea = (EditText) findViewById(R.id.edit_idea);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
		
		initTitlebar();
		
		initCheckBoxs();
		findViewById(R.id.follow_paike_weibo_textview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!VideoApplication.getInstance().user.isSina) {
							// 登陆SinaWeibo
							loginForSina(1);
						} else {
							new AsyncFollowPaikeWeibo().execute();
						}
					}
				});
	
	}
	
	public void initCheckBoxs() {
		for (int i = 0; i < ids.length; i++) {
			checkBoxs[i] = (CheckBox) findViewById(ids[i]);
		}
	}

	/**
	 * Rebuilds checkText as the 1-based positions of the checked boxes joined by commas; e.g.
	 * boxes at indices 0 and 2 checked give "1,3", and none checked gives an empty string.
	 */
	public void checkBoxs() {
		checkText.setLength(0);
		for (int i = 0; i < ids.length; i++) {
			if (checkBoxs[i].isChecked()) {
				if (checkText.length() > 0) {
					checkText.append("," + (i + 1));
				} else {
					checkText.append(i + 1);
				}
			}
		}
	}

	/**
	 * 初始化标题栏按钮
	 */
	private void initTitlebar() {
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsRequesting) {
					return;
				}
				checkBoxs();
				String ideaString = mEditIdea.getText().toString();
				// Empty text is still accepted when at least one category is checked; it is then
				// sent as an empty string.
				if (ideaString == null || ideaString.length() <= 0) {
					if(checkText.length() > 0) {
						new AsyncTaskPostIdea().execute("");
					} else {
						DialogUtil.toast(PostIdeaActivity.this,
								PostIdeaActivity.this.getString(R.string.feedback_content_not_null));
					}
				} else if (!mIsRequesting) {
					new AsyncTaskPostIdea().execute(ideaString);
				}
			}
		});

		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.app_preferences_post_idea));

		View view = findViewById(R.id.qa_bar_menu);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCallbackResult(User result) {
		// A null sinaToken means binding failed; otherwise each credential is both persisted under
		// USERINFO and copied into the in-memory app user, so later follow taps skip the login.
		if (result.sinaToken != null) {
			Utils.putSharePreference(this,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_USERNAME.toString(), result.sinaUsername);
			videoApplication.user.sinaUsername = result.sinaUsername;
			Utils.putSharePreference(this,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN.toString(), result.sinaToken);
			videoApplication.user.sinaToken = result.sinaToken;
			Utils.putSharePreference(this,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_WEIBOID.toString(), result.sinaWeiboId);
			videoApplication.user.sinaWeiboId = result.sinaWeiboId;
			Utils.putSharePreference(this,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN_SECRET.toString(),
					result.sinaTokenSecret);
			videoApplication.user.sinaTokenSecret = result.sinaTokenSecret;
			Utils.putSharePreference(this,
					User.TOKEN.USERINFO.toString(),
					User.TOKEN.ISBUILD_SINA.toString(), "true");
			videoApplication.user.isSina = true;
		} else {
			// lastError is cleared after display so a stale message is not shown again.
			DialogUtil.toast(PostIdeaActivity.this, JsonUtils.lastError, 0);
			JsonUtils.lastError = null;
		}
	}

	private class AsyncFollowPaikeWeibo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(PostIdeaActivity.this,
						getString(R.string.operation_success), 0).show();
			} else {
				Toast.makeText(PostIdeaActivity.this,
						getString(R.string.operation_error), 0).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {

			HttpService httpService = HttpService
					.getInstance(PostIdeaActivity.this);

			return httpService
					.followPaikeWeibo(VideoApplication.getInstance().user.token);
		}
	}

	private class AsyncTaskPostIdea extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			mIsRequesting = true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			mIsRequesting = false;
			// On success the toast is shown and the activity finishes; on failure the screen stays
			// open with the text intact so the user can retry.
			if (result) {
				Toast.makeText(PostIdeaActivity.this, getString(R.string.post_idea_content_send_success), 0)
						.show();
				finish();
			} else {
				Toast.makeText(PostIdeaActivity.this,
						getString(R.string.operation_error), 0).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the idea text, possibly empty; the OS field is the os string with the
			// SDK version appended.
			HttpService httpService = new HttpService(PostIdeaActivity.this);
			return httpService.feedback(
					VideoApplication.getInstance().user.token, params[0],
					postIdeaActivity.getString(R.string.os)
							+ DeviceUtil.getSDKVersion(),
					DeviceUtil.getDeviceModel(),
					postIdeaActivity.getString(R.string.version), checkText.toString());
		}
	}
}
