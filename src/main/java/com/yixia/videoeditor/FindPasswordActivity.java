/*
 * Lets a user ask for a new password by email. The OK button copies the typed address onto the
 * shared application User, rejects an empty address with a dialog, and otherwise shows the
 * progress dialog and runs FindPassword in the background. A true result shows a long toast and
 * closes the screen; false refocuses the field and shows a not-found dialog.
 */
package com.yixia.videoeditor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.activities.YixiaBaseActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class FindPasswordActivity extends YixiaBaseActivity {

	/**
	 * Holds the latest instance, set in onCreate.
	 */
	public static FindPasswordActivity registerActivity = null;
	private EditText emailEditText; // user email
	private ProgressDialog operatingDlg;

	private static VideoApplication videoApplication;
	/**
	 * The same object as videoApplication.user, so the email written here changes the
	 * application's user.
	 */
	private User user; // user param

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		registerActivity = this;
		initBanner();
		videoApplication = (VideoApplication) getApplication();
		user = videoApplication.user;
		emailEditText = (EditText) findViewById(R.id.email);
		// Created once and reused by every request: shown in the click handler and dismissed in
		// onPostExecute.
		operatingDlg = new ProgressDialog(FindPasswordActivity.this);
		operatingDlg.setMessage(getString(R.string.operation_ing));
	}

	public void initBanner() {
		TextView view = (TextView) findViewById(R.id.header);
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address is stored on the user before the check, so even an empty entry
				// replaces the previous email.
				user.email = emailEditText.getEditableText().toString();
				if (Utils.isEmpty(user.email)) {
					emailEditText.requestFocus();
					DialogUtil.buildDialog(v.getContext(), null,
							getString(R.string.findpassword_mailnot_null));
					return;
				}
				operatingDlg.show();
				new FindPassword().execute();
			}
		});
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

	private class FindPassword extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reads the email from user, which the click handler filled just before execute().
			Boolean b = videoApplication.httpService.findPassword(user.email);
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed first so the progress dialog closes on both outcomes.
			operatingDlg.dismiss();
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(
						FindPasswordActivity.this,
						getString(R.string.findpassword_newpassword_sent),
						Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				emailEditText.requestFocus();
				DialogUtil.buildDialog(FindPasswordActivity.this, null,
						getString(R.string.findpassword_mailnot_exist));
			}
		}

	}
}
