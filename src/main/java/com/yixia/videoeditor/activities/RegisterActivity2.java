/*
 * Drives the screen where a user sets up or edits a profile: nickname, avatar icon, cover image,
 * gender and region. The "type" intent extra chooses register mode or profile mode. Most state
 * lives in the static VideoApplication.user object: views are filled from it in onResume, and
 * AsyncTasks write server results back into it and into SharedPreferences. Picture changes run as
 * a chain: a Handler message opens the camera or gallery, onActivityResult records the outcome in
 * flags, and onResume turns those flags into Handler messages that start the crop and then the
 * upload. Nickname edits are validated and sent when the user touches the scroll area or presses
 * OK.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.ArrayWheelAdapter;
import com.yixia.videoeditor.views.OnWheelChangedListener;
import com.yixia.videoeditor.views.WheelView;

import java.io.File;

/**
 * Acts as its own click and touch listener: onClick dispatches most buttons by view id, and
 * onTouch on the scroll wrapper commits nickname edits and closes the cover pop bar.
 */
public class RegisterActivity2 extends Activity implements View.OnClickListener, View.OnTouchListener
{

	/**
	 * Request codes for startActivityForResult. NONE also serves as the result code
	 * onActivityResult returns on, because it equals 0 like Activity.RESULT_CANCELED.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1; // 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3; // 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * nameString is the draft from the edit box; oldNameString is the last accepted nickname,
	 * either loaded from the user or confirmed by a 200 reply. Comparing the two decides whether a
	 * change is sent.
	 */
	private String nameString;
	private String oldNameString;
	/**
	 * Default region and city, shown until the user has a saved region; the wheel selection
	 * replaces them when OK is pressed.
	 */
	private String regionString;
	private String cityString;

	private static final int CROP_TYPE_ICON = 0;
	private static final int CROP_TYPE_COVER = 1;
	/**
	 * Read by startPhotoZoom to pick the output size and by message 30 to pick the uploader, so it
	 * must be set before the picture comes back.
	 */
	private int cropType; // 0:头像, 1:封面
	/**
	 * 封面
	 */
	private View coverPopbar;

	/**
	 * 下面三种按钮同时只能有一种可见
	 */
	// 提示文本框//最上端
	private TextView inputNameTextHit;
	// 真正的输入值框
	private EditText inputNameEdit;
	// 初始化，和用户确定了输入值以后
	private TextView inputedNameTextView;

	/**
	 * Shown on every resume and hidden once a cover bitmap is actually on screen.
	 */
	private TextView imageLoadingTextView;

	private boolean isLoadNextCover = false;

	private VideoApplication videoApplication;
	/**
	 * Cropped bitmap taken from the crop screen's data extra. IconUploader and CoverUploader read
	 * it on their background threads, so it must be set before message 30 is handled.
	 */
	private Bitmap photo = null;
	/**
	 * Square size that avatar crops are requested at and that checkIconSize rescales to.
	 */
	public static final int SMALL_ICON_WIDTH = 254;
	public static final int SMALL_ICON_HEIGHT = 254;

	public static final int ACTIVITY_TYPE_REGISTER = 0;
	public static final int ACTIVITY_TYPE_USER_PROFILE = 1;
	/**
	 * Overwritten in onCreate by getIntentBundle before any view setup reads it.
	 */
	private int activityType = ACTIVITY_TYPE_REGISTER;

	private boolean bInputingNameString = false;
	private boolean bIsLoadingCover = false;
	//打开摄像头到完成拍照的标志
	private boolean bTakePirctureOk = false;
	//打开程序到完成取图片的标志
	private boolean bCorpPirctureOk = false;
	//从服务器获得资料的标志
	private boolean isAsyncUserProfile = false;
	/**
	 * True while the nickname edit box is the active field. onTouch commits the edit once and
	 * clears it, and either name label click sets it again.
	 */
	private boolean bNameInputEditHasFocus = true;
	/**
	 * Lets afterTextChanged ignore the first change after the watcher is attached, which comes
	 * from onCreate's setText, so only later edits update nameString.
	 */
	private boolean bOnChangedInCreate = true;

	private File picture;

	/**
	 * After loadCitiesData each entry holds only a region name. curRegionIndex and curCityIndex
	 * follow the two wheels.
	 */
	private String[] regionNames;// 存省份
	private int curRegionIndex;
	private int curCityIndex;

	public static final int ICON_SOURCE_TYPE_CAMERA = 0;
	public static final int ICON_SOURCE_TYPE_ALBUM = 1;
	/**
	 * Runs every picture step on the main thread by message code: 0 opens the camera, 1 the album,
	 * 10 shows a next-cover bitmap carried in obj, 20 crops the captured file, 30 uploads the
	 * cropped photo and 50 closes the cover pop bar.
	 */
	private Handler msgHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case ICON_SOURCE_TYPE_CAMERA:
					openCamera();
					break;
				case ICON_SOURCE_TYPE_ALBUM:
					openAlbum();
					break;
				case 10:

					// A null bitmap means the cover request or download gave nothing; a toast is
					// shown and the current cover stays.
					isLoadNextCover = false;
					Bitmap newCover = (Bitmap) msg.obj;
					if (newCover == null)
					{
						DialogUtil.toast(RegisterActivity2.this, getString(R.string.toast_load_failed), Toast.LENGTH_SHORT);
						return;
					}
					showCover(newCover);
					break;
				// 摄像成功后,进行裁剪
				case 20:
					// picture was set in onActivityResult to the same external-storage temp.jpg
					// that openCamera told the camera to write.
					startPhotoZoom(Uri.fromFile(picture));
					break;
				case 30:
					// This case has no break, so after an upload starts, control runs on into case
					// 50 and the cover pop bar is hidden too.
					if (cropType == CROP_TYPE_ICON) postIcon();
					if (cropType == CROP_TYPE_COVER) postCover();
				case 50:
					coverPopbar.setVisibility(View.GONE);
					break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// getIntentBundle has to run before setWindowTitle, the mode switch and
		// registerOnClickListener, because all three branch on activityType.
		super.onCreate(savedInstanceState);

		getApplictionInstance();

		getIntentBundle();

		setContentView(R.layout.register_activity2);
		setWindowTitle();

		// UI init
		imageLoadingTextView = (TextView) findViewById(R.id.image_loading);

		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);
		backImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		//所有的控件都应该在这里初始化，不要因为他们布局的位置，而随便他们放到其他的初始化函数
		
		//封面
		// set touch event
		ScrollView scrollViewWrapper = (ScrollView) findViewById(R.id.scroll_wrapper);
		// Touches anywhere in the scroll wrapper reach onTouch, which is how leaving the nickname
		// box commits the change.
		scrollViewWrapper.setOnTouchListener(this);

		// 设置封面高度
		ImageView imageview = (ImageView) findViewById(R.id.cover_image);
		setHeightAndWidthToDisplayWidth(imageview);
		// 设置用户名
		inputedNameTextView = (TextView) findViewById(R.id.type_your_name_textview);
		// Tapping the shown nickname swaps it for the edit box, refills the box with the last
		// accepted name and raises the soft keyboard.
		inputedNameTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				inputNameTextHit.setVisibility(View.GONE);
				inputedNameTextView.setVisibility(View.GONE);
				inputNameEdit.setText(oldNameString);
				inputNameEdit.setVisibility(View.VISIBLE);
				inputNameEdit.setFocusable(true);
				inputNameEdit.setFocusableInTouchMode(true);
				inputNameEdit.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				bNameInputEditHasFocus = true;
			}
		});
		// 编辑框
		inputNameEdit = (EditText) findViewById(R.id.type_your_name_edit);

		inputNameEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable edit)
			{

				// 初始化时的第一次变化不记录
				if (true == bOnChangedInCreate)
				{
					bOnChangedInCreate = false;
					return;
				}

				// This is only a draft; it is sent to the server only from onTouch or the OK
				// button.
				nameString = edit.toString();

			}
		});

		inputNameEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
			}
		});
		inputNameTextHit = (TextView) findViewById(R.id.type_your_name_button);
		// The hint label opens the same edit box as the nickname label; it is the entry point when
		// no nickname exists yet.
		inputNameTextHit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				inputedNameTextView.setVisibility(View.GONE);
				inputNameTextHit.setVisibility(View.GONE);
				inputNameEdit.setVisibility(View.VISIBLE);
				inputNameEdit.setText(oldNameString);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				inputNameEdit.setFocusable(true);
				inputNameEdit.setFocusableInTouchMode(true);
				inputNameEdit.requestFocus();
				bNameInputEditHasFocus = true;
			}
		});

		
		// Register mode hides the profile rows. Profile mode labels and shows them and hides the
		// cover tip.
		if (ACTIVITY_TYPE_REGISTER == activityType)
		{
			uiSwitchToRegister();
			
		}
		else
		{
			uiSwitchToProfile();

		}

		VideoApplication.getInstance();
		// The stored nickname seeds both the draft and the accepted name, so the two start equal
		// and nothing is sent until the user edits.
		nameString = VideoApplication.user.nick;
		oldNameString = nameString;
		inputedNameTextView.setText(oldNameString);
		inputNameEdit.setText(oldNameString);

		registerOnClickListener();
		setupSelectRegionControl();
		
		

		// showRegion uses these defaults only while the user has no stored region.
		regionString = getString(R.string.lable_default_region);
		cityString = getString(R.string.lable_default_city);

		coverPopbar = findViewById(R.id.cover_popbar);

		versionResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(RegisterActivity2.this);
	}

	public void showRegion()
	{
		TextView regionTextView = (TextView) findViewById(R.id.region_text);
		// With no stored region the label joins the defaults with one space, the same form
		// PostArea sends.
		if (VideoApplication.user.region == null || VideoApplication.user.region.length() == 0)
		{
			regionTextView.setText(regionString + " " + cityString);
		}
		else
		{
			regionTextView.setText(VideoApplication.user.region);
		}

	}

	/**
	 * Returns true only for a non-empty name with a weighted length from 4 to 16 that matches the
	 * allowed-character pattern; each failure shows its own toast. For example, two plain letters
	 * weigh 2 and fail the length rule.
	 */
	public boolean checkNameVaild(String nameString)
	{
		if (Utils.isEmpty(nameString))
		{
			DialogUtil.toast(this, getString(R.string.change_name_error_null));
			return false;
		}
		else
		{
			int length = length(nameString);
			if (length < 4 || length > 16)
			{
				DialogUtil.toast(this, getString(R.string.change_name_error_length));
				return false;
			}
			else
			{
				if (nameString.length() != 0)
				{
					// 添加新的限制
					String pattern = "^[\\u4e00-\\u9fa5A-Za-z0-9\\-\\_]*$";
					if (Utils.matchSequence(false, pattern, nameString) == false)
					{
						DialogUtil.toast(this, getString(R.string.change_name_error_invaild_char));
						return false;
					}
				}
				// pass
				return true;
			}
		}
	}

	public void showIcon()
	{

		// The shared loader is given the head-cache folder; a bitmap returned at once is set
		// immediately.
		ImageView icon = (ImageView) findViewById(R.id.user_image);
		// 设置user image
		if (VideoApplication.user.icon != null)
		{
			String args[] = new String[2];
			args[0] = VideoApplication.user.icon;
			args[1] = "/yixia/cache/headcache/";

			Bitmap bitmap = videoApplication.asyncImageLoader.loadImage(args, icon, videoApplication.bitmapHeadHashMap);
			if (bitmap != null)
			{
				icon.setImageBitmap(bitmap);
			}
		}
		// The vip_view badge is only ever switched on here, never hidden.
		if (VideoApplication.user.sinaV)
		{
			ImageView vipImage = (ImageView) findViewById(R.id.vip_view);
			vipImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		// When returning from the camera, gallery or crop screen this runs after onActivityResult,
		// so the flags set there are turned into Handler messages here.
		super.onResume();
		MobclickAgent.onResume(this);

		imageLoadingTextView.setVisibility(View.VISIBLE);

		// An empty or null draft shows the hint. Otherwise the draft is shown as text and the edit
		// box is closed, even if it was open.
		if (nameString == null || true == nameString.equalsIgnoreCase(""))
		{
			inputNameTextHit.setVisibility(View.VISIBLE);
			inputedNameTextView.setVisibility(View.GONE);
			inputNameEdit.setVisibility(View.GONE);
		}
		else if (0 != nameString.length())
		{
			inputNameTextHit.setVisibility(View.GONE);
			inputNameEdit.setVisibility(View.GONE);
			inputedNameTextView.setText(nameString);
			inputedNameTextView.setVisibility(View.VISIBLE);
		}
		if (bTakePirctureOk == true)
		{
			// Clearing the flag before sending means one capture leads to exactly one crop
			// request.
			bTakePirctureOk = false;
			Message msg = new Message();
			msg.what = 20;
			msgHandler.sendMessage(msg);
		}
		if (bCorpPirctureOk == true)
		{
			bCorpPirctureOk = false;
			Message msg = new Message();
			msg.what = 30;
			msgHandler.sendMessage(msg);

		}

		showCover(VideoApplication.user.cover);
		showIcon();
		showGender();
		showRegion();

		// Allows only one profile fetch at a time: the flag is set once the task starts and
		// cleared in its onPostExecute, so a resume after it finishes fetches again.
		if (isAsyncUserProfile == false)
		{
			new AsyncUserProfileTask().execute(VideoApplication.user.token);
			isAsyncUserProfile = true;
		}
	}

	/**
	 * Decides whether the username and change-password rows show. For the checked OEM type,
	 * username shows and password is hidden; otherwise both show only when otherLoginMode is 0.
	 */
	private void versionResume()
	{
		{
			View viewUserName = findViewById(R.id.username);
			View viewUserNameDivider = findViewById(R.id.username_divider);

			View viewPassword = findViewById(R.id.change_password);
			View viewPasswordDivider = findViewById(R.id.change_password_divider);

			if (Version.getOEMType().equals("sina"))
			{
				View username = findViewById(R.id.username);

				username.setVisibility(View.VISIBLE);
				viewUserNameDivider.setVisibility(View.VISIBLE);

				viewPassword.setVisibility(View.GONE);
				viewPasswordDivider.setVisibility(View.GONE);
			}
			else
			{
				// not sina version
				VideoApplication.getInstance();
				if (VideoApplication.user.otherLoginMode != 0)
				{
					//不是注册用户模式才允许修改
					viewUserName.setVisibility(View.GONE);
					viewUserNameDivider.setVisibility(View.GONE);

					viewPassword.setVisibility(View.GONE);
					viewPasswordDivider.setVisibility(View.GONE);

				}
				else
				{
					//可以修改
					viewUserName.setVisibility(View.VISIBLE);
					viewUserNameDivider.setVisibility(View.VISIBLE);

					viewPassword.setVisibility(View.VISIBLE);
					viewPasswordDivider.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private void showGender()
	{
		// Gender 0 marks the female label selected and 1 marks the male label; any other value
		// leaves both backgrounds unchanged.
		if (VideoApplication.user.gender == 0)
		{
			View femaleLabel = findViewById(R.id.female_text);
			femaleLabel.setBackgroundResource(R.drawable.girl_gender_selected_bg);
			findViewById(R.id.male_text).setBackgroundResource(R.drawable.boy_gender_unselected_bg);
		}
		if (VideoApplication.user.gender == 1)
		{
			View femaleLabel = findViewById(R.id.male_text);
			femaleLabel.setBackgroundResource(R.drawable.boy_gender_selected_bg);
			findViewById(R.id.female_text).setBackgroundResource(R.drawable.girl_gender_unselected_bg);
		}
	}

	/**
	 * Every exit, whether from the back arrow, the OK button or back press, goes through here and
	 * gets the push-left exit animation.
	 */
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	@Override
	public void onBackPressed()
	{

		super.onBackPressed();

	}

	private void uiSwitchToRegister()
	{
		showProfileLayout(false);
	}

	private void uiSwitchToProfile()
	{
		initProfileEditControls();
		showProfileLayout(true);

		TextView textView = (TextView) findViewById(R.id.cover_design_tip);
		textView.setVisibility(View.GONE);

		// change user name layout
		TextView nickView;
		// The row's secondary text is set to user.username when user.nick is non-null, and the
		// chevron is hidden.
		View view = findViewById(R.id.username);
		nickView = (TextView) view.findViewById(R.id.secondary_text);
		if (VideoApplication.user.nick != null)
		{
			nickView.setText(VideoApplication.user.username);
		}

		// hide arrow
		ImageView imageView = (ImageView) view.findViewById(R.id.chevron);
		imageView.setVisibility(View.GONE);
	}

	private void showRegisterLayout(boolean show)
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.register_layout);
		if (show == true)
		{
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
	}

	private void showProfileLayout(boolean show)
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.userprofile_edit_layout);
		if (show == true)
		{
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the int "type" extra through getExtras(), so the starting Intent must carry extras.
	 */
	private void getIntentBundle()
	{
		Intent intent = getIntent();
		activityType = intent.getExtras().getInt("type");
	}

	/**
	 * Sets only the height, to the display width in pixels. On a 1080-pixel-wide screen the cover
	 * is 1080 pixels tall, and square when its width fills the screen.
	 */
	private void setHeightAndWidthToDisplayWidth(View view)
	{

		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();

		int heigh = getResources().getDisplayMetrics().widthPixels;

		layoutparams.height = heigh;

		view.setLayoutParams(layoutparams);

		view.requestLayout();

	}

	private void getApplictionInstance()
	{

		videoApplication = VideoApplication.getInstance();
	}

	/**
	 * Each listed id must be present in the layout, because each found view gets a listener
	 * straight away.
	 */
	private void registerOnClickListener()
	{
		final int[] otherButtonIds =
		{
				R.id.take_cover_photo_button, R.id.refresh_cover_photo_button,
				R.id.username,
				R.id.change_password,
				R.id.mobile_phone,
				R.id.active_mail
		};
		for (int id :
				otherButtonIds)
		{
			View view = findViewById(id);
			view.setOnClickListener(this);
		}
		// The OK button is wired and shown only in register mode.
		if (ACTIVITY_TYPE_REGISTER == activityType)
		{
			Button okButton = (Button) findViewById(R.id.ok_button);
			okButton.setOnClickListener(this);
			okButton.setVisibility(View.VISIBLE);

		}

		View button;
		button = findViewById(R.id.ok_button_select_region);
		button.setOnClickListener(this);
		button = findViewById(R.id.cancel_button_select_region);
		button.setOnClickListener(this);
		button = findViewById(R.id.region_text);
		button.setOnClickListener(this);

		View clickView;

		clickView = findViewById(R.id.male_text);
		// Male posts 1 and female posts 0, the same values showGender reads.
		clickView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				postGender(1);
			}
		});

		clickView = findViewById(R.id.female_text);
		clickView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				postGender(0);
			}
		});

		final int[] coverPopbarIds =
		{
				R.id.popbar_camera_button,
				R.id.popbar_gallery_button,
				R.id.popbar_random_button,
				R.id.popbar_cancel_button

		};
		for (int id :
				coverPopbarIds)
		{
			View view = findViewById(id);
			view.setOnClickListener(this);
		}

	}

	/**
	 * Blocks overlapping gender posts. It is set in postGender and cleared in
	 * PostGender.onPostExecute whatever the result.
	 */
	private boolean isPostingGender = false;

	private void postGender(int gender)
	{
		if (!isPostingGender)
		{
			isPostingGender = true;
			new PostGender().execute(Integer.toString(gender));
		}

	}

	private void onButtonClickedSelectReginText()
	{
		showOrHideSelectRegionLayout(true);
	}

	/**
	 * Blocks overlapping region posts in the same way; PostArea.onPostExecute clears it.
	 */
	private boolean isPostingRegion = false;

	private void onButtonClickedSelectRegionOk()
	{
		showOrHideSelectRegionLayout(false);
		// The wheel indexes pick the names; for example, region 2 and city 1 give regionNames[2]
		// and cityNames[2][1]. These fields are updated even when a post is already running and
		// this one is skipped.
		regionString = regionNames[curRegionIndex];
		cityString = cityNames[curRegionIndex][curCityIndex];

		// put new region string
		if (!isPostingRegion)
		{
			new PostArea().execute(regionString + " " + cityString);
			isPostingRegion = true;
		}
	}

	private void onButtonClickedSelectRegionCancel()
	{
		showOrHideSelectRegionLayout(false);
	}

	private void setupSelectRegionControl()
	{
		loadCitiesData();
	}

	/**
	 * Row i holds the city list of region i, and rows can differ in length.
	 */
	private String[][] cityNames = null;

	/**
	 * Parses the comma-separated cities resource, where each entry has the form "region:
	 * city|city|...". For example, "A: x|y" gives region A with cities x and y. The first pass
	 * only finds the longest list; the second stores each list and cuts regionNames[i] down to its
	 * name. An entry without ':' makes indexOf return -1 and substring throw.
	 */
	private void loadCitiesData()
	{
		String string = getString(R.string.cities);
		regionNames = string.trim().split(",");
		int maxCities = 0;
		String region, citys;

		int firstIndex, lastIndex;
		String[] array;
		// 获得市的最大个数
		for (int i = 0; i < regionNames.length; ++i)
		{
			firstIndex = regionNames[i].indexOf(":");
			region = regionNames[i].substring(0, firstIndex).trim();
			lastIndex = firstIndex + 1;
			firstIndex = regionNames[i].length();
			citys = regionNames[i].substring(lastIndex, firstIndex).trim();
			// split takes a regex, so the pipe is escaped; an unescaped "|" would split between
			// every character.
			array = citys.split("\\|");
			if (array.length > maxCities) maxCities = array.length;

		}

		cityNames = new String[regionNames.length][maxCities];
		for (int i = 0; i < regionNames.length; ++i)
		{
			firstIndex = regionNames[i].indexOf(":");
			region = regionNames[i].substring(0, firstIndex).trim();
			lastIndex = firstIndex + 1;
			firstIndex = regionNames[i].length();
			citys = regionNames[i].substring(lastIndex, firstIndex).trim();
			array = citys.split("\\|");
			// Each row is replaced by its split array, so a row's length is that region's city
			// count, not maxCities.
			cityNames[i] = array;
			// The name is cut down only after the cities are read, because parsing needs the full
			// entry string.
			regionNames[i] = region;
		}

		WheelView regionsView = (WheelView) findViewById(R.id.regions);
		final WheelView city = (WheelView) findViewById(R.id.city);

		regionsView.setVisibleItems(7);
		city.setVisibleItems(7);
		regionsView.setAdapter(new ArrayWheelAdapter<String>(regionNames));
		regionsView.setCurrentItem(0);
		city.setAdapter(new ArrayWheelAdapter<String>(cityNames[0]));
		city.setCurrentItem(0);
		regionsView.addChangingListener(new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Changing region swaps in that region's cities and centres on the middle one: 5
				// cities select index 2, and 4 cities also select index 2.
				city.setAdapter(new ArrayWheelAdapter<String>(cityNames[newValue]));
				city.setCurrentItem(cityNames[newValue].length / 2);
				curRegionIndex = newValue;
			}
		});
		city.addChangingListener(new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				curCityIndex = newValue;
			}
		});
	}

	private void showOrHideSelectRegionLayout(boolean show)
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.select_region_layout);
		layout.setVisibility(View.VISIBLE);
		if (show)
		{
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches by view id. The photo button asks for a source and marks the crop as icon;
		// the pop bar camera and gallery buttons mark it as cover. Both paths post messages that
		// run later, so cropType is set before any picture comes back.
		switch (view.getId())
		{
			case R.id.popbar_cancel_button:
				onButtonClickedPopbarCancel();
				break;
			case R.id.ok_button:
				onButtonClickedOk();
				break;
			case R.id.region_text:
				onButtonClickedSelectReginText();

				break;
			case R.id.take_cover_photo_button:
				selectIconSource();
				setCropType(CROP_TYPE_ICON);
				break;
			case R.id.refresh_cover_photo_button:
				onButtonClickedRefreshCover();
				break;
			case R.id.change_password:
				startActivity(this, ChangePasswordActivity.class);
				break;
			case R.id.mobile_phone:
				startActivity(this, ChangeMobilePhone.class);
				break;
			case R.id.active_mail:
				startActivity(this, ChangeMailActivity.class);
				break;
			case R.id.ok_button_select_region:
				onButtonClickedSelectRegionOk();
				break;
			case R.id.cancel_button_select_region:
				onButtonClickedSelectRegionCancel();
				break;
			case R.id.popbar_camera_button:
				onButtonClickedCoverPopbarCamera();
				break;
			case R.id.popbar_gallery_button:
				onButtonClickedCoverPopbarGallery();
				break;
			case R.id.popbar_random_button:
				onButtonClickedCoverPopbarRandom();
				break;
			default:
				break;
		}
	}

	private void onButtonClickedCoverPopbarCamera()
	{
		// Message 0 is handled later on the main loop, so setting the cover crop type after
		// posting is still in time for the crop.
		postMessage(ICON_SOURCE_TYPE_CAMERA);
		setCropType(CROP_TYPE_COVER);
	}

	// 从相册选择图片作为封面图片
	private void onButtonClickedCoverPopbarGallery()
	{
		postMessage(ICON_SOURCE_TYPE_ALBUM);
		setCropType(CROP_TYPE_COVER);
	}

	private void onButtonClickedCoverPopbarRandom()
	{
		// Request 100 opens the cover chooser; a RESULT_OK reply only closes the pop bar through
		// message 50.
		Intent intent = new Intent(this, SettingsSelectCoverActivity.class);
		startActivityForResult(intent, 100);
	}

	private void onButtonClickedRefreshCover()
	{
		toggleCoverPopbar();
	}

	private void onButtonClickedPopbarCancel()
	{
		coverPopbar.setVisibility(View.GONE);
	}

	private void toggleCoverPopbar()
	{
		// isShown is true only when the bar and all its ancestors are visible, so a hidden parent
		// makes this branch show the bar.
		if (!coverPopbar.isShown())
		{
			coverPopbar.setVisibility(View.VISIBLE);
		}
		else
		{
			coverPopbar.setVisibility(View.GONE);
		}
	}

	// 计算nick有效长度：汉字为2个，英文为1个
	public int length(String value)
	{
		int valueLength = 0;
		// Characters are matched one at a time; each one in U+0391..U+FFE5 adds 2 and any other
		// adds 1. For example, "ab" plus one character from that range gives 1+1+2 = 4.
		String chinese = "[\u0391-\uFFE5]";
		/* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
		for (int i = 0; i < value.length(); i++)
		{
			/* 获取一个字符 */
			String temp = value.substring(i, i + 1);
			/* 判断是否为中文字符 */
			if (temp.matches(chinese))
			{
				/* 中文字符长度为2 */
				valueLength += 2;
			}
			else
			{
				/* 其他字符长度为1 */
				valueLength += 1;
			}
		}
		return valueLength;
	}

	/**
	 * Checks the edit box text with the same rules as checkNameVaild, but with vertical toasts and
	 * focus returned to the box, then starts HttpChangeName. An empty box returns true without
	 * sending anything, and the result reflects only validation, not the server reply.
	 */
	public boolean modfiyName()
	{
		boolean ret = true;
		EditText nickText = (EditText) findViewById(R.id.type_your_name_edit);
		String nickString = nickText.getText().toString();

		if (nickString == null || nickString.length() == 0) return ret;
		if (Utils.isEmpty(nickString))
		{
			nickText.requestFocus();
			DialogUtil.showVerticalToast(this, getString(R.string.change_name_error_null));
			ret = false;
			return ret;
		}

		int length = length(nickString);
		if (length < 4 || length > 16)
		{
			DialogUtil.showVerticalToast(this, getString(R.string.change_name_error_length));
			ret = false;
			return ret;
		}
		else
		{
			if (nickString.length() != 0)
			{
				// 添加新的限制
				String pattern = "^[\\u4e00-\\u9fa5A-Za-z0-9\\-\\_]*$";
				if (Utils.matchSequence(false, pattern, nickString) == false)
				{
					DialogUtil.showVerticalToast(this, getString(R.string.change_name_error_invaild_char));
					return false;
				}
			}
		}

		new HttpChangeName().execute(nickString);
		return ret;
	}

	private void onButtonClickedOk()
	{
		// In register mode a changed draft is checked and sent, and finish runs whether or not the
		// check passed; an HttpChangeName already started keeps running after the screen closes.
		if (ACTIVITY_TYPE_REGISTER == activityType)
		{
			if (nameString != null && !nameString.equals(oldNameString))
			{
				modfiyName();

			}
			finish();
		}
		else
		{
			finish();
		}

	}

	/**
	 * Starts the given activity class with the push-left enter animation, the counterpart of
	 * finish's exit animation.
	 */
	public void startActivity(Context context, Class<?> clz)
	{
		Intent intent = new Intent().setClass(context, clz);

		startActivity(intent);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Fills the main_text label of each row from the string id at the same index, so the two
	 * arrays must keep the same length and order.
	 */
	private void initProfileEditControls()
	{
		final int[] rowIds =
		{
				R.id.username,
				R.id.change_password,
				R.id.mobile_phone,
				R.id.active_mail
		};

		final int[] rowStringIds =
		{
				R.string.lable_username,
				R.string.lable_change_password,
				R.string.lable_mobile_number,
				R.string.lable_mail_active
		};

		TextView textView;
		for (int i = 0; i < rowIds.length; ++i)
		{
			int rowId = rowIds[i];
			View view = findViewById(rowId);
			textView = (TextView) view.findViewById(R.id.main_text);
			textView.setText(getString(rowStringIds[i]));
		}
	}

	public void selectIconSource()
	{
		String[] items = new String[2];
		items[0] = getString(R.string.icon_source_type_camera);
		items[1] = getString(R.string.icon_source_type_album);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new android.content.DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// List positions 0 and 1 equal ICON_SOURCE_TYPE_CAMERA and ICON_SOURCE_TYPE_ALBUM,
				// so which maps straight to a message code.
				switch (which)
				{
					case ICON_SOURCE_TYPE_CAMERA:
						postMessage(ICON_SOURCE_TYPE_CAMERA);
						break;
					case ICON_SOURCE_TYPE_ALBUM:
						postMessage(ICON_SOURCE_TYPE_ALBUM);
						break;
					default:
						break;
				}
			}
		});

		AlertDialog editDlg = builder.create();
		editDlg.show();
	}

	private void postMessage(int what)
	{
		Message msg = new Message();
		msg.what = what;
		// The handler reads obj only for code 10.
		msg.obj = null;
		msgHandler.sendMessage(msg);
	}

	private void openCamera()
	{
		// The camera writes the full photo to temp.jpg at the external storage root.
		// onActivityResult rebuilds the same path, so the two must change together.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		// 下面这句指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private void openAlbum()
	{

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * Launches the crop intent with a 1:1 box; cover crops come out 640x640 and icon crops
	 * 254x254. With return-data true, the cropped bitmap comes back in the "data" extra, which
	 * onActivityResult reads for request PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪     
		intent.putExtra("aspectX", 1);/* 裁剪框比例 */
		intent.putExtra("aspectY", 1);/* 裁剪框比例 */

		if (cropType == CROP_TYPE_COVER)
		{
			intent.putExtra("outputX", 640);// 输出图片宽  
			intent.putExtra("outputY", 640);// 输出图片高
		}
		else
		{
			intent.putExtra("outputX", SMALL_ICON_WIDTH);// 输出图片宽  
			intent.putExtra("outputY", SMALL_ICON_HEIGHT);// 输出图片高
		}


		intent.putExtra("return-data", true);///返回实际图片     
		startActivityForResult(intent, PHOTORESOULT);
	}

	private void setCropType(int type)
	{
		cropType = type;
	}

	// 检查大小是否正确
	public Bitmap checkIconSize(Bitmap bitmap)
	{
		// Scales each axis to 254 separately, so the aspect ratio can change: 508x254 gives scales
		// 0.5 and 1.0 and ends at 254x254. An input that is already 254x254 is returned as the
		// same object.
		if (bitmap == null) return null;

		Bitmap newBitMap = null;

		int newWidth = SMALL_ICON_WIDTH;
		int newHeigh = SMALL_ICON_HEIGHT;

		int bitMapWidth = bitmap.getWidth();
		int bitMapHeigh = bitmap.getHeight();

		if (bitmap.getWidth() == SMALL_ICON_WIDTH && bitmap.getHeight() == SMALL_ICON_HEIGHT) return bitmap;

		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / bitMapWidth;
		float scaleHeigh = ((float) newHeigh) / bitMapHeigh;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeigh);

		// 得到新的图片
		newBitMap = Bitmap.createBitmap(bitmap, 0, 0, bitMapWidth, bitMapHeigh, matrix, true);

		return newBitMap;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled camera, picker, crop or cover chooser returns 0 and ends here without
		// touching any flag.
		if (resultCode == NONE) return;
		// 拍照  
		if (requestCode == PHOTOHRAPH)
		{
			// 设置文件保存路径这里放在跟目录下  
			try
			{
				// Only records the file and raises a flag; onResume starts the crop through
				// message 20 once the activity is back in front.
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				bTakePirctureOk = true;
			}
			catch (Exception e)
			{
			}
		}

		if (requestCode == PHOTOZOOM)
		{
			if (data == null) return;
			// A picked gallery image goes straight to the crop screen with its content Uri.
			startPhotoZoom(data.getData());
		}
		// 读取相册缩放图片  
		if (requestCode == PHOTORESOULT)
		{
			if (data == null) return;
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				photo = extras.getParcelable("data");
				// Icon crops are forced to 254x254; cover crops keep the size the crop screen
				// returned.
				if (cropType != CROP_TYPE_COVER)
				{
					Bitmap newBitmap = checkIconSize(photo);

					if (null != newBitmap)
					{
						photo = newBitmap;
					}
				}
				// onResume sees this flag and sends message 30, which uploads according to
				// cropType.
				bCorpPirctureOk = true;
			}
		}

		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				Message msg = new Message();
				msg.what = 50;
				msgHandler.sendMessage(msg);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void postIcon()
	{
		IconUploader iconUploader = new IconUploader();
		iconUploader.execute();
	}

	/**
	 * Uploads the shared photo with the user token off the main thread, with a progress dialog
	 * meanwhile. A null result shows a failure toast and an empty string does nothing. Any other
	 * string becomes the new icon URL: it is saved through Utils.saveUserInfo and the local bitmap
	 * is shown.
	 */
	public class IconUploader extends AsyncTask<Void, Void, String>
	{

		private ProgressDialog progressDlg;

		@Override
		protected String doInBackground(Void... arg0)
		{
			return videoApplication.httpService.uploadIcon(photo, VideoApplication.user.token);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDlg = new ProgressDialog(RegisterActivity2.this);
			progressDlg.setMessage(getString(R.string.progressbar_message_uploading_user_icon));
			progressDlg.show();

		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDlg.dismiss();
			super.onPostExecute(result);
			//上传头像失败toast提示出来
			if (result == null)
			{
				Toast toast = Toast.makeText(RegisterActivity2.this, R.string.upload_icon_failed, Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				if (result.length() == 0) return;// 换回了空字符串
				VideoApplication.user.icon = result;
				Utils.saveUserInfo(RegisterActivity2.this, VideoApplication.user);
				updateUserImage(photo);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	public void postCover()
	{
		CoverUploader coverUploader = new CoverUploader();
		coverUploader.execute();
	}

	/**
	 * Follows the same flow for the cover. A non-empty result becomes user.cover in memory and in
	 * SharedPreferences, and the local photo is shown at once instead of being reloaded from the
	 * URL.
	 */
	public class CoverUploader extends AsyncTask<Void, Void, String>
	{

		private ProgressDialog progressDlg;

		@Override
		protected String doInBackground(Void... arg0)
		{
			int width = photo.getWidth();
			int heigh = photo.getHeight();

			return videoApplication.httpService.uploadCover(photo, VideoApplication.user.token);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDlg = new ProgressDialog(RegisterActivity2.this);
			progressDlg.setMessage(getString(R.string.progressbar_message_uploading_user_cover));
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressDlg.dismiss();
			//上传封面失败toast提示出来
			if (result == null)
			{
				Toast toast = Toast.makeText(RegisterActivity2.this, R.string.upload_cover_failed, Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				if (result.length() == 0) return;// 单纯的换回空的字符串
				Log.d("lemonbox", "new cover" + result);
				updateUserCover(result);
				showCover(photo);

				Toast toast = Toast.makeText(RegisterActivity2.this, R.string.modfiy_cover_ok, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	/**
	 * Stacks the cover_avatar drawable over the icon's current drawable; LayerDrawable draws later
	 * layers on top.
	 */
	private void covedIcon()
	{
		ImageView icon = (ImageView) findViewById(R.id.user_image);
		Drawable src = icon.getDrawable();
		Drawable layers[] = new Drawable[]
		{
				src, getResources().getDrawable(R.drawable.cover_avatar)
		};
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		icon.setImageDrawable(layerDrawable);
	}

	private void updateUserImage(Bitmap bitmap)
	{

		ImageView userImage = (ImageView) findViewById(R.id.user_image);
		userImage.setImageBitmap(bitmap);
	}

	/**
	 * 刷新封面
	 * 
	 * @param bitmap
	 */
	private void showCover(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			ImageView coverView = (ImageView) findViewById(R.id.cover_image);
			coverView.setImageBitmap(bitmap);
		}
	}

	private void getNextCover()
	{
		NextCoverTask nextCoverTask = new NextCoverTask();
		nextCoverTask.execute();
	}

	/**
	 * Calls uploadCover with a null bitmap and the token and treats the returned string as a cover
	 * URL. A non-null URL is loaded through the cover cache and saved as the user's cover. The
	 * bitmap, which may be null, is posted as message 10.
	 */
	private class NextCoverTask extends AsyncTask<Void, Void, Bitmap>
	{

		@Override
		protected Bitmap doInBackground(Void... arg0)
		{
			Bitmap bitmap = null;

			HttpService httpClient = new HttpService();
			String coverUrl = httpClient.uploadCover(null, VideoApplication.user.token);
			if (coverUrl != null)
				bitmap = Utils.loadBitmap2(coverUrl, videoApplication.bitmapHashMapList, "/yixia/cache/covercache/");
			updateUserCover(coverUrl);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);

			Message msg = new Message();
			msg.what = 10;
			msg.obj = result;
			msgHandler.sendMessage(msg);
		}
	}

	/**
	 * @param cover
	 *            封面
	 */
	private void showCover(String cover)
	{
		// The view is tagged with the URL's hash before loading, and the callback drops any bitmap
		// whose URL hash no longer matches, so a slow earlier load cannot replace a newer cover. A
		// bitmap returned at once is shown directly and hides the loading label.
		ImageView coverView = (ImageView) findViewById(R.id.cover_image);

		String args[] = new String[2];
		args[0] = cover;
		args[1] = "/yixia/cache/covercache/";

		AsyncImageLoaderEx asyncImageLoader = new AsyncImageLoaderEx(this);

		coverView.setTag(Integer.valueOf(cover.hashCode()));

		Bitmap bitmap = asyncImageLoader.loadImageEx(args, coverView, new AsyncImageLoaderEx.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl, ImageView imageView)
			{
				// 判断Tag是否相同
				int tag = (Integer) imageView.getTag();

				if (tag != imageUrl.hashCode()) return;

				if (imageDrawable != null)
				{
					imageView.setImageBitmap(imageDrawable);

					imageLoadingTextView.setVisibility(View.GONE);
				}
			}
		}, VideoApplication.getInstance().bitmapHashMapList);

		if (bitmap != null)
		{
			coverView.setImageBitmap(bitmap);
			imageLoadingTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * save cover to local
	 * 
	 * @param cover
	 */
	private void updateUserCover(String cover)
	{
		// A null URL is ignored, so a failed request keeps the old cover both in memory and in the
		// USERINFO preferences.
		if (cover != null)
		{
			VideoApplication.getInstance();
			VideoApplication.user.cover = cover;
			SharedPreferences sharedPreferences = this.getSharedPreferences(User.TOKEN.USERINFO.toString(), MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(User.TOKEN.USER_COVER.toString(), cover);
			editor.commit();
		}
	}

	private void setWindowTitle()
	{
		TextView titleView = (TextView) findViewById(R.id.page_title_text);
		if (activityType == ACTIVITY_TYPE_REGISTER)
		{
			titleView.setText(getString(R.string.activity_title_register));
		}
		else
		{
			titleView.setText(getString(R.string.activity_title_user_profile));
		}
	}

	private void setDefaultFocus()
	{
		Button button = (Button) findViewById(R.id.take_cover_photo_button);
		button.requestFocus();
	}

	/**
	 * Acts only on the first touch after the edit box gained focus. The box is closed and the
	 * accepted name or the hint is shown, and a changed draft is checked and sent. Returning false
	 * lets the ScrollView still handle the touch, scrolling included.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// 如果昵称输入框有焦点，点击界面其他地方，就改变昵称
		if (bNameInputEditHasFocus)
		{

			boolean isTryChangeName = true;
			// reset layout
			if (oldNameString == null || oldNameString.length() == 0)
			{
				isTryChangeName = false;
				inputedNameTextView.setVisibility(View.GONE);
				inputNameEdit.setVisibility(View.GONE);
				inputNameTextHit.setVisibility(View.VISIBLE);
			}
			else
			{
				inputedNameTextView.setText(oldNameString);
				inputedNameTextView.setVisibility(View.VISIBLE);
				inputNameEdit.setVisibility(View.GONE);
				inputNameTextHit.setVisibility(View.GONE);

			}

			bNameInputEditHasFocus = false;

			// 没有旧昵称就退出
			if (!isTryChangeName)
			{
				return false;
			}

			// If the check fails, only a toast appears; the label already shows the old name
			// again, and the draft stays in nameString.
			if (!nameString.equals(oldNameString))
			{
				// 验证并且修改昵称

				if (!checkNameVaild(nameString)) return false;

				new HttpChangeName().execute(nameString);
			}
		}

		// check popbar
		if (coverPopbar.isShown())
		{
			coverPopbar.setVisibility(View.GONE);
		}

		return false;
	}

	/**
	 * Hides the change-password row and its divider when either unbind flag is false; it never
	 * shows them again.
	 */
	private void showOrHideChangePassword()
	{
		VideoApplication.getInstance();

		User user = VideoApplication.user;
		if (!user.unbindQWeibo || !user.unbindSinaWeibo)
		{
			// 当前用户非普通登陆
			View view = findViewById(R.id.change_password);
			view.setVisibility(View.GONE);
			View divider = findViewById(R.id.change_password_divider);
			divider.setVisibility(View.GONE);

		}
	}

	/**
	 * Sends the new nickname with the user token and returns the status code. On the main thread
	 * it first shows and clears any JsonUtils.lastError text. On status 200 it stores the name in
	 * preferences and in the user object, and makes it the accepted name in both views; other
	 * codes change nothing.
	 */
	private class HttpChangeName extends AsyncTask<String, Void, Integer>
	{
		/**
		 * Shadows the activity's nameString and holds the name this task sent.
		 */
		private String nameString;

		@Override
		protected Integer doInBackground(String... args)
		{
			nameString = args[0];
			int status = videoApplication.httpService.changeName(VideoApplication.user.token, nameString);

			return status;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);

			if (JsonUtils.lastError != null && JsonUtils.lastError.length() != 0)
			{
				DialogUtil.toast(RegisterActivity2.this, JsonUtils.lastError);
				JsonUtils.lastError = null;
			}

			switch (result)
			{

				case 200: // 修改成功
					Utils.putSharePreference(RegisterActivity2.this,
					                         User.TOKEN.USERINFO.toString(),
					                         User.TOKEN.NICK_YIXIA.toString(),
					                         nameString);
					VideoApplication.user.nick = nameString;

					oldNameString = nameString;
					inputedNameTextView.setText(nameString);
					inputNameEdit.setText(nameString);
					break;
				default:

					break;

			}

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			super.onProgressUpdate(values);
		}

	}

	private class ShowCoverTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the profile for the token into a fresh User. A result of 0 counts as success and
	 * copies only email and gender into preferences and the shared user, then repaints the gender
	 * labels; any other result leaves local data unchanged.
	 */
	private class AsyncUserProfileTask extends AsyncTask<String, Integer, Integer>
	{
		private String token;
		private User user = new User();

		@Override
		protected Integer doInBackground(String... arg)
		{
			token = arg[0];
			HttpService httpService = new HttpService();

			// The "1" argument is passed unchanged to v2TokenToUserProfile.
			return httpService.v2TokenToUserProfile(token, "1", user);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			isAsyncUserProfile = false;
			if (result == 0)
			{

				Utils.putSharePreference(RegisterActivity2.this,
				                         User.TOKEN.USERINFO.toString(),
				                         User.TOKEN.USER_MAIL.toString(),
				                         user.email);
				VideoApplication.getInstance();
				VideoApplication.user.email = user.email;
				//刷新性别
				Utils.putSharePreference(RegisterActivity2.this,
				                         User.TOKEN.USERINFO.toString(),
				                         User.TOKEN.GENDER.toString(),
				                         user.gender);
				VideoApplication.getInstance();
				VideoApplication.user.gender = user.gender;
				showGender();
			}
		}

	}

	private class ChangeUserProfileTask extends AsyncTask<String, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(String... params)
		{
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the gender with the token. Any result other than -1 counts as success: both label
	 * backgrounds, the shared user and the saved user info are updated. The guard flag is cleared
	 * in every case, so another tap can post again.
	 */
	private class PostGender extends AsyncTask<String, Void, Integer>
	{
		private String genderString;

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result != -1)
			{
				// 修改成功
				if (genderString.equals("0"))
				{
					View femaleLabel = findViewById(R.id.male_text);
					femaleLabel.setBackgroundResource(R.drawable.boy_gender_unselected_bg);

					femaleLabel = findViewById(R.id.female_text);
					femaleLabel.setBackgroundResource(R.drawable.girl_gender_selected_bg);
				}
				else
				{
					View femaleLabel = findViewById(R.id.female_text);
					femaleLabel.setBackgroundResource(R.drawable.girl_gender_unselected_bg);

					femaleLabel = findViewById(R.id.male_text);
					femaleLabel.setBackgroundResource(R.drawable.boy_gender_selected_bg);
				}

				// genderString is always "0" or "1" here, because only the two label listeners
				// start this task.
				VideoApplication.user.gender = Integer.parseInt(genderString);
				Utils.saveUserInfo(RegisterActivity2.this, VideoApplication.user);
			}

			isPostingGender = false;
		}

		@Override
		protected Integer doInBackground(String... args)
		{
			genderString = args[0];
			// Already set by postGender before execute, so a second tap is blocked there.
			isPostingGender = true;
			return VideoApplication.getInstance()
					.httpService
					.setGender(VideoApplication.user.token, Integer.parseInt(args[0]));
		}
	}

	/**
	 * Sends the "region city" string with the token. Any result other than -1 stores it as
	 * user.region, saves it and refreshes the label; from then on showRegion prints the stored
	 * string instead of the defaults.
	 */
	private class PostArea extends AsyncTask<String, Void, Integer>
	{
		/**
		 * Shadows the activity's regionString and holds the full string this task sent.
		 */
		private String regionString;

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result != -1)
			{
				// 修改成功
				VideoApplication.user.region = regionString;
				Utils.saveUserInfo(RegisterActivity2.this, VideoApplication.user);
				showRegion();
			}

			isPostingRegion = false;
		}

		@Override
		protected Integer doInBackground(String... args)
		{
			regionString = args[0];
			return VideoApplication.getInstance()
					.httpService
					.changeArea(VideoApplication.user.token, args[0]);
		}
	}

}
