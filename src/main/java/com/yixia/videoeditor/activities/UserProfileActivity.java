/*
 * Shows and edits the signed-in user's profile (icon, cover, nickname, gender and region), all
 * read from the user object held by the VideoApplication singleton. Tapping the icon or cover row
 * records a crop type and opens a source dialog. The choice goes through msgHandler to the camera
 * or gallery, their results return to onActivityResult, pass through a square system crop, and the
 * cropped bitmap is uploaded by IconUploader or CoverUploader. Camera and crop results are only
 * flagged in onActivityResult and acted on in onResume, which posts messages 20 and 30. Gender and
 * region changes run in AsyncTasks guarded by flags, and successful results are written into the
 * user object and saved with Utils.saveUserInfo.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User.TOKEN;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.ArrayWheelAdapter;
import com.yixia.videoeditor.views.OnWheelChangedListener;
import com.yixia.videoeditor.views.WheelView;

import java.io.File;

public class UserProfileActivity extends YixiaBaseActivity {

	/**
	 * These values equal the item positions in the icon source dialog, because its click handler
	 * switches directly on the clicked index.
	 */
	public static final int	ICON_SOURCE_TYPE_CAMERA			= 0;				// 图标源是照相机
	public static final int	ICON_SOURCE_TYPE_ALBUM			= 1;				// 图标源是手机相册

	public static final int	COVER_SOURCE_TYPE_PERVIEW	= 2;				// 封面源是系统图片
	
	/**
	 * Set when the icon or cover row is tapped. It picks the crop output size in startPhotoZoom,
	 * whether checkIconSize runs, and which uploader message 30 starts.
	 */
	private static final int CROP_TYPE_ICON = 0;
	private static final int CROP_TYPE_COVER = 1;
	private int cropType;
	
	/**
	 * 请求Gallery程序
	 */
	public static final int PHOTOZOOM = 2;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with resultCode in onActivityResult. 0 is the value of Activity.RESULT_CANCELED, so
	 * cancelled captures, picks and crops return early.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	/**
	 * Target size of a cropped icon, used both as the crop output size and as the scaling target
	 * in checkIconSize.
	 */
	public static final int SMALL_ICON_WIDTH = 254;
	public static final int SMALL_ICON_HEIGHT = 254;

	// 照相机拍照得到的图片
	private File picture;

	public static final int PHOTORESOULT = 3;

	/**
	 * Positions selected on the two wheels. They are read together by
	 * onButtonClickedSelectRegionOk to index regionNames and cityNames.
	 */
	private int curRegionIndex;
	private int curCityIndex;
	private String[] regionNames;
	/**
	 * After loadCitiesData, row i holds the city names of regionNames[i]. Rows keep their own
	 * lengths.
	 */
	private String[][] cityNames = null;

	private View iconItemView;
	private ImageView iconView;
	private ImageView mCoverView;

	private View coverItemView;

	private VideoApplication videoApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_activity);

		videoApplication = VideoApplication.getInstance();

		coverItemView = findViewById(R.id.cover_item);
		mCoverView = (ImageView) coverItemView.findViewById(R.id.img_view2);
		mCoverView.setVisibility(View.VISIBLE);

		iconItemView = findViewById(R.id.icon_item);
		iconView = (ImageView) iconItemView.findViewById(R.id.img_view2);
		iconView.setVisibility(View.VISIBLE);

		initTitlebar();
		initItemsLable();

		registerOnClickListener();

		setupSelectRegionControl();

	}
	
	private void setupSelectRegionControl(){
		loadCitiesData();
	}

	/**
	 * Parses R.string.cities as comma-separated entries of the form "region:cityA|cityB". For
	 * example, "A:x|y,B:z" yields regionNames {"A","B"} and cityNames {{"x","y"},{"z"}}. Every
	 * entry must contain ':', otherwise substring(0, -1) throws.
	 */
	private void loadCitiesData() {
		int i, h;
		int regionCount, cityCount;
		String regionName;

		String allRegionsString = getString(R.string.cities).trim();
		regionNames = allRegionsString.split(",");

		// 得到最大城市的个数
		cityCount = 0;
		// The first pass only finds the largest city count to size the array. The second pass
		// replaces each row with its own split result.
		for (i = 0; i < regionNames.length; i++) {
			h = regionNames[i].indexOf(":");
			regionName = regionNames[i].substring(0, h).trim();

			String allCitysString = regionNames[i].substring(h + 1, regionNames[i].length()).trim();
			String[] citysArray = allCitysString.split("\\|");

			if (citysArray.length > cityCount)
				cityCount = citysArray.length;
		}
		regionCount = regionNames.length;

		cityNames = new String[regionCount][cityCount];
		for (i = 0; i < regionNames.length; i++) {
			h = regionNames[i].indexOf(":");
			regionName = regionNames[i].substring(0, h).trim();
			String allCitysString = regionNames[i].substring(h + 1, regionNames[i].length()).trim();
			String[] citysArray = allCitysString.split("\\|");

			cityNames[i] = citysArray;
			// The raw entry is parsed before it is overwritten with the bare region name in the
			// same slot, so this assignment must stay last in the loop.
			regionNames[i] = regionName;
		}

		final WheelView regions = (WheelView) findViewById(R.id.regions);
		final WheelView cityView = (WheelView) findViewById(R.id.city);

		regions.setVisibleItems(7);
		cityView.setVisibleItems(7);

		regions.setAdapter(new ArrayWheelAdapter<String>(regionNames));
		regions.setCurrentItem(0);

		// The city wheel starts on region 0's cities, which matches the initial index values of 0.
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityNames[0]));
		cityView.setCurrentItem(0);
		regions.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Swaps in the chosen region's cities and centres the selection. For example, 5
				// cities gives index 5 / 2 = 2. curCityIndex itself changes only through the city
				// wheel's listener.
				cityView.setAdapter(new ArrayWheelAdapter<String>(cityNames[newValue]));
				cityView.setCurrentItem(cityNames[newValue].length / 2);

				curRegionIndex = newValue;
			}
		});
		cityView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				curCityIndex = newValue;
			}
		});
	}

	private void initTitlebar() {

		ImageView backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setImageResource(R.drawable.icon_back_new);

		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserProfileActivity.this.finish();
			}
		});

		TextView titleView = (TextView) findViewById(R.id.page_title_text);
		titleView.setText(getString(R.string.lable_user_profile));
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Queues the code on msgHandler, which runs it on the main thread after the current callback
	 * has returned.
	 */
	private void postMessage(int msgType) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = null;
		msgHandler.sendMessage(msg);
	}

	/**
	 * 调用照相机
	 */
	private void openCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes the full image to temp.jpg in external storage. onActivityResult
		// rebuilds the same path for the crop step.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 调用手机相册
	 */
	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// Limits the pick to images. The returned content URI goes straight to startPhotoZoom.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * Both uploaders read the shared photo field, so a crop result must have set it first.
	 */
	public void postIcon() {
		new IconUploader().execute();
	}

	public void postCover() {
		new CoverUploader().execute();
	}

	/**
	 * A null path leaves everything unchanged. Otherwise the path goes to the in-memory user and
	 * to the private preferences file named by TOKEN.USERINFO.
	 */
	private void updateUserCover(String path) {
		if (path != null) {
			VideoApplication.getInstance().user.cover = path;

			SharedPreferences userInfoShared = getSharedPreferences(TOKEN.USERINFO.toString(), MODE_PRIVATE);
			Editor editor = userInfoShared.edit();
			editor.putString(TOKEN.USER_COVER.toString(), path);
			editor.commit();
		}
	}

	/**
	 * Displays a freshly uploaded bitmap directly. The String overload below loads the stored
	 * cover path instead.
	 */
	private void showCover(Bitmap bitmap) {
		if (bitmap == null || bitmap == null)
			return;
		mCoverView.setImageBitmap(bitmap);
	}

	private void updateUserImage(Bitmap bitmap) {
		// Looks up the same view that onCreate stored in iconView.
		ImageView imgView = (ImageView)findViewById(R.id.icon_item).findViewById(R.id.img_view2);
		imgView.setImageBitmap(bitmap);
	}

	public void selectIconSource() {
		// The order of these items must match ICON_SOURCE_TYPE_CAMERA and ICON_SOURCE_TYPE_ALBUM.
		String[] items = new String[] { getString(R.string.icon_source_type_camera), getString(R.string.icon_source_type_album) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				switch (which) {
				case ICON_SOURCE_TYPE_CAMERA:
					postMessage(0);
					break;
				case ICON_SOURCE_TYPE_ALBUM:
					postMessage(1);
					break;
				}

			}
		});
		AlertDialog editDlg = builder.create();
		editDlg.show();

	}

	public void selectCoverSource() {
		// Items 0 and 1 reuse the icon dialog's camera and album messages. Item 2 opens
		// SettingsSelectCoverActivity with request code 100.
		String[] items = new String[] { getString(R.string.lable_camera), getString(R.string.lable_album), getString(R.string.lable_cover_preview), };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				switch (which) {
				case 0:
					postMessage(0);
					break;
				case 1:
					postMessage(1);
					break;

				case 2:
					Intent intent = new Intent(UserProfileActivity.this, SettingsSelectCoverActivity.class);
					startActivityForResult(intent, 100);
					break;
				}

			}
		});
		AlertDialog editDlg = builder.create();
		editDlg.show();
	}

	/**
	 * Message codes: 0 opens the camera, 1 opens the gallery, 20 crops the camera picture, and 30
	 * uploads the cropped photo according to cropType.
	 */
	private Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				openCamera();
				break;
			case 1:
				openAlbum();
				break;
				
			case 20:
				startPhotoZoom(Uri.fromFile(picture));
				break;
				
			case 30:
				if( cropType == CROP_TYPE_ICON){
					postIcon();
				}
				if( cropType == CROP_TYPE_COVER ){
					postCover();
				}
				
				break;
			}
		}
	};

	private void setCropType( int type ){
		cropType = type;
	}
	
	/**
	 * The dialogs do not block, so setting the crop type right after showing one still happens
	 * before any choice can return a result.
	 */
	private void registerOnClickListener() {
		View iconView = findViewById(R.id.icon_item);
		iconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIconSource();
				setCropType( CROP_TYPE_ICON );
			}
		});

		View coverView = findViewById(R.id.cover_item);
		coverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCoverSource();
				setCropType( CROP_TYPE_COVER );
			}
		});

		View genderView = findViewById(R.id.gender_item).findViewById(R.id.radio_group);
		RadioGroup rg = (RadioGroup) genderView;
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_first stands for gender 1 and any other button for 0. A request is sent
				// only when the value differs, so showGender checking the current button in
				// onResume sends nothing.
				if (checkedId == R.id.radio_first) {
					if (videoApplication.user.gender != 1)
						postGender(1);
				} else {
					if (videoApplication.user.gender != 0)
						postGender(0);
				}
			}
		});

		View nickView = findViewById(R.id.nick_item);
		nickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new nickname is picked up on return, because onResume calls showNick.
				Intent it = new Intent(UserProfileActivity.this, ChangeNameActivity.class);
				startActivity(it);
			}
		});

		View locationView = findViewById(R.id.location_item);
		locationView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideSelectRegionLayout(true);
			}
		});

		View selectLocationOkButton = findViewById(R.id.ok_button_select_region);
		selectLocationOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickedSelectRegionOk();
			}
		});
		
		View selectLocationCancelButton = findViewById(R.id.cancel_button_select_region);
		selectLocationCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickedSelectRegionCancel();
			}
		});

	}
	
	/**
	 * true shows the wheel panel and false hides it.
	 */
	private void showOrHideSelectRegionLayout(boolean flag){
		LinearLayout mSelectRegionLayout = (LinearLayout)findViewById( R.id.select_region_layout );
		mSelectRegionLayout.setVisibility(View.VISIBLE);
		if(flag){
			mSelectRegionLayout.setVisibility(View.VISIBLE);
		}else{
			mSelectRegionLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds "region city" from the current wheel positions. For example, region "A" and city "x"
	 * posts "A x". The panel closes in every case, but the post is skipped while another region
	 * post is running.
	 */
	private void onButtonClickedSelectRegionOk(){
		showOrHideSelectRegionLayout(false);
		regionString = regionNames[curRegionIndex];
		cityString = cityNames[curRegionIndex][curCityIndex];
		if (!isPostingRegion) {
			new PostArea().execute(new String[] { regionString + " " + cityString });
			isPostingRegion = true;
		}
		
	}
	
	private void onButtonClickedSelectRegionCancel(){
		showOrHideSelectRegionLayout(false);
	}

	/**
	 * Returns -1 on failure. On success the combined string becomes user.region, is saved, and the
	 * location row is refreshed.
	 */
	private class PostArea extends AsyncTask<String, Void, Integer> {

		private String regionString;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result != -1) {

				videoApplication.user.region = regionString;
				Utils.saveUserInfo(UserProfileActivity.this, videoApplication.user);
				showLocation();
			}
			isPostingRegion = false;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Kept for onPostExecute. This field shadows the activity's own regionString.
			regionString = params[0];
			return VideoApplication.getInstance().httpService.changeArea(videoApplication.user.token, params[0]);
		}

	}

	/**
	 * Each flag is set when its task starts and cleared in that task's onPostExecute, so a second
	 * request of the same kind is dropped while one is running.
	 */
	private boolean isPostingRegion = false;
	private boolean isPostingGender = false;
	private String regionString;
	private String cityString;
	
	private void postGender(int type) {

		if (!isPostingGender) {
			new PostGender().execute(new String[] { Integer.toString(type) });
			isPostingGender = true;
		}
	}

	private class PostGender extends AsyncTask<String, Void, Integer> {

		private String genderString;

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != -1) {
				// Turns the "0" or "1" sent in back into the int stored on the user.
				videoApplication.user.gender = Integer.parseInt(genderString);
				Utils.saveUserInfo(UserProfileActivity.this, videoApplication.user);
			}
			isPostingGender = false;
		}

		@Override
		protected Integer doInBackground(String... params) {
			genderString = params[0];
			isPostingGender = true;
			return VideoApplication.getInstance().httpService.setGender(videoApplication.user.token, Integer.parseInt(params[0]));
		}

	}

	/**
	 * Requests a 1:1 crop: 640x640 for a cover, 254x254 for an icon. Because return-data is true,
	 * the result arrives as a bitmap under "data" with request code PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (cropType == CROP_TYPE_COVER) {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			intent.putExtra("outputX", SMALL_ICON_WIDTH);
			intent.putExtra("outputY", SMALL_ICON_HEIGHT);
		}
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	private boolean bTakePirctureOk = false;
	private boolean bCorpPirctureOk = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;

		if (requestCode == PHOTOHRAPH) {
			try {
				// The camera result is only flagged here. onResume later posts message 20, which
				// starts the crop.
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				bTakePirctureOk = true;
			} catch (Exception e) {

			}
		}

		if (requestCode == PHOTOZOOM) {
			if (data == null)
				return;
			// A gallery pick goes straight to the crop, with no onResume step.
			startPhotoZoom(data.getData());
		}

		if (requestCode == PHOTORESOULT) {
			if (data == null)
				return;
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				// Covers are kept at the crop's size, while icons are forced to 254x254 by
				// checkIconSize.
				if (cropType != CROP_TYPE_COVER) {
					Bitmap bitmap = checkIconSize(photo);
					if (bitmap != null)
						photo = bitmap;
				}
				// The flag is consumed in onResume, which posts message 30 to upload photo.
				bCorpPirctureOk = true;
			}
		}
		
		if( requestCode == 100 && resultCode == RESULT_OK ){
			postMessage(50);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap photo = null;

	/**
	 * Returns null for null input and returns a bitmap already at 254x254 as is. Otherwise each
	 * axis is scaled on its own. For example, 300x200 uses factors 254/300 ≈ 0.847 and 254/200 =
	 * 1.27, giving 254x254 with the aspect ratio changed.
	 */
	public Bitmap checkIconSize(Bitmap bitmap) {
		Bitmap newBitmap = null;
		if (bitmap == null)
			return null;

		float scaleWidth, scaleHeight;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (bitmap.getWidth() == SMALL_ICON_WIDTH && bitmap.getHeight() == SMALL_ICON_HEIGHT)
			newBitmap = bitmap;
		else {
			// 缩放图片动作
			scaleWidth = (float) SMALL_ICON_WIDTH / width;
			scaleHeight = (float) SMALL_ICON_HEIGHT / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}

		return newBitmap;
	}

	/**
	 * Refreshes every row from the user object each time the screen returns, then acts on any
	 * capture or crop result flagged in onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showIcon();
		showCover(VideoApplication.getInstance().user.cover);
		showNick();
		showLocation();
		showGender();
		
		ifTakePirctureOk();
		ifCorpPirctureOk();
	}

	private void ifTakePirctureOk(){
		// Clearing the flag first makes each flagged result trigger only one crop.
		if( bTakePirctureOk ){
			bTakePirctureOk = false;
			Message msg = new Message();
			msg.what = 20;
			msgHandler.sendMessage(msg);
		}
	}
	
	private void ifCorpPirctureOk(){
		if( bCorpPirctureOk ){
			bCorpPirctureOk = false;
			Message msg = new Message();
			msg.what = 30;
			msgHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Loads the stored cover through the application's image loader.
	 */
	private void showCover(String cover) {
		videoApplication.loadVideoImage(this, cover, mCoverView);
	}

	public void showIcon() {
		// With no stored icon, the view keeps whatever it currently shows.
		if (null != videoApplication.user.icon) {
			videoApplication.loadHeaderImage(this, videoApplication.user.icon, iconView);
		}
	}

	public void showGender() {
		View genderView = findViewById(R.id.gender_item);
		// Gender 1 checks radio_first. Every other value checks radio_second.
		if (videoApplication.user.gender == 1) {
			RadioButton radio = (RadioButton) genderView.findViewById(R.id.radio_first);
			radio.setChecked(true);
		} else {
			RadioButton radio = (RadioButton) genderView.findViewById(R.id.radio_second);
			radio.setChecked(true);
		}
	}

	public void showNick() {
		View nickView = findViewById(R.id.nick_item);
		TextView txt = (TextView) nickView.findViewById(R.id.second_text);
		txt.setText(videoApplication.user.nick);
	}

	public void showLocation() {
		View locationView = findViewById(R.id.location_item);
		TextView txt = (TextView) locationView.findViewById(R.id.second_text);
		txt.setText(videoApplication.user.region);
	}

	private void initItemsLable() {
		// itemIDs and itemLables are parallel arrays, so entry i of one labels entry i of the
		// other. Only the icon and cover rows keep their image view visible.
		int[] itemIDs = { R.id.icon_item, R.id.cover_item, R.id.nick_item, R.id.gender_item, R.id.location_item, };
		int[] itemLables = { R.string.icon_source_title, R.string.lable_conver, R.string.lable_nick, R.string.gender, R.string.lable_location, };

		for (int i = 0; i < itemIDs.length; i++) {
			View itemView = findViewById(itemIDs[i]);
			TextView lableView = (TextView) itemView.findViewById(R.id.main_text);
			ImageView imgView = (ImageView) itemView.findViewById(R.id.img_view);
			
			if( itemIDs[i] == R.id.icon_item || itemIDs[i] == R.id.cover_item)
				imgView.setVisibility(View.VISIBLE);
			else
				imgView.setVisibility(View.GONE);
			
			lableView.setText(getString(itemLables[i]));
		}

		View genderView = findViewById(R.id.gender_item);
		View genderGroupView = genderView.findViewById(R.id.radio_group);
		genderGroupView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a progress dialog, then uploads photo with the user token. null means failure and
	 * shows a toast. A non-empty result is stored as user.icon, saved, and the local bitmap is
	 * shown. An empty result only closes the dialog.
	 */
	public class IconUploader extends AsyncTask<Void, Void, String> {

		private ProgressDialog progressDlg;

		@Override
		protected String doInBackground(Void... params) {
			return videoApplication.httpService.uploadIcon(photo, videoApplication.user.token);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDlg = new ProgressDialog(UserProfileActivity.this);
			progressDlg.setMessage(getString(R.string.progressbar_message_uploading_user_icon));
			progressDlg.show();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDlg.dismiss();
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(UserProfileActivity.this, R.string.upload_icon_failed, Toast.LENGTH_SHORT).show();
			} else if (result.length() != 0) {
				videoApplication.user.icon = result;
				Utils.saveUserInfo(UserProfileActivity.this, videoApplication.user);
				updateUserImage(photo);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		};

	}
	
	/**
	 * Works like IconUploader, except that a non-empty result is stored through updateUserCover in
	 * preferences rather than through Utils.saveUserInfo, and success shows a confirmation toast.
	 */
	public class CoverUploader extends AsyncTask<Void, Void, String> {

		private ProgressDialog progressDlg;
		@Override
		protected String doInBackground(Void... params) {
			int width = photo.getWidth();
			int height = photo.getHeight();
			return videoApplication.httpService.uploadCover(photo, videoApplication.user.token);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDlg = new ProgressDialog(UserProfileActivity.this);
			progressDlg.setMessage(getString(R.string.progressbar_message_uploading_user_cover));
			progressDlg.show();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDlg.dismiss();
			if (result == null) {
				Toast.makeText(UserProfileActivity.this, R.string.upload_cover_failed, Toast.LENGTH_SHORT).show();
			} else if (result.length() != 0) {
				updateUserCover(result);
				showCover(photo);
				
				Toast.makeText(UserProfileActivity.this, R.string.modfiy_cover_ok, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		};

	}

}
