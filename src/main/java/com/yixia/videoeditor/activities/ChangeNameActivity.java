/*
 * Lets the user change their nickname. modfiyName checks the typed name's weighted length and
 * allowed characters, then shows the progress dialog and starts HttpChangeName, which sends the
 * name with the in-memory user's token. On success, the new nick is written to shared preferences
 * and to the in-memory user, Utils is told of the change, and the screen closes. Failures show a
 * toast that may include JsonUtils.lastError. onResume fills the field from the in-memory nick
 * each time.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;

public class ChangeNameActivity extends YixiaBaseActivity implements OnClickListener {
	
	/**
	 * Static and shared across instances; set in initApplication and read from HttpChangeName's
	 * background thread.
	 */
	private static VideoApplication videoApplication = null;
	private String name = null;	
	private EditText nameEdt = null;

	/**
	 * Inclusive bounds. modfiyName applies them to the weighted length from length(), while
	 * checkNewName applies them to the raw character count.
	 */
	private int NAME_LENGTH_MAX = 16;
	private int NAME_LENGTH_MIN = 4;
	
	private ProgressDialog operatingDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	
		
		setContentView(R.layout.change_name);
		setWindowTitle();	
		operatingDlg = new ProgressDialog(this);
		operatingDlg.setMessage(getString(R.string.modify_ing));
		nameEdt =(EditText)findViewById(R.id.rename_name_edt);
		initApplication();
		registerOnClickListener();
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

	public void modfiyName() {
		name = nameEdt.getText().toString();
		
		if (Utils.isEmpty(name)) {
			nameEdt.requestFocus();
			DialogUtil.showVerticalToast(this,getString(R.string.change_name_error_null));
		} else {
			// This is the weighted length, so a name of two CJK characters already counts as 4 and
			// passes the minimum.
			int length = length(name);

			if (length < NAME_LENGTH_MIN || length > NAME_LENGTH_MAX) {
				DialogUtil.showVerticalToast(this,getString(R.string.change_name_error_length));
			} else {
				if (name.length() != 0) {
					// Allows only CJK ideographs in the basic block, ASCII letters, digits, hyphen
					// and underscore; the length check above has already limited the size.
					String format1 = "^[\\u4e00-\\u9fa5A-Za-z0-9\\-\\_]*$";

					if (!Utils.matchSequence(false, format1, name)) {
						DialogUtil.showVerticalToast(this,getString(R.string.change_name_error_invaild_char));
						return;
					}
				}
				operatingDlg.show();
				new HttpChangeName().execute();			
			}
		}
	}

	private class HttpChangeName extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {			
			// name is the field that modfiyName read before the task started.
			return videoApplication.httpService.changeName(videoApplication.user.token,name);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);				
			if (operatingDlg.isShowing()) {
				operatingDlg.dismiss();
			}

			switch (result) {
			case 200:
				Toast.makeText(ChangeNameActivity.this, R.string.change_name_error_successed,
						Toast.LENGTH_SHORT).show();
				Utils.putSharePreference(ChangeNameActivity.this, User.TOKEN.USERINFO.toString(),
						User.TOKEN.NICK_YIXIA.toString(), name);
				videoApplication.user.nick=name;
				Utils.notifyUserInfoChange();	
				showNick();
				ChangeNameActivity.this.finish();
				break;
			case -1:
				Toast.makeText(ChangeNameActivity.this, R.string.checknetwork, Toast.LENGTH_SHORT).show();
				break;
			default:
				// JsonUtils.lastError is static. It is appended to the toast when non-empty, and
				// reset to an empty string after every result other than 200 and -1, so a later
				// failure does not show an old message.
				if(JsonUtils.lastError !=null && JsonUtils.lastError.length() != 0){
					Toast.makeText(ChangeNameActivity.this, ChangeNameActivity.this.getString(R.string.change_name_error_failed)+","+JsonUtils.lastError,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ChangeNameActivity.this, ChangeNameActivity.this.getString(R.string.change_name_error_failed),Toast.LENGTH_SHORT).show();
				}
				JsonUtils.lastError = "";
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

	public int length(String value) {
		int valueLength = 0;
		String chinese = "[\u0391-\uFFE5]";

		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength++;
			}
		}
		return valueLength;
	}

	/**
	 * Returns -1 when the raw character count is outside 4 to 16. Returns -2 when
	 * Utils.matchSequence rejects the pattern of 4 to 16 word or CJK characters with a lookbehind
	 * against a trailing underscore. Returns 0 otherwise. Unlike modfiyName, it does not weight
	 * CJK characters.
	 */
	public int checkNewName(String name) {
		int result = 0;

		if (name.length() > NAME_LENGTH_MAX || name.length() < NAME_LENGTH_MIN) {
			result = -1;
		} else {
			String format1 = "[\\w\u4e00-\u9fa5]{" + NAME_LENGTH_MIN + "," + NAME_LENGTH_MAX + "}(?<!_)";

			if (!Utils.matchSequence(false, format1, name)) {
				result = -2;
			}
		}

		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		showNick();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	/**
	 * Looks the field up again by id and moves the cursor to the end, so typing continues after
	 * the current nick.
	 */
	private void showNick() {
		EditText nameEdt = (EditText) findViewById(R.id.rename_name_edt);
		nameEdt.setText(videoApplication.user.nick);
		Editable ea = nameEdt.getText();
		Selection.setSelection(ea, ea.length()); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		  	
		case R.id.ok_button:
			modfiyName();
			break;
		}
	}

	private void setWindowTitle() {
		TextView titleView = (TextView) findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.activity_title_nick));
		titleView.setVisibility(View.VISIBLE);
	
		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeNameActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a dialog that is still showing does not outlive the
		// activity's window.
		if (operatingDlg != null && operatingDlg.isShowing()) {
			operatingDlg.dismiss();
		}
		super.onDestroy();
	}
}
