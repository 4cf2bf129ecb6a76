/*
 * Shows the screen where a just-recorded or imported video, identified by the "guid" intent extra,
 * gets a title, a place, a topic, an action and share targets before upload. The title box drives
 * a live count of characters left, and the emoticon grid, topic picker and friend picker all
 * append to it. Location comes from the application's cached value or from MainTabActivity, and is
 * posted to mainHandler, which either reverse-geocodes it in GeoToAddressTask or opens
 * ChoosePlaceActivity. Pressing OK validates the title and passes it and the share settings to
 * UtilityAdapter.JobOperation on the same guid, then starts the upload and finishes. Several
 * static fields and the application's user object are shared with other screens.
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
import android.location.LocationManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
 * Serves as the OnClickListener for the OK button and as the OnCheckedChangeListener for all three
 * share checkboxes.
 */
public class ShareVideoActivity extends SignInBaseActivity implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Request codes for the child screens, matched in onActivityResult; codes 0, 1, 2 and 9999 are
	 * used there as well.
	 */
	public static final int ACTIVITY_REQUESET_CHOOSE_PLACE = 13;
	public static final int ACTIVITY_REQUESET_CHOOSE_FRIEND = 15;
	public static final int ACTIVITY_REQUESET_CHOOSE_TOPIC = 16;
	public static final int ACTIVITY_REQUESET_CHOOSE_ACTION = 17;

	/**
	 * Values of the "intentType" extra that the location handler acts on.
	 */
	public static final int INTENT_TYPE_CAMERA_VIDEO = 1;
	public static final int INTENT_TYPE_IMPORT_VIDEO = 2;

	/**
	 * Read in getIntentBundle; it defaults to 0 when the extra is absent, which matches neither
	 * type, so a resolved location then leads to no place action.
	 */
	private int intentType;

	private LinearLayout namePlaceLayout;
	private TextView placeNameTextView;
	private ImageView locationButtonView;

	private NotificationUtil notificationUtil;

	private CheckBox sinaCheckbox;
	private CheckBox tencentCheckbox;
	private CheckBox renrenCheckBox;

	private VideoApplication videoApplication;

	private EmoticonsAdapter adapter;
	private TextView videoSizeTextview;

	private UtilityAdapter utilityAdapter;

	/**
	 * Parts of the reverse-geocoded address, filled by GeoToAddressTask.onSuccess and joined into
	 * mPlaceNameOut.
	 */
	private String mCityName;
	private String mDistrictname;
	private String mPlaceName;
	/**
	 * A non-empty value means a place is attached, which makes the location button offer to clear
	 * it rather than look one up.
	 */
	private String mPlaceNameOut;

	/**
	 * The raw coordinate string for the chosen place, passed with placeTitle to
	 * VideoUtil.setLocation when the video is submitted.
	 */
	private String locationString;

	private ProgressDialog progressDialog;

	/**
	 * When false, onButtonClickedOk sends job operation 1 for the guid.
	 */
	private boolean bIsStartUpload = false;

	private String msgString = null;
	private TextView leftCharNumberTipView = null;
	private ImageView editTextClearView = null;

	/**
	 * Set when the user unchecks a share box for an account that is already bound, so
	 * versionResume does not tick it again on the next resume.
	 */
	public boolean forceCancelSinaShare = false;
	public boolean forceCancelTencentShare = false;
	private boolean forceCancelRenrenShare = false;

	/**
	 * isFristEnter keeps the first automatic location lookup from showing a progress dialog;
	 * isFristTime sends only the first resolved location to reverse geocoding, and later ones open
	 * the place chooser.
	 */
	private boolean isFristEnter = true;
	private boolean isFristTime = true;

	private EditText editView;
	private RelativeLayout emoticonLayout;
	private GridView emoticonGridView;

	/**
	 * Place name that postLocation attaches to the video; cleared by disableLocation.
	 */
	private String placeTitle;
	private String topicTitle;

	/**
	 * Becomes true once progress reaches 100, after which status text no longer overwrites the
	 * percentage.
	 */
	private boolean isUploadText;
	private TextView uploadTextView;

	/**
	 * Remaining characters from the last updateLelfCharNumber run; it is not recomputed when the
	 * text becomes empty.
	 */
	private double leftCount;

	private ProgressBar progressbar;

	/**
	 * Identifies the recorded job in every JobOperation call and the preview thumbnail.
	 */
	private String guid;

	/**
	 * The progress arrives as a decimal string, so a non-numeric value throws
	 * NumberFormatException; at exactly 100 the text is locked to the percentage.
	 */
	public void updateUploadProgreebar(String progress) {
		progressbar.setProgress(Integer.parseInt(progress));
		if (Integer.parseInt(progress) == 100) {
			isUploadText = true;
			uploadTextView.setText(progress + "％");
		}
	}

	/**
	 * Ignored for empty text and once the progress bar has reached 100.
	 */
	public void updateUploadText(String text) {
		if (StringUtil.isNotEmpty(text) && !isUploadText) {
			uploadTextView.setText(text);
		}
	}

	/**
	 * The title limit is counted in half-units; the user sees half of this value, 80, as the
	 * character budget.
	 */
	private static int TITLE_MAX_LENGTH = 160;
	/**
	 * Set in onCreate and cleared in finish and onDestroy; GeoToAddressTask checks it before
	 * showing or dismissing its dialog.
	 */
	public static ShareVideoActivity shareMomentActivityInstance = null;
	/**
	 * A topic handed in from another screen, applied once by trySetupTopic when
	 * isNeedForceSetupTopic is set.
	 */
	public static String topicNameFromTopicDetail = null;
	public static boolean isNeedForceSetupTopic = false;

	/**
	 * Fills the title box with the pending topic, wrapping it in '#' unless it already starts with
	 * one, then clears both static fields so it is applied only once.
	 */
	private void trySetupTopic() {
		if (!isNeedForceSetupTopic) {
			return;
		}

		if (null == topicNameFromTopicDetail || topicNameFromTopicDetail.length() == 0) {
			return;
		}

		EditText editText = (EditText) findViewById(R.id.edit_text);

		// Only the first character is tested, so "#news" is kept as is while "news" becomes
		// "#news#".
		String justtest = topicNameFromTopicDetail.substring(0, 1);

		if (justtest.equals("#")) {
			editText.setText(topicNameFromTopicDetail);
		} else {
			editText.setText("#" + topicNameFromTopicDetail + "#");
		}

		Editable ea = editText.getText();
		Selection.setSelection(ea, ea.length());

		isNeedForceSetupTopic = false;
		topicNameFromTopicDetail = null;
	}

	/**
	 * Normalises the topic so it both starts and ends with '#', for example "music" or "#music"
	 * becomes "#music#", then appends it to the current text through the emoticon parser.
	 */
	private void updateTopic(String topic) {
		if (null == topic || topic.length() == 0) {
			return;
		}

		if (!topic.substring(0, 1).equals("#")) {
			topic = "#" + topic;
		}

		if (!topic.substring(topic.length() - 1, topic.length()).equals("#")) {
			topic += "#";
		}

		EditText editText = (EditText) findViewById(R.id.edit_text);
		String contentString = editText.getText().toString();

		// An empty box gets just the topic; otherwise the topic is added directly after the
		// existing text with no separator.
		if (contentString == null || contentString.length() == 0) {
			editText.setText(emoticonParser.replace(topic));
		} else {
			editText.setText(emoticonParser.replace(contentString + topic));
		}

		Editable ea = editText.getText();
		// Replacing the text moves the cursor to the start, so it is put back at the end for
		// further typing.
		Selection.setSelection(ea, ea.length());
	}

	/**
	 * Asks for confirmation before clearing; the dialog cannot be dismissed by back or by touching
	 * outside.
	 */
	private void showClearTextTipDialog() {
		new AlertDialog.Builder(ShareVideoActivity.this)
				.setTitle(getString(R.string.hint)).setMessage(getString(R.string.dialog_msg_clear_content))
				.setPositiveButton(R.string.alert_dialog_ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							onButtonClickedCleanEditText();
						}
					}).setNegativeButton(
						R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Handles the results of the account-binding screens, place, friend, topic and action pickers,
	 * and the system location settings, then always passes on to the base class unless the friend
	 * pick was empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 0 comes from goToSNSBuild; result -1 is RESULT_OK, and ticking the box fires
		// onCheckedChanged for the now-bound account.
		case 0:
			switch (resultCode) {
			case -1:
				sinaCheckbox.setChecked(true);
				break;
			}
			break;
		// Request 1 comes from the tencent OAuth screen; a cancel (0) shows an error toast.
		case 1:
			switch (resultCode) {
			case -1:
				tencentCheckbox.setChecked(true);
				break;
			case 0:
				DialogUtil.toast(ShareVideoActivity.this,
						getString(R.string.sns_error));
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case -1:
				renrenCheckBox.setChecked(true);
				break;
			case 0:
				DialogUtil.toast(ShareVideoActivity.this,
						getString(R.string.sns_error));
				break;
			}
			break;
		// A chosen place fills placeTitle, locationString and mPlaceNameOut together, so the
		// clear, post and display paths agree.
		case ACTIVITY_REQUESET_CHOOSE_PLACE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				placeTitle = bundle.getString("namePlace");
				locationString = bundle.getString("locationPlace");
				mPlaceNameOut = placeTitle;
				placeNameTextView.setText(placeTitle);
				namePlaceLayout.setVisibility(View.VISIBLE);
				locationButtonView.setImageResource(R.drawable.icon_location);
			}
			break;
		case ACTIVITY_REQUESET_CHOOSE_FRIEND:
			if (resultCode == RESULT_OK) {
				ArrayList<Friend> friends = (ArrayList<Friend>) data
						.getSerializableExtra("checkedFriends");
				String friendsString = formatCheckedFriends(friends);
				if (friendsString != null) {
					updateAddPeopleText(friendsString);
				} else {
					// An empty selection returns here, skipping super.onActivityResult.
					return;
				}
			}
			break;
		case ACTIVITY_REQUESET_CHOOSE_TOPIC:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String topicName = bundle.getString("topicName");
				updateTopic(topicName);
			}
			break;
		// The returned "topicName" becomes the prefix added to the title on submit, while "title"
		// is only shown on the label.
		case ACTIVITY_REQUESET_CHOOSE_ACTION:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				if(b!=null){
					actionName = b.getString("topicName");
					topicTitle = b.getString("title");
					((TextView) findViewById(R.id.action_textview)).setText(topicTitle);
					((ImageView) findViewById(R.id.star_imageview)).setImageResource(R.drawable.star_icon2);
					((ImageView)findViewById(R.id.action_clear_imageview)).setImageResource(R.drawable.icon_new_text_clean);
				}
				// Set for any OK result, even when the extras bundle is null.
				isAction = true;
			}
			break;
		// returning from the location settings screen
		case 9999:
			// Location is retried only if the user actually enabled GPS in the settings screen.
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

	/**
	 * Must run before mainHandler handles a location message, because the 200 case branches on
	 * intentType.
	 */
	private void getIntentBundle() {
		Intent it = getIntent();
		guid = it.getStringExtra("guid");
		intentType = it.getIntExtra("intentType", 0);
	}

	private void updateAddPeopleText(String friendsString) {
		String strTemp = editView.getText().toString();
		if (strTemp == null || strTemp.length() == 0) {
			editView.setText(emoticonParser.replace(friendsString + " "));
		} else {
			editView.setText(emoticonParser.replace(strTemp + friendsString + " "));
		}

		Editable ea = editView.getText();

		Selection.setSelection(ea, ea.length());
	}

	/**
	 * Friends from the last friend pick whose groupPostion is 3; onButtonClickedOk swaps their
	 * names for suid2 before sharing.
	 */
	private List<Friend> tencentCheckFriends = new ArrayList<Friend>();

	private String formatCheckedFriends(ArrayList<Friend> checkedList) {
		int size = checkedList.size();

		StringBuffer stringBuffer = new StringBuffer();

		if (size == 0) {
			return null;
		}
		tencentCheckFriends.clear();
		Friend f;
		for (int i = 0; i < size; i++) {
			f = checkedList.get(i);
			if (f.groupPostion == 3) {
				tencentCheckFriends.add(f);
			}
			stringBuffer.append("@" + f.name + " ");
		}

		String checkedFriends = new String(stringBuffer);

		// Removes the trailing space added by the last loop pass.
		return checkedFriends.substring(0, checkedFriends.length() - 1);
	}

	/**
	 * Binds the views, starts location for camera videos, reads the intent and sets up the title
	 * bar, emoticons and title watcher.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_video_activity);
		
		namePlaceLayout = (LinearLayout) findViewById(R.id.location_name_layout);
		placeNameTextView = (TextView) findViewById(R.id.place_name);
		locationButtonView = (ImageView) findViewById(R.id.icon_location);

		emoticonLayout = (RelativeLayout)findViewById(R.id.emoticon_layout);

		notificationUtil = new NotificationUtil(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_tips_location));

		sinaCheckbox = (CheckBox) findViewById(R.id.checkbox_sina);
		tencentCheckbox = (CheckBox) findViewById(R.id.checkbox_tencent);
		renrenCheckBox = (CheckBox) findViewById(R.id.checkbox_renren);

		sinaCheckbox.setOnCheckedChangeListener(this);
		tencentCheckbox.setOnCheckedChangeListener(this);
		renrenCheckBox.setOnCheckedChangeListener(this);

		videoSizeTextview = (TextView)findViewById(R.id.video_size_textview);
		videoApplication = (VideoApplication) getApplication();

		// Location is looked up automatically only for camera recordings and only if the user has
		// not chosen to hide location; otherwise the place row is hidden.
		if (RecordPreviewActivity.videoType == RecordPreviewActivity.VIDEO_TYPE_CAMERA) {
			if (!videoApplication.isNotShowLocation) {
				checkLocationVaildAndDoLocation();
			} else {
				locationButtonView.setImageResource(R.drawable.icon_location_disable);
				namePlaceLayout.setVisibility(View.GONE);
			}
		} else {
			locationButtonView.setImageResource(R.drawable.icon_location_disable);
			namePlaceLayout.setVisibility(View.GONE);
		}

		// Runs after the location check, but that check only queues messages on mainHandler, which
		// run after onCreate returns, so intentType is set by then.
		getIntentBundle();
		setWindowTitle();

		setupEmoticon();
		// Published before the watcher and dialogs so GeoToAddressTask sees a live instance.
		shareMomentActivityInstance = this;
		utilityAdapter = videoApplication.utilityAdapter;
		leftCharNumberTipView = (TextView) findViewById(R.id.left_text_tip);
		editView = (EditText) findViewById(R.id.edit_text);
		editView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text shows the counter; emptying the box restores the full budget
				// and hides the clear button.
				if (s.length() > 0) {
					msgString = s.toString();

					emoticonParser.replace(msgString);
					leftCharNumberTipView.setVisibility(View.VISIBLE);
				} else {
					msgString = null;

					resetLeftCharNumberTextView();
				}

				// Runs on every edit so leftCount always reflects the current text, except when it
				// is empty.
				updateLelfCharNumber();
			}
		});
		
		editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	emoticonLayout.setVisibility(View.GONE);
            }
        });  

		editTextClearView = (ImageView) findViewById(R.id.edit_clear_view);
		editTextClearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearTextTipDialog();
			}
		});

		// The size is kept as a decimal byte string and shown in whole kilobytes, e.g. "2048000"
		// shows "2000KB".
		if (null != videoApplication.mLastRecordSizeBytes && videoApplication.mLastRecordSizeBytes.length() > 0) {
			videoSizeTextview.setText(Long.valueOf(videoApplication.mLastRecordSizeBytes)/1024+"KB");
		}

		trySetupTopic();
		showVideoPreview();
	}

	/**
	 * Clearing the text also triggers the watcher; the reset here sets the counter color as well.
	 */
	private void onButtonClickedCleanEditText() {
		editView.setText("");
		
		resetLeftCharNumberTextView();
	}

	/**
	 * Restores the counter to the full budget of 80, the neutral color, and hides the clear
	 * button.
	 */
	private void resetLeftCharNumberTextView() {
		leftCharNumberTipView.setText(Integer.toString(TITLE_MAX_LENGTH / 2));
		leftCharNumberTipView.setTextColor(Color.parseColor("#8C8B8B"));
		editTextClearView.setVisibility(View.GONE);
	}

	/**
	 * Counts each Chinese character as one unit and each pair of English characters as one,
	 * rounding up, against a budget of 80.
	 */
	private void updateLelfCharNumber() {
		if (null == msgString || msgString.length() == 0) {
			leftCharNumberTipView.setText(Integer.toString(TITLE_MAX_LENGTH / 2));

			if (editTextClearView.isShown()) {
				editTextClearView.setVisibility(View.GONE);
			}

			return;
		}

		// For example, 10 Chinese and 5 English characters leave 80 - 10 - ceil(2.5) = 67; 75
		// Chinese and 11 English leave 80 - 75 - 6 = -1.
		int ch = StringUtil.getChineseCharCount(msgString);
		int en = StringUtil.getEnglishCount(msgString);

		// a Chinese character counts as one, two English characters count as one
		leftCount = TITLE_MAX_LENGTH / 2 - ch - Math.ceil(en / 2.0);

		// A negative count is shown in the warning color, and onButtonClickedOk refuses to submit.
		if (leftCount >= 0) {
			leftCharNumberTipView.setText(Integer.toString((int) leftCount));
			leftCharNumberTipView.setTextColor(Color.parseColor("#8C8B8B"));
		} else {
			leftCharNumberTipView.setText(Integer.toString((int) Math.floor(leftCount)));
			leftCharNumberTipView.setTextColor(Color.parseColor("#FF0202"));
		}

		if (!editTextClearView.isShown()) {
			editTextClearView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The thumbnail is looked up by guid; if none is found the layout default stays.
	 */
	private void showVideoPreview(){
		Bitmap bitmap = Utils.getMiniVideoBitmapByGuid(guid);
		if(bitmap!=null){
			ImageView imageView = (ImageView)findViewById(R.id.video_preview);
			imageView.setImageBitmap(bitmap);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		versionResume();
	}
	
	/**
	 * On every resume, ticks each share box whose account is bound unless the user unchecked it on
	 * this screen.
	 */
	private void versionResume(){
		if (videoApplication.user.isQq && !forceCancelTencentShare) {
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_tencent);
			checkBox.setChecked(true);
		}

		if (videoApplication.user.isSina && !forceCancelSinaShare) {
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_sina);
			checkBox.setChecked(true);
		}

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
		// Cleared here as well as in finish, since the activity may be destroyed without finish
		// being called.
		shareMomentActivityInstance = null;
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation because leaving discards the recorded job.
	 */
	@Override
	public void onBackPressed() {

		new AlertDialog.Builder(ShareVideoActivity.this)
				.setTitle(getString(R.string.dialog_msg_share_video_onback_hit_title))
				.setMessage(getString(R.string.dialog_msg_share_video_onback_hit))
				.setPositiveButton(R.string.lable_derp, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// job operation 12 drops the recorded job
							utilityAdapter.JobOperation(guid, 12, "");

							// Cleared together with dropping the job so the application no longer
							// points at it.
							VideoApplication.getInstance().mCurLiveGuid = null;

							dialog.dismiss();

							setResult(RESULT_CANCELED);

							finish();
						}
					}).setNegativeButton(
						R.string.lable_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Handles only the OK button; the title-bar OK button calls onButtonClickedOk directly.
	 */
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
	 * Passes the title to the job as operation 9.
	 */
	private void setVideoTitle(String guid, String title) {
		utilityAdapter.JobOperation(guid, 9, title);
	}

	/**
	 * Sends operation 10 with "off" when the flag is true and "all" when it is false.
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
	 * Joins the friends' suid values with commas, e.g. "11,22", and sends them as operation 7
	 * wrapped by buildCustomWithHttpUrl with the user token; a null or empty list sends nothing.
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

		// Removes the trailing comma added by the loop.
		String subString = guidsString.substring(0, guidsString.length() - 1);

		utilityAdapter.JobOperation(guid, 7, VideoApplication.getInstance().httpService.buildCustomWithHttpUrl(
						VideoApplication.getInstance().user.token, subString));
	}

	/**
	 * Records the text between the first pair of '#' as the recent topic, e.g. "hi #cats# now"
	 * splits into "hi ", "cats", " now" and stores "#cats#".
	 */
	private void updateRecentTopic() {
		EditText editText = (EditText) findViewById(R.id.edit_text);
		String[] stringArray = editText.getText().toString().split("#");
		if (stringArray.length > 0) {
			UserProfiles.updateRecentTopic(this, VideoApplication.getInstance().user.suid, "#" + stringArray[1] + "#");
		}
	}

	/**
	 * Relies on leftCount from the last text change, not on a fresh count.
	 */
	private boolean checkLeftCharNumberVaild() {
		if (leftCount < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The dialog's own OK button only dismisses it.
	 */
	private void showLeftCharInvaildDialog() {

		final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.left_char_invaild_dlg);

		View button = dialog.findViewById(R.id.ok_button);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Validates the title, then sends the title, location, share, privacy and start-upload
	 * settings for the job in that order, returns to the main tab and finishes.
	 */
	private void onButtonClickedOk() {
		EditText editText = (EditText) findViewById(R.id.edit_text);
		String videoTitle = editText.getText().toString();

		if (videoTitle == null || videoTitle.length() == 0) {
			emptyTitleDialog(this);
			return;
		}

		// A title of only spaces is rejected here after the raw-empty check.
		videoTitle = videoTitle.trim();
		if (videoTitle.length() == 0) {
			emptyTitleDialog(this);
			return;
		}

		// Checked before the action prefix is added, so the prefix does not count against the
		// budget.
		if (!checkLeftCharNumberVaild()) {
			showLeftCharInvaildDialog();
			return;
		}

		// Apostrophes become spaces before the title reaches the job, e.g. "it's" becomes "it s".
		videoTitle = videoTitle.replace("'", " ");

		// The chosen action's name is placed directly before the title with no separator.
		if(isAction){
			videoTitle = actionName+videoTitle;
		}
		setVideoTitle(guid, videoTitle);
		
		// Only posts when a place title is set.
		postLocation();



		// share target ids: 3 sina, 2 tencent, 4 renren
		ArrayList<String> shareToObjs = new ArrayList<String>();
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

		// With sina and renren ticked the flag list is "3,4" after the trailing comma is removed.
		if (shareFlag.length() > 0) {
			String newString = shareFlag.toString();
			String subString = newString.substring(0, newString.length() - 1);
			
			// Every occurrence of a listed friend's name in the title is replaced by that friend's
			// suid2, e.g. "@bob hi" becomes "@x9 hi" when suid2 is "x9"; this only affects the
			// shared message.
			int size = tencentCheckFriends.size();
			for (int i = 0; i < size; i++) {
				Friend f = tencentCheckFriends.get(i);
				if(videoTitle.indexOf(f.name)!=-1){
					videoTitle = videoTitle.replace(f.name, f.suid2);
				}
			}
			
			// The message is URI-encoded and the target ids go in "othertype"; with no box ticked,
			// operation 7 gets an empty string.
			utilityAdapter.JobOperation(guid, 7,
					"post://www.videoshare.example/m/share-weibo.json?token=" + VideoApplication.getInstance().user.token
					+ "&msg=" + Uri.encode(videoTitle) + "&othertype=" + subString);
		} else {
			utilityAdapter.JobOperation(guid, 7, "");
		}
		
		// Always called with false, so the job is set to "all".
		setPrivate(guid, false);

		if (!bIsStartUpload) {
			utilityAdapter.JobOperation(guid, 1, "");
		}


		// Opens tab 3 of the main screen, clearing screens above it from the back stack.
		MainTabActivity.tabId = 3;
		startActivity(new Intent(this,MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		MyActivity.isCameraBack = true;

		notificationUtil.showNotification(getString(R.string.video_upload_start));
		// A second notification follows one second later through mainHandler case 400.
		mainHandler.sendEmptyMessageDelayed(400, 1000);

		// Result OK tells the caller the video was submitted, unlike RESULT_CANCELED from the back
		// dialog.
		videoApplication.startFromApp = 0;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Does nothing unless a place title is set, so a cleared place sends no location.
	 */
	private void postLocation() {
		if(placeTitle!=null && placeTitle.length()!=0){
			VideoUtil.setLocation(guid, locationString, placeTitle);
		}
	}

	/**
	 * True asks for the soft keyboard to be visible on entry, false for it to be hidden.
	 */
	private void showSoftwareKeyboard(boolean isF) {
		if (isF) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * The title bar shows the share title and the user's nickname on two lines; its back icon goes
	 * through the back confirmation and its right icon submits.
	 */
	private void setWindowTitle() {
		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_share)+"\n"+videoApplication.user.nick);
		textView.setSingleLine(false);
		textView.setTextSize(16);
		textView.setVisibility(View.VISIBLE);

		ImageView okButton = (ImageView) findViewById(R.id.qa_bar_friends);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClickedOk();
			}
		});
	}

	/**
	 * Opens the account-binding screen with request 0, which onActivityResult answers by ticking
	 * the sina box.
	 */
	private void goToSNSBuild() {
		Bundle bundle = new Bundle();
		bundle.putString("from", "camera");
		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(this, AccoutBuildActivity.class);
		startActivityForResult(it, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * For an unbound account the box is unticked and a login or OAuth flow starts; for a bound one
	 * the choice is recorded in the matching forceCancel flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.checkbox_sina:
			if (!VideoApplication.getInstance().user.isSina) {
				// The box is unticked first so it only ends up ticked after a successful binding.
				buttonView.setChecked(false);
				loginForSina(1);
			} else {
				// Unchecking sets the flag to true, so versionResume leaves the box unticked.
				forceCancelSinaShare = !isChecked;
			}
			break;
		case R.id.checkbox_tencent:
			if (!VideoApplication.getInstance().user.isQq) {
				buttonView.setChecked(false);
				Intent intent = new Intent(this, TencentOauthSns.class);
				startActivityForResult(intent, 1);
			} else {
				forceCancelTencentShare = !isChecked;
			}
			break;
		case R.id.checkbox_renren:

			if (!VideoApplication.getInstance().user.isRenRen) {
				buttonView.setChecked(false);
				 Intent intent = new Intent(this, RenrenOauthSns.class);
				 startActivityForResult(intent, 2);
			} else {
				forceCancelRenrenShare = !isChecked;
			}
			break;
		}
	}

	/**
	 * Both pickers hide the emoticon grid so it is not open on return.
	 */
	public void onButtonClickedTopic(View v) {
		Intent it = new Intent();
		it.setClass(this, TopicActivity.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_TOPIC);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		emoticonLayout.setVisibility(View.GONE);
	}

	public void onButtonClickedAt(View v) {
		Intent it = new Intent();
		it.setClass(this, ChooseFriendsActivity.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_FRIEND);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		emoticonLayout.setVisibility(View.GONE);
	}

	private boolean isShowEmoticon = false;

	/**
	 * Toggles between the emoticon grid and the soft keyboard, so the two are never shown
	 * together.
	 */
	public void onButtonClickedEmoticon(View v) {
		if (!isShowEmoticon) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			emoticonLayout.setVisibility(View.VISIBLE);
			isShowEmoticon = true;
		} else {
			isShowEmoticon = false;
			emoticonLayout.setVisibility(View.GONE);
			editView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInputFromInputMethod(editView.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Offers to clear an attached place, otherwise starts a lookup.
	 */
	public void onButtonClickedLocation(View v) {
		if (mPlaceNameOut != null && mPlaceNameOut.length() != 0) {
			clearLocationInfoDialog(v.getContext());
		} else {
			checkLocationVaildAndDoLocation();
		}
	}

	public void onClickedPlaceNameLayout(View v) {
		changeLocation();
	}

	/**
	 * Item order matters: 0 removes the place, 1 opens the chooser, 2 dismisses.
	 */
	private void showLocationChangeDialog() {
		String[] items = { getString(R.string.option_list_item_name_disable_location),
				getString(R.string.option_list_item_name_change_location),
				getString(R.string.option_list_item_name_cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(ShareVideoActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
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
				}
			}
		});

		AlertDialog editDlg = builder.create();
		editDlg.show();
	}

	/**
	 * Confirming removes the place from both the display and the submitted data.
	 */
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
					}).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).show();
	}

	public void emptyTitleDialog(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage(R.string.title_not_be_null)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Clears both mPlaceNameOut and placeTitle, so the location button looks up again and
	 * postLocation sends nothing.
	 */
	private void disableLocation() {
		namePlaceLayout.setVisibility(View.GONE);
		locationButtonView.setImageResource(R.drawable.icon_location_disable);
		mPlaceNameOut = null;
		placeTitle = null;
	}

	/**
	 * Uses the application's cached "a,b" location when present, otherwise asks MainTabActivity
	 * for a fix; both paths end in a 200 or 201 message on mainHandler.
	 */
	private void checkLocationVaildAndDoLocation() {
		String location = VideoApplication.getInstance().location;

		if (location == null || location.length() == 0) {

			// The first automatic lookup from onCreate stays silent; later ones show the progress
			// dialog.
			if (isFristEnter) {
				isFristEnter = false;
			} else {
				progressDialog.show();
			}

			locationButtonView.setImageResource(R.drawable.icon_location_disable);
			namePlaceLayout.setVisibility(View.GONE);

			LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			boolean networkEnabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Only the network provider is checked; when it is off the settings dialog is offered
			// and the lookup still proceeds.
			if (!networkEnabled) {
				gpsDialog(this);
			}
			
			// Depends on MainTabActivity.mainTabActivity being set; the callback may run off the
			// main thread, so results go through mainHandler.
			MainTabActivity.mainTabActivity.getLocationPosition(new MainTabActivity.OnGetLocationListener(){
				@Override
				public void onGetLocation(String loc) {
					if (StringUtil.isNotEmpty(loc)) {
						Message msg = new Message();
						msg.obj = loc;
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

			// The cached value is posted at once, so no progress dialog is needed.
			String[] stringArray = location.split(",");

			locationString = location;

			Message msg = new Message();
			msg.what = 200;
			msg.obj = location;

			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Opens the place chooser centred on the cached location, or on 0,0 when none is cached.
	 */
	private void changeLocation() {
		Intent it = new Intent();

		Bundle bundle = new Bundle();

		double l1 = 0;
		double l2 = 0;

		// The cached string is read as latitude then longitude, e.g. "39.9,116.4" gives latitude
		// 39.9 and longitude 116.4.
		if (VideoApplication.getInstance().location != null
				&& VideoApplication.getInstance().location.length() != 0) {
			String[] locationArray = VideoApplication.getInstance().location.split(",");
			l1 = Double.parseDouble(locationArray[0]);
			l2 = Double.parseDouble(locationArray[1]);
		}

		bundle.putDouble("latitude", l1);
		bundle.putDouble("longitude", l2);
		it.putExtras(bundle);

		it.setClass(this, ChoosePlaceActivity.class);
		startActivityForResult(it, ACTIVITY_REQUESET_CHOOSE_PLACE);

		emoticonLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread; handles location results (200, 201), upload progress (0), upload
	 * text (1) and the delayed upload notice (400).
	 */
	public final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// location resolved
			case 200:
				// The progress dialog was shown only for lookups after the first, so it is
				// dismissed only then.
				if (!isFristEnter) {
					progressDialog.dismiss();
				}
				
				// For camera videos the first fix is reverse-geocoded into a place name; later
				// ones open the chooser.
				if (intentType == INTENT_TYPE_CAMERA_VIDEO) {
					if (isFristTime) {
						new GeoToAddressTask().execute((String) msg.obj);
						isFristTime = false;
					} else {
						changeLocation();
					}
				}

				// Imported videos always go straight to the chooser.
				if(intentType == INTENT_TYPE_IMPORT_VIDEO) {
					changeLocation();
				}

				break;

			// location lookup failed
			case 201:
				if (!isFristEnter) {
					progressDialog.dismiss();
				}
				break;

			// upload progress
			case 0:
				String strCount = (String) msg.obj;
				updateUploadProgreebar(strCount);
				break;
			// upload status text
			case 1:
				String strText = (String) msg.obj;
				updateUploadText(strText);
				break;

			// a video is already uploading
			case 400:
				notificationUtil.showNotification(getString(R.string.video_uploading_exist));
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Clears the static instance before finishing so a running GeoToAddressTask stops touching its
	 * dialog.
	 */
	@Override
	public void finish() {
		shareMomentActivityInstance = null;
		super.finish();
	}

	/**
	 * Sizes six grid columns from the screen width less 20 pixels, e.g. 480 gives 76, and loads
	 * all emoticons into the adapter.
	 */
	private void setupEmoticon() {
		emoticonGridView = (GridView)findViewById(R.id.emoticon_grid_view);
		
		int width = VideoApplication.getInstance().width;
		int w = (width - 20)/6;
		
		emoticonGridView.setColumnWidth(w);
		adapter = new EmoticonsAdapter(this, new ArrayList<Emoticon>());
		emoticonGridView.setAdapter(adapter);
		
		ArrayList<Emoticon> list = new ArrayList<Emoticon>();
		Emoticon.getAllEmoticon(list);
		int length = list.size();
		for(int i=0;i<length;i++){
			adapter.add(list.get(i));
		}
		
		// Created here, so the title watcher and text-appending paths need setupEmoticon to have
		// run first.
		emoticonParser = new EmoticonParser(this);
	}
	
	private EmoticonParser emoticonParser;
    /**
     * Each cell shows an emoticon image; tapping appends its text code to the title and re-parses
     * the whole text.
     */
    class EmoticonsAdapter extends ArrayAdapter<Emoticon> { 
 
        protected Context context; 
 
        public EmoticonsAdapter(Context context, List<Emoticon> objects) { 
            super(context, 0, objects); 
            this.context = context; 
        } 
 
        @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
            final Emoticon e = (Emoticon) getItem(position); 
 
            final ViewHolder viewHolder; 
 
            // Rows are inflated once and reused through the ViewHolder stored in the view's tag.
            if (convertView == null) { 
                convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_grid_item, null); 
 
                viewHolder = new ViewHolder(convertView); 
                convertView.setTag(viewHolder); 
            } else { 
                viewHolder = (ViewHolder) convertView.getTag(); 
            } 
 
            viewHolder.emoticonImage.setImageResource(e.drawResId); 
 
            // A new listener is set on every bind, so a reused view always inserts its current
            // emoticon.
            convertView.setOnClickListener(new OnClickListener() { 
                @Override 
                public void onClick(View v) { 
                    String editContent = editView.getText().toString(); 
                    if (e.textString != null && e.textString.length() != 0) {  
                        editView.setText(emoticonParser.replace(editContent + e.textString));  
                    }
                    
                    Editable ea = editView.getText();
                    Selection.setSelection(ea, ea.length());
                } 
            }); 
 
            return convertView; 
        } 
    } 
    
    /**
     * Holds the image view so recycled cells avoid repeated lookups.
     */
    private class ViewHolder {  
        public ImageView emoticonImage; 
 
        public ViewHolder(View v) { 
            emoticonImage = (ImageView) v.findViewById(R.id.emticon_image); 
        } 
    } 

	/**
	 * Called with the result of the sina login; on success each value is stored in shared
	 * preferences and mirrored into the in-memory user before the box is ticked.
	 */
	@Override
	protected void onCallbackResult(User result) {
		if (result.sinaToken != null) {

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),User.TOKEN.SINA_USERNAME.toString(),result.sinaUsername);
			videoApplication.user.sinaUsername = result.sinaUsername;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),User.TOKEN.SINA_TOKEN.toString(),result.sinaToken);
			videoApplication.user.sinaToken = result.sinaToken;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),User.TOKEN.SINA_WEIBOID.toString(),result.sinaWeiboId);
			videoApplication.user.sinaWeiboId = result.sinaWeiboId;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),User.TOKEN.SINA_TOKEN_SECRET.toString(),result.sinaTokenSecret);
			videoApplication.user.sinaTokenSecret = result.sinaTokenSecret;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(),User.TOKEN.ISBUILD_SINA.toString(), "true");
			videoApplication.user.isSina = true;
			
			sinaCheckbox.setChecked(true);
		} else {
			// On failure the last JSON error is shown and cleared so it is not shown again.
			DialogUtil.toast(this, JsonUtils.lastError, Toast.LENGTH_SHORT);
			JsonUtils.lastError = null;
		}
	}

	/**
	 * Turns an "a,b" location string into a readable place name and shows it in the place row.
	 */
	private class GeoToAddressTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progress;

		@Override
		protected String doInBackground(String... params) {

			HttpService httpClient = new HttpService();
			// The two parts are swapped before sending, so "39.9,116.4" is sent as "116.4,39.9".
			String[] locationArray = params[0].split(",");

			return httpClient.sinaMapGeoToAddress(locationArray[1] + "," + locationArray[0], VideoApplication.getInstance().user.password);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// isFristEnter is always false by now, so the dialog is dismissed whenever the
			// activity instance is still set.
			if (!isFristEnter) {
				if (shareMomentActivityInstance != null) {
					progress.dismiss();
				}
			}
			if (result == null) {
				onException();
				return;
			} else {
				onSuccess(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// After this block isFristEnter is false, so the dialog is created on every run and
			// shown while the activity instance is set.
			if (isFristEnter) {
				isFristEnter = false;
			}

			if (!isFristEnter) {
				progress = new ProgressDialog(ShareVideoActivity.this);
				progress.setMessage(getString(R.string.progressbar_message_lookup_place));
				if (shareMomentActivityInstance != null) {
					progress.show();
				}
			}

		}

		/**
		 * Reads city, district and name from the first "geos" entry; a parse error leaves the
		 * fields as they were.
		 */
		private void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.has("geos")) {
					JSONArray jsonArray = jsonObject.getJSONArray("geos");

					if (jsonArray.length() > 0) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(0);

						if (jsonObject2.has("city_name")) {
							mCityName = jsonObject2.getString("city_name");
						}

						if (jsonObject2.has("district_name")) {
							mDistrictname = jsonObject2.getString("district_name");
						}

						if (jsonObject2.has("name")) {
							mPlaceName = jsonObject2.getString("name");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The parts are joined with no separator, e.g. city "A", district "B" and name "C"
			// give "ABC".
			mPlaceNameOut = "";

			if (mCityName != null) {
				mPlaceNameOut += mCityName;
			}

			if (mDistrictname != null) {
				mPlaceNameOut += mDistrictname;
			}

			if (mPlaceName != null) {
				mPlaceNameOut += mPlaceName;
			}

			placeNameTextView.setText(mPlaceNameOut);

			placeTitle = mPlaceNameOut;
			locationButtonView.setImageResource(R.drawable.icon_location);
			namePlaceLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * A null response leaves the place row as it was.
		 */
		private void onException() {

		}
	}

	/**
	 * The context must be an Activity because the settings screen is started for result 9999.
	 */
	public static void gpsDialog(final Context context) {
		final Activity activity = (Activity) context;
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.location_failed_tips)
				.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivityForResult(myIntent, 9999);

					}

				}).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining is stored in the application and shared preferences, so
						// onCreate skips the automatic lookup next time.
						VideoApplication.getInstance().isNotShowLocation = true;
						Utils.putSharePreference(context, User.TOKEN.USERINFO.toString(),
								User.TOKEN.ISNOTSHOWLOCATION.toString(), VideoApplication.getInstance().isNotShowLocation);

					}

				}).setCancelable(false).show();
	}

	/**
	 * actionName is the prefix added to the title on submit; isAction says whether an action is
	 * chosen.
	 */
	private String actionName;
	private boolean isAction;
	/**
	 * Opens the action list only while no action is chosen.
	 */
	public void onClickJoinAction(View v) {
		if (!isAction) {
			startActivityForResult(new Intent(v.getContext(),
					ActivityActivityList.class), ACTIVITY_REQUESET_CHOOSE_ACTION);
		}
	}

	/**
	 * Tapping the clear icon removes a chosen action and restores the default label and icons;
	 * with none chosen it opens the list.
	 */
	public void onClickCancelAction(View v) {
		if (isAction) {
			((TextView) findViewById(R.id.action_textview)).setText(getString(R.string.i_will_join));
			((ImageView) findViewById(R.id.star_imageview)).setImageResource(R.drawable.star_icon);
			((ImageView)findViewById(R.id.action_clear_imageview)).setImageResource(R.drawable.share_video_action_arrow_icon);
			isAction = false;
		} else {
			startActivityForResult(new Intent(v.getContext(),
					ActivityActivityList.class), ACTIVITY_REQUESET_CHOOSE_ACTION);
		}
	}

	/**
	 * Asks before removing the action; confirming resets the label and star and clears isAction.
	 */
	public void removeActionDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint).setMessage(R.string.remove_action)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((TextView) findViewById(R.id.action_textview)).setText(getString(R.string.i_will_join));
						((ImageView) findViewById(R.id.star_imageview)).setImageResource(R.drawable.star_icon);
						isAction = false;
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
}
