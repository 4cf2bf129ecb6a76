/*
 * Plays one video with the platform MediaPlayer on a SurfaceView, either from a stream URL built
 * from the video's scid or from a local file, and sends viewing statistics through HttpService.
 * onCreate reads the Video extra, builds the popup controller and registers the surface callback;
 * surfaceCreated then calls playVideo, which picks playPath, starts vvthread, creates vvstat
 * (which sends the init report) and hands off to startVideo for an asynchronous prepare.
 * onPrepared starts playback and sends the play report, and the MediaPlayer callbacks then drive
 * buffering, error and completion handling. All UI changes go through playHandler messages on the
 * main thread. The pause and buffer counters in vvstat build up between periodic state reports,
 * and the static instance field decides how long the report loop runs.
 */
package com.yixia.videoeditor.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.File;
import java.io.IOException;

/**
 * 硬解播放器
 */
public class HardwareVideoPlayerActivity extends Activity implements OnTouchListener, OnInfoListener, OnErrorListener,
		OnSeekCompleteListener, OnPreparedListener, Callback, OnBufferingUpdateListener, OnCompletionListener,
		OnVideoSizeChangedListener {
	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Message codes for playHandler; SHOW_PROGRESSBAR must carry a Boolean in obj, which
	 * showLoadingDialogSendMessage supplies.
	 */
	private static final int SHOW_PROGRESSBAR = 0;
	private static final int SET_SCREEN_SIZE = 1;
	private static final int SHOW_CONTROLER = 2;
	private static final int HIDE_CONTROLER = 3;
	private static final int PROGRESS_CHANGED = 4;
	private static final int VIDEO_END = 5;
	private static final int ISBACKFALSE = 6;

	/**
	 * Of these, only VIDEO_BUFFER_ERROR is matched in playHandler, where -1 works as a message
	 * code that opens a dialog and then finishes the activity.
	 */
	private static final int VIDEO_BUFFERING = 0;
	private static final int VIDEO_BUFFERED = 1;
	private static final int VIDEO_BUFFER_ERROR = -1;

	/**
	 * Set in onCreate and cleared in finish; vvthread keeps looping only while this equals its own
	 * activity, and vvstat passes it as the Context for its network checks.
	 */
	public static HardwareVideoPlayerActivity hardwareVideoPlayerActivityInstance=null;

	private SurfaceHolder holder;
	private Bundle bundle;
	private RelativeLayout progressBar;
	private Toast toast;

	/*------播放器参数-----*/
	private int mVideoWidth;
	private int mVideoHeight;
	private YiXiaVideoView mPreview;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	

	private Video video;

	private UtilityAdapter utilityAdapter = VideoApplication.getInstance().utilityAdapter;
	private static VideoApplication videoApplication;
	private AudioManager mAudioManager = null;
	/**
	 * maxVolume is the STREAM_MUSIC maximum; currentVolume is the last index given to updateVolume
	 * and is kept even while muted, so unmuting can restore it.
	 */
	private int maxVolume = 0, currentVolume = 0;
	public static HardwareVideoPlayerActivity hActivity;
	public MediaPlayer currentMediaPlayer;
	private boolean isControllerShow = true;// popWindow 是否在显示中
	private boolean isPlayLocalVideoFile;// 是否播放本地文件
	public boolean isPlay = true;// 当前是否正在播放视频，false为暂停状态，true为播放状态
	private int currentPosition = 0;// 已经播放到的时间（精确到ms）
	/**
	 * Holds the 0 to 100 percent from onBufferingUpdate; progressChange scales it by totalPosition
	 * to get the secondary progress in ms.
	 */
	private int bufferPosition = 0;// 缓冲到的位置
	private int totalPosition = 0;// 文件总时间（精确到ms）
	private boolean isSilent = false;// 记录当前是否为静音状态

	/* -------控件参数----- */
	private LinearLayout audiolayout;// 调节音量
	private TextView playingTimeTextView;// 播放进度
	private TextView totalTimeTextView;// 时长
	private ImageButton playPauseButton;// 播放\暂停键
	private ImageButton volumeButton;// 静音模式按钮
	private ImageButton zoomScreenButton;// 缩放按钮
	private View controlView;
	private PopupWindow controler;
	private SeekBar seekBarAudio;
	private SeekBar seekBarVideo;


	// controller隐藏延迟时间，单位毫秒
	private int DELAY_TIME = 5000;

	private boolean isOrientation_portrait;// true 竖屏，false 横屏
	private String path;
	private boolean isFinish = true;

	/**
	 * The first back press sets this and shows a toast; a second press before the ISBACKFALSE
	 * message clears it 5000 ms later exits the player.
	 */
	private boolean isBack = false;

	private int videoW;
	private int videoH;
	private int screenHeight;
	private int screenWidth;
	private int[] ints;
	private Bitmap bitmapVideo;
	private String playPath;
	/**
	 * Lets onPrepared show the controller automatically only the first time the player is
	 * prepared.
	 */
	private boolean firstInitController = true;
	private Matrix matrix = null;
	/**
	 * Assigned in onCreate before any report can run; the init, play and state reports all call
	 * it.
	 */
	private HttpService httpService = null;

	/**
	 * Reports state every VV_UPDATE_INTERVAL ms unless isError is set. The loop ends once this
	 * activity is no longer the static instance, which finish() clears and a later player replaces.
	 */
	public class vvthread extends Thread {
		public vvthread() {

		}

		public void run() {
			super.run();
			while (hardwareVideoPlayerActivityInstance == HardwareVideoPlayerActivity.this) {
				try {
					// The loop sleeps before it reports, so the first state report goes out
					// VV_UPDATE_INTERVAL (30000 ms) after the thread starts, by which time vvs has
					// been created in playVideo.
					sleep(VV_UPDATE_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep because finish may have cleared the instance
				// during those 30 s; isError, set in onError, stops the reports but not the loop.
				if(HardwareVideoPlayerActivity.this == hardwareVideoPlayerActivityInstance && isError == false) {
					vvs.vvaction("state");
				}
			}
		}
	}

	/**
	 * Sends one state report off the main thread; callers set vvs.ret first so the report carries
	 * the final value.
	 */
	public class VVStateReportThread extends Thread {
		public void run() {
			super.run();
			vvs.vvaction("state");
		}
	}

	private int pauseCount = 0;

	/**
	 * Statistics for one playback session. The constructor builds the guid and sends init;
	 * setPlayOrPause and onInfo add to the pause and buffer counters, and each state report resets
	 * them, so every report covers only the span since the previous one.
	 */
	public class vvstat {
		public String guid;
		public long inittime; // start time, unix; 这是个特别标记，从init到play之间的时间
		public long lasttime; // last state reporting time unix
		public long lastpause; // last pause time unix
		public long lastbuffer; // last buffer time unix
		public long pausecount; // 暂停次数
		public long pausesum; // 总暂停时间（毫秒）
		public long buffercount; // 缓冲次数
		public long buffersum; // 总缓冲时间
		public String ret;

		public vvstat() {
			// The guid joins device IMEI, scid and the current millisecond, which makes it differ
			// for each playback of the same video on one device.
			guid = DeviceUtil.getIMEI(HardwareVideoPlayerActivity.this) + "-" + video.scid + "-"
					+ System.currentTimeMillis();
			inittime = System.currentTimeMillis();
			lasttime = now();
			// inittime is overwritten with lasttime, so both start from the same instant and the
			// first state report's s equals its time.
			inittime = lasttime;

			lastpause = 0;
			lastbuffer = 0;
			pausecount = 0;
			pausesum = 0;
			buffercount = 0;
			buffersum = 0;

			// Sending init from the constructor means video must be set before construction;
			// playVideo creates vvs after the local-file check, so isPlayLocalVideoFile is already
			// known when the task reads it.
			vvaction("init");
		}

		long now() {
			return System.currentTimeMillis();
		}

		/**
		 * init and play run their HTTP call through VVReportTask; state calls httpService on the
		 * calling thread, and each caller of state in this class runs it on a background Thread.
		 */
		void vvaction(String action) {
			long now, time, s;
			if (action == "init") {
				if (NetworkUtil.isNetworkAvailable(HardwareVideoPlayerActivity.hardwareVideoPlayerActivityInstance) == true) {
					VVReportTask vv = new VVReportTask();
					vv.guid = guid;
					vv.execute("init");
				}
			} else if (action == "play") {
				now = now();
				// time is ms since init, for example init at 1000 and play at 3500 gives 2500.
				time = now - inittime;
				if (NetworkUtil.isNetworkAvailable(HardwareVideoPlayerActivity.hardwareVideoPlayerActivityInstance) == true) {
					VVReportTask vv = new VVReportTask();
					vv.guid = guid;
					vv.time = time;
					vv.ret = ret;
					vv.execute("play");
				}
			} else if (action == "state") {
				now = now();
				time = now - inittime;
				// s is the ms since the last state report, or since init for the first one.
				s = now - lasttime;

				if (NetworkUtil.isNetworkAvailable(HardwareVideoPlayerActivity.hardwareVideoPlayerActivityInstance) == true) {
					httpService.videoPlayState(guid, Long.toString(time), Long.toString(s), Long.toString(pausecount),
							Long.toString(pausesum), Long.toString(buffercount), Long.toString(buffersum), ret);
				}
				// lasttime and the counters are reset even when no network was available, so the
				// counts of that interval are dropped rather than carried into the next report.
				lasttime = now;

				pausecount = 0;
				pausesum = 0;
				buffercount = 0;
				buffersum = 0;
			}
		}

	}

	/**
	 * The caller sets guid, time and ret before execute; doInBackground picks the HTTP call from
	 * params[0].
	 */
	private class VVReportTask extends AsyncTask<String, Integer, Void> {

		public String guid;
		public long time;
		public String ret;

		@Override
		protected Void doInBackground(String... params) {
			if (params[0].equals("play")) {
				httpService.videoPlayStart(guid, Long.toString(time), ret);
			}

			if (params[0].equals("init")) {
				// Reads isPlayLocalVideoFile when the task runs, so the flag reports whether a
				// downloaded local copy was chosen.
				httpService.videoPlayInit(video.scid, guid, (true == isPlayLocalVideoFile) ? "local" : "network");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and every case here may touch
	 * views.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_CONTROLER:
				showController();
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			case PROGRESS_CHANGED:
				// PROGRESS_CHANGED re-posts itself every 100 ms only while the controller is
				// showing; once hidden the loop stops until showController or a seek sends it
				// again.
				progressChange();
				if (controler.isShowing()) {
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
				}
				break;
			case SHOW_PROGRESSBAR:
				// The Boolean in obj selects show or hide; showing also refreshes the time labels
				// right away.
				isShowProgressBar((Boolean) msg.obj);
				if ((Boolean) msg.obj) {
					progressChange();
				}
				break;
			case VIDEO_END:
				videoEndDialog(HardwareVideoPlayerActivity.this);
				break;
			case ISBACKFALSE:
				isBack = false;
				break;
			// Shows a hint dialog whose helper also finishes the activity.
			case VIDEO_BUFFER_ERROR:
				DialogUtil.buildDialogAndFinishActivity(HardwareVideoPlayerActivity.this,
						HardwareVideoPlayerActivity.this.getString(R.string.hint),
						HardwareVideoPlayerActivity.this.getString(R.string.video_error));
				break;
			}
		}
	};
	/*------seekBar监听-------*/
	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the 100 ms progress loop so it doesn't move the thumb while the user drags,
			// and cancels the pending auto-hide.
			playHandler.removeMessages(PROGRESS_CHANGED);
			playHandler.removeMessages(HIDE_CONTROLER);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Same format as progressChange: progress 3725000 ms gives seconds 3725, minutes
				// 62, hours 1, shown as 01:02:05.
				int t = progress;
				int seconds = (int) (t / 1000);
				int minutes = seconds / 60;
				int hours = minutes / 60;
				playingTimeTextView.setText(String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60));
				// Seeks on every user change event during the drag, not only on release.
				currentMediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Restarts the progress loop and re-arms the DELAY_TIME auto-hide once the drag ends.
			playHandler.sendEmptyMessage(PROGRESS_CHANGED);
			playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
		}
	};

	// 关闭控制栏并取消提示
	Runnable controllerRunnable = new Runnable() {
		@Override
		public void run() {
			if (controler != null && controler.isShowing()) {
				controler.dismiss();
			}
			if (toast != null) {
				toast.cancel();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set first so vvthread and the network checks in vvstat see this activity as current.
		hardwareVideoPlayerActivityInstance=this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplay);

		
		// Stored for showController, which picks the controller width and volume layout from it;
		// onConfigurationChanged keeps it current.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isOrientation_portrait = true;
		} else {
			isOrientation_portrait = false;
	
		}
		brightnessMax();

		progressBar = (RelativeLayout) findViewById(R.id.progressbar_play);
		hActivity = this;
		videoApplication = (VideoApplication) this.getApplication();
		
		message = new Message();
		bundle = this.getIntent().getExtras();
		// Everything below depends on the Video extra; without it no surface callback is
		// registered, so playback never starts.
		if (bundle != null) {
			video = (Video) bundle.getSerializable("PALY_VIDEO");
			if (video != null) {
				mPreview = (YiXiaVideoView) findViewById(R.id.surface_view);
				mPreview.setOnTouchListener(this);
				holder = mPreview.getHolder();
				holder.addCallback(this);
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				
				
				controlView = this.getLayoutInflater().inflate(R.layout.controler, null);
				// Created without a size; showController gives it a size through update each time
				// it is shown.
				controler = new PopupWindow(controlView);

				audiolayout = (LinearLayout) controlView.findViewById(R.id.audiolayout);
				totalTimeTextView = (TextView) controlView.findViewById(R.id.duration);
				playingTimeTextView = (TextView) controlView.findViewById(R.id.has_played);
				seekBarVideo = (SeekBar) controlView.findViewById(R.id.seekbar);
				seekBarVideo.setOnSeekBarChangeListener(mSeekListener);

				playPauseButton = (ImageButton) controlView.findViewById(R.id.button3);
				playPauseButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setPlayOrPause();

					}
				});
				// Starts with the pause icon because playback begins by itself once the player is
				// prepared.
				playPauseButton.setImageResource(R.drawable.pause);

				volumeButton = (ImageButton) controlView.findViewById(R.id.button6);
				volumeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The icon shows the state before the flip; updateVolume then writes 0
						// when muted, or restores currentVolume when unmuted.
						if (isSilent) {
							volumeButton.setImageResource(R.drawable.vol);
						} else {
							volumeButton.setImageResource(R.drawable.vol2);
						}

						isSilent = !isSilent;
						updateVolume(currentVolume);
					}
				});

				zoomScreenButton = (ImageButton) controlView.findViewById(R.id.button5);
				zoomScreenButton.setVisibility(ImageButton.GONE);

				seekBarAudio = (SeekBar) controlView.findViewById(R.id.seekbaraudio);
				seekBarAudio.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						playHandler.removeMessages(HIDE_CONTROLER);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							// The bar's max is maxVolume, so progress is already a stream
							// volume index.
							updateVolume(progress);
						}
					}
				});
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Uses the "volume" extra, else half the maximum by integer division, for example
				// 15 gives 7; it is applied to the system stream at once.
				currentVolume = this.getIntent().getIntExtra("volume", (maxVolume / 2));
				updateVolume(currentVolume);
				YixiaLog.systemErr("currentVolume " + currentVolume);
				controler.setAnimationStyle(R.style.PopupAnimation);
				httpService = VideoApplication.getInstance().httpService;
				init();
			}
		}
	}

	/**
	 * Raises brightness for this window only, through its layout params, to the full 1.0.
	 */
	private void brightnessMax() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = 1.0f;
		window.setAttributes(lp);
	}

	/*---------提取媒体播放流程-----------*/
	private void playVideo() {
		try {
			// playMode 1 builds a stream URL from scid; any other mode plays video.fileName, which
			// must exist on disk.
			if (video.playMode == 1) { // play by scid
				if (StringUtil.isEmpty(video.streamUrl)) {
					// Falls back to a fixed base address when the video carries no stream URL.
					video.streamUrl = "http://gslb.stream.example/stream/";
				}

				// With streamUrl "S/", scid "abc" and token "T" the path becomes
				// "S/abc.mp4?token=T&vend=V"; with no token it becomes "S/abc.mp4?&vend=V".
				playPath = video.streamUrl + video.scid + ".mp4?";

				if (videoApplication.user.token != null) {
					playPath += "token=" + videoApplication.user.token;
				}

				playPath = playPath + "&vend=" + Version.getOEMType();
			} else { // play by filename
				playPath = video.fileName;

				// A missing file shows a toast and finishes before the report thread and vvstat
				// are created, so no reports are sent.
				if (!(new File(video.fileName).exists())) {
					DialogUtil.toast(this, this.getString(R.string.video_not_exist));
					finish();

					return;
				}
			}

			// 存在已下载的本地文件时优先播放本地文件
			if (StringUtil.isNotEmpty(video.guid)) {
				// A downloaded file found through the guid replaces either path, and the local
				// flag it sets changes the init report and allows the landscape switch in
				// onVideoSizeChanged.
				String fileName = Utils.getFileNamebyGuid(video.guid);
				if ((new File(fileName)).exists()) {
					playPath = fileName;
					isPlayLocalVideoFile = true;
				}
			}
			
				// The thread starts before vvs exists, which is fine only because its first report
				// waits 30000 ms.
				thread = new vvthread();
				thread.start();

				vvs = new vvstat();

			
			// The token value is masked before the path is logged.
			YixiaLog.systemErr("HardwareVideoPlayerActivity play path is " + playPath.replaceAll("token=[^&]*", "token=***")
					+ " , play mode is " + video.playMode);

			startVideo();

		} catch (Exception e) {
			YixiaLog.systemErr(e.getMessage());
		}
	}

	private void startVideo() {
		// The null check makes this one-shot: one MediaPlayer per activity, released only in
		// onDestroy.
		if (currentMediaPlayer == null) {
			currentMediaPlayer = new MediaPlayer();

			try {
				currentMediaPlayer.setDataSource(playPath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			currentMediaPlayer.setOnBufferingUpdateListener(this);
			currentMediaPlayer.setOnCompletionListener(this);
			currentMediaPlayer.setOnPreparedListener(this);
			currentMediaPlayer.setOnVideoSizeChangedListener(this);
			currentMediaPlayer.setOnErrorListener(this);
			currentMediaPlayer.setOnInfoListener(this);
			currentMediaPlayer.setOnSeekCompleteListener(this);

			currentMediaPlayer.setScreenOnWhilePlaying(true);
			currentMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Uses the holder taken from mPreview in onCreate, which surfaceCreated runs after, so
			// a surface exists.
			currentMediaPlayer.setDisplay(holder);

			// Returns at once; playback starts in onPrepared once preparation ends.
			currentMediaPlayer.prepareAsync();

		}
	}

	public void StopEffect() {
		// Just a Stub
	}

	/**
	 * Only a wider-than-tall local video forces landscape, for example 1280 by 720. The preview is
	 * then sized to the width and height Utils.setScreenSize returns for that video on this
	 * screen, centered in its parent.
	 */
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// 本地横向视频切换为横屏播放
		if (width > height && isPlayLocalVideoFile) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		videoW = width;
		videoH = height;

		screenHeight = DeviceUtil.getScreenHeight(this);
		screenWidth = DeviceUtil.getScreenWidth(this);

		YixiaLog.systemErr("phone height is " + screenHeight + ",phone width is " + screenWidth);
		YixiaLog.systemErr("video height is " + height + ",video width is " + width);

		int[] ints = Utils.setScreenSize(videoW, videoH, screenWidth, screenHeight);
		YixiaLog.systemErr("play video height is " + ints[0] + ",play video width is " + ints[1]);

		if (ints != null && ints.length > 1) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0], ints[1]);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPreview.setLayoutParams(params);
		}

	}

	public void onPrepared(MediaPlayer mediaplayer) {
		// Stores the duration that progressChange uses as the seek bar maximum and the total time
		// label.
		currentMediaPlayer = mediaplayer;
		totalPosition = mediaplayer.getDuration();
		
		if (firstInitController) {
			playHandler.sendEmptyMessage(SHOW_CONTROLER);
			firstInitController = false;
		}
		playHandler.sendEmptyMessage(PROGRESS_CHANGED);
		
		mIsVideoReadyToBePlayed = true;

			startVideoPlayback();
		
		// The play report goes out with ret "200", then ret becomes "101", which later state
		// reports carry.
		vvs.ret = "200";
		vvs.vvaction("play");
		vvs.ret = "101";
	}

	/**
	 * The first switch reports the failure with extra appended, for example an unknown error with
	 * extra 5 sends "403-5"; other codes send nothing here.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("lemonbox","onError enter.");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
			vvs.ret = "403-" + extra;
			vvs.vvaction("play");
			break;
		}

		case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
			vvs.ret = "503-" + extra;
			vvs.vvaction("play");
			break;
		}

		default: {
			break;
		}
		}

		// Stops vvthread's periodic reports for the rest of this activity.
		isError = true;
		boolean result = false;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
			// Offline, one last state report with ret "404" is sent and the activity finishes.
			// Online, returning true marks the error as handled, so the platform does not then
			// call onCompletion.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				videoApplication.networkErrorMsg();
				vvs.ret = "404";

				VVStateReportThread thread = new VVStateReportThread();
				thread.start();

				this.finish();
			} else {
				result = true;
			}
			break;
		}

		// Returns false after the toast, so the platform calls onCompletion, which reports and
		// exits.
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			DialogUtil.toast(this, this.getString(R.string.media_error_server_died));
			break;
		}
		return result;
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		// Just a Stub
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Just a Stub
	}

	/**
	 * Playback starts only once the surface exists; the null check keeps a re-created surface from
	 * building a second player.
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		if (currentMediaPlayer == null) {
			playVideo();
			holder = surfaceholder;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		new Thread() {
			public void run() {
				// Stops only a playing player; releaseMediaPlayer below still releases one that
				// was paused.
				if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
					currentMediaPlayer.stop();
					currentMediaPlayer.release();
					currentMediaPlayer = null;
				}

				playHandler.removeMessages(PROGRESS_CHANGED);
				isHome = false;
				isPauseToBack = false;
				releaseMediaPlayer();
			}
		}.start();
	}

	private void releaseMediaPlayer() {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.release();
			currentMediaPlayer = null;
		}
	}

	/**
	 * Hides the loading panel and arms the first auto-hide of the controller.
	 */
	private void startVideoPlayback() {
		currentMediaPlayer.start();
		isShowProgressBar(false);
		
		playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
	}

	private Message message;

	/**
	 * Posts SHOW_PROGRESSBAR with a Boolean obj so the panel changes on the main thread.
	 */
	public void showLoadingDialogSendMessage(boolean tag) {
		message = playHandler.obtainMessage();
		message.what = SHOW_PROGRESSBAR;
		if (tag) {
			message.obj = true;
		} else {
			message.obj = false;
		}
		playHandler.sendMessage(message);
	}

	public boolean isHome;
	public boolean isPauseToBack;


	@Override
	protected void onRestart() {
		isHome = false;
		isPauseToBack = false;
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing through setPlayOrPause records the pause time for the statistics; onResume does
		// not restart playback, so the user must press play.
		if (currentMediaPlayer != null) {
			if (currentMediaPlayer.isPlaying()) {
				setPlayOrPause();
				
			}

			isPauseToBack = true;
			isHome = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shares the panel with isShowBuffering; the two differ only in the tip text when shown, and
	 * hiding is identical.
	 */
	private void isShowProgressBar(boolean tag) {
		if (tag) {
			TextView textView = (TextView) progressBar.findViewById(R.id.videoloadingtips);
			textView.setText(this.getString(R.string.video_loading_tips));
			progressBar.setVisibility(RelativeLayout.VISIBLE);
		} else {
			progressBar.setVisibility(RelativeLayout.GONE);

		}
	}

	private void isShowBuffering(boolean tag) {
		if (tag) {
			TextView textView = (TextView) progressBar.findViewById(R.id.videoloadingtips);
			textView.setText(this.getString(R.string.video_buffering_tips));
			progressBar.setVisibility(RelativeLayout.VISIBLE);
		} else {
			progressBar.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Does nothing until the preview is on screen. Portrait uses the smaller screen side as width,
	 * for example a reported 1280 by 720 gives 720, and hides the volume row; landscape uses the
	 * larger side and shows it. Both restart the progress loop and fix the height at 60 px.
	 */
	public void showController() {
		if (mPreview.isShown()) {
			screenHeight = DeviceUtil.getScreenHeight(HardwareVideoPlayerActivity.this);
			screenWidth = DeviceUtil.getScreenWidth(HardwareVideoPlayerActivity.this);
			if (isOrientation_portrait) {
				if (screenWidth > screenHeight) {
					screenWidth = screenHeight;
				}
				audiolayout.setVisibility(ImageButton.GONE);
				playHandler.removeMessages(PROGRESS_CHANGED);
				playHandler.sendEmptyMessage(PROGRESS_CHANGED);
				controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
				controler.update(0, 0, screenWidth, 60);

				isControllerShow = true;
			} else {
				if (screenHeight > screenWidth) {
					screenWidth = screenHeight;
				}
				audiolayout.setVisibility(ImageButton.VISIBLE);
				playHandler.removeMessages(PROGRESS_CHANGED);
				playHandler.sendEmptyMessage(PROGRESS_CHANGED);
				controler.showAtLocation(mPreview, Gravity.BOTTOM, 0, 0);
				controler.update(0, 0, screenWidth, 60);
				isControllerShow = true;
			}

			
			YixiaLog.systemErr("screenWidth " + screenWidth);
		}
	}

	private void hideController() {
		try {
			// Any exception while dismissing is ignored, and isControllerShow then keeps its old
			// value.
			if (controler != null && controler.isShowing()) {
				controler.dismiss();
				isControllerShow = false;

			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event != null) {
			int keycode = event.getKeyCode();
			// The volume keys only move the audio bar to the last index set through updateVolume;
			// the key event itself still reaches the system.
			if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (seekBarAudio != null) {
					seekBarAudio.setProgress(currentVolume);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Before init builds the detector, touches are not consumed; afterwards unhandled events
		// fall back to the default handling.
		if (mGestureDetector == null) {
			result = false;
		} else {
			result = mGestureDetector.onTouchEvent(event);
			if (!result) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				result = super.onTouchEvent(event);
			}
		}
		return result;
	}

	/*------手势识别-----*/
	private GestureDetector mGestureDetector;

	private void init() {

		// Single taps toggle the controller; double taps are consumed so they are not treated as
		// two single taps, and long presses do nothing.
		mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {

			
			public void onLongPress(MotionEvent e) {
			}

			
			public boolean onDoubleTap(MotionEvent e) {
				return true;
			}

			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (isControllerShow) {
					playHandler.sendEmptyMessage(HIDE_CONTROLER);
				} else {
					// After showing, any earlier pending hide is removed and a fresh DELAY_TIME
					// timer is set, so the controller stays a full 5000 ms.
					playHandler.sendEmptyMessage(SHOW_CONTROLER);
					playHandler.removeMessages(HIDE_CONTROLER);
					playHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, DELAY_TIME);
				}
				return true;
			}
		});
	}

	private void progressChange() {
		try {
			if (currentMediaPlayer != null) {
				int t = currentMediaPlayer.getCurrentPosition();
				seekBarVideo.setProgress(t);
				// With bufferPosition 50 and totalPosition 120000 the secondary progress is 60000;
				// the int product stays in range for durations under 21474836 ms.
				seekBarVideo.setSecondaryProgress(bufferPosition * totalPosition / 100);
				int seconds = (int) (t / 1000);
				int minutes = seconds / 60;
				int hours = minutes / 60;
				playingTimeTextView.setText(String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60));
				int total = totalPosition;
				// The max is set after the progress, so the first call may clamp the progress
				// until the next 100 ms tick.
				seekBarVideo.setMax(total);
				seconds = (int) (total / 1000);
				minutes = seconds / 60;
				hours = minutes / 60;
				totalTimeTextView.setText(String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60));
				// Keeps the audio bar's max at maxVolume, so its progress values are stream volume
				// indexes.
				seekBarAudio.setMax(maxVolume);
				seekBarAudio.setProgress(currentVolume);
			}
		} catch (Exception e) {
		}
	}

	/*----------------音量变更事件处理----------------*/

	private void updateVolume(int index) {
		// Does nothing before mAudioManager is fetched in onCreate; while muted it writes 0 to the
		// stream but still stores index, and flag 0 means the system shows no volume UI.
		if (mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}

			currentVolume = index;
		}
	}

	
	/**
	 * Clearing the static instance stops vvthread: it sends no further report and ends.
	 */
	public void finish() {
		hardwareVideoPlayerActivityInstance=null;
		super.finish();
	}

	private void videoEndDialog(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.video_end))
				.setPositiveButton(R.string.video_replay, new DialogInterface.OnClickListener() {
					// The replay button only closes the dialog; it neither seeks nor restarts the
					// player.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						isFinish = false;
						finish();
					}
				}).setCancelable(false).show();
	}

	@Override
	public void onBackPressed() {
		// Second press within 5000 ms: exit and send a final state report with ret "201" if
		// statistics were started.
		if (isBack) {
			playHandler.removeMessages(ISBACKFALSE);
			exitToPlay(currentMediaPlayer);
			if (null != vvs) {
				vvs.ret = "201";

				VVStateReportThread thread = new VVStateReportThread();
				thread.start();
			}
		} else {
			isBack = true;
			// The toast is kept in a field so exitToPlay and controllerRunnable can cancel it.
			toast = Toast.makeText(videoApplication, this.getString(R.string.video_exit), Toast.LENGTH_SHORT);
			if (null != hardwareVideoPlayerActivityInstance) {
				toast.show();
			}
			// Clears isBack after 5000 ms, so a later press starts the two-press sequence again.
			playHandler.sendEmptyMessageDelayed(ISBACKFALSE, 5000);

		}
	}

	/**
	 * A pause is counted when playback resumes: paused at 10000 and resumed at 14000 adds 4000 to
	 * pausesum and 1 to pausecount, so a pause still open at a state report falls into a later
	 * interval.
	 */
	public void setPlayOrPause() {
		if (isPlay) {
			playPauseButton.setImageResource(R.drawable.play);
			currentMediaPlayer.pause();
			pauseTimeTemp = System.currentTimeMillis();
			isPlay = false;
		} else {
			playPauseButton.setImageResource(R.drawable.pause);
			currentMediaPlayer.start();

			vvs.pausesum += System.currentTimeMillis() - pauseTimeTemp;
			vvs.pausecount += 1;

			isPlay = true;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only stores the percent; progressChange turns it into ms on its next tick.
		bufferPosition = percent;
	}

	public void onCompletion(MediaPlayer mp) {

		currentMediaPlayer = mp;
		// Completion sends a final state report with ret "200" and closes the player at once; no
		// replay is offered here.
		vvs.ret = "200";

		VVStateReportThread thread = new VVStateReportThread();
		thread.start();

		exitToPlay(currentMediaPlayer);

	}

	/**
	 * Looks up an external player app by package name; if it is not installed a download dialog is
	 * shown. Otherwise the app is launched with playPath as its data, any launch failure is
	 * ignored, and this activity finishes.
	 */
	public void startVplayerApp() {
		PackageManager packageManager = getPackageManager();
		try {
			packageManager.getApplicationInfo("me.abitno.vplayer.t", PackageManager.GET_SHARED_LIBRARY_FILES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			errorPlayVideoDialog(this);
			return;
		}
		DialogUtil.toast(this, getString(R.string.hint_start_vplayer), Toast.LENGTH_LONG);
		try {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("me.abitno.vplayer.t", "me.abitno.vplayer.VideoActivity");
			intent.setComponent(cn);
			intent.setData(Uri.parse(playPath));
			startActivity(intent);
		} catch (Exception e) {
		}
		finish();
	}

	public void onSeekComplete(MediaPlayer mp) {
		// Just a Stub
	}

	/**
	 * The mp argument is not read; it dismisses the controller and toast, then finishes, and
	 * StopEffect has an empty body.
	 */
	public void exitToPlay(MediaPlayer mp) {
		if (controler != null && controler.isShowing()) {
			controler.dismiss();
		}
		if (toast != null) {
			toast.cancel();
		}
		finish();
		StopEffect();
	}

	private long buffTimeTemp = 0;
	private long pauseTimeTemp = 0;

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:

			isShowBuffering(true);

			// The start time marks an open buffering interval for BUFFERING_END to close.
			buffTimeTemp = System.currentTimeMillis();
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			isShowProgressBar(false);

			// An end without a recorded start is not counted, and the reset to 0 keeps a repeated
			// end from being counted twice.
			if (buffTimeTemp != 0) {
				vvs.buffercount++;
				vvs.buffersum += System.currentTimeMillis() - buffTimeTemp;
				buffTimeTemp = 0;
			}

			break;
		}
		// Returning false leaves the info event unhandled by this listener.
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the controller so it is not left at the old screen's width; the next tap re-shows
		// it sized for the new orientation.
		playHandler.sendEmptyMessage(HIDE_CONTROLER);
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			isOrientation_portrait = true;
			setVideoScale(SCREEN_PORTRAIT);
		} else {
			isOrientation_portrait = false;
			setVideoScale(SCREEN_HORIZONTAL);
		}
	}

	private static final int SCREEN_HORIZONTAL = 1;
	private static final int SCREEN_PORTRAIT = 0;

	private void setVideoScale(int flag) {
		screenHeight = DeviceUtil.getScreenHeight(this);
		screenWidth = DeviceUtil.getScreenWidth(this);

		int[] ints;
		// Before the video size is known, the overload that takes the screen size and this
		// activity is used instead.
		if (videoW > 0 && videoH > 0) {
			ints = Utils.setScreenSize(videoW, videoH, screenWidth, screenHeight);
		} else {
			ints = Utils.setScreenSize(screenWidth, screenHeight,
					HardwareVideoPlayerActivity.this);
		}

		// Both orientations apply the same centered size, so flag only selects between two
		// identical branches.
		switch (flag) {
		case SCREEN_PORTRAIT:
			if (ints != null && ints.length > 1) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0], ints[1]);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mPreview.setLayoutParams(params);
			}
			break;
		case SCREEN_HORIZONTAL:
			if (ints != null && ints.length > 1) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ints[0], ints[1]);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mPreview.setLayoutParams(params);
			}
			break;
		}
	}

	/**
	 * Either button finishes the activity; OK first opens the player download page in a browser.
	 */
	public void errorPlayVideoDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_download_vplayer)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						HardwareVideoPlayerActivity.this.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
								.parse("http://d.vplayer.net/VPlayer.apk?f=" + Version.getVendString())));
						finish();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * bIsReportPlayStart and isReportStart are not read or written by any method here.
	 */
	public boolean bIsReportPlayStart = false;
	private vvstat vvs;
	public vvthread thread;

	
	private boolean isReportStart = false;
	/**
	 * Period of vvthread's state reports, 30000 ms.
	 */
	private static final int VV_UPDATE_INTERVAL = 30000;
	/**
	 * Set by onError; once true it stays true for the life of this activity.
	 */
	private boolean isError = false;
}
