/*
 * Plays a recorded or imported video, lets the user pick a time range on a drag bar, and on
 * confirm clips the file to that range in the background before opening the share screen. Playback
 * begins only when the preview surface exists: surfaceCreated leads to playPreviewVideo, then
 * startVideo, and onPrepared starts the video and pauses it 500 ms later. Dragging changes the bar
 * layout's left and right padding, and onSeek turns those paddings into timeLeft and timeRight in
 * seconds. The play button, the confirm path and finish all read those two times. Cancel deletes
 * the video and, for camera videos, reopens the camera, and every exit releases the player in
 * finish.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.play.YiXiaVideoView2;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.JniLayerUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.VideoUtil;
import com.youku.paike.jni.VideoCliper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频预览页
 */
public class RecordPreviewActivity extends YixiaBaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		View.OnClickListener, SurfaceHolder.Callback {
	private VideoApplication videoApplication;
	private SurfaceHolder holder;
	public MediaPlayer mMediaPlayer;
	public MediaPlayer mCurrentMediaPlayer;
	private String playPath;
	private String guid;
	private ImageView playButton;
	/**
	 * Read from the intent with a default of 2. In onClick, mode 2 takes the clip-and-share path
	 * and mode 3 signs the video.
	 */
	private int videoMode = 2;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private YiXiaVideoView2 mPreview;
	private boolean isFirstEnter;
	private LinearLayout seekBarLayout;
	private ImageView seekbar;
	private int seekBarLayoutWidth;

	private int mPaddingLeft;
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	private TextView mPlaceNameTextView;
	private TextView mVideoLengthTextView;

	private double latitude = 0.0d;
	private double longitude = 0.0d;
	private String mCityName;
	private String mDistrictname;
	private String mPlaceName;
	private String mPlaceNameOut;
	private UtilityAdapter utilityAdapter;
	/**
	 * Width and height returned by Utils.setScreenSize and copied into the preview's layout
	 * params.
	 */
	private int[] ints;
	/**
	 * Range bounds in seconds, written by onSeek. A value of 0 counts as no bound, so playback
	 * from the play button and clipping on confirm only use a bound that is above 0.
	 */
	private double timeLeft;
	private double timeRight;

	/**
	 * Either VIDEO_TYPE_CAMERA or VIDEO_TYPE_IMPORT. It decides whether back returns to the camera
	 * and which intentType the share screen receives.
	 */
	public static int videoType;
	/**
	 * Message 0 pauses once after the first prepare. Message 1 polls every 100 ms until the
	 * position reaches timeRight*1000 ms, then pauses and shows the play button; with timeRight
	 * 3.2 it stops at 3200 ms or later. finish removes pending message 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
				}
				break;
			case 1:
				/**
				 * 判断视频截取时间的右时间点是否到达， 如果到达则暂停，
				 */

				if (mMediaPlayer != null
						&& mMediaPlayer.getCurrentPosition() >= timeRight * 1000) {
					mMediaPlayer.pause();
					playButton.setVisibility(View.VISIBLE);
				} else {
					handler.sendEmptyMessageDelayed(1, 100);
				}

				break;

			default:
				break;
			}
		};
	};
	private int maxPadding;
	private String Tag = "lemonbox";
	private int SEEKING_TYPE_LEFT = 1;
	private int SEEKING_TYPE_RIGHT = 2;
	private int SEEKING_TYPE_MIDDLE = 3;
	private int seekingType;
	private int downX = 0;
	private int mCurPaddingLeft = 0;
	private int mCurPaddingRight = 0;
	private Timer autoPauseTimer = null;
	public static RecordPreviewActivity recordPreviewActivity;

	public static Bitmap videoPreviewImage = null;
	public static int VIDEO_TYPE_CAMERA = 0;
	public static int VIDEO_TYPE_IMPORT = 1;

	/**
	 * When MainTabActivity reports expiry, the camera screen is closed too and this screen
	 * finishes before anything else runs. Otherwise the length label is reset from the camera's
	 * string and the player stays paused until the user taps.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MainTabActivity.isExpired) {
			if (CameraActivity.cameraActivityInstance != null) {
				CameraActivity.cameraActivityInstance.finish();
			}
			finish();
			return;
		}

		recordPreviewActivity = this;

		formatRecordTime();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Defaults apply when extras are missing: mode 2 and a camera video.
	 */
	private void getIntentParams() {
		Intent it = getIntent();
		it.getExtras();

		videoMode = it.getIntExtra("videoMode", 2);
		guid = it.getStringExtra("guid");
		videoType = it.getIntExtra("videoType", VIDEO_TYPE_CAMERA);
	}

	/**
	 * The stored location is a comma-separated pair, and its two parts are swapped before the
	 * request, so "a,b" is sent as "b,a". An empty or null location skips the lookup.
	 */
	private void geoToAddress() {
		String geo = VideoApplication.getInstance().location;
		if (geo == null || geo.length() == 0) {
			return;
		}

		String[] x_y = geo.split(",");
		geo = x_y[1] + "," + x_y[0];
		new GeoToAddressTask().execute(geo);
	}

	private void formatRecordTime() {
		mVideoLengthTextView.setText(CameraActivity.outputStringVideoLength);

	}

	@Override
	protected void onPause() {
		// Pausing here and showing the play button means playback resumes only on a tap, because
		// onResume also pauses.
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			playButton.setVisibility(View.VISIBLE);
		}

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent values are read before the layout is set, since videoType decides at the end of
		// this method whether the location lookup runs.
		getIntentParams();
		setContentView(R.layout.record_preview_activity2);
		videoApplication = VideoApplication.getInstance();

		mPlaceNameTextView = (TextView) findViewById(R.id.location_textview);
		mVideoLengthTextView = (TextView) findViewById(R.id.video_length);

		utilityAdapter = videoApplication.utilityAdapter;
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.preview_img_RelativeLayout);
		mPreview = (YiXiaVideoView2) findViewById(R.id.surface_view);

		// A tap on the video toggles play and pause. Unlike the play button, it neither seeks to
		// timeLeft nor starts the end-of-range polling.
		mPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						playButton.setVisibility(View.VISIBLE);
					} else {
						mMediaPlayer.start();
						playButton.setVisibility(View.GONE);
					}
				}
			}
		});

		// This is the preview's own layout params object, which onVideoSizeChanged later resizes.
		params = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
		holder = mPreview.getHolder();
		// Registering the callback is what later triggers playback, through surfaceCreated.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		playButton = (ImageView) findViewById(R.id.play_button);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);

		seekbar = (ImageView) findViewById(R.id.seekBar);
		// The trim bar is the view between the layout's left and right padding. The limits below
		// keep at least 62 px between the two paddings, and each move event recomputes the range
		// through onSeek.
		seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				seekBarLayoutWidth = seekBarLayout.getWidth();
				maxPadding = seekBarLayoutWidth - 62;

				boolean result = true;
				int width = v.getWidth();
				double x = event.getX();
				int paddingTemp;
				int paddingTemp2;
				int paddingTemp3;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seekBarLayoutWidth = seekBarLayout.getWidth();

					// Takes a snapshot of the paddings; LEFT and RIGHT drags are measured from
					// this snapshot plus the finger offset.
					getSeekbarLayoutPadding();

					downX = (int) event.getX();

					// 按下位置决定拖动左边界、右边界还是整体平移
					if (width >= 80) {
						if (downX >= 0 && downX <= 20) {
							seekingType = SEEKING_TYPE_LEFT;
						} else if (downX >= width - 26 && downX <= width) {
							seekingType = SEEKING_TYPE_RIGHT;
						} else {
							seekingType = SEEKING_TYPE_MIDDLE;
						}
					} else if (downX >= 0 && downX <= 10) {
						seekingType = SEEKING_TYPE_LEFT;
					} else if (downX >= width - 10 && downX <= width) {
						seekingType = SEEKING_TYPE_RIGHT;
					} else {
						seekingType = SEEKING_TYPE_MIDDLE;
					}

					Log.d(Tag, "ACTION_DOWN mPaddingLeft=" + mPaddingLeft
							+ " mPaddingRight=" + mPaddingRight);
					break;

				case MotionEvent.ACTION_MOVE:

					// Offset from the touch-down point. DOWN returns true so that later move
					// events arrive; MOVE returns false.
					int subX = (int) (event.getX() - downX);
					int localPaddingRight = 0;
					if (seekingType == SEEKING_TYPE_LEFT) {
						Log.d(Tag, "ACTION_MOVE SEEKING_TYPE_LEFT");
						// The new left padding is clamped between 0 and layout width minus right
						// padding minus 62. With layout 400, right 50 and a +400 drag from 0, it
						// stops at 288.
						int localPaddingLeft = subX + mPaddingLeft;

						if (localPaddingLeft < 0) {
							localPaddingLeft = 0;
						}

						int localLeftTemp = seekBarLayoutWidth
								- mPaddingRight - 62;
						if (localPaddingLeft > localLeftTemp) {
							localPaddingLeft = seekBarLayoutWidth
									- mPaddingRight - 62;
						}

						mPaddingLeft = localPaddingLeft;
						mCurPaddingLeft = mPaddingLeft;
						setSeekBarLayoutPadding();

					}

					if (seekingType == SEEKING_TYPE_RIGHT) {
						Log.d(Tag, "ACTION_MOVE SEEKING_TYPE_RIGHT distanceX="
								+ subX + " paddingDistance=" + localPaddingRight
								+ " mPaddingRight=" + mPaddingRight);
						// Dragging left widens the right padding and dragging right narrows it,
						// with a floor of 0 and a cap of layout width minus left minus 62. With
						// layout 400, left 100 and a drag of -300 from 0, the result is 300,
						// capped to 238.
						if (subX < 0) {

							localPaddingRight = mPaddingRight
									+ Math.abs(subX);
						} else {
							localPaddingRight = (mPaddingRight - Math
									.abs(subX) < 0 ? 0 : (mPaddingRight - Math
									.abs(subX)));
						}

						if (localPaddingRight < 0) {
							localPaddingRight = 0;
						}

						if ((seekBarLayoutWidth - mPaddingLeft - 62) < localPaddingRight) {
							localPaddingRight = seekBarLayoutWidth
									- mPaddingLeft - 62;
						}

						mCurPaddingRight = localPaddingRight;
						seekBarLayout.setPadding(mPaddingLeft, mPaddingTop,
								localPaddingRight, mPaddingBottom);

					}

					// Shifts the whole bar while keeping its width, starting from the live
					// paddings. One side is floored at 0 and the other is capped so that left plus
					// bar width plus right fits the layout. With layout 400, bar 100, left 10,
					// right 290 and subX -30, left becomes 0 and right becomes 320, capped to 300.
					if (seekingType == SEEKING_TYPE_MIDDLE) {

						if (subX < 0) {
							paddingTemp = seekBarLayout
									.getPaddingLeft()
									- Math.abs(subX);
							paddingTemp2 = seekBarLayout
									.getPaddingRight()
									+ Math.abs(subX);

							if (paddingTemp < 0) {
								paddingTemp = 0;
							}
							paddingTemp3 = seekBarLayoutWidth
									- width - paddingTemp;
							if (paddingTemp2 > paddingTemp3) {
								paddingTemp2 = paddingTemp3;
							}
							seekBarLayout.setPadding(paddingTemp, mPaddingTop,
									paddingTemp2, mPaddingBottom);
						} else {
							paddingTemp = seekBarLayout
									.getPaddingLeft()
									+ Math.abs(subX);
							paddingTemp2 = seekBarLayout
									.getPaddingRight()
									- Math.abs(subX);
							if (paddingTemp2 < 0) {
								paddingTemp2 = 0;
							}

							paddingTemp3 = seekBarLayoutWidth
									- width - paddingTemp2;
							if (paddingTemp > paddingTemp3) {
								paddingTemp = paddingTemp3;
							}
							seekBarLayout.setPadding(paddingTemp, mPaddingTop,
									paddingTemp2, mPaddingBottom);
						}
					}

					onSeek();
					result = false;
					break;

				default:
					result = false;
					break;
				}
				return result;
			}
		});

		registerOnClickListener();

		if (videoType == VIDEO_TYPE_CAMERA
				&& !videoApplication.isNotShowLocation) {
			geoToAddress();
		}
	}

	/**
	 * Each padding becomes a share of the layout width, then seconds of the duration. With layout
	 * 400, paddings 100 and 100, and a 20000 ms video, timeLeft is 5, timeRight is 15 and the
	 * label shows 10 s. Without a player the times stay unchanged.
	 */
	private void onSeek() {
		double paddingLeft = seekBarLayout.getPaddingLeft();
		double paddingRight = seekBarLayout.getPaddingRight();
		double paddingTemp = seekBarLayoutWidth - paddingLeft
				- paddingRight;
		double dLeft = paddingLeft / seekBarLayoutWidth;
		double dRight = (seekBarLayoutWidth - paddingRight)
				/ seekBarLayoutWidth;

		if (mMediaPlayer != null) {
			timeLeft = mMediaPlayer.getDuration() * dLeft / 1000;
			timeRight = mMediaPlayer.getDuration() * dRight / 1000;
			mVideoLengthTextView.setText(Utils
					.getTimeLengthString((int) (timeRight - timeLeft)));
		}
	}

	private void setFullScreen() {
		Window myWindow = this.getWindow();
		myWindow
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Sends the confirm, cancel and play buttons to onClick.
	 */
	private void registerOnClickListener() {
		int[] ids = { R.id.ok_button, R.id.cancel_button, R.id.play_button };
		for (int i = 0; i < ids.length; i++) {
			ImageView button = ((ImageView) findViewById(ids[i]));
			button.setOnClickListener(this);
		}
	}

	private void setVideoTitle(String guid, String filename) {
		utilityAdapter.JobOperation(guid, 9, filename);
	}

	/**
	 * The size is the stream's available() count right after opening, as a decimal string. The
	 * stream is closed even when reading throws.
	 */
	private static String fileSizeOf(String name) throws IOException {
		FileInputStream in = new FileInputStream(name);
		try {
			return String.valueOf(in.available());
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_button:// 播放按钮
			// The button hides while the range plays and reappears on pause, completion or
			// reaching timeRight.
			v.setVisibility(View.GONE);
			onClickPlayButton();
			break;
		case R.id.ok_button:
			setResult(RESULT_OK);
			switch (videoMode) {
			// The file name comes from JobOperation with operation 8. Its size is stored before
			// clipping, so a failed size read leaves the previous value in place.
			case 2:
				// 剪切视频

				// 设置记录流量

				final String filename = this.utilityAdapter.JobOperation(guid,
						8, "filename");
				try {
					videoApplication.mLastRecordSizeBytes = fileSizeOf(filename);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// The clip runs in the background, and the share screen opens once it ends.
				v.setEnabled(false);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// The original is renamed to the name before its first dot plus "2.mp4"
						// (for example v.mp4 becomes v2.mp4), then the range in ms is clipped from
						// it back to the original path. Clipping runs only if the rename succeeds.
						if (timeLeft > 0 || timeRight > 0) {
							VideoCliper videoCliper = new VideoCliper();
							String filename2 = filename.substring(0,
									filename.indexOf("."));
							File from = new File(filename);
							if (from.renameTo(new File(filename2 + "2.mp4"))) {
								videoCliper.clip(filename2 + "2.mp4", filename,
										(int) (timeLeft * 1000), (int) (timeRight * 1000));
								new File(filename2 + "2.mp4").delete();
							}

							try {
								videoApplication.mLastRecordSizeBytes = fileSizeOf(filename);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// The length is recorded in whole seconds, so a range from 2.5 to 9.8
							// gives "length|7".
							utilityAdapter.JobOperation(guid,
									13,
									"length|" + (int) (timeRight - timeLeft));
							// The stored size already comes from the clipped file.
							timeLeft = 0;
							timeRight = 0;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						startShareMomentActivity();

						if (videoApplication.isLoadSystemRecordVideo) {

							setResult(RESULT_CANCELED);

							videoApplication.isLoadSystemRecordVideo = false;
						}
						setResult(RESULT_CANCELED);
						finish();
					}
				}.execute();
				// Returning here keeps the shared finish below from running before the background
				// clip ends.
				return;
			case 3:
				VideoUtil.setVideoSign(guid);
				break;
			default:
				break;
			}

			finish();
			break;
		case R.id.cancel_button:
			onBackPressed();
			break;
		}

	}

	private void onClickPlayButton() {
		// Seeks to the start of the range. A range starting at 0 plays from the current position.
		if (timeLeft > 0) {
			mMediaPlayer.seekTo((int) (timeLeft * 1000));
		}

		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}

		/**
		 * 判断结束的时间
		 */
		if (timeRight > 0) {
			isEndTime();
		}

	}

	/**
	 * Starts the message 1 loop in handler, which pauses the video at timeRight.
	 */
	private void isEndTime() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 由guid映射到本地文件并播放
	 */
	private void playPreviewVideo() {
		// The file comes from the application's current guid, not the guid from the intent.
		// Without a file, nothing plays.
		String fileName = Utils
				.getFileNamebyGuid(videoApplication.mCurLiveGuid);
		if (fileName == null || fileName.length() == 0) {
			return;
		}

		this.playPath = fileName;
		startVideo();
	}

	@Override
	public void onBackPressed() {
		// The video is deleted for the intent's guid. For camera videos the camera reopens in mode
		// 2, and the current guid is cleared so this screen cannot replay it.
		JniLayerUtil.deleteVideo(guid);

		if (videoType == VIDEO_TYPE_CAMERA) {
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("videoMode", 2);
			it.setClass(this, CameraActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		}

		videoApplication.mCurLiveGuid = null;

		if (videoApplication.isLoadSystemRecordVideo) {

			videoApplication.isLoadSystemRecordVideo = false;
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
		super.onBackPressed();
	}

	private void startShareMomentActivity() {
		Intent it = new Intent();
		it.putExtra("guid", videoApplication.mCurLiveGuid);
		// intentType is 1 for camera videos and 2 for imported ones. Other types send no
		// intentType.
		if (videoType == VIDEO_TYPE_CAMERA) {
			it.putExtra("intentType", 1);
		}

		if (videoType == VIDEO_TYPE_IMPORT) {
			it.putExtra("intentType", 2);
		}

		it.setClass(this, ShareVideoActivity.class);
		startActivity(it);
	}

	private void startVideo() {
		// The first call builds the player. If setDataSource fails, the player is released and
		// left null so a later surfaceCreated tries again. Later calls only resume playback.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(playPath);
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			} catch (IllegalStateException e) {

				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}

			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDisplay(holder);
			// Preparation is asynchronous, and onPrepared starts playback.
			mMediaPlayer.prepareAsync();

		} else {
			mMediaPlayer.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// setDisplay inside startVideo uses the holder already stored in onCreate. A recreated
		// surface is only reattached to the existing player.
		if (mMediaPlayer == null) {
			playPreviewVideo();
			this.holder = holder;
		} else {
			mMediaPlayer.setDisplay(holder);
		}

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing both references means a later surfaceCreated is the only way the display gets
		// attached again.
		this.holder = null;
		mPreview = null;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// Landscape video gives up preview_width from the app width and keeps the full height,
		// portrait gives up preview_height from the height. Utils.setScreenSize then fits the
		// video into that box.
		if (width > height) {
			params.width = videoApplication.width
					- getResources()
							.getDimensionPixelSize(R.dimen.preview_width);
			params.height = videoApplication.height;
		} else {
			params.height = videoApplication.height
					- getResources().getDimensionPixelSize(
							R.dimen.preview_height);
			params.width = videoApplication.width;
		}

		ints = Utils.setScreenSize(width, height, params.width, params.height);
		params.width = ints[0];
		params.height = ints[1];
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer = mp;
		mMediaPlayer.start();
		// Only the first prepare schedules the pause 500 ms later, which leaves a frame on screen,
		// and shows the full duration in seconds.
		if (!isFirstEnter) {
			handler.sendEmptyMessageDelayed(0, 500);
			isFirstEnter = true;
			mVideoLengthTextView.setText(Utils.getTimeLengthString(mMediaPlayer
					.getDuration() / 1000));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the play button once playback reaches the end of the file.
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * The lookup runs off the UI thread, with the location pair and the current user's password
	 * field as arguments. A null result changes nothing.
	 */
	private class GeoToAddressTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpService httpClient = new HttpService();
			return (httpClient.sinaMapGeoToAddress(params[0],
					VideoApplication.getInstance().user.password));

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				onException();
			} else {
				onSuccess(result);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private void onException() {

		}

		/**
		 * Uses the first entry of "geos" and joins city, district and name with no separator, so
		 * "A", "B" and "C" show as "ABC". Missing keys are skipped, and bad JSON leaves the
		 * earlier values in place.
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
							mDistrictname = jsonObject2
									.getString("district_name");
						}

						if (jsonObject2.has("name")) {
							mPlaceName = jsonObject2.getString("name");
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			mPlaceNameOut = "";
			if (mCityName != null) {
				mPlaceNameOut = mPlaceNameOut + mCityName;
			}

			if (mDistrictname != null) {
				mPlaceNameOut = mPlaceNameOut + mDistrictname;
			}

			if (mPlaceName != null) {
				mPlaceNameOut = mPlaceNameOut + mPlaceName;
			}

			mPlaceNameTextView.setText(mPlaceNameOut);

		}

	}

	/**
	 * Called on touch down, so drags start from the padding at that moment.
	 */
	private void getSeekbarLayoutPadding() {
		mPaddingLeft = seekBarLayout.getPaddingLeft();
		mPaddingTop = seekBarLayout.getPaddingTop();
		mPaddingRight = seekBarLayout.getPaddingRight();
		mPaddingBottom = seekBarLayout.getPaddingBottom();

		mCurPaddingLeft = mPaddingLeft;
		mCurPaddingRight = mPaddingRight;

	}

	private void setSeekBarLayoutPadding() {
		seekBarLayout.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight,
				mPaddingBottom);

	}

	@Override
	public void finish() {

		// When a range is still set, the stored size is scaled to that range. The confirm path
		// clears the range after clipping, so this scaling only applies to other exits. Polling is
		// stopped before the player is released so that message 1 does not reach a null player.
		if (mMediaPlayer != null) {
			if (timeRight > 0 || timeLeft > 0) {
				// Scales the stored byte size by the selected share of the duration. For example,
				// 1000000 bytes with a 5 s range of a 10000 ms video gives 500000.
				// If mLastRecordSizeBytes does not hold a decimal integer, it is left as it is.
				try {
					videoApplication.mLastRecordSizeBytes = String
							.valueOf(Math.round(Integer
									.valueOf(videoApplication.mLastRecordSizeBytes)
									* (timeRight - timeLeft) * 1000
									/ mMediaPlayer.getDuration()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			handler.removeMessages(1);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// Clearing the static instance means outside code no longer reaches this finished screen.
		recordPreviewActivity = null;

		super.finish();
	}
}
