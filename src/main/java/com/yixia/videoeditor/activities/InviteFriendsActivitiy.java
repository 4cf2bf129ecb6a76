/*
 * Invites one Sina Weibo user, whose nickname and avatar URL arrive as intent extras, by posting a
 * mention message through HttpService. The invite button first requires the current user to be
 * linked to Sina; if not, it calls loginForSina(1), and the result comes back through
 * onCallbackResult, which saves it to shared preferences and to the in-memory user. Once linked,
 * InviteTask sends the message off the UI thread while a progress dialog shows, and bIsRequesting
 * blocks a second send until the task reports back. A successful post shows a toast and closes the
 * screen; any other result asks the user to check the network.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.CircularImage;

/**
 * 邀请好友界面
 *
 */
public class InviteFriendsActivitiy  extends SignInBaseActivity {
	private CircularImage photoView;
	private TextView nameTextView;
	private ProgressDialog progressDialog;
	
	private String mNameString;
	private String mUserIconString;
	
	/**
	 * True from the button tap until onPostExecute; both run on the UI thread.
	 */
	private boolean bIsRequesting = false;
	
	private AsyncImageLoader asyncImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends_activity);
		setWindowText();
		registerOnClickListener();
		Intent intent = getIntent();
		// Either extra may be missing; it then stays null, and the matching view is left as laid
		// out.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				mNameString = bundle.getString(User.TOKEN.SINAWEIBO_NICK.toString());
				mUserIconString = bundle.getString(User.TOKEN.SINAWEIBO_ICON.toString());
			}
		}
		asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
		photoView = (CircularImage)findViewById(R.id.cover_user_photo);
		nameTextView = (TextView)findViewById(R.id.name);
		if (mUserIconString != null) {
			VideoApplication.getInstance().loadHeaderImage(this, mUserIconString, photoView);
		}
		if (mNameString != null)
			nameTextView.setText(mNameString);
	}
	
	private void registerOnClickListener() {
		Button inviteButton = (Button)findViewById(R.id.invite_button);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!VideoApplication.getInstance().user.isSina) {
					loginForSina(1);
				} else if (bIsRequesting == false && mNameString != null) {
					bIsRequesting = true;
					progressDialog.show();
					new InviteTask().execute();
				}
			}
		});
	}
	
	private void setWindowText(){
		TextView textView = (TextView)findViewById(R.id.page_title_text);
		textView.setText(R.string.inviteFriends);
		textView.setVisibility(View.VISIBLE);
		ImageView leftButton = (ImageView)findViewById(R.id.qa_bar_menu);
		leftButton.setImageResource(R.drawable.icon_back_new);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCallbackResult(User result) {
		// A non-null sinaToken marks a successful link. Each field is written to the USERINFO
		// preferences and copied onto videoApplication.user, ending with isSina, so the next tap
		// sends the invite.
		if (result.sinaToken != null) {
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_USERNAME.toString(), result.sinaUsername);
			videoApplication.user.sinaUsername = result.sinaUsername;
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN.toString(), result.sinaToken);
			videoApplication.user.sinaToken = result.sinaToken;
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_WEIBOID.toString(), result.sinaWeiboId);
			videoApplication.user.sinaWeiboId = result.sinaWeiboId;
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN_SECRET.toString(), result.sinaTokenSecret);
			videoApplication.user.sinaTokenSecret = result.sinaTokenSecret;
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.ISBUILD_SINA.toString(), "true");
			videoApplication.user.isSina = true;
		} else {
			// On failure the last JSON error is shown and then cleared, so it is not shown again.
			DialogUtil.toast(this,JsonUtils.lastError,0);
			JsonUtils.lastError = null;
		}
	}
	
	private  class InviteTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... arg0) {
			HttpService mHttpClient = new HttpService();
			// The message is the @nickname, a greeting naming the current user's nick, then the
			// invite hint text.
			String msg = "@" + mNameString + " hi，我是" + VideoApplication.getInstance().user.nick 
					+ "," + getString(R.string.hint_invite_text);
			// The result code from shareWeibo is passed through unchanged; onPostExecute treats 0
			// as success.
			return mHttpClient.shareWeibo(VideoApplication.getInstance().user.token, "", msg, Integer.toString(1));
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog and the flag are reset before the result is checked, so a failed send can
			// be retried with another tap.
			progressDialog.dismiss();
			bIsRequesting = false;
			if (result == 0) {
				Toast.makeText(InviteFriendsActivitiy.this, getString(R.string.toast_invite_ok), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(InviteFriendsActivitiy.this, getString(R.string.checknetwork), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
