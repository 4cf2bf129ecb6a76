/*
 * Drives a camera recording screen: it records through an ICameraParser, shows elapsed or
 * remaining time, and hands the finished recording or an imported file to RecordPreviewActivity. A
 * static instance pointer lets static entry points such as JNICallBack and enableCameraGoButton
 * reach the live activity. They post numbered messages to mainHandler, so the UI work runs on the
 * main thread. A recording starts with checkStorage and startRecord, after which a one-second
 * Timer drives updateElapsedTime. Stopping calls stopRecord and waits for the encoder callback to
 * open the preview. Zoom comes from a seek bar, a focus bar or a two-finger pinch, each ending in
 * camparser.setZoom, while a sensor handler asks for auto-focus and an orientation listener
 * rotates the controls.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.AccoutBuildActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.camera.HardwareCameraParser;
import com.yixia.videoeditor.camera.ICameraParser;
import com.yixia.videoeditor.camera.SensorHandler;
import com.yixia.videoeditor.control.FocusZoombar;
import com.yixia.videoeditor.control.TouchListener;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.EffectsView;
import com.yixia.videoeditor.views.RotateImageView;
import com.yixia.videoeditor.views.RotateImageView2;
import com.yixia.videoeditor.views.RotateTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像界面(含视频合成)
 */
public class CameraActivity extends YixiaBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, 
CompoundButton.OnCheckedChangeListener, Camera.AutoFocusCallback, EffectsView.EffectEventListener, TouchListener, FocusZoombar.FocusZoombarChangeListener {
	
	/**
	 * Values for videoMode, read from the "videoMode" intent extra; each picks a different encode
	 * code in startRecord and a different timer display.
	 */
	public static final int						VIDEO_MODE_LIVE = 1;
	public static final int						VIDEO_MODE_RECORD = 2;
	public static final int						VIDEO_MODE_VIDEO_SIGNED = 3;
	/**
	 * Set in onCreate and cleared in onDestroy, in onBackPressed and in the confirm-exit dialog;
	 * the static helpers do nothing while it is null.
	 */
	public  static CameraActivity				cameraActivityInstance = null;
	/**
	 * State codes that ScaleDetectorListener passes to TouchListener.onScale; only
	 * SCALE_STATE_SCALEING changes the zoom.
	 */
	public static final int						SCALE_STATE_BEGIN = 0;
	public static final int						SCALE_STATE_SCALEING = 1;
	public static final int						SCALE_STATE_END = 2;
	private static final int					TOUCH_MODE_NONE = 0;
	private static final int					TOUCH_MODE_SEEK_MICRO = 1;
	private static final int					UI_UPDATE_ENABLE_CAMERA_GO = 106;
	/**
	 * Last "MM : SS" text built by updateElapsedTime; being static, it stays readable after this
	 * activity is gone.
	 */
	public static String						outputStringVideoLength = null;
	/**
	 * Seconds counted for the current recording outside signed mode; reset to 0 in
	 * uiSwitchToStartState and raised once per timer tick.
	 */
	public static int							mLastRecordVideoLength = 0;
	public final static int 					ACTIVITY_REQUEST_PREVIEW = 1;
	public final static int						ACTIVITY_REQUEST_SHARE_MOMENT = 100;							
	
	/**
	 * Rounded device orientation plus display rotation, as last applied to the rotating controls;
	 * the listener compares against it to skip repeats.
	 */
	public  static int							mOrientationCompensation = 0;

	/**
	 * 编码线程状态回调，编码开始时转到预览页面
	 */
	public static void JNICallBack(int action, int status, String text, String text2) {
		// Only status 35 or 39 from the encode thread triggers the hand-off, and it is ignored
		// once the activity has been cleared.
		if(cameraActivityInstance != null && (35 == status || 39 == status)) {
			if (cameraActivityInstance.videoMode != VIDEO_MODE_LIVE) {
				// Message 2 goes through mainHandler, so startPreviewActivity runs on the main
				// thread whatever thread delivers this callback.
				Message msg = new Message();
				msg.what = 2;
				cameraActivityInstance.mainHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * True from a successful startRecord until the stop branch of onButtonClickedRecord or onPause
	 * clears it; import, back and cancel all check it.
	 */
	private boolean								isRecording = false;
	private HorizontalScrollView				effectLayout;
	private ICameraParser 						camparser = null;
	private ImportVideoTask						importVideoTask;
	private UtilityAdapter 						utility = null;
	/**
	 * Stays at record mode when the intent carries no extras.
	 */
	private	int									videoMode = VIDEO_MODE_RECORD;
	/**
	 * Whole seconds recorded, advanced by updateElapsedTime; onButtonClickedRecord refuses to stop
	 * while it is below 3.
	 */
	private	int 								recordElapsedTime  = 0;
	private Timer 								recordElapsedTimer = null;
	private ProgressDialog						progressDialog;
	private RotateTextView						elapsedTimeText = null;
	private Button								recordButton = null;
	private boolean								isSupportFbCamera = false;
	private boolean								isSupportFocusZoom = false;
	private int									usingCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private RotateImageView						camearfbSwitcher = null;
	private RotateImageView						effectSwitcher = null;
	private RotateImageView						flashLedSwitcher = null;
	private RelativeLayout                      elapsed_time_layout = null;
	private RotateImageView2					elapsedTimeTextBg = null;
	private LinearLayout						focusZoomLayout = null;
	private SeekBar								focusZoombar = null;
	private ProgressDialog                   	previewMakingProgressbar = null;  				// 预览合成时的等待对话框
	/**
	 * Example: seek bar progress 0 to 19 maps to zoom 0 and 20 to 39 maps to zoom 1, so only
	 * crossing a bucket calls setZoom.
	 */
	private	int									lastZoomValue = -1;												// 为了避免过度设置而多记录一份
	private boolean								isShownEffectsbar = false;
	private MyOrientationEventListener			mOrientationListener;
	private ImageView                           focusingImage;													// 自动对焦提示
	private ImageView                           recordingAlter;													// 录制状态闪烁提示
	private EffectsView							effectsView;
	private SensorHandler						mSensorHandler = null;
	private boolean								bSupportFilter = false;
	private boolean								flashLEDTurnOff = true;											// 补光灯默认为关闭
	/**
	 * Seconds left in signed mode; resetElapsedTime sets it to 119 and each tick counts it down.
	 */
	private int                                 leftRecordTime;                                                 // 剩余录制时间
	private VideoApplication                    videoAppliction;
	
	// 双指缩放
	private ScaleGestureDetector				mScaleDetector;
	private TouchListener						mListener;
	private boolean								mGestureEnabled;
	/**
	 * Highest zoom level reported by the camera, lowered by 2 for one device model; pinch zoom
	 * clamps to it.
	 */
	private double								maxZoom;
	/**
	 * Kept as a double so small pinch steps add up before the integer cast; onProgressChanged also
	 * overwrites it.
	 */
	private double 								curZoom = 0;

	
	/**
	 * Created during construction on the main thread, so every case runs there; case 1 ticks the
	 * timer, 2 opens the preview, 3 stops on a timeout, 106 re-enables recording, 555 builds the
	 * filter bar and 10000 hides the focus hint.
	 */
	public final Handler mainHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:																									// 更新录像时间
				updateElapsedTime();
				break;
			case 2: 																								// 完成录像
				startPreviewActivity();
				break;
			case 3:																									// 录像时间结束													
				// Sent by updateElapsedTime when the signed-mode countdown reaches zero; since
				// ticks only arrive while recording, this takes the stop branch.
				onButtonClickedRecord(null);
				break;
			case UI_UPDATE_ENABLE_CAMERA_GO:																		// 恢复录制按钮
				findViewById(R.id.recorder_button).setEnabled(true);
				break;
			case 555:																								// 显示滤镜预览栏
				// The sender must put an ArrayList<Integer> of effect ids in obj; the cast is
				// unchecked.
				ArrayList<Integer> list = (ArrayList<Integer>) msg.obj;
				setupEffectsPreviewbar(list);
				break;
			case 10000:																								// 自动对焦完成
				focusingImage.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private AnimationDrawable					recordingAni = null;
	/**
	 * Given to SensorHandler in registerSensorListener; message 32 requests auto-focus, which runs
	 * only when needAutoFocus says so and shows the focusing hint before camparser.autoFocus calls
	 * back into this activity.
	 */
	Handler focusHandle = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 32:
				if (mSensorHandler.needAutoFocus()) {
					Log.e("utility", "Auto Focus Now");
					if (camparser != null) {
						showFocusingAnimation();
							if(camparser.autoFocus(CameraActivity.this))	{
							}

					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void setLeftRecordTimeForVideoSigned(int timeSecond) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so callbacks arriving during the rest of setup can already find the
		// activity.
		cameraActivityInstance = this;
		// Caches the shared utility adapter and application object that stopRecord, finish and the
		// share methods read later.
		this.initApplication();
		
		// videoMode must be known before the UI and camera setup below.
		this.getIntentParamers();
		this.getIntent();
		this.setWakeLock();
		this.setFullScreen();
		// The layout must be set before getChildControlForNextUse runs its findViewById calls.
		this.setContentView(R.layout.camera_activity_port);
		
		this.getChildControlForNextUse();
		this.initUI();
		// initCamera shows or hides the switcher and zoom layout, so it needs the views looked up
		// just above.
		this.initCamera();
		this.registerOnClickListener();
		// Creates mSensorHandler, which onResume registers and startRecord reads; sensors are only
		// registered in onResume.
		this.registerSensorListener();
		mOrientationListener = new MyOrientationEventListener(this);
		
		// One shared dialog shown by ImportVideoTask; cancelling it by the user also cancels the
		// running import.
		this.progressDialog = DialogUtil.progressDialog(this, getString(R.string.video_importing_tips));
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (importVideoTask != null && !importVideoTask.isCancelled()) {
					// With cancel(true) AsyncTask runs onCancelled instead of onPostExecute, so no
					// preview is opened.
					importVideoTask.cancel(true);
				}
				dialog.dismiss();
			}
		});
		
		this.registerScaleDetector();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// camparser follows the activity lifecycle: onStart here, onResume and onPause below.
		camparser.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorHandler.registerSensor();
		camparser.onResume(this);
		mOrientationListener.enable();
		
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Returns true only on the first call for this app's stored data, then stores false so every
	 * later call returns false.
	 */
	private boolean isFirstEnterCamera() 
	{
		SharedPreferences sharePreference = getSharedPreferences("CameraPreference", MODE_PRIVATE);
		
		boolean isFirstEnter = sharePreference.getBoolean("isEnterCamera", true);
		
		if (isFirstEnter == true) {
			sharePreference.edit().putBoolean("isEnterCamera", false).commit();
		}
		
		return isFirstEnter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorHandler.unregisterSensor();
		camparser.onPause(this);
		// Leaving mid-recording drops the timer and switches the UI to stopped, so a resumed
		// screen starts idle.
		if (isRecording) {
			this.destoryRecordElapsedTimer();
			this.isRecording = false;
			this.uiSwitchToStopState();
		}
		mOrientationListener.disable();
		
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraActivityInstance = null;
	}
	
	@Override
	public void finish() {
		// In signed mode the caller receives the current guid under "guid" with RESULT_OK.
		if (videoMode == VIDEO_MODE_VIDEO_SIGNED) {
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("guid", videoAppliction.mCurLiveGuid);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
		} 
		
		super.finish();
	}
	
	private void initApplication() {
		// 通过全局变量传递相关对象回调时可用
		utility = VideoApplication.getInstance().utilityAdapter;
		videoAppliction = VideoApplication.getInstance();
	}
	
	/**
	 * 设置并动态显示滤镜预览栏
	 * @param effects
	 */
	private void setupEffectsPreviewbar(ArrayList<Integer> effects) {
		// Without filter support from the camera the switcher is hidden whatever the list holds.
		if (!camparser.isFilterSupported()) {
			this.effectSwitcher.setVisibility(View.GONE);
			this.showEffectbar(false);
			return;
		}
		
		if (effects == null || effects.size() == 0) {
			this.effectSwitcher.setVisibility(View.GONE);
			this.showEffectbar(false);
		} else {
			// bSupportFilter also lets the orientation listener rotate the switcher and the
			// effects view.
			bSupportFilter = true;
			this.effectSwitcher.setVisibility(View.VISIBLE);
			this.showEffectbar(false);
			// The bar starts hidden and the flag must agree, so the first switcher tap runs the
			// show animation.
			this.isShownEffectsbar = false;
			
			this.effectsView.setupEffectViews(effects);
			this.effectsView.setEffectEventListener(this);
			this.effectSwitcher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onButtonClickedEffectSwitcher(v);
				}
			});
		}
	}
	
	/**
	 * 获取即时性要求较高的控件作为全局对象
	 */
	private void getChildControlForNextUse() {
		// These references are read by the orientation listener, initCamera, the click wiring and
		// the state switches, so this must run right after setContentView.
		this.elapsedTimeText = (RotateTextView) this.findViewById(R.id.elapsed_time_text);
		this.recordButton = (Button) this.findViewById(R.id.recorder_button);
		this.camearfbSwitcher = (RotateImageView) this.findViewById(R.id.camera_front_back_switcher);
		this.focusZoomLayout = (LinearLayout) this.findViewById(R.id.focus_zoom_layout2);
		this.focusZoombar = (SeekBar) this.findViewById(R.id.focus_zoombar);
		this.effectSwitcher = (RotateImageView) this.findViewById(R.id.effects_switcher);
		this.effectsView = (EffectsView) this.findViewById(R.id.effects_view);
		this.effectLayout = (HorizontalScrollView) this.findViewById(R.id.effects_layout);
		this.elapsedTimeTextBg = (RotateImageView2) this.findViewById(R.id.elapsed_time_text_bg);
		this.elapsed_time_layout = (RelativeLayout) this.findViewById(R.id.elapsed_time_rect);
		this.flashLedSwitcher = (RotateImageView) this.findViewById(R.id.flash_led_switcher);
		this.focusingImage = (ImageView) this.findViewById(R.id.focusing_image);
		this.recordingAlter = (ImageView) this.findViewById(R.id.recording_alter);
	}
	
	private void showEffectbar(boolean flag) {
		if (flag) {
			this.effectsView.setVisibility(View.VISIBLE);
			this.effectLayout.setVisibility(View.VISIBLE);
		} else {
			this.effectsView.setVisibility(View.GONE);
			this.effectLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Get vmode parameter from intent.
	 */
	private void getIntentParamers() {
		Intent it = this.getIntent();
		Bundle bundle = it.getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, which matches no mode constant;
			// startRecord then uses code 32 and the timer text is not updated.
			this.videoMode = bundle.getInt("videoMode");
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI() {
		if (videoMode == VIDEO_MODE_LIVE) {
		}
	}
	
	/**
	 * 显示或隐藏分享按钮
	 */
	private void showShareToolbar(boolean flag) {
		// Used by the state switches only in live mode: shown on start, hidden on stop.
		CheckBox sinaButton = (CheckBox) this.findViewById(R.id.share_sina_button);
		CheckBox tencentButton = (CheckBox) this.findViewById(R.id.share_tencent_button);
		if (flag) {
			sinaButton.setVisibility(View.VISIBLE);
			tencentButton.setVisibility(View.VISIBLE);
		} else {
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 开始录像后，恢复分享按钮
	 */
	private void enableShareToolbar() {
		CheckBox sinaButton = (CheckBox) this.findViewById(R.id.share_sina_button);
		CheckBox tencentButton = (CheckBox) this.findViewById(R.id.share_tencent_button);
		// Undoes the setClickable(false) that onCheckedChanged applies after a share has been
		// sent.
		sinaButton.setClickable(true);
		tencentButton.setClickable(true);
	}
	
	private void registerSensorListener() {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// SensorHandler posts its focus requests to focusHandle.
		mSensorHandler = new SensorHandler(sm, focusHandle);
	}
	
	private void registerOnClickListener() {
		// Recorder, share and effects buttons route to onClick; the share checkboxes have no case
		// there and act only through onCheckedChanged.
		int viewids[] = {R.id.recorder_button,
						R.id.share_sina_button,
						R.id.share_tencent_button,
						R.id.effects_switcher,
						};
		for (int i = 0; i < viewids.length; i++) {
			View button = this.findViewById(viewids[i]);
			button.setOnClickListener(this);
		}

		int viewids2[] = {R.id.share_sina_button,
				R.id.share_tencent_button};
		for (int i = 0; i < viewids2.length; i++) {
			CheckBox view = (CheckBox) this.findViewById(viewids2[i]);
			view.setOnCheckedChangeListener(this);
		}
		
		// 为闪光灯按钮添加监听
		flashLedSwitcher.setOnClickListener(this);		
	}
	
	/**
	 * 初始化视频预览控件
	 */
	private void initCamera() {
		// The preview is drawn into the preview SurfaceView, and mainHandler is handed over so
		// messages can reach this activity's handler.
		camparser = new HardwareCameraParser();
		camparser.onCreate((SurfaceView) this.findViewById(R.id.preview), this.mainHandler);
		this.trySetupFbCameraSwitcher();
		this.trySetupFocusZoomSeekbar();		
	}
	
	private void trySetupFbCameraSwitcher() {
		// Without a front camera the switcher keeps its layout visibility and no listener is set.
		if (camparser.isSupportFrontCamera()) {
			this.camearfbSwitcher.setVisibility(View.VISIBLE);
			this.isSupportFbCamera = true;
			this.camearfbSwitcher.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onButtonClickedCameraFbSwitcher(v);
				}
			});
		}
	}

	/**
	 * 设置缩放条，MB525机型的maxZoom需减2
	 */
	private void trySetupFocusZoomSeekbar() {
		if (camparser.isZoomSupported()) {
			maxZoom = camparser.getMaxZoom();
			if (DeviceUtil.getDeviceModel().indexOf("MB525") != -1) {
				maxZoom -= 2;
			}

			// A maximum of 0 after the adjustment leaves the zoom layout untouched and
			// isSupportFocusZoom false; for example, a maximum of 2 on that model becomes 0.
			if (maxZoom != 0) {
				FocusZoombar focusBar = (FocusZoombar)findViewById(R.id.focus_seekbar);
				focusBar.setProgressRange((int) (maxZoom));
				focusBar.setZoomChanageListener(this);
				this.focusZoomLayout.setVisibility(View.VISIBLE);
				isSupportFocusZoom = true;
			}
		} else {
			this.focusZoomLayout.setVisibility(View.GONE);
			isSupportFocusZoom = false;
		}
	}
	
	/**
	 * 保持屏幕常亮
	 */
	private void setWakeLock() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	
	/**
	 * 全屏
	 */
	private void setFullScreen() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share checkboxes are registered here too but have no case, so clicks on them fall
		// through.
		case R.id.flash_led_switcher:
			this.onButtonClickedFlashLedSwithcher();
			break;
		case R.id.recorder_button:
			this.onButtonClickedRecord(v);
			break;
		case R.id.effects_switcher:
			this.onButtonClickedEffectSwitcher(v);
			break;
		}
	}
	
	/**
	 * 开关闪光灯
	 */
	private void onButtonClickedFlashLedSwithcher() {
		if (this.flashLEDTurnOff) {
			this.camparser.flashLedTrunState(true);
			this.flashLedSwitcher.setImageResource(R.drawable.icon_flash_led_off);
		} else {
			this.camparser.flashLedTrunState(false);
			this.flashLedSwitcher.setImageResource(R.drawable.icon_flash_led_on);
		}
		// The flag flips after the call, so each tap alternates between turning the light on and
		// off.
		this.flashLEDTurnOff = !this.flashLEDTurnOff;
	}
	
	/**
	 * 切换前后摄象头
	 * @param v
	 */
	private void onButtonClickedCameraFbSwitcher(View v) {
		// usingCameraId records which camera is active; each tap switches to the other one.
		if (usingCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			this.camparser.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, this);
			this.usingCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			this.camparser.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK, this);
			this.usingCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}

	/**
	 * 显示或隐藏滤镜栏
	 * @param v
	 */
	private void onButtonClickedEffectSwitcher(View v) {
		// showEffectbar(true) runs at animation start in both directions, so the bar is visible
		// while it slides in or out.
		this.effectsView.setVisibility(View.VISIBLE);
		AnimationSet mAnimationSet = new AnimationSet(false);

		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {						// 设置动画监听
			@Override
			public void onAnimationStart(Animation animation) {

				showEffectbar(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag flips only when the 500 ms animation ends, and a hide ends with both
				// views set to GONE; a tap during the animation still sees the old state.
				if (!isShownEffectsbar) {
					isShownEffectsbar = true;
				} else {
					isShownEffectsbar = false; 
					showEffectbar(false);
				}
			}
		});
		
		
		if (isShownEffectsbar) {																	// 已经显示的情况下隐藏滤镜栏
			// Slides from its place to one full own height lower; fill-after keeps the end
			// position.
			TranslateAnimation myTranslateAnimation = new TranslateAnimation(
				    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			
			mAnimationSet.addAnimation(myTranslateAnimation);

			mAnimationSet.setDuration(500);
			mAnimationSet.setFillAfter(true);
			this.effectLayout.startAnimation(mAnimationSet);
			this.effectsView.disableOnClick();

		} else {																					// 未显示的情况下显示滤镜栏
			// Slides up from one own height below into place.
			TranslateAnimation myTranslateAnimation = new TranslateAnimation(
				    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			
			mAnimationSet.addAnimation(myTranslateAnimation);
			mAnimationSet.setDuration(500);
			mAnimationSet.setFillAfter(true);
			effectLayout.startAnimation(mAnimationSet);
			this.effectLayout.setVisibility(View.VISIBLE);
			this.effectsView.enableOnClick();
		}
	}
		
	private void onButtonClickedRecord(View v) {
		if (this.isRecording) {
			// Example: a tap after 2 ticks does nothing, while a tap after 3 ticks stops the
			// recording.
			if (recordElapsedTime < 3) { 				// 录像时间若少于3秒，则不处理
				return;	
			}	
			// stopRecord reads recordElapsedTime before the timer is destroyed, and the flag is
			// cleared before the UI switches.
			this.stopRecord();
			this.destoryRecordElapsedTimer();
			this.isRecording = false;
			this.uiSwitchToStopState();
			
			if(videoMode != VIDEO_MODE_LIVE) {
				// Outside live mode a waiting dialog stays up until the encoder callback posts
				// message 2 to open the preview.
				this.showPreviewMakingProgressbar(true);
			}
			
			// The button stays disabled until enableCameraGoButton posts
			// UI_UPDATE_ENABLE_CAMERA_GO.
			recordButton.setEnabled(false);
		} else {
			// checkStorage shows a toast and returns false when the status is low or none.
			if (this.checkStorage()) {
				if (this.startRecord(videoMode)) {
					uiSwitchToStartState();
					resetElapsedTime();
					createRecordElapsedTimer();
					this.isRecording = true;
					
					// v is the clicked recorder button; it is also re-enabled only through
					// enableCameraGoButton.
					v.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * 显示视频合成进度条
	 * @param flag
	 */
	public static void showPreviewMakingProgressbar(boolean flag) {
		// Works on the live instance and creates the dialog once per instance, on first use.
		if (cameraActivityInstance != null) {
			if (cameraActivityInstance.previewMakingProgressbar == null) {
				cameraActivityInstance.previewMakingProgressbar = new ProgressDialog(cameraActivityInstance);
				cameraActivityInstance.previewMakingProgressbar.setMessage(cameraActivityInstance
						.getString(R.string.progressbar_message_preview_making));
			}
			
			if (flag) {
				cameraActivityInstance.previewMakingProgressbar.show();
			} else {
				cameraActivityInstance.previewMakingProgressbar.dismiss();
			}
		}
	}
	
	/**
	 * Posts through mainHandler so the button is enabled on the main thread whichever thread calls
	 * this.
	 */
	public static void enableCameraGoButton() {
		if (cameraActivityInstance != null) {
			Message msg = new Message();
			msg.what = UI_UPDATE_ENABLE_CAMERA_GO;
			cameraActivityInstance.mainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 转到预览页面
	 */
	private void startPreviewActivity() {
		// Sends guid, mode and the camera video type; the preview opens only when the guid is
		// non-empty, and this activity finishes either way.
		Intent it = new Intent();
		it.setClass(CameraActivity.this, RecordPreviewActivity.class);
		it.putExtra("guid", videoAppliction.mCurLiveGuid);
		it.putExtra("videoMode", this.videoMode);
		it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_CAMERA);
		
		if (StringUtil.isNotEmpty(videoApplication.mCurLiveGuid)) {
			startActivityForResult(it, ACTIVITY_REQUEST_PREVIEW);
			
			// 通过泡泡提醒视频存放位置
			NotificationUtil notificationUtil = new NotificationUtil(this);
			notificationUtil.showNotification(getString(R.string.video_save_location));
			
			// When startFromApp is 1 the result is RESULT_CANCELED even though the preview opened.
			if (videoApplication.startFromApp == 1) {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 录像时间计时器
	 */
	private void createRecordElapsedTimer() {
		// The guard keeps a single timer; the first tick comes after one second and then every
		// second, each posting message 1 because Timer runs on its own thread.
		if (this.recordElapsedTimer == null) {
			this.recordElapsedTimer =  new Timer();
			TimerTask recordElapsedTask = new TimerTask(){ 
	            public void run() {
	    			Message msg = new Message();
	    			msg.what = 1;
	    			mainHandler.sendMessage(msg);
	            } 
	        };
	        this.recordElapsedTimer.schedule(recordElapsedTask, 1000, 1000);
		}
	}
	
	/**
	 * 切换到停止录制状态时的UI显示
	 */
	private void uiSwitchToStopState() {
		showRecordingAnimation(false);
		elapsed_time_layout.setVisibility(View.GONE); 	// 隐藏录像时长
		if (isSupportFbCamera) {
			this.camearfbSwitcher.setVisibility(View.VISIBLE);
		}
		
		if (isSupportFocusZoom) {
			this.showFocusZoombar(true);
		}
		
		flashLedSwitcher.setVisibility(View.VISIBLE);
		
		// The import and cancel buttons return once recording stops.
		View view = findViewById(R.id.import_button);
		view.setVisibility(View.VISIBLE);
		View view2 = findViewById(R.id.cancel_button);	
		view2.setVisibility(View.VISIBLE);
		
		switch (videoMode) {
		case VIDEO_MODE_RECORD:
			break;
		case VIDEO_MODE_LIVE:
			this.showShareToolbar(false);
			break;
		case VIDEO_MODE_VIDEO_SIGNED:
			break;
		default:
			break;
		}
	}
	
	private void showFocusZoombar(boolean flag) {
		if (flag) {
			// Looks the layout up again by the same id that focusZoomLayout holds.
			LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.focus_zoom_layout2);
			zoomLayout.setVisibility(View.VISIBLE);
		} else {
			this.focusZoomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 切换到录制状态时的UI显示
	 */
	private void uiSwitchToStartState() {
		// Resets the static length so a new recording counts from zero.
		mLastRecordVideoLength = 0;
		this.effectSwitcher.setVisibility(View.GONE);
		// The filter bar views are hidden only if the bar was shown.
		if (this.isShownEffectsbar) {
			this.effectLayout.setVisibility(View.GONE);
			EffectsView effectsView = (EffectsView)this.findViewById(R.id.effects_view);
			effectsView.setVisibility(View.GONE);
		}
		
		showRecordingAnimation(true);
		elapsed_time_layout.setVisibility(View.VISIBLE); 	// 显示录像时长
		camearfbSwitcher.setVisibility(View.GONE);
		flashLedSwitcher.setVisibility(View.GONE);
		
		View view = findViewById(R.id.import_button);
		view.setVisibility(View.GONE);
		View view2 = findViewById(R.id.cancel_button);	
		view2.setVisibility(View.GONE);
		
		if (this.isSupportFocusZoom) {
			this.showFocusZoombar(false);
		}
		
		switch (videoMode) {
		case VIDEO_MODE_RECORD:
			this.resetElapsedTimeText();
			break;
		case VIDEO_MODE_LIVE:
			this.resetElapsedTimeText();
			this.showShareToolbar(true);
			enableShareToolbar();
			break;
		case VIDEO_MODE_VIDEO_SIGNED:
			// Signed mode shows the starting remaining time instead of resetting the display to
			// zero.
			this.showLeftRecordTime();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 调整录制计时文字的位置
	 */
	private void resetElapsedTimeViewPos() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.elapsedTimeText.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.camera_toolbar);
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.rightMargin = 45;
		this.elapsedTimeText.setLayoutParams(lp);
		this.elapsedTimeText.requestLayout();
	}
	
	/**
	 * 显示剩余录制时间
	 */
	private void showLeftRecordTime() {
		// Matches the 119 set by resetElapsedTime: the first tick shows "01 : 59", so the display
		// reads 02:00, 01:59 and onward.
		elapsedTimeText.setText("02 : 00");
	}
	
	/**
	 * 重设录像时间提示
	 */
	private void resetElapsedTimeText() {
		// Signed mode has no case here; it uses showLeftRecordTime.
		switch (videoMode) {
		case VIDEO_MODE_LIVE:
			elapsedTimeText.setText("00 : 00");
			break;
		case VIDEO_MODE_RECORD:
			elapsedTimeText.setText("00 : 00");
			break;
		}
	}
	
	/**
	 * 释放录像计时器
	 */
	private void destoryRecordElapsedTimer() {
		if (this.recordElapsedTimer != null) {
			// Cancel stops future ticks, and null lets createRecordElapsedTimer build a fresh
			// timer next time.
			this.recordElapsedTimer.cancel();
			this.recordElapsedTimer = null;
		}
	}
	
	/**
	 * 
	 * Reset recorded elapsed time to 00:00.
	 */
	private void resetElapsedTime() {
		if (videoMode == VIDEO_MODE_VIDEO_SIGNED) {
			this.leftRecordTime = 119;
			recordElapsedTime = 0;
		} else {
			recordElapsedTime = 0;
		}
	}
	
	/**
	 * 
	 * Make recording animation or stop recording animation according to
	 * different situation.
	 * @param isStart <code>true</code> if recording else false.
	 */
	private void showRecordingAnimation(boolean isStart) {
		if (isStart) {
			// The background is a frame animation, so it is read back as an AnimationDrawable and
			// started if idle.
			recordingAlter.setBackgroundResource(R.anim.recording_animation);
			recordingAni = (AnimationDrawable) recordingAlter.getBackground();
			
			if (!recordingAni.isRunning()) {
				recordingAni.start();
			}
			
			recordButton.setBackgroundResource(R.drawable.recorder_button_stop);
		} else {
			recordButton.setBackgroundResource(R.drawable.recorder_button);
			// Uses the drawable captured by the start branch.
			if(recordingAni.isRunning()) {
				recordingAni.stop();
			}
		}
	}
	
	private void showFocusingAnimation() {
		// Two 200 ms frames played once; message 10000 after 600 ms hides the image once both
		// frames have shown.
		AnimationDrawable anim = new AnimationDrawable();
		Drawable drawable = null;
		drawable = this.getResources().getDrawable(R.drawable.sk_auto_focusing);
		anim.addFrame(drawable,	200);
		drawable = this.getResources().getDrawable(R.drawable.sk_auto_focused);
		anim.addFrame(drawable,	200);
		anim.setOneShot(true);											// 只执行一次
		
		this.focusingImage.setBackgroundDrawable(anim);
		this.focusingImage.setVisibility(View.VISIBLE);
		anim.start();
		
		// 发消息关闭提示
		Message msg = new Message();
		msg.what = 10000;
		this.mainHandler.sendMessageDelayed(msg, 600);
	}
	
	private void updateElapsedTime() {
		int hour, minute, second;
		// The text is computed before the decrement: 119 shows "01 : 59", and at 1 it shows "00 :
		// 01" then hits 0 and posts message 3, by which time recordElapsedTime is 119, so the stop
		// goes through.
		if (this.videoMode == VIDEO_MODE_VIDEO_SIGNED) {
			minute = leftRecordTime / 60;
			second = leftRecordTime % 60;
			hour = minute / 60;
			leftRecordTime--;
			recordElapsedTime++;
			if (leftRecordTime == 0) {
				Message msg = new Message();
				msg.what = 3;
				this.mainHandler.sendMessage(msg);
			}
		} else {
			// Example: after 75 ticks minute is 1 and second 15, giving "01 : 15"; hours are never
			// shown, so 3725 seconds reads "62 : 05".
			recordElapsedTime++;
			mLastRecordVideoLength++;
			hour = minute = second = 0;
			minute = recordElapsedTime / 60;
			second = recordElapsedTime % 60;
			hour = minute / 60;
		}
	
		String sSecond = Integer.toString(second);
		String sMinute = Integer.toString(minute);
		String sHour = Integer.toString(hour);
		// Pads one-digit values with a leading zero, such as 5 to "05".
		if (sSecond.length() < 2) {
			sSecond = "0" + Integer.toString(second);
		}
		if (sMinute.length() < 2) {
			sMinute = "0" + Integer.toString(minute);
		}
		if (sHour.length() < 2) {
			sHour = "0" + Integer.toString(hour);
		}
		outputStringVideoLength = sMinute + " : " + sSecond;
		
		switch (this.videoMode) {
		case VIDEO_MODE_LIVE:
			elapsedTimeText.setText(outputStringVideoLength);
			break;
		case VIDEO_MODE_RECORD:
			elapsedTimeText.setText(outputStringVideoLength);
			break;
		case VIDEO_MODE_VIDEO_SIGNED:
			elapsedTimeText.setText(outputStringVideoLength);
			break;
		}
	}
	
	private boolean checkStorage() {
		// Status 1 and 2 each show their own toast and block recording; any other value lets it
		// start.
		switch (camparser.getStorageStatus(true)) {
		case 1:
			Toast.makeText(this, getString(R.string.sdcard_storage_low),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, getString(R.string.sdcard_storage_none),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			return true;
		}
		return false;
	}

	/**
	 * 开始录制
	 * @return
	 */
	private boolean startRecord(int videoMode) {
		// Current sensor readings 0, 1 and 2 are truncated to int and passed to startEncode with
		// the mode code; a null or empty path means the start failed.
		float lasta = mSensorHandler.getCurrentValue(0);
		float lastp = mSensorHandler.getCurrentValue(1);
		float lastr = mSensorHandler.getCurrentValue(2);
		String path;
		if (videoMode == VIDEO_MODE_LIVE) {
			path = camparser.startEncode(33, (int) lasta,
					(int) lastp, (int) lastr);
			if (path == null || path.length() == 0) {
				return false;
			}
		} else if (videoMode == VIDEO_MODE_VIDEO_SIGNED) {
			path = camparser.startEncode(36,
					(int) lasta, (int) lastp, (int) lastr);
			if (path == null || path.length() == 0) {
				return false;
			}
		} else {
			path = camparser.startEncode(32,
					(int) lasta, (int) lastp, (int) lastr);
			if (path == null || path.length() == 0) {
				return false;
			}
		}
		return true;
	}

	private void stopRecord() {
		camparser.stopEncode();
		// Job 13 records the length as "length|<seconds>", for example "length|42".
		utility.JobOperation(videoAppliction.mCurLiveGuid, 13, "length|" + Integer.toString(recordElapsedTime));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: progress 45 gives zoom 2; lastZoomValue skips calls that stay in the same
		// bucket.
		int tempZoom = progress /20;
		if (lastZoomValue != tempZoom) {
			lastZoomValue = tempZoom;
			camparser.setZoom(tempZoom);
			curZoom = tempZoom;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Request 0 is the video chooser started by onButtonClickedImport.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String filePath = null;
				if (uri != null) {
					if (uri.toString().substring(0, uri.toString().indexOf("/"))
							.indexOf("file") != -1) {
						String path = uri.toString();
						// The extension is whatever follows the last dot; only mp4 or 3gp is
						// accepted, in any case.
						String [] strarray = path.split("[.]");
						if(strarray != null && strarray.length > 0) {
							String extension = strarray[strarray.length-1];
							if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp")) {
								filePath = path.substring(path.indexOf("file") + 7,
										path.length());
								try {
									// Decodes percent escapes, such as "%20" to a space; on
									// failure the undecoded path is kept.
									filePath = URLDecoder.decode(filePath, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}else {
								DialogUtil.toast(this, getString(R.string.import_file_only_video));
								// break leaves the switch, so nothing is imported.
								break;
							}
						}else {
							DialogUtil.toast(this, getString(R.string.import_file_only_video));
							break;
						}
						
					} else {
						// 通过ContentResolver查询文件类型和路径
						Cursor cursor = getContentResolver().query(uri, null,
								null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();
							int idx2 = cursor
									.getColumnIndex(Media.MIME_TYPE);
							String type = idx2 > -1 ? cursor.getString(idx2) : getContentResolver().getType(uri);
							if( type == null || type.indexOf("video") == -1 ) {
								DialogUtil.toast(this, getString(R.string.import_file_only_video));
								cursor.close();
								break;
							}
							
							// The path comes from the data column; without that column another
							// message is shown and nothing is imported.
							int idx = cursor.getColumnIndex(Media.DATA);
							if(idx > -1) {
								if (cursor.getString(idx) != null) {
									filePath = cursor.getString(idx);
								}
							}else {
								DialogUtil.toast(this, getString(R.string.change_import_tool));
							}
	                        cursor.close();
						}
					}
					// The import starts only when some branch produced a path.
					if(filePath != null) {
						importVideoTask = new ImportVideoTask();
						importVideoTask.execute(filePath);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.share_sina_button:
			// With a bound account, checking sends the share job and locks the box; without one
			// the binding dialog opens and the box is unchecked.
			if (videoAppliction.user.isSina) {
				if (isChecked) {
					this.shareToSina();
					buttonView.setClickable(false);
				}
			} else {
				this.tipNoBuildSNSAccount();
				buttonView.setChecked(false);
			}
			break;
		case R.id.share_tencent_button:
			if (videoAppliction.user.isQq) {
				if (isChecked) {
					this.shareToTencent();
					buttonView.setClickable(false);
				}
			} else {
				this.tipNoBuildSNSAccount();
				buttonView.setChecked(false);
			}

			break;
		}
	}

	/**
	 * Show dialog when the user clicks sina or tencent icon
	 * without a bound sns account.
	 */
	private void tipNoBuildSNSAccount() {
		// OK opens the account binding screen with "from" set to "camera" and finishes this
		// screen; Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.not_build_sns_account_tip)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Bundle bundle = new Bundle();
								bundle.putString("from", "camera");
								Intent it = new Intent();
								it.putExtras(bundle);
								it.setClass(CameraActivity.this,
										AccoutBuildActivity.class);
								CameraActivity.this.startActivityForResult(it,
										0);
								CameraActivity.this.finish();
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
	 * 分享到新浪
	 */
	private void shareToSina() {
		// Job 5 sends a post target carrying the user token, with othertype 1 here and 2 in
		// shareToTencent.
		utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid,
				5, "post://www.videoshare.example/m/share-weibo.json?token="
						+ VideoApplication.getInstance().user.token
						+ "&othertype=" + Integer.toString(1));
	}

	/**
	 * 分享到腾迅
	 */
	private void shareToTencent() {
		utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid,
				5, "post://www.videoshare.example/m/share-weibo.json?token="
						+ VideoApplication.getInstance().user.token
						+ "&othertype=" + Integer.toString(2));
	}
	
	/**
	 * 返回键：录像中时弹出确认对话框
	 */
	@Override
	public void onBackPressed() {
		// While idle, back clears the static instance, cancels the result when startFromApp is 1
		// and finishes normally.
		if (!isRecording) {
			cameraActivityInstance = null;
			if (videoApplication.startFromApp == 1) {
				setResult(RESULT_CANCELED);
			}
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(
							getString(R.string.dialog_msg_recording_video_onback_hit_title))
					.setMessage(
							getString(R.string.dialog_msg_recording_video_onback_hit))
					.setPositiveButton(R.string.lable_derp,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cameraActivityInstance = null;
									// Confirming sends job 12 for the current guid before
									// finishing, the same call the cancel button makes while
									// recording.
									utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid, 12, "");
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
	}

	/**
	 * Imports a local video in the background and opens the preview for it, using the shared
	 * progressDialog.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String guid = null;
			// A missing or empty path or a nonexistent file returns null, which onPostExecute
			// reports with a toast.
			if (params != null && params.length > 0 && StringUtil.isNotEmpty(params[0])){
				File file = new File(params[0]);
				if (file.exists()) {
					guid = VideoApplication.getInstance().utilityAdapter.ImportFile(params[0]);
				}
			}
			return guid;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		
		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				// The new guid is stored in the application before the preview opens as an import
				// and this activity finishes.
				videoAppliction.mCurLiveGuid = result;
				
				Intent it = new Intent();
				it.setClass(CameraActivity.this, RecordPreviewActivity.class);
				it.putExtra("guid", videoAppliction.mCurLiveGuid);
				it.putExtra("videoMode", videoMode);
				it.putExtra("videoType", RecordPreviewActivity.VIDEO_TYPE_IMPORT);
				startActivityForResult(it, ACTIVITY_REQUEST_PREVIEW);
				finish();
			} else {
				DialogUtil.toast(CameraActivity.this, getString(R.string.video_not_exist));
			}
		}
		
	}
	
	/**
	 * Rotates the controls to follow the device, keeping the last known angle when the device
	 * faces up or down.
	 */
	private class MyOrientationEventListener extends OrientationEventListener {

		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN)
				return;
			mOrientation = roundOrientation(orientation);
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.

			int orientationCompensation = mOrientation + getDisplayRotation(CameraActivity.this);
			// The new value is stored while recording but applied only when idle, so a turn made
			// during recording is applied at the next change after stopping.
			if (mOrientationCompensation != orientationCompensation) {
				mOrientationCompensation = orientationCompensation;
				if (!isRecording) {
					flashLedSwitcher.setDegree(orientationCompensation);
					if (isSupportFbCamera) {
						camearfbSwitcher.setDegree(orientationCompensation);
					}
					
					if (bSupportFilter) {
						effectSwitcher.setDegree(mOrientationCompensation);
						EffectsView effectsView = (EffectsView) findViewById(R.id.effects_view);
						effectsView.setDegree(mOrientationCompensation);
					}
				}
			}
		}
	}
	
	private int mOrientation = -1;

	public static int roundOrientation(int orientation) {
		// Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90 and 350 gives 360 % 360 =
		// 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}
	
	public int getDisplayRotation(Activity activity) {
		// Maps the Surface rotation constants to degrees; any other value gives 0.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		
	}
	
	/**
	 * Forwards pinch events to mListener, which registerScaleDetector sets to this activity, while
	 * gestures are enabled.
	 */
	private class ScaleDetectorListener implements
			ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mListener != null && mGestureEnabled) {
				mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALEING);
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (mListener != null && mGestureEnabled) {
				mListener.onScale(0, SCALE_STATE_END);
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (mListener != null && mGestureEnabled) {
				mListener.onScale(0, SCALE_STATE_BEGIN);
			}
			return true;
		}
	}
	
	/**
	 * Works only while idle; the chooser result comes back to onActivityResult as request 0.
	 */
	public void onButtonClickedImport(View v) {
		if(isRecording == false){
			Intent intent = new Intent();
	        intent.setType("video/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video_from_local)), 0);
	        Utils.forceSetupTopicForShare(false, null);
		}
	}
	
	public void onButtonClickedCancel(View v) {
		if (isRecording) {
			// Cancelling mid-recording sends job 12; the screen finishes in every case.
			utility.JobOperation(VideoApplication.getInstance().mCurLiveGuid, 12, "");
		}
		
		if (videoApplication.startFromApp == 1) {
			setResult(RESULT_CANCELED);
		}
		finish();	
	}
	@Override
	public void onScale(float scaleFactor, int state) {

		// Subtracting 1 makes 1.0 mean no change; with maxZoom 30, a factor of 1.05 adds 1.5,
		// clamped to 0 through maxZoom.
		scaleFactor = scaleFactor - 1;
		
		if (state == SCALE_STATE_SCALEING) {
			curZoom = curZoom + maxZoom * scaleFactor;
			if(curZoom < 0)
				curZoom = 0;
			if(curZoom > maxZoom){
				curZoom = maxZoom;
			}
			int tempzoom = (int) curZoom;
			if (lastZoomValue != curZoom) {
				camparser.setZoom(tempzoom);
				// Scaled by 20 to match the /20 in onProgressChanged, which then also updates
				// lastZoomValue.
				focusZoombar.setProgress((int)(curZoom*20));
			}
		}
	}
	public void registerScaleDetector() {
		// ScaleGestureDetector needs API level 8; below that mScaleDetector stays null and
		// onTouchEvent passes every event on.
		if(DeviceUtil.getSDKVersionInt() >= 8) {
			mScaleDetector = new ScaleGestureDetector(this, new ScaleDetectorListener());
			mListener = this;
			mGestureEnabled = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only multi-touch events go to the scale detector.
		if (ev.getPointerCount() > 1 && mScaleDetector != null) {
			if (mScaleDetector.onTouchEvent(ev))
				return true;
			else
				return super.onTouchEvent(ev);
		} else {
			return super.onTouchEvent(ev);
		}
	}
	@Override
	public void onZoomChange(int zoom) {
		// FocusZoombar values go straight to the camera, without the /20 scaling or the
		// lastZoomValue check.
		camparser.setZoom(zoom);
	}

	@Override
	public void onEffectChangeSelected(RotateImageView image, int selected) {
		// Id 9999 is not an effect; it opens a web page through Utils.openUrl, and any other value
		// is set as the preview effect.
		if (selected == 9999) {
			Utils.openUrl("http://m.videoshare.example/download_android.php?vend=" + Version.getVendString(), this);
		} else {
			camparser.setPreviewEffect(selected);
		}
	}
}
