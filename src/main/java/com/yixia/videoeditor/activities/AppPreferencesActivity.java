/*
 * Shows the app settings screen: nine toggle rows and ten tappable rows, with the toggles that
 * have a stored value kept in step with the shared AppSettings held by VideoApplication. onCreate
 * labels and wires the rows once, and onResume pushes the stored visit-notify and auto-upload
 * values back into their toggles each time the screen returns. Toggle changes arrive in
 * toggleChanged, keyed by the Integer tag each toggle was given; row taps arrive in onClick, keyed
 * by view id, and mostly open other screens. A version check runs as a GetNewVersionTask behind a
 * cancellable progress dialog, and both the dialog's cancel path and finish stop that task.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.AboutActivity;
import com.yixia.videoeditor.AccoutBuildActivity;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ProgressDialogLoading;
import com.yixia.videoeditor.control.ToggleButtonLand;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.GetNewVersionTask;
import com.yixia.videoeditor.util.JniLayerUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;

public class AppPreferencesActivity extends YixiaBaseActivity implements ToggleButtonLand.OnToggleChangedListener,
		View.OnClickListener {
	private boolean bIsRequesting = false;
	private AppSettings settings;
	private GetNewVersionTask getNewVersionTask;
	/**
	 * Public static flag that onButtonClickedUserSwitch sets to true; this class only ever sets it
	 * and never clears it.
	 */
	public static boolean isCallAccountManger = false;
	/**
	 * Tag values stored on each toggle so toggleChanged can tell which row fired; only the
	 * auto-upload and visit-notify values are acted on there.
	 */
	private static final int TOGGLE_BUTTON_TAG_FORWRRD_SHOW = 1;
	private static final int TOGGLE_BUTTON_TAG_COMMENT_SHOW = 2;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_SHOW = 3;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_AUTO_UPLOAD = 4;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_COMMENT_NOTIFY = 5;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_SHARE_NOTIFY = 6;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_FORWARD_NOTIFY = 7;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_MARK_NOTIFY = 8;
	private static final int TOGGLE_BUTTON_TAG_FOLLOW_VISIT_NOTIFY = 9;
	private static final int TOGGLE_BUTTON_TAG_SOFT_ENCODE = 10;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in finish.
	 */
	public static AppPreferencesActivity appPreferencesActivity = null;
	private ProgressDialogLoading progressDialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferencesActivity = this;
		setContentView(R.layout.app_preferences_activity);
		settings = VideoApplication.getInstance().settings;
		if (progressDialogLoading == null) {
			progressDialogLoading = new ProgressDialogLoading(this,getString(R.string.operation_checking_new_version));
	    }
		// Backing out of the dialog also cancels a running version check and drops the task
		// reference, so the next tap on the version row builds a fresh task.
		progressDialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (progressDialogLoading != null) {
					progressDialogLoading.dismiss();
				}
				if (getNewVersionTask != null && !getNewVersionTask.isCancelled()) {
					getNewVersionTask.cancel(true);
					getNewVersionTask = null;
				}
			}
		});
		setHeaderTitle();
		initPreferencesView(VideoApplication.getInstance().settings);
		registerOnClickListener();
		versionResume();
	}

	private void setHeaderTitle() {
		TextView title = (TextView) findViewById(R.id.page_title_text);
		title.setText(getString(R.string.menu_item_name_settings));
		View vw = findViewById(R.id.qa_bar_menu);
		vw.setVisibility(View.VISIBLE);
		vw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initPreferencesView(AppSettings settings) {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume rather than only in onCreate, so values changed elsewhere while
		// this screen was paused show up in the toggles.
		attachToToggleSettings();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void versionResume() {
		// Forces the account-binding row visible whatever its layout default is.
		findViewById(R.id.sns_build_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		// The version check is cancelled and its dialog dismissed before super.finish, so neither
		// outlives the closing window; the static instance reference is cleared here as well.
		if (getNewVersionTask != null && !getNewVersionTask.isCancelled()) {
			getNewVersionTask.cancel(true);
			getNewVersionTask = null;
		}
		if (progressDialogLoading != null) {
			progressDialogLoading.dismiss();
		}
		appPreferencesActivity = null;
		super.finish();
		// Called right after super.finish so this slide replaces the default exit animation.
		this.overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	private void registerOnClickListener() {
		// Row ids, label strings and tags are three parallel arrays matched by index, so all three
		// must keep the same order and length (nine entries each).
		int[] ib = new int[] { R.id.forward_show, R.id.comment_show, R.id.follow_show,
				R.id.visit_notifiy, R.id.comment_notifiy, R.id.share_notifiy, R.id.forward_notifiy,
				R.id.mark_notifiy, R.id.soft_encode };
		int[] label = new int[] { R.string.lable_show_forward, R.string.lable_show_comment,
				R.string.lable_show_follow, R.string.lable_visit_notifiy,
				R.string.lable_comment_notifiy, R.string.lable_share_notifiy,
				R.string.lable_forward_notifiy, R.string.lable_mark_notifiy,
				R.string.lable_soft_encode };
		// The last entry pairs the soft_encode row with the auto-upload tag, so that row's toggle
		// drives the auto-upload-without-Wi-Fi setting, the same value attachToToggleSettings
		// seeds it from.
		int[] togTag = new int[] { TOGGLE_BUTTON_TAG_FORWRRD_SHOW, TOGGLE_BUTTON_TAG_COMMENT_SHOW,
				TOGGLE_BUTTON_TAG_FOLLOW_SHOW, TOGGLE_BUTTON_TAG_FOLLOW_VISIT_NOTIFY,
				TOGGLE_BUTTON_TAG_FOLLOW_COMMENT_NOTIFY, TOGGLE_BUTTON_TAG_FOLLOW_SHARE_NOTIFY,
				TOGGLE_BUTTON_TAG_FOLLOW_FORWARD_NOTIFY, TOGGLE_BUTTON_TAG_FOLLOW_MARK_NOTIFY,
				TOGGLE_BUTTON_TAG_FOLLOW_AUTO_UPLOAD };
		for (int i = 0; i < ib.length; i++) {
			View v = findViewById(ib[i]);
			// Each row is found by its own id and then searched for shared child ids
			// (toggle_button, main_text), so every row layout must contain those inner ids.
			ToggleButtonLand togView = ((ToggleButtonLand) v.findViewById(R.id.toggle_button));
			togView.setOnToggleChangedListener(this);
			togView.setTag(togTag[i]);
			TextView viewTitle = (TextView) v.findViewById(R.id.main_text);
			viewTitle.setText(this.getString(label[i]));
		}

		// Ten clickable rows, again paired by index with their labels; index 4 is change_password,
		// which the login-mode check below depends on, so reordering this array changes which row
		// gets hidden.
		ib = new int[] { R.id.my_profile, R.id.sns_build, R.id.mail_bind, R.id.phone_bind,
				R.id.change_password, R.id.about_me, R.id.review_me, R.id.version, R.id.user_switcher,
				R.id.help };
		label = new int[] { R.string.lable_user_profile, R.string.lable_sns_build,
				R.string.lable_mail_bind, R.string.lable_phone_bind, R.string.lable_change_password,
				R.string.lable_about_me, R.string.app_preferences_post_idea, R.string.lable_version,
				R.string.lable_user_switch, R.string.help };
		for (int i = 0; i < ib.length; i++) {
			YixiaLog.systemErr("VideoApplication.getInstance().user.otherLoginMode "
					+ VideoApplication.getInstance().user.otherLoginMode);
			RelativeLayout v = ((RelativeLayout) findViewById(ib[i]));
			v.setOnClickListener(this);
			TextView viewTitle = (TextView) v.findViewById(R.id.main_text);
			viewTitle.setText(this.getString(label[i]));
			// third-party logins have no password to change
			if (VideoApplication.getInstance().user.otherLoginMode != 0 && i == 4) {
				v.setVisibility(View.GONE);
				findViewById(R.id.change_password_line).setVisibility(View.GONE);
			}
		}

		View vview = findViewById(R.id.version);
		// The version row hides its icon and shows the version string in its third text slot.
		vview.findViewById(R.id.img_view).setVisibility(View.GONE);
		TextView vtv = ((TextView) vview.findViewById(R.id.third_text));
		vtv.setText(R.string.version);

		vview = findViewById(R.id.review_me);
		vview.setClickable(true);
	}

	private void onButtonClickedVersion() {
		// The task is kept in the field so finish and the dialog's cancel listener can stop it.
		getNewVersionTask = new GetNewVersionTask(this, VideoApplication.getInstance(), true);
		getNewVersionTask.execute();
		if (progressDialogLoading != null) {
			progressDialogLoading.show();
		}
	}

	/**
	 * Closes the version-check dialog; the null check covers a dialog that was never created.
	 */
	public void dissMissDialog() {
		if (progressDialogLoading != null) {
			progressDialogLoading.dismiss();
		}
	}

	@Override
	public void toggleChanged(View v, boolean isOn) {
		// Unboxes the Integer tag set in registerOnClickListener.
		int flag = (Integer) v.getTag();
		switch (flag) {
		// Stores the choice and also pushes it to the native upload layer through resetUploadType,
		// so the setting and the native upload type agree.
		case TOGGLE_BUTTON_TAG_FOLLOW_AUTO_UPLOAD:
			settings.setAutoUploadWithoutWifi(isOn);
			resetUploadType(isOn);
			break;
		case TOGGLE_BUTTON_TAG_FOLLOW_VISIT_NOTIFY:
			// Turning visit notices off calls cancelMessageAndFans before the new value is stored;
			// turning them on only stores it.
			if (isOn == false) VideoApplication.getInstance().cancelMessageAndFans();
			settings.setVisitNotifiy(isOn);
			break;
		// Every other tag, including the show rows and the remaining notify rows, changes nothing
		// here.
		default:
			break;
		}
	}
	public void resetUploadType(boolean isOn){
		// true selects the always-upload type in the native layer, false the Wi-Fi-only type.
		if (isOn) {
			JniLayerUtil.setUploadTypeAlways();
		}else {
			JniLayerUtil.setUploadTypeOnlyWifi();
		}
	};

	public void attachToToggleSettings() {
		// Each view id is paired with the stored value at the same index; the soft_encode row
		// shows bAutoUploadWithoutWifi.
		int[] vid = new int[] {
				R.id.visit_notifiy,
				R.id.soft_encode
		};
		boolean[] isOn = new boolean[] {
				settings.bVisitNotifiy, settings.bAutoUploadWithoutWifi };

		for (int i = 0; i < vid.length; i++) {
			attachToToggleSettings(vid[i], isOn[i]);
		}
	}

	/**
	 * Make a toggle button in sync with the related shared preference value
	 * 
	 * @param vid
	 *            toggle button id
	 * @param isOn
	 *            if the toggle button is on
	 */
	public void attachToToggleSettings(int vid, boolean isOn) {
		ToggleButtonLand togView = ((ToggleButtonLand) findViewById(vid).findViewById(R.id.toggle_button));
		if (isOn) {
			togView.setOn();
		} else {
			togView.setOff();
		}
	}

	/**
	 * Shared navigation helper: extras are optional, and the push-left transition is applied right
	 * after the new screen is started.
	 */
	public void startActivity(Context packageContext, Class<?> cls, Bundle extras) {
		Intent it = new Intent();
		it.setClass(packageContext, cls);
		if (extras != null) {
			it.putExtras(extras);
		}
		startActivity(it);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onClick(View v) {
		// Ids here match the ten rows wired in registerOnClickListener; review_me starts its
		// screen directly rather than through the helper, so it gets no push-left transition.
		switch (v.getId()) {
		case R.id.my_profile:
			startActivity(this, UserProfileActivity.class, null);
			break;
		case R.id.sns_build:
			startActivity(this, AccoutBuildActivity.class, null);
			break;
		case R.id.mail_bind:
			startActivity(this, ChangeMailActivity.class, null);
			break;
		case R.id.phone_bind:
			startActivity(this, ChangeMobilePhone.class, null);
			break;
		case R.id.change_password:
			startActivity(this, ChangePasswordActivity.class, null);
			break;
		case R.id.user_switcher:
			onButtonClickedUserSwitch();
			break;
		case R.id.version:
			onButtonClickedVersion();
			break;
		case R.id.about_me:
			startActivity(this, AboutActivity.class, null);
			break;
		case R.id.review_me:
			startActivity(new Intent(this, PostIdeaActivity.class));
			break;
		case R.id.help:
			startActivity(this, HelpWebviewActivity.class, null);
			break;
		}
	}

	/**
	 * 切换帐号
	 */
	public void onButtonClickedUserSwitch() {
		// Starts the account manager, raises the static flag, then closes this screen through
		// finish so its cleanup runs.
		startActivity(new Intent(this, AccountManageActivity.class));
		isCallAccountManger = true;
		this.finish();
	}

	public void onButtonClickedAbout(View currButton) {
	}

	/**
	 * logout
	 * 
	 * @param currButton
	 */
	public void onButtonClickedLogout(View currButton) {
		// Signed-in users get a confirmation dialog; otherwise the sign-in screen opens.
		if (Utils.isLogin(VideoApplication.getInstance())) {
			logoutDialog(this);
		} else {
			startActivity(new Intent(this, SignInNewActivity.class));
		}
	}

	public void logoutDialog(Context context) {
		new AlertDialog.Builder(context).setMessage(getString(R.string.logout_hits))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The logout work runs before the dialog is dismissed; the cancel button
						// only dismisses.
						logoutOk();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();
	}

	public void logoutOk() {
		// With more than one saved account the app switches to the entry at index 1 instead of
		// logging out; with a null list, or zero or one saved accounts, the app-wide logout runs.
		ArrayList<User> info = Utils.getSaveAccount();
		if (info != null && info.size() > 1) {
			User current = info.get(0);
			User last = info.get(1);
			// The current account is removed, its friends cleared and its session logged out
			// before the next account is installed as the user.
			Utils.removeAccount(this, current);
			VideoApplication.getInstance().clearAllFriends();
			Utils.Logout(VideoApplication.getInstance());
			VideoApplication.forceRefreshForSignin();
			VideoApplication.getInstance().user = last;// 获取最近登录的一个账户
			VideoApplication.getInstance().user.status = 200;
			Utils.saveUserInfo(AppPreferencesActivity.this, last);
			VideoApplication.getInstance().getFollowers();
			// 重启服务，以便更新时，用的是最新账户的id
			stopService(new Intent(this, MessageService.class));
			VideoApplication.getInstance().clearAllMessageNotification();
			startService(new Intent(this, MessageService.class));

			// 保存用户信息，跟后者用户相同
			Utils.putSaveAccount(this, last);
			MainTabActivity.addNewAccoutOkOnce = true;
		} else {
			VideoApplication.getInstance().logout();
		}
		// Both branches end by closing this screen.
		finish();
	}
}
