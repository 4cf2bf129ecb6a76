/*
 * Lets the user forward a video, identified by scid, or comment on it, and optionally share it to
 * linked Sina, Tencent and Renren accounts. onCreate reads the Intent extras, sets the title and
 * view visibility from mUseType, fills the emoticon grid and wires the listeners. Text edits keep
 * msgString and a remaining-count label in step, and the friend, topic and emoticon controls
 * append text to the editor. Results from the chooser and login screens come back through
 * onActivityResult. The ok button validates the text, then runs ForwardTask or CommentTask, which
 * send a comma-joined target list through httpService and finish the screen.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.AccoutBuildActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Emoticon;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends SignInBaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * Written in onCheckedChanged for a bound account: true when the box is unchecked, false when
	 * it is checked.
	 */
	public boolean forceCancelSinaShare = false; // 强制取消新浪的分享
	public boolean forceCancelTencentShare = false; // 强制取消腾讯的分享

	/**
	 * The limit is counted in half units. The label starts at 120 / 2 = 60, and
	 * updateLelfCharNumber subtracts from that.
	 */
	private static int TITLE_MAX_LENGTH = 120;

	private CheckBox checkBoxForward;
	private CheckBox checkBoxSina;
	private CheckBox checkBoxTecent;
	private CheckBox checkBoxRenren;
	/**
	 * Set by onCheckedChanged and snsBindStateResume and read only by ForwardTask. CommentTask
	 * reads the checkboxes directly instead.
	 */
	private boolean isShareSina;
	private boolean isShareTencent;
	private boolean isShareRenren;
	private UtilityAdapter utilityAdapter;

	private VideoApplication videoApplication;
	private ProgressDialog progressbar;
	private TextView leftCharNumberTextView;
	private EditText editText;
	private ImageView editViewCleanButton;
	/**
	 * A negative value blocks sending in checkLeftCharNumberVaild. It stays 0 until the first text
	 * change, so an untouched editor passes the check.
	 */
	private double leftCount;
	/**
	 * Mirrors the editor text, or null when it is empty; updateLelfCharNumber bases the count on
	 * it.
	 */
	private String msgString;
	private EmoticonParser emoticonParser;
	private String scid;
	/**
	 * Read from the Intent (default 1) and handed back unchanged in the ForwardTask result so the
	 * caller can find the item.
	 */
	private int position;
	/**
	 * The last friend list returned by ChooseFriendsActivity.
	 */
	private ArrayList<Friend> checkedList;
	public static final String INTENT_KEY_USE_TYPE = "useType";
	/**
	 * Request codes for the chooser screens. Codes 0, 1 and 2 are used by the account-binding and
	 * login screens and are handled separately in onActivityResult.
	 */
	public static final int ACTIVITY_REQUESET_CHOOSE_FRIEND = 15;
	public static final int ACTIVITY_REQUESET_CHOOSE_TOPIC = 16;
	public final int USE_TYPE_FORWARD = 0;
	public static final int USE_TYPE_COMMENT = 1;
	/**
	 * @Fields mUseType : 区分评论 还是转发
	 */
	private int mUseType = USE_TYPE_FORWARD;
	private RelativeLayout emoticonLayout;
	private GridView emoticonGridView;
	private EmoticonsAdapter adapter;
	/**
	 * When non-empty, initReplyText pre-fills the editor with a reply prefix naming this nick.
	 */
	private String replyNick = null;
	/**
	 * Only affects the title chosen in setWindowTitle for comment mode.
	 */
	private boolean isReplyReview = false;

	public static final String FORWARD_TYPE = "forward_type";
	public static final int forward_sina_weibo = 1;
	public static final int forward_tencent_weibo = 2;
	public static final int forward_renren = 3;
	public static final int forward_weixin = 4;
	public static final int forward_weixin_friends = 5;
	/**
	 * Chooses which bound accounts snsBindStateResume pre-checks; 0 or any value other than 1, 2
	 * or 3 checks every bound one.
	 */
	public int forwardType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_activity);
		editText = (EditText) findViewById(R.id.edit_text);
		leftCharNumberTextView = (TextView) findViewById(R.id.left_text_tip);
		editViewCleanButton = (ImageView) findViewById(R.id.edit_text_clear_button);
		checkBoxForward = (CheckBox) findViewById(R.id.checkbox_forward);
		checkBoxSina = (CheckBox) findViewById(R.id.checkbox_sina);
		checkBoxTecent = (CheckBox) findViewById(R.id.checkbox_tencent);
		checkBoxRenren = (CheckBox) findViewById(R.id.checkbox_renren);
		emoticonLayout = (RelativeLayout) findViewById(R.id.emoticon_layout);
		// Resizes the layout when the keyboard opens and shows the keyboard on entry, so the
		// editor is ready for typing.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		videoApplication = VideoApplication.getInstance();
		utilityAdapter = VideoApplication.getInstance().utilityAdapter;

		// getIntentBundle must run first, because setWindowTitle, useTypeSwitch and initReplyText
		// read the fields it fills.
		getIntentBundle();
		setWindowTitle();
		useTypeSwitch();
		// Creates emoticonParser, which updateTopic, updateAddPeopleText and the emoticon clicks
		// need before they can insert text.
		setupEmoticon();

		progressbar = new ProgressDialog(this);
		progressbar.setMessage(getString(R.string.progessbar_toast_opeateing));
		leftCharNumberTextView.setText(Integer.toString(TITLE_MAX_LENGTH / 2));

		// Listeners are registered before initReplyText, so the reply prefix passes through the
		// TextWatcher and updates the count and the clear button.
		registerOnClickListener();
		initReplyText();
	}

	/**
	 * 转发重新回到前台恢复我们的绑定状态
	 */
	private void snsBindStateResume() {
		// Each setChecked(true) on a bound account calls onCheckedChanged, which also sets the
		// matching isShare flag. For example, forwardType 2 with user.isQq true leaves only the
		// Tencent box checked.
		if (forwardType == 1) {
			checkBoxTecent.setChecked(false);
			if (videoApplication.user.isSina) {
				checkBoxSina.setChecked(true);
				isShareSina = true;
			}
			checkBoxRenren.setChecked(false);
		} else if (forwardType == 2) {
			if (videoApplication.user.isQq) {
				checkBoxTecent.setChecked(true);
				isShareTencent = true;
			}
			checkBoxSina.setChecked(false);
			checkBoxRenren.setChecked(false);
		} else if (forwardType == 3) {
			checkBoxTecent.setChecked(false);
			checkBoxSina.setChecked(false);
			if (videoApplication.user.isRenRen) {
				checkBoxRenren.setChecked(true);
				isShareRenren = true;
			}
		} else {
			if (videoApplication.user.isQq) {
				checkBoxTecent.setChecked(true);
				isShareTencent = true;
			}
			if (videoApplication.user.isSina) {
				checkBoxSina.setChecked(true);
				isShareSina = true;
			}
			if (videoApplication.user.isRenRen) {
				checkBoxRenren.setChecked(true);
				isShareRenren = true;
			}
		}
	}

	private void getIntentBundle() {
		Intent intent = getIntent();
		scid = intent.getStringExtra("SCID");
		// POSITION defaults to 1 when the caller does not supply it.
		position = intent.getIntExtra("POSITION", 1);
		mUseType = intent.getIntExtra(INTENT_KEY_USE_TYPE, USE_TYPE_FORWARD);
		replyNick = intent.getStringExtra("reply_nick"); // 被回复人昵称
		isReplyReview = intent.getBooleanExtra("isReplyReview", false); // 是否是回复评论
		forwardType = intent.getIntExtra(FORWARD_TYPE, 0);
	}

	/**
	 * 功能描述：根据动作 view的不同进行调整view的显示
	 * 
	 */
	private void useTypeSwitch() {
		ImageView leftButton = (ImageView) findViewById(R.id.qa_bar_menu);
		leftButton.setImageResource(R.drawable.icon_back_new);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				ForwardActivity.this.finish();
			}
		});

		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(this);

		TextView forwardLableView = (TextView) findViewById(R.id.forward_lable);
		// In comment mode the share boxes cannot be clicked until checkBoxForward is checked,
		// which lets a comment also be forwarded.
		if (mUseType == USE_TYPE_FORWARD) {// 用在转发的时候
			checkBoxForward.setVisibility(View.GONE);
			forwardLableView.setVisibility(View.GONE);
		} else {// 用在评论的情况下
			checkBoxForward.setVisibility(View.VISIBLE);
			forwardLableView.setVisibility(View.VISIBLE);
			editText.setHint(R.string.edit_hits_commnet_video_note);
			checkBoxSina.setClickable(false);
			checkBoxTecent.setClickable(false);
			checkBoxRenren.setClickable(false);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showClearTextTipDialog() {
		// The dialog cannot be dismissed by tapping outside it, so the user must pick OK, which
		// clears the text, or Cancel.
		new AlertDialog.Builder(this).setTitle(getString(R.string.hint))
				.setMessage(getString(R.string.dialog_msg_clear_content))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onButtonClickedCleanEditText();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	private void registerOnClickListener() {
		checkBoxForward.setOnCheckedChangeListener(this);
		checkBoxSina.setOnCheckedChangeListener(this);
		checkBoxTecent.setOnCheckedChangeListener(this);
		checkBoxRenren.setOnCheckedChangeListener(this);
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping back into the editor closes the emoticon panel so the keyboard and panel
				// are not both shown.
				emoticonLayout.setVisibility(View.GONE);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also fires for programmatic setText calls, so inserted topics, friends and
				// emoticons refresh the count as well.
				if (s.length() > 0) {
					msgString = s.toString();
				} else {
					msgString = null;
				}
				updateLelfCharNumber();
			}
		});
		ImageView atPeopleButton = (ImageView) findViewById(R.id.at_people_button);
		atPeopleButton.setOnClickListener(this);
		ImageView cleanEditTextButton = (ImageView) findViewById(R.id.edit_text_clear_button);
		cleanEditTextButton.setOnClickListener(this);
		ImageView topicButton = (ImageView) findViewById(R.id.topic_button);
		topicButton.setOnClickListener(this);
		ImageView emoticonButton = (ImageView) findViewById(R.id.emoticon_button);
		emoticonButton.setOnClickListener(this);

	}

	private void updateLelfCharNumber() {
		// Each Chinese character costs one unit and every two English characters cost one, rounded
		// up. If StringUtil counts 2 Chinese and 3 English characters, the result is 60 - 2 -
		// ceil(1.5) = 56, shown in grey; below zero the label turns red.
		if (msgString != null && msgString.length() != 0) {
			int chineseCount = StringUtil.getChineseCharCount(msgString);
			int englishCount = StringUtil.getEnglishCount(msgString);
			leftCount = (TITLE_MAX_LENGTH / 2) - chineseCount - Math.ceil(englishCount / 2.0);
			int leftInt;
			if (leftCount >= 0) {
				leftInt = (int) leftCount;
				leftCharNumberTextView.setText(Integer.toString(leftInt));
				leftCharNumberTextView.setTextColor(Color.parseColor("#8C8B8B"));
			} else {
				leftInt = (int) Math.floor(leftCount);
				leftCharNumberTextView.setText(Integer.toString(leftInt));
				leftCharNumberTextView.setTextColor(Color.parseColor("#FF0202"));
			}
			// The clear button is shown whenever there is text and hidden again in the empty
			// branch.
			if (editViewCleanButton.isShown() == false) {
				editViewCleanButton.setVisibility(View.VISIBLE);
			}

		} else {
			// empty
			leftCount = TITLE_MAX_LENGTH / 2;
			leftCharNumberTextView.setText(Integer.toString(TITLE_MAX_LENGTH / 2));
			leftCharNumberTextView.setTextColor(Color.parseColor("#8C8B8B"));
			if (editViewCleanButton.isShown() == true) {
				editViewCleanButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forward mode reapplies the bound accounts on every resume, including the return from a
		// login screen. In comment mode only checkBoxForward drives the share boxes.
		if (mUseType == USE_TYPE_FORWARD) {
			snsBindStateResume();
		}
	}

	private void initReplyText() {
		if (replyNick != null && replyNick.length() > 0) {
			// Puts the cursor after the prefix so typing continues the reply.
			editText.setText(getString(R.string.reply) + "@" + replyNick + " : ");
			Editable editable = editText.getText();
			Selection.setSelection(editable, editable.length());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking checkBoxForward enables the share boxes and applies the bound-account defaults;
		// unchecking disables and clears all three.
		if (buttonView.getId() == R.id.checkbox_forward) {// 评论 or 转发
			if (isChecked) {
				checkBoxSina.setClickable(true);
				checkBoxTecent.setClickable(true);
				checkBoxRenren.setClickable(true);
				snsBindStateResume();
			} else {
				checkBoxSina.setClickable(false);
				checkBoxTecent.setClickable(false);
				checkBoxRenren.setClickable(false);
				checkBoxSina.setChecked(false);
				checkBoxTecent.setChecked(false);
				checkBoxRenren.setChecked(false);
			}
		} else {
			// In comment mode, changes are ignored while forwarding is off, including the
			// setChecked(false) calls made in the branch above.
			if (mUseType == USE_TYPE_COMMENT && !checkBoxForward.isChecked()) {
				return;
			}
			switch (buttonView.getId()) {
			case R.id.checkbox_sina:
				// An unbound account cannot stay checked: the box is reverted and a login starts,
				// and a successful login checks the box again.
				if (!videoApplication.user.isSina) {
					buttonView.setChecked(false);
					loginForSina(1);
				} else {
					forceCancelSinaShare = isChecked ? false : true;
					isShareSina = isChecked;
				}
				break;
			case R.id.checkbox_tencent:
				if (!videoApplication.user.isQq) {
					buttonView.setChecked(false);
					Intent intent = new Intent(this, TencentOauthSns.class);
					// Request code 1 is matched in onActivityResult, which checks the Tencent box
					// on RESULT_OK.
					startActivityForResult(intent, 1);
				} else {
					forceCancelTencentShare = isChecked ? false : true;
					isShareTencent = isChecked;
				}

				break;
			case R.id.checkbox_renren:
				if (!videoApplication.user.isRenRen) {
					buttonView.setChecked(false);
					Intent intent = new Intent(this, RenrenOauthSns.class);
					// Request code 2 is matched in onActivityResult, which checks the Renren box
					// on RESULT_OK.
					startActivityForResult(intent, 2);
				} else {
					isShareRenren = isChecked;
				}

				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes from goToSNSBuild. Checking a box here runs onCheckedChanged again, which
		// reverts it and restarts the login if the account still reads as unbound.
		if (requestCode == 0) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				checkBoxSina.setChecked(true);
				break;

			default:
				break;
			}
		}
		if (requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				checkBoxTecent.setChecked(true);
				break;

			default:
				break;
			}
		}
		if (requestCode == 2) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				checkBoxRenren.setChecked(true);
				break;

			default:
				break;
			}
		}
		if (requestCode == ACTIVITY_REQUESET_CHOOSE_TOPIC && resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the topic screen is expected to return extras holding "topicName".
			String topicString = data.getExtras().getString("topicName");
			updateTopic(topicString);
		}
		if (requestCode == ACTIVITY_REQUESET_CHOOSE_FRIEND && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<Friend> checkedList = (ArrayList<Friend>) data.getSerializableExtra("checkedFriends");
			this.checkedList = checkedList;
			// Returns null for an empty pick, and the editor is then left unchanged.
			String addPeopleString = formatCheckedFriends(checkedList);
			if (addPeopleString != null) {
				updateAddPeopleText(addPeopleString);
			}
		}
	}

	private void updateTopic(String topicStringSourceString) {
		// Wraps the topic in '#' marks on each side only where one is missing. For example, "abc"
		// and "#abc" both become "#abc#".
		if (topicStringSourceString == null || topicStringSourceString.length() == 0) {
			return;
		}
		String topicString;
		if (!topicStringSourceString.substring(0, 1).equals("#")) {
			topicString = "#" + topicStringSourceString;
		} else {
			topicString = topicStringSourceString;
		}

		if (!topicString.substring(topicString.length() - 1, topicString.length()).equals("#")) {
			topicString = topicString + "#";
		}

		EditText editText = (EditText) findViewById(R.id.edit_text);
		String contentString = editText.getText().toString();
		if (contentString == null || contentString.length() == 0) {
			// The whole text is passed back through emoticonParser so emoticon codes already typed
			// are still rendered after setText.
			editText.setText(emoticonParser.replace(topicString));
		} else {
			editText.setText(emoticonParser.replace(contentString + topicString));
		}
		Editable editable = editText.getText();
		Selection.setSelection(editable, editable.length());
	}

	private void updateAddPeopleText(String addPeopleString) {
		String editContent = editText.getText().toString();
		// Appends the mention string plus a trailing space and moves the cursor to the end.
		if (editContent == null || editContent.length() == 0) {
			editText.setText(emoticonParser.replace(addPeopleString + " "));
		} else {
			editText.setText(emoticonParser.replace(editContent + addPeopleString + " "));
		}
		Editable editable = editText.getText();
		Selection.setSelection(editable, editable.length());
	}

	/**
	 * Friends picked with groupPostion 3. onButtonClickedOk swaps their names for suid2 before
	 * sending; entries added by later picks join the earlier ones.
	 */
	private List<Friend> tencentCheckFriends = new ArrayList<Friend>();

	private String formatCheckedFriends(ArrayList<Friend> checkedList) {
		// Builds a mention string such as "@A @B" from names A and B, dropping the last trailing
		// space. Returns null when nothing is picked.
		int size = checkedList.size();
		if (size == 0) {
			return null;
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			Friend f = checkedList.get(i);
			if (f.groupPostion == 3) {
				tencentCheckFriends.add(f);
			}
			stringBuffer.append("@" + f.name + " ");
		}
		String addPeopleString = new String(stringBuffer);
		return addPeopleString.substring(0, addPeopleString.length() - 1);
	}

	/**
	 * 前往绑定界面
	 */
	private void goToSNSBuild() {
		// Uses request code 0, which onActivityResult treats as the Sina binding result.
		Bundle bundle = new Bundle();
		bundle.putString("from", "camera");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, AccoutBuildActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_button:
			onButtonClickedOk();
			break;
		case R.id.at_people_button:
			Intent intent = new Intent();
			intent.setClass(this, ChooseFriendsActivity.class);
			startActivityForResult(intent, ACTIVITY_REQUESET_CHOOSE_FRIEND);
			emoticonLayout.setVisibility(View.GONE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.topic_button:
			emoticonLayout.setVisibility(View.GONE);
			onButtonClickedTopic(null);
			break;
		case R.id.emoticon_button:
			// Hides the keyboard before showing the emoticon panel so the two do not overlap.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			emoticonLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.edit_text_clear_button:
			showClearTextTipDialog();
			break;
		}
	}

	public void onButtonClickedTopic(View view) {
		Intent intent = new Intent();
		intent.setClass(this, TopicActivity.class);
		startActivityForResult(intent, ACTIVITY_REQUESET_CHOOSE_TOPIC);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void onButtonClickedCleanEditText() {
		// setText("") also runs the TextWatcher, which resets msgString, leftCount and the clear
		// button.
		editText.setText("");
		leftCharNumberTextView.setText(Integer.toString(TITLE_MAX_LENGTH / 2));
		leftCharNumberTextView.setTextColor(Color.parseColor("#8C8B8B"));
	}

	private void resetLeftCharNumberTextView() {
		leftCharNumberTextView.setText("");
	}

	private boolean checkLeftCharNumberVaild() {
		// Zero remaining still counts as valid; only a negative count blocks sending.
		return !(leftCount < 0);
	}

	private void showLeftCharInvaildDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
		dialog.setContentView(R.layout.left_char_invaild_dlg);
		View button = dialog.findViewById(R.id.ok_button);
		TextView textView = (TextView) dialog.findViewById(R.id.left_char_text);
		textView.setText(getString(R.string.dialog_msg_left_number_invalid2));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private String msg;

	/**
	 * 功能描述： 转发的点击事件或者是发送评论的点击事件 ， 依据动作来决定动作
	 */
	private void onButtonClickedOk() {
		if (!checkLeftCharNumberVaild()) {
			showLeftCharInvaildDialog();
			return;
		}

		editText = (EditText) findViewById(R.id.edit_text);
		msg = editText.getText().toString();
		int size = tencentCheckFriends.size();
		for (int i = 0; i < size; i++) {
			Friend fd = tencentCheckFriends.get(i);
			// String.replace swaps every occurrence of the name. For example, "@Tom hi" becomes
			// "@" followed by Tom's suid2 and " hi".
			if (msg.indexOf(fd.name) != -1) {
				msg = msg.replace(fd.name, fd.suid2);
			}
		}
		if (mUseType == USE_TYPE_FORWARD) {// 转发
			new ForwardTask().execute();
		} else {// 评论
			// Only comments must be non-blank; a forward may be sent with empty text.
			if (!StringUtil.isNotEmpty(msg) || !StringUtil.isNotEmpty(msg.trim())) {
				editText.requestFocus();
				DialogUtil.buildDialog(this, null, getString(R.string.comment_content_not_allow_null));
				return;
			}
			new CommentTask().execute();
		}
		progressbar.show();
	}

	/**
	 * 功能描述：新浪转发
	 */
	private void shareToSina() {
		// Sends msg for scid with the target list "1".
		videoApplication.httpService.shareWeibo(videoApplication.user.token, scid, msg, Integer.toString(1));
	}

	/**
	 * 功能描述：tencent的转发
	 */
	private void shareToTencent() {
		// Same call as shareToSina, with the target list "2".
		videoApplication.httpService.shareWeibo(videoApplication.user.token, scid, msg, Integer.toString(2));
	}

	private void setWindowTitle() {

		TextView textView = (TextView) findViewById(R.id.page_title_text);
		if (mUseType == USE_TYPE_FORWARD) {
			textView.setText(getString(R.string.activity_title_forward));
		} else {
			// In comment mode the title depends on whether the caller passed isReplyReview.
			if (isReplyReview) {
				textView.setText(getString(R.string.reply_comment));
			} else {
				textView.setText(getString(R.string.comment));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the caller nothing was sent; ForwardTask sets RESULT_OK on success instead.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void setupEmoticon() {
		emoticonGridView = (GridView) findViewById(R.id.emoticon_grid_view);
		int width = VideoApplication.getInstance().width;
		// Fits six columns after a 20-pixel margin. For example, a width of 720 gives (720 - 20) /
		// 6 = 116.
		int happinessSmile = (width - 20) / 6;
		emoticonGridView.setColumnWidth(happinessSmile);
		adapter = new EmoticonsAdapter(this, new ArrayList<Emoticon>());
		emoticonGridView.setAdapter(adapter);

		ArrayList<Emoticon> data = new ArrayList<Emoticon>();
		Emoticon.getAllEmoticon(data);

		for (int i = 0, c = data.size(); i < c; i++) {
			adapter.add(data.get(i));
		}

		emoticonParser = new EmoticonParser(this);
	}

	class EmoticonsAdapter extends ArrayAdapter<Emoticon> {
		protected Context context;

		public EmoticonsAdapter(Context context, List<Emoticon> objects) {
			// Resource id 0 is passed because getView inflates its own item layout.
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Emoticon emoticon = getItem(position);
			ViewHolder viewHolder;
			// Reuses the recycled row view and its ViewHolder, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_grid_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.emoticonImage.setImageResource(emoticon.drawResId);
			// The listener is set on each bind because recycled views must capture the emoticon
			// now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String editContent = editText.getText().toString();
					// Emoticon text is always appended at the end, not at the cursor, and the
					// result goes back through emoticonParser.
					if (emoticon.textString != null && emoticon.textString.length() != 0) {
						editText.setText(emoticonParser.replace(editContent + emoticon.textString));
					}
					Editable editable = editText.getText();
					Selection.setSelection(editable, editable.length());
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView emoticonImage;

		public ViewHolder(View v) {
			emoticonImage = (ImageView) v.findViewById(R.id.emticon_image);
		}
	}

	/** 处理sina信息的回调 */
	@Override
	protected void onCallbackResult(User results) {
		if (results.sinaToken != null) {
			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString(),
					results.sinaUsername);
			videoApplication.user.sinaUsername = results.sinaUsername;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN.toString(),
					results.sinaToken);
			videoApplication.user.sinaToken = results.sinaToken;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_WEIBOID.toString(),
					results.sinaWeiboId);
			videoApplication.user.sinaWeiboId = results.sinaWeiboId;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN_SECRET.toString(),
					results.sinaTokenSecret);
			videoApplication.user.sinaTokenSecret = results.sinaTokenSecret;

			Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_SINA.toString(), "true");
			videoApplication.user.isSina = true;

			checkBoxSina.setChecked(true);
		} else {
			DialogUtil.toast(this, JsonUtils.lastError, Toast.LENGTH_SHORT);
			JsonUtils.lastError = null;
		}

	}

	/**
	 * 转发类
	 */
	private class ForwardTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * onPreExecute seeds the list with "0", so it is never empty and removing the trailing
		 * comma is safe. With Sina and Renren selected, the list becomes "0,3,4".
		 */
		private ArrayList<String> shareToObjs = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shareToObjs.add(Integer.toString(0));
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressbar.dismiss();
			// Only -1 is treated as failure; any other value shows success, returns POSITION and
			// the sent text, and closes the screen.
			if (result == -1) {
				DialogUtil.toast(ForwardActivity.this, getString(R.string.toast_video_forward_try_again));
			} else {
				/* 成功后退出转发页面 */
				DialogUtil.toast(ForwardActivity.this, getString(R.string.operation_success));
				
				Intent intent = new Intent();
				intent.putExtra("POSITION", position);
				intent.putExtra("FORWARD_CONTENT", msg);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reads the isShare flags set by the checkbox callbacks.
			if (isShareSina) {
				shareToObjs.add(Integer.toString(3));
			}

			if (isShareTencent) {
				shareToObjs.add(Integer.toString(2));
			}

			if (isShareRenren) {
				shareToObjs.add(Integer.toString(4));
			}

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < shareToObjs.size(); i++) {
				buffer.append(shareToObjs.get(i) + ",");
			}
			String str = buffer.toString().substring(0, buffer.toString().length() - 1);
			return videoApplication.httpService.shareWeibo(videoApplication.user.token, scid, msg, str);
		}

	}

	/**
	 * With checkBoxForward on, sends through shareWeibo using the current checkbox states, seeded
	 * with "0" like ForwardTask. With it off, posts a plain comment: a non-null response maps to
	 * 200, null to -1.
	 */
	private class CommentTask extends AsyncTask<Void, Void, Integer> {
		private ArrayList<String> shareToObjs = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			shareToObjs.add(Integer.toString(0));
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressbar.dismiss();
			// Unlike ForwardTask, the screen closes on failure too, and no result Intent is set.
			if (result >= 0) {
				DialogUtil.toast(ForwardActivity.this, getString(R.string.operation_success));
			} else {
				DialogUtil.toast(ForwardActivity.this, getString(R.string.toast_video_comment_try_again));
			}
			ForwardActivity.this.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (checkBoxForward.isChecked()) {
				if (checkBoxSina.isChecked()) {
					shareToObjs.add(Integer.toString(3));
				}

				if (checkBoxTecent.isChecked()) {
					shareToObjs.add(Integer.toString(2));
				}

				if (checkBoxRenren.isChecked()) {
					shareToObjs.add(Integer.toString(4));
				}

				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < shareToObjs.size(); i++) {
					buffer.append(shareToObjs.get(i) + ",");
				}
				String str = buffer.toString().substring(0, buffer.toString().length() - 1);
				return videoApplication.httpService.shareWeibo(videoApplication.user.token, scid, msg,
						str);
			} else {
				if (videoApplication.httpService.commentForVideo(scid, videoApplication.user.token, msg) != null) {
					return 200;
				} else {
					return -1;
				}
			}

		}

	}
}
