/*
 * Lets the user title a recorded or imported video, attach a place, topics, friends and emoticons,
 * choose share targets, and then queue the upload through utilityAdapter.JobOperation calls keyed
 * by the intent's guid. Location comes from the application's cached "lat,lng" string or a fresh
 * fix and reaches mainHandler as message 200. From there it goes either to GeoToAddressTask's
 * reverse lookup or to the ChoosePlaceActivity3 picker, ending in placeTitle and locationString,
 * which postLocation sends on submit. Topic, friend and emoticon picks all append to one edit
 * field, whose TextWatcher keeps the leftCount budget that gates submission. Share checkboxes are
 * synced with the user's bound accounts on each resume.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.AccoutBuildActivity;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Emoticon;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.UserProfiles;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, where only ok_button is handled, and as the checked-change
 * listener for the three share checkboxes registered in onCreate.
 */
public class ShareMomentActivity extends SignInBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request codes for the place, friend and topic pickers. onActivityResult also matches 0, 1
	 * and 2 for account binding and 9999 for the GPS retry.
	 */
	public static final int ACTIVITY_REQUESET_CHOOSE_PLACE = 13;
	public static final int ACTIVITY_REQUESET_CHOOSE_FRIEND = 15;
	public static final int ACTIVITY_REQUESET_CHOOSE_TOPIC = 16;
	/**
	 * Values expected in the "intentType" extra. A missing extra reads as 0, which matches neither
	 * value, so mainHandler then opens no place screen after a location result.
	 */
	public static final int INTENT_TYPE_CAMERA_VIDEO = 1;
	public static final int INTENT_TYPE_IMPORT_VIDEO = 2;

	/**
	 * Set in onCreate and cleared in both finish and onDestroy. GeoToAddressTask checks it before
	 * touching its progress dialog.
	 */
	public static ShareMomentActivity shareMomentActivityInstance = null;

	/**
	 * Only half of this is ever used, giving a budget of 80 units in resetLeftCharNumberTextView
	 * and updateLelfCharNumber.
	 */
	private static int TITLE_MAX_LENGTH = 160;

	private int intentType;
	private String guid; // video record guid
	/**
	 * Each forceCancel flag becomes true when the user unchecks the box of an already bound
	 * account (see onCheckedChanged). versionResume reads the flags so it does not re-check those
	 * boxes on resume.
	 */
	public boolean forceCancelSinaShare = false; // switch : control the enable
	// share to sina weibo
	public boolean forceCancelTencentShare = false; // switch : control the
	// enable share to tencent
	// weibo
	private boolean forceCancelRenrenShare = false; // switch : control the
	// enable share to renren

	private VideoApplication videoApplication;
	private UtilityAdapter utilityAdapter;

	private NotificationUtil notificationUtil;

	private String placePoint; // the place location info
	/**
	 * Makes the first location attempt run without a progress dialog. The first caller of
	 * checkLocationVaildAndDoLocation or GeoToAddressTask.onPreExecute clears it, and later
	 * attempts show one.
	 */
	private boolean isFristEnter = true; // the enter place page is first
	/**
	 * For camera videos, only the first location result triggers a reverse lookup. Later results
	 * open the place picker instead.
	 */
	private boolean isFristTime = true;
	private String msgString = null; // content of the edit text view
	private EditText editView; // edit view
	/**
	 * Set by updateLelfCharNumber and read by checkLeftCharNumberVaild. It stays 0 until the text
	 * first changes, so an untouched field passes the length check.
	 */
	private double leftCount; // left char count
	/**
	 * onButtonClickedOk queues the upload job only while this flag is false.
	 */
	private boolean bIsStartUpload = false; // flag indicate upload video task
	// start or not
	private TextView leftCharNumberTipView = null;
	private ImageView editTextClearView = null;

	/**
	 * Stored as "latitude,longitude", the same order as VideoApplication.location. It is passed to
	 * VideoUtil.setLocation.
	 */
	private String locationString;
	private EmoticonsAdapter adapter;
	private EmoticonParser emoticonParser;
	private GridView emoticonGridView;
	private RelativeLayout emoticonLayout;
	/**
	 * Holds the friends from the most recent picker result. tencentCheckFriends holds the subset
	 * actually used when substituting names.
	 */
	private ArrayList<Friend> checkedList;
	private CheckBox sinaCheckbox;
	private CheckBox tencentCheckbox;
	private CheckBox renrenCheckBox;
	// 上传百分比
	private ProgressBar progressbar;
	private TextView uploadTextView;
	/**
	 * Once progress reaches 100, this blocks updateUploadText from overwriting the percentage
	 * label.
	 */
	private boolean isUploadText = false;

	// 地点地址
	private String mPlaceNameOut;
	/**
	 * mPlaceName, mDistrictname and mCityName are filled by GeoToAddressTask.onSuccess and joined
	 * into mPlaceNameOut. An empty mPlaceNameOut means no place is attached.
	 */
	private String mPlaceName;
	private String mDistrictname;
	private String mCityName;
	private TextView placeNameTextView;
	private LinearLayout namePlaceLayout;
	private ImageView locationButtonView;
	/**
	 * The place text actually posted on submit. postLocation skips when it is null or empty.
	 */
	private String placeTitle;
	// video size
	private TextView videoSizeTextview;

	/**
	 * Runs on the thread that created the activity, so messages sent during onCreate are handled
	 * only after onCreate returns, by which point getIntentBundle has set intentType.
	 */
	public final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				// The first location attempt never showed progressDialog, so it is dismissed only
				// on later attempts.
				if (!isFristEnter) {
					progressDialog.dismiss();
				}
				// For camera videos, msg.obj is the "longitude,latitude" string built in
				// checkLocationVaildAndDoLocation and becomes GeoToAddressTask's only parameter.
				if (intentType == INTENT_TYPE_CAMERA_VIDEO) {
					if (isFristTime) {
						new GeoToAddressTask().execute((String) msg.obj);// 请求地址
						isFristTime = false;
					} else {
						changeLocation();
					}
				}
				// Imported videos skip the reverse lookup and always go straight to the place
				// picker.
				if (intentType == INTENT_TYPE_IMPORT_VIDEO) {
					changeLocation();
				}
			}
				break;
			// location lookup failed
			case 201:
				// A failed fix only closes the dialog, leaving the place row as
				// checkLocationVaildAndDoLocation already hid it.
				if (!isFristEnter) {
					progressDialog.dismiss();
				}
				break;
			// Sent by onButtonClickedOk one second after the upload starts, after finish has been
			// called. It still fires because the handler keeps its own queue.
			case 400:
				notificationUtil.showNotification(getString(R.string.video_uploading_exist));
				break;
			// Cases 0 and 1 carry their payload as a String in msg.obj: a whole-number percent for
			// 0, label text for 1.
			case 0:
				updateUploadProgreebar((String) msg.obj);
				break;
			case 1:
				updateUploadText((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * progress must be an integer string, or parseInt throws. At exactly "100" the label shows the
	 * percent and isUploadText locks it against later text updates.
	 */
	public void updateUploadProgreebar(String progress) {
		progressbar.setProgress(Integer.parseInt(progress));
		if (Integer.parseInt(progress) == 100) {
			isUploadText = true;
			uploadTextView.setText(progress + "％");
		}
	}

	/**
	 * Text updates are ignored when empty or after the 100 percent label was set.
	 */
	public void updateUploadText(String text) {
		if (StringUtil.isNotEmpty(text) && !isUploadText) {
			uploadTextView.setText(text);
		}
	}

	/**
	 * Topic to put into the edit text when the page starts.
	 */
	public static String topicNameFromTopicDetail = null;
	/**
	 * One-shot pair, consumed by trySetupTopic in onCreate. Both are reset after use so a later
	 * visit does not re-insert the topic.
	 */
	public static boolean isNeedForceSetupTopic = false;

	/**
	 * Replaces the whole edit text with the topic, wrapping it in '#' unless it already starts
	 * with one. Only the first character is checked, so "#trip" is kept as is while "trip" becomes
	 * "#trip#".
	 */
	private void trySetupTopic() {
		if (isNeedForceSetupTopic
				&& (topicNameFromTopicDetail != null
						&& topicNameFromTopicDetail.length() != 0)) {
			EditText editText = (EditText) findViewById(R.id.edit_text);
			if (topicNameFromTopicDetail.substring(0, 1).equals("#")) {
				editText.setText(topicNameFromTopicDetail);
			} else {
				editText.setText("#" + topicNameFromTopicDetail + "#");
			}

			Editable ea = editText.getText();
			// Moves the cursor to the end so typing continues after the inserted topic.
			Selection.setSelection(ea, ea.length());

			isNeedForceSetupTopic = false;
			topicNameFromTopicDetail = null;
		}
	}

	/**
	 * Pads the topic to the "#...#" form and appends it to the existing text, e.g. "trip" or
	 * "#trip" both become "#trip#". A lone "#" is left unchanged because it both starts and ends
	 * with '#'.
	 */
	private void updateTopic(String topic) {
		if (topic == null || topic.length() == 0) {
			return;
		}

		if (!topic.substring(0, 1).equals("#")) {
			topic = "#" + topic;
		}

		if (!topic.substring(topic.length() - 1, topic.length()).equals("#")) {
			topic = topic + "#";
		}

		EditText editText = (EditText) findViewById(R.id.edit_text);
		String contentString = editText.getText().toString();

		// The result goes through emoticonParser.replace so emoticon codes already in the text
		// keep rendering after setText.
		if (contentString == null || contentString.length() == 0) {
			editText.setText(emoticonParser.replace(topic));
		} else {
			editText.setText(emoticonParser.replace(contentString + topic));
		}

		Editable ea = editText.getText();
		Selection.setSelection(ea, ea.length());
	}

	/**
	 * Clearing happens only after confirmation; the dialog cannot be dismissed by back or an
	 * outside touch.
	 */
	private void showClearTextTipDialog() {
		new AlertDialog.Builder(ShareMomentActivity.this)
				.setTitle(getString(R.string.hint))
				.setMessage(getString(R.string.dialog_msg_clear_content))
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								onButtonClickedCleanEditText();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Request 0 comes from goToSNSBuild, 1 from TencentOauthSns, and 2 from RenrenOauthSns.
	 * Checking a box here re-enters onCheckedChanged, which now sees the bound account and clears
	 * that box's forceCancel flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: {
			switch (resultCode) {
			case Activity.RESULT_OK:
				sinaCheckbox.setChecked(true);
				break;
			default:
				break;
			}
		}
			break;
		// For the OAuth screens, 0 is RESULT_CANCELED and shows an error toast, while -1 is
		// RESULT_OK and checks the box.
		case 1: {
			switch (resultCode) {
			case 0:
				DialogUtil.toast(ShareMomentActivity.this, getString(R.string.sns_error));
				break;
			case -1:
				tencentCheckbox.setChecked(true);
				break;
			default:
				break;
			}
		}
			break;
		case 2: {
			switch (resultCode) {
			case 0:
				DialogUtil.toast(ShareMomentActivity.this, getString(R.string.sns_error));
				break;
			case -1:
				renrenCheckBox.setChecked(true);
				break;
			default:
				break;
			}
		}
			break;
		case ACTIVITY_REQUESET_CHOOSE_PLACE: {
			if (resultCode == Activity.RESULT_OK) {
				// Relies on the place picker returning extras under "namePlace" and
				// "locationPlace" whenever it reports RESULT_OK.
				Bundle bundle = data.getExtras();
				placeTitle = bundle.getString("namePlace");
				locationString = bundle.getString("locationPlace");

				mPlaceNameOut = placeTitle;
				placeNameTextView.setText(placeTitle);
				namePlaceLayout.setVisibility(View.VISIBLE);
				locationButtonView.setImageResource(R.drawable.icon_location);
			}
		}
			break;
		case ACTIVITY_REQUESET_CHOOSE_FRIEND: {
			if (resultCode == Activity.RESULT_OK) {
				// Keeps the picked list, then appends the formatted "@name" text to the editor.
				ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("checkedFriends");

				checkedList = friends;
				String friendsString = formatCheckedFriends(friends);
				if (friendsString != null) {
					updateAddPeopleText(friendsString);
				} else {
					// An empty selection returns before super.onActivityResult is reached.
					return;
				}
			}
		}
			break;
		case ACTIVITY_REQUESET_CHOOSE_TOPIC: {
			if (resultCode == Activity.RESULT_OK) {
				String topic = data.getExtras().getString("topicName");
				updateTopic(topic);
			}
		}
			break;
		case 9999:
			// Code 9999 retries locating only if GPS is now on, clearing the application-wide
			// isNotShowLocation opt-out first.
			if (videoApplication.isOpenGPS()) {
				videoApplication.isNotShowLocation = false;
				checkLocationVaildAndDoLocation();
			}

			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getIntentBundle() {
		Intent it = getIntent();
		guid = it.getStringExtra("guid");
		// Both extras are read after the location request starts in onCreate. This is still in
		// time, because results arrive through mainHandler later.
		intentType = it.getIntExtra("intentType", 0);
	}

	private void updateAddPeopleText(String friendsString) {
		String editContent = editView.getText().toString();
		if (editContent == null || editContent.length() == 0) {
			// Appends one space after the mentions so further typing is separated from the last
			// name.
			editView.setText(emoticonParser.replace(friendsString + " "));
		} else {
			editView.setText(emoticonParser.replace(editContent + friendsString
					+ " "));
		}

		Editable ea = editView.getText();
		Selection.setSelection(ea, ea.length());
	}

	/**
	 * Friends whose groupPostion is 3. Their names are swapped for suid2 in the share message
	 * built by onButtonClickedOk.
	 */
	private List<Friend> tencentCheckFriends = new ArrayList<Friend>();

	private String formatCheckedFriends(ArrayList<Friend> checkedList) {
		int size = checkedList.size();
		StringBuffer stringBuffer = new StringBuffer();
		if (size != 0) {
			tencentCheckFriends.clear();
			for (int i = 0; i < size; i++) {
				Friend friend = checkedList.get(i);
				if (friend.groupPostion == 3) {
					tencentCheckFriends.add(friend);
				}
				stringBuffer.append("@" + friend.name + " ");
			}

			String checkedFriends = new String(stringBuffer);
			checkedFriends = checkedFriends.substring(0, checkedFriends.length() - 1);
			return checkedFriends;
		} else {
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the layout for the soft keyboard and shows the keyboard on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.share_moment_activity);

		namePlaceLayout = (LinearLayout) findViewById(R.id.location_name_layout);
		placeNameTextView = (TextView) findViewById(R.id.place_name);
		locationButtonView = (ImageView) findViewById(R.id.icon_location);
		emoticonLayout = (RelativeLayout) findViewById(R.id.emoticon_layout);

		notificationUtil = new NotificationUtil(this);
		progressDialog = new ProgressDialog(ShareMomentActivity.this);
		progressDialog
				.setMessage(getString(R.string.loading_tips_location));

		sinaCheckbox = (CheckBox) findViewById(R.id.checkbox_sina);
		tencentCheckbox = (CheckBox) findViewById(R.id.checkbox_tencent);
		renrenCheckBox = (CheckBox) findViewById(R.id.checkbox_renren);

		sinaCheckbox.setOnCheckedChangeListener(this);
		tencentCheckbox.setOnCheckedChangeListener(this);
		renrenCheckBox.setOnCheckedChangeListener(this);

		videoSizeTextview = (TextView) findViewById(R.id.video_size_textview);
		videoApplication = (VideoApplication) getApplication();
		// Locating starts automatically only for camera videos whose user has not opted out.
		// Otherwise the location icon shows as disabled and the place row is hidden.
		if (RecordPreviewActivity.videoType == RecordPreviewActivity.VIDEO_TYPE_CAMERA) {
			if (!videoApplication.isNotShowLocation) {
				checkLocationVaildAndDoLocation();
			} else {
				locationButtonView
						.setImageResource(R.drawable.icon_location_disable);
				namePlaceLayout.setVisibility(View.GONE);
			}
		} else {
			locationButtonView.setImageResource(R.drawable.icon_location_disable);
			namePlaceLayout.setVisibility(View.GONE);
		}

		// guid must be read before showVideoPreview runs at the end of onCreate, because the
		// thumbnail is looked up by it.
		getIntentBundle();
		setWindowTitle();
		setupEmoticon();

		// Published before the TextWatcher and topic setup, so an early GeoToAddressTask can show
		// its dialog.
		shareMomentActivityInstance = ShareMomentActivity.this;
		utilityAdapter = videoApplication.utilityAdapter;

		leftCharNumberTipView = (TextView) findViewById(R.id.left_text_tip);
		editView = (EditText) findViewById(R.id.edit_text);
		// Registered before trySetupTopic, so a preset topic already updates the remaining-count
		// label.
		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					msgString = s.toString();
					emoticonParser.replace(msgString);
					leftCharNumberTipView.setVisibility(View.VISIBLE);
				} else {
					msgString = null;
					resetLeftCharNumberTextView();
				}

				updateLelfCharNumber();
			}
		});

		editView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the editor hides the emoticon panel. isShowEmoticon is left unchanged,
				// so the next emoticon-button press takes the hide branch first.
				emoticonLayout.setVisibility(View.GONE);
			}
		});

		editTextClearView = (ImageView) findViewById(R.id.edit_clear_view);
		editTextClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearTextTipDialog();
			}
		});

		// The byte count is a decimal string, e.g. "204800" shows as "200KB" after integer
		// division by 1024. A non-numeric value would make Long.valueOf throw.
		if (videoApplication.mLastRecordSizeBytes != null
				&& videoApplication.mLastRecordSizeBytes.length() > 0) {
			videoSizeTextview.setText(Long
					.valueOf(videoApplication.mLastRecordSizeBytes) / 1024
					+ "KB");
		}
		// try do setup topic
		trySetupTopic();
		// show video preview
		showVideoPreview();
	}

	private void onButtonClickedCleanEditText() {
		editView.setText("");
		// setText("") also fires the TextWatcher, which resets leftCount to 80. The explicit reset
		// also hides the clear button.
		resetLeftCharNumberTextView();
	}

	private void resetLeftCharNumberTextView() {
		leftCharNumberTipView.setText(Integer.toString((TITLE_MAX_LENGTH / 2)));
		leftCharNumberTipView.setTextColor(Color.parseColor("#8C8B8B"));

		editTextClearView.setVisibility(View.GONE);
	}

	/**
	 * Chinese characters cost 1 and English characters half a unit rounded up, out of 80. For
	 * example, 10 Chinese and 5 English characters give 80 - 10 - ceil(2.5) = 67, shown in grey.
	 * 75 Chinese and 11 English give 80 - 75 - 6 = -1, shown in red.
	 */
	private void updateLelfCharNumber() {
		if (msgString == null || msgString.length() == 0) {
			leftCharNumberTipView.setText(Integer
					.toString((TITLE_MAX_LENGTH / 2)));
			if (editTextClearView.isShown())
				editTextClearView.setVisibility(View.GONE);
		} else {
			int chineseCount = StringUtil.getChineseCharCount(msgString);
			int englishCount = StringUtil.getEnglishCount(msgString);

			double englishCountHalf = englishCount / 2.00;
			leftCount = (TITLE_MAX_LENGTH / 2 - chineseCount - Math
					.ceil(englishCountHalf));
			if (leftCount >= 0) {
				int leftInt = (int) leftCount;
				leftCharNumberTipView.setText(Integer.toString(leftInt));
				leftCharNumberTipView
						.setTextColor(Color.parseColor("#8C8B8B"));
			} else {
				// Negative totals are always whole numbers here, so the floor only converts the
				// value for display.
				int leftInt = (int) Math.floor(leftCount);
				leftCharNumberTipView.setText(Integer.toString(leftInt));
				leftCharNumberTipView.setTextColor(Color.parseColor("#FF0202"));
			}

			if (!editTextClearView.isShown()) {
				editTextClearView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showVideoPreview() {
		// No thumbnail for the guid leaves the layout's default image.
		Bitmap bitmap = Utils.getMiniVideoBitmapByGuid(guid);
		if (bitmap != null) {
			ImageView imageView = (ImageView) findViewById(R.id.video_preview);
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// version resume
		versionResume();
	}

	/**
	 * Checks the share boxes of the accounts that are already bound.
	 */
	private void versionResume() {
		// QQ login
		if (videoApplication.user.isQq && !forceCancelTencentShare) {
			// Runs on every resume, including after returning from the OAuth screens. A box is
			// checked only when its account is bound and the user has not explicitly unchecked it.
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_tencent);
			checkBox.setChecked(true);
		}
		// sina weibo login
		if (videoApplication.user.isSina && !forceCancelSinaShare) {
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_sina);
			checkBox.setChecked(true);
		}
		
		// renren netword login
		if (videoApplication.user.isRenRen && !forceCancelRenrenShare) {
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_renren);
			checkBox.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared here as well as in finish, so the instance is not held when the activity is
		// destroyed without finish.
		shareMomentActivityInstance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Confirms leaving. The positive button sends job code 12 for this guid before finishing;
		// cancelling keeps the user on the page.
		new AlertDialog.Builder(ShareMomentActivity.this)
				.setTitle(
						getString(R.string.dialog_msg_share_video_onback_hit_title))
				.setMessage(
						getString(R.string.dialog_msg_share_video_onback_hit))
				.setPositiveButton(R.string.lable_derp,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								utilityAdapter.JobOperation(guid,
										12, "");
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.lable_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			onButtonClickedOk();
			break;
		default:
			break;
		}
	}

	private void startFeedActivity() {
		Intent it = new Intent();
		it.setClass(this, FeedActivity.class);
		startActivity(it);
	}

	/**
	 * Stores the title as job code 9 on the upload job for guid.
	 */
	private void setVideoTitle(String guid, String title) {
		utilityAdapter.JobOperation(guid, 9, title);
	}

	/**
	 * true maps to "off" and false to "all", sent as job code 10. onButtonClickedOk always passes
	 * false.
	 */
	private void setPrivate(String guid, boolean flag) {
		String privateString = new String();
		if (flag) {
			privateString = "off";
		} else {
			privateString = "all";
		}

		utilityAdapter.JobOperation(guid, 10, privateString);
	}

	/**
	 * Joins the friends' suid values with commas, e.g. "x" and "y" give "x,y". That string and the
	 * user token form the URL given to job code 7. A null or empty list sends nothing.
	 */
	private void shareToWith(String guid, ArrayList<Friend> friends) {
		if (friends == null || friends.size() == 0) {
			return;
		}

		int size = friends.size();
		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < size; i++) {
			stringBuffer.append(friends.get(i).suid + ",");
		}

		String guidsString = new String(stringBuffer);
		guidsString = guidsString.substring(0, guidsString.length() - 1);
		utilityAdapter
				.JobOperation(
						guid,
						7,
						VideoApplication
								.getInstance()
								.httpService
								.buildCustomWithHttpUrl(
										VideoApplication.getInstance().user.token,
										guidsString));
	}

	/**
	 * Saves the first topic of the edit text as a recently used topic.
	 */
	private void updateRecentTopic() {
		EditText editText = (EditText) findViewById(R.id.edit_text);

		// Saves the text between the first pair of '#'. "hi #trip# go" splits into "hi ", "trip",
		// " go" and saves "#trip#", while text with no '#' yields one piece and saves nothing.
		String[] stringArray = editText.getText().toString().split("#");
		if (stringArray.length > 1) {
			UserProfiles.updateRecentTopic(ShareMomentActivity.this,
					VideoApplication.getInstance().user.suid, "#"
							+ stringArray[1] + "#");
		}
	}

	/**
	 * Invalid only when the last computed budget went negative.
	 */
	private boolean checkLeftCharNumberVaild() {
		return !(leftCount < 0);
	}

	/**
	 * Left char number invaild dailog
	 */
	private void showLeftCharInvaildDialog() {
		final Dialog dialog = new Dialog(ShareMomentActivity.this,
				R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.left_char_invaild_dlg);

		View button = dialog.findViewById(R.id.ok_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Order on submit: validate the title, store it, attach the place, set share targets, set
	 * visibility, start the upload, jump to the main tab, notify, and finish. Each job call
	 * targets the same guid, so the upload is configured before job code 1 starts it.
	 */
	private void onButtonClickedOk() {
		EditText editText = (EditText) findViewById(R.id.edit_text);
		String videoTitle = editText.getText().toString();
		if (videoTitle == null || videoTitle.length() == 0) {
			emptyTitleDialog(ShareMomentActivity.this);
			return;
		}
		// A title made only of spaces is rejected like an empty one.
		videoTitle = videoTitle.trim();
		if (videoTitle.length() == 0) {
			emptyTitleDialog(ShareMomentActivity.this);
			return;
		}

		if (!checkLeftCharNumberVaild()) {
			showLeftCharInvaildDialog();
			return;
		}

		// replace quote words
		videoTitle = videoTitle.replace("'", " ");

		// Apostrophes were replaced with spaces before storing, e.g. "it's" becomes "it s". The
		// stored title keeps plain friend names, because the suid2 substitution below applies only
		// to the share message.
		setVideoTitle(guid, videoTitle);

		// 地址信息上传
		postLocation();

		// share
		ArrayList<String> shareToObjs = new ArrayList<String>();
		// Share target codes are 3 for the sina box, 2 for tencent and 4 for renren, joined with
		// commas. Sina and renren checked gives "3,4".
		if (sinaCheckbox.isChecked()) {
			shareToObjs.add(Integer.toString(3));
		}
		if (tencentCheckbox.isChecked()) {
			shareToObjs.add(Integer.toString(2));
		}
		if (renrenCheckBox.isChecked()) {
			shareToObjs.add(Integer.toString(4));
		}
		
		StringBuffer shareFlag = new StringBuffer();
		for (int i = 0; i < shareToObjs.size(); i++) {
			shareFlag.append(shareToObjs.get(i) + ",");
		}

		if (shareFlag.length() > 0) {
			String shareFlagValue = shareFlag.toString().substring(0,
					shareFlag.toString().length() - 1);
			// Every occurrence of each picked friend's name is replaced with that friend's suid2,
			// and only in the text sent to the share endpoint.
			int size = tencentCheckFriends.size();
			for (int i = 0; i < size; i++) {
				Friend friend = tencentCheckFriends.get(i);
				if (videoTitle.indexOf(friend.name) != -1) {
					videoTitle = videoTitle.replace(friend.name,
							friend.suid2);
				}
			}

			// The message is URI-encoded so spaces, '#' and '@' survive as query parameters.
			utilityAdapter.JobOperation(guid, 7,
					"post://api.example/m/share-weibo.json?token="
							+ VideoApplication.getInstance().user.token
							+ "&msg=" + Uri.encode(videoTitle) + "&" + "othertype="
							+ shareFlagValue);
		} else {
			// With no targets checked, job code 7 is still sent, with an empty value.
			utilityAdapter.JobOperation(guid, 7,
					"");
		}

		setPrivate(guid, false);

		if (!bIsStartUpload) {
			utilityAdapter.JobOperation(guid, 1, "");
		}

		// Sets the main tab index to 3 before launching; CLEAR_TOP returns to an existing
		// MainTabActivity instead of stacking a new one.
		MainTabActivity.tabId = 3;
		startActivity(new Intent(this, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		// Static flag read elsewhere in the app after returning from the camera flow.
		MyActivity.isCameraBack = true;
		notificationUtil.showNotification(getString(R.string.video_upload_start));
		
		mainHandler.sendEmptyMessageDelayed(400, 1000);
		finish();
	}

	private void postLocation() {
		// Nothing is posted when no place was chosen or it was cleared through disableLocation.
		if (placeTitle == null || placeTitle.length() == 0) {
			return;
		}

		VideoUtil.setLocation(guid, locationString, placeTitle);
	}

	private void showSoftwareKeyboard(boolean flag) {
		if (flag) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * The header back arrow calls finish directly, bypassing the confirm dialog that onBackPressed
	 * shows.
	 */
	private void setWindowTitle() {
		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_share));
		textView.setVisibility(View.VISIBLE);

		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickedOk();
			}
		});
	}

	private void goToSNSBuild() {
		Bundle bundle = new Bundle();
		bundle.putString("from", "camera");

		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(this, AccoutBuildActivity.class);
		// Request code 0 matches the first case in onActivityResult, which checks the sina box on
		// RESULT_OK.
		startActivityForResult(it, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * When the account is not bound, the box is forced back to unchecked and binding starts; the
	 * OAuth results re-check it through onActivityResult. When bound, the new state is remembered
	 * as the box's forceCancel flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_tencent: {
			if (!VideoApplication.getInstance().user.isQq) {
				buttonView.setChecked(false);
				Intent intent = new Intent(this, TencentOauthSns.class);
				startActivityForResult(intent,
						1);
			} else {
				forceCancelTencentShare = !isChecked;
			}
		}
			break;
		case R.id.checkbox_sina: {
			if (!VideoApplication.getInstance().user.isSina) {
				buttonView.setChecked(false);
				// Sina binding goes through loginForSina from SignInBaseActivity, whose result
				// arrives in onCallbackResult.
				loginForSina(1);
			} else {
				forceCancelSinaShare = !isChecked;
			}
		}
			break;
		case R.id.checkbox_renren: {
			if (!VideoApplication.getInstance().user.isRenRen) {
				buttonView.setChecked(false);
				Intent intent = new Intent(this, RenrenOauthSns.class);
				startActivityForResult(intent, 2);
			} else {
				forceCancelRenrenShare = !isChecked;
			}
		}
			break;
		default:
			break;
		}
	}

	public void onButtonClickedTopic(View v) {
		Intent it = new Intent();
		it.setClass(this, TopicActivity3.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_TOPIC);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Any picker launch also hides the emoticon panel so it is closed on return.
		emoticonLayout.setVisibility(View.GONE);
	}

	public void onButtonClickedAt(View v) {
		Intent it = new Intent();
		it.setClass(this, ChooseFriendsActivity.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_FRIEND);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		emoticonLayout.setVisibility(View.GONE);

	}

	/**
	 * Tracks whether the emoticon panel is open so the button can toggle between panel and
	 * keyboard.
	 */
	private boolean isShowEmoticon = false;

	public void onButtonClickedEmoticon(View v) {
		if (!isShowEmoticon) {
			// Opening the panel hides the keyboard first. Closing it refocuses the editor and asks
			// for the keyboard again.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
			emoticonLayout.setVisibility(View.VISIBLE);
			isShowEmoticon = true;
		} else {
			isShowEmoticon = false;

			emoticonLayout.setVisibility(View.GONE);

			editView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(
					editView.getApplicationWindowToken(),
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * With no place attached, tapping starts locating; otherwise it offers to remove the current
	 * place.
	 */
	public void onButtonClickedLocation(View v) {
		if (mPlaceNameOut == null || mPlaceNameOut.length() == 0) {
			checkLocationVaildAndDoLocation();
		} else {
			clearLocationInfoDialog(v.getContext());
		}
	}

	public void onClickedPlaceNameLayout(View v) {
		changeLocation();
	}

	private ProgressDialog progressDialog = null;

	private void showLocationChangeDialog() {
		// Dialog item indices map to actions: 0 disables location, 1 opens the picker, 2 closes
		// the dialog.
		String items[] = { getString(R.string.option_list_item_name_disable_location),
				 getString(R.string.option_list_item_name_change_location),
				 getString(R.string.option_list_item_name_cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(ShareMomentActivity.this);

		builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							disableLocation();
							break;
						case 1:
							changeLocation();
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});

		AlertDialog editDlg = builder.create();
		editDlg.show();
	}

	public void clearLocationInfoDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(R.string.option_clear_location_info)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								disableLocation();
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	public void emptyTitleDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(R.string.title_not_be_null)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Clearing both place fields makes postLocation skip and the next location tap start a new
	 * lookup.
	 */
	private void disableLocation() {
		namePlaceLayout.setVisibility(View.GONE);
		locationButtonView.setImageResource(R.drawable.icon_location_disable);
		mPlaceNameOut = null;
		placeTitle = null;
	}

	/**
	 * get current location point
	 */
	private void checkLocationVaildAndDoLocation() {
		// Uses the application-wide cached "lat,lng" when present. Otherwise it requests a fix and
		// reports the result to mainHandler as 200 or 201.
		String location = VideoApplication.getInstance().location;
		if (location == null || location.length() == 0) {
			// Only the first attempt skips the progress dialog and clears isFristEnter; every
			// later call without a cached location shows it.
			if (isFristEnter)
				isFristEnter = false;
			else
				progressDialog.show();

			locationButtonView
					.setImageResource(R.drawable.icon_location_disable);
			namePlaceLayout.setVisibility(View.GONE);
			VideoApplication.getInstance().getLocationPosition(new VideoApplication.OnGetLocationListener() {

				@Override
				public void onGetLocation(Location loc) {
					if (loc == null) {
						return;
					}
					
					// A latitude of exactly 0 is treated as a failed fix and sent as 201.
					if (loc.getLatitude() != 0) {
						VideoApplication.getInstance().location = loc.getLatitude() + "," + loc.getLongitude();
						locationString = loc.getLatitude() + "," + loc.getLongitude();
						Message msg = new Message();
						// The handler payload reverses the order to "longitude,latitude", e.g.
						// cached "39.9,116.4" is sent as "116.4,39.9". Only the cache and
						// locationString keep latitude first.
						msg.obj = loc.getLongitude() + "," + loc.getLatitude();
						msg.what = 200;
						mainHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 201;
						mainHandler.sendMessage(msg);
					}
				}
			});
		} else {
			// Expects exactly "lat,lng"; a value without a comma would make locationArray[1]
			// throw.
			String[] locationArray = location.split(",");
			locationString = location;
			Message msg = new Message();
			msg.what = 200;
			msg.obj = locationArray[1] + "," + locationArray[0];
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * select location
	 */
	private void changeLocation() {
		Intent it = new Intent();
		Bundle bundle = new Bundle();

		double latitude;
		double longitude;
		// The picker receives latitude and longitude as doubles, or 0 and 0 when nothing is
		// cached.
		if (VideoApplication.getInstance().location != null
				&& VideoApplication.getInstance().location.length() != 0) {
			String[] location = VideoApplication.getInstance().location.split(",");
			latitude = Double.parseDouble(location[0]);
			longitude = Double.parseDouble(location[1]);
		} else {
			latitude = 0;
			longitude = 0;
		}
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		it.putExtras(bundle);

		it.setClass(this, ChoosePlaceActivity3.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_PLACE);
		emoticonLayout.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		// Clearing the static reference here stops a pending GeoToAddressTask from showing or
		// dismissing its dialog after leaving.
		shareMomentActivityInstance = null;
		super.finish();
	}

	private void setupEmoticon() {
		emoticonGridView = (GridView) findViewById(R.id.emoticon_grid_view);

		// Column width is the screen width less 20 pixels for gaps, divided into 6 columns, e.g.
		// 480 gives 460 / 6 = 76 with integer division.
		int width = (VideoApplication.getInstance().width - (5 * 4)) / 6;
		emoticonGridView.setColumnWidth(width);

		// The adapter starts empty and is filled one emoticon at a time from
		// Emoticon.getAllEmoticon.
		adapter = new EmoticonsAdapter(this, new ArrayList<Emoticon>());
		emoticonGridView.setAdapter(adapter);

		ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
		Emoticon.getAllEmoticon(emoticons);

		int size = emoticons.size();
		for (int i = 0; i < size; i++) {
			adapter.add(emoticons.get(i));
		}

		// The parser is created last but before any text is set, since trySetupTopic and the
		// TextWatcher run after setupEmoticon in onCreate.
		emoticonParser = new EmoticonParser(this);
	}

	/**
	 * A non-null sinaToken means binding worked. Each sina field is saved to preferences under
	 * USERINFO and mirrored on the in-memory user, and checking the box then passes the
	 * bound-account branch of onCheckedChanged.
	 */
	@Override
	protected void onCallbackResult(User user) {
		if (user.sinaToken != null) {
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_USERNAME.toString(), user.sinaUsername);
			videoApplication.user.sinaUsername = user.sinaUsername;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN.toString(), user.sinaToken);
			videoApplication.user.sinaToken = user.sinaToken;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_WEIBOID.toString(), user.sinaWeiboId);
			videoApplication.user.sinaWeiboId = user.sinaWeiboId;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.SINA_TOKEN_SECRET.toString(), user.sinaTokenSecret);
			videoApplication.user.sinaTokenSecret = user.sinaTokenSecret;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),
					User.TOKEN.ISBUILD_SINA.toString(), "true");
			videoApplication.user.isSina = true;
			sinaCheckbox.setChecked(true);
		} else {
			// On failure, the last JSON error is shown once and then cleared so it is not reported
			// again.
			DialogUtil.toast(this, JsonUtils.lastError, Toast.LENGTH_SHORT);
			JsonUtils.lastError = null;
		}
	}

	/**
	 * Reverse-geocodes the "longitude,latitude" string from mainHandler off the main thread and
	 * fills the place row on success.
	 */
	private class GeoToAddressTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progress;

		@Override
		protected String doInBackground(String... params) {
			HttpService httpClient = new HttpService();
			// Passes the coordinate string and the current user's password field to
			// HttpService.sinaMapGeoToAddress.
			return httpClient.sinaMapGeoToAddress(params[0],
					VideoApplication.getInstance().user.password);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is touched only while the activity instance is still published.
			if (!isFristEnter && shareMomentActivityInstance != null)
				progress.dismiss();

			if (result == null)
				onException();
			else
				onSuccess(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// isFristEnter is cleared here when still set, so the branch below always builds the
			// lookup dialog.
			if (isFristEnter)
				isFristEnter = false;
			if (!isFristEnter) {
				progress = new ProgressDialog(ShareMomentActivity.this);
				progress.setMessage(getString(R.string.progressbar_message_lookup_place));

				if (shareMomentActivityInstance != null)
					progress.show();
			}
		}

		/**
		 * Reads only the first entry of "geos" and concatenates city, district and name, skipping
		 * any that are null. The three fields keep earlier values when a key is missing, and a
		 * JSON error still builds the label from whatever they hold, possibly an empty string.
		 */
		private void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("geos")) {
					JSONArray jsonArray = jsonObject.getJSONArray("geos");
					if (jsonArray.length() > 0) {
						JSONObject firstGeo = jsonArray.getJSONObject(0);
						if (firstGeo.has("city_name"))
							mCityName = firstGeo.getString("city_name");
						if (firstGeo.has("district_name"))
							mDistrictname = firstGeo.getString("district_name");
						if (firstGeo.has("name"))
							mPlaceName = firstGeo.getString("name");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mPlaceNameOut = "";

			if (mCityName != null)
				mPlaceNameOut += mCityName;

			if (mDistrictname != null)
				mPlaceNameOut += mDistrictname;

			if (mPlaceName != null)
				mPlaceNameOut += mPlaceName;

			placeNameTextView.setText(mPlaceNameOut);
			// Setting placeTitle makes the looked-up address the place posted on submit.
			placeTitle = mPlaceNameOut;
			locationButtonView.setImageResource(R.drawable.icon_location);
			namePlaceLayout.setVisibility(View.VISIBLE);
		}

		private void onException() {
		}
	}

	/**
	 * Caches the image view on each recycled grid cell through setTag so getView avoids repeated
	 * findViewById.
	 */
	private class ViewHolder {
		public ImageView emoticonImage;

		public ViewHolder(View v) {
			emoticonImage = (ImageView) v.findViewById(R.id.emticon_image);
		}
	}

	/**
	 * Grid adapter for the emoticon panel. Tapping a cell appends that emoticon's text to the
	 * editor.
	 */
	class EmoticonsAdapter extends ArrayAdapter<Emoticon> {
		protected Context context;

		public EmoticonsAdapter(Context context, List<Emoticon> objects) {
			// The layout resource passed to the superclass is 0 because getView inflates its own
			// item layout.
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Emoticon e = getItem(position);

			ViewHolder viewHolder;

			// New cells are inflated and tagged with a holder; recycled cells reuse the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.emoticon_grid_item, null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.emoticonImage.setImageResource(e.drawResId);

			// The click listener is replaced on every bind, so a recycled cell always inserts the
			// emoticon now at its position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String editContent = editView.getText().toString();

					// Emoticons with empty text add nothing, but the cursor still moves to the
					// end.
					if (e.textString != null && e.textString.length() != 0) {
						editView.setText(emoticonParser.replace(editContent
								+ e.textString));
					}

					Editable ea = editView.getText();
					Selection.setSelection(ea, ea.length());
				}
			});

			return convertView;
		}
	}

}
