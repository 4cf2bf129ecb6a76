/*
 * Runs a camera preview on a SurfaceView and records by handing preview frames and microphone PCM
 * to the native UtilityAdapter, each stamped in milliseconds since encoding began. Preview starts
 * only once the camera is open and the surface exists, so both onResume and surfaceCreated try to
 * start it. onPause stops any encoding and releases the camera. startEncode initialises the
 * engine, installs the preview callback and starts an audio thread. stopEncode clears the flag,
 * waits for that thread, then stops and uninitialises the engine.
 */
package com.yixia.videoeditor.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.control.EffectPreviewManager;
import com.yixia.videoeditor.microphone.Microphone;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera preview on a SurfaceView with software encoding: while recording, preview frames and
 * microphone PCM go to the native engine, which applies the chosen filter and writes the video.
 * The engine reports the new video's guid and, after stopEncode, the end of the job.
 */
public class CameraParser implements ICameraParser, SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int MSG_EFFECTS = 555;
	private static final long LOW_STORAGE_BYTES = 10 * 1024 * 1024;
	private static final int AUDIO_SAMPLE_RATE = 22050;

	protected UtilityAdapter mUtility = UtilityAdapter.GetInstance();
	protected Context mContext;
	protected Handler mHandler;
	protected SurfaceHolder mHolder;
	protected Camera mCamera;
	protected int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	protected boolean mSurfaceReady;
	protected boolean mPreviewing;
	/**
	 * Volatile because the audio thread and the preview callback read it while other calls change
	 * it; the audio loop ends when it turns false.
	 */
	protected volatile boolean mEncoding;
	/**
	 * Uptime when encoding began; every frame, audio and effect timestamp is measured from it.
	 */
	private long mEncodeStartTime;
	private Thread mAudioThread;

	@Override
	public void onCreate(SurfaceView surfaceView, Handler handler) {
		mContext = surfaceView.getContext();
		mHandler = handler;
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		openCamera();
		ArrayList<Integer> effects = new ArrayList<Integer>(Arrays.asList(
				R.drawable.icon_effect_0, R.drawable.icon_effect_1, R.drawable.icon_effect_2,
				R.drawable.icon_effect_3, R.drawable.icon_effect_4, R.drawable.icon_effect_5,
				R.drawable.icon_effect_6, R.drawable.icon_effect_7));
		// The list of eight filter icons reaches the handler as the object of message 555.
		mHandler.obtainMessage(MSG_EFFECTS, effects).sendToTarget();
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
		if (mCamera == null) {
			openCamera();
		}
		startPreview();
	}

	@Override
	public void onPause(Activity activity) {
		if (mEncoding) {
			stopEncode();
		}
		releaseCamera();
	}

	@Override
	public boolean isPreviewing() {
		return mPreviewing;
	}

	@Override
	public void setPreviewEffect(int effectId) {
		// The effect change is stamped with the time since encoding began, for example 4200 ms
		// into a clip, or 0 while only previewing.
		long time = mEncoding ? SystemClock.uptimeMillis() - mEncodeStartTime : 0;
		mUtility.EffectSetEffect(EffectPreviewManager.FILTER_TYPE, effectId, time);
	}

	/**
	 * mode is the engine's record mode (32 record, 33 live, 36 signed video), the rest the sensor's
	 * azimuth, pitch and roll. Returns the file the video is written to, or null.
	 */
	@Override
	public String startEncode(int mode, int azimuth, int pitch, int roll) {
		// Returns null without a camera or while already encoding, so a second call never starts a
		// second job.
		if (mCamera == null || mEncoding) {
			return null;
		}
		String path = newVideoPath();
		// The engine is initialised at the preview size because it receives raw preview frames of
		// exactly that size.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mUtility.EffectInit(size.width, size.height);
		// Live mode becomes the engine's soft live mode; every other mode records as a soft
		// recording.
		int softMode = (mode == UtilityAdapter.RECORDMODE_LIVE) ? UtilityAdapter.RECORDMODE_SOFTLIVE
				: UtilityAdapter.RECORDMODE_SOFTRECORD;
		mUtility.EffectStart("", encodeParams(path, pitch, roll), softMode);
		// The start time is set before mEncoding turns true, so the first frame or audio buffer is
		// already measured from it.
		mEncodeStartTime = SystemClock.uptimeMillis();
		mEncoding = true;
		mCamera.setPreviewCallback(this);
		startAudio();
		return path;
	}

	@Override
	public void stopEncode() {
		if (!mEncoding) {
			return;
		}
		// The flag is cleared first so the audio loop exits and onPreviewFrame drops frames before
		// the engine is stopped.
		mEncoding = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
		}
		if (mAudioThread != null) {
			try {
				// Waiting for the audio thread means no RenderSoundEffect call runs after
				// EffectStop; an interrupt is ignored and the thread is dropped anyway.
				mAudioThread.join();
			} catch (InterruptedException e) {
			}
			mAudioThread = null;
		}
		mUtility.EffectStop();
		mUtility.EffectUnInit();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mEncoding) {
			mUtility.RenderPreview(data, SystemClock.uptimeMillis() - mEncodeStartTime);
		}
	}

	private void startAudio() {
		final Microphone microphone = new Microphone();
		// A nonzero result means the microphone did not open; recording then continues with video
		// only.
		if (microphone.open(AUDIO_SAMPLE_RATE) != 0) {
			microphone.close();
			return;
		}
		mAudioThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[microphone.getMinBufferSize()];
				// Reads until encoding stops; reads of zero or fewer bytes are skipped, and the
				// thread closes the microphone itself.
				while (mEncoding) {
					int read = microphone.getPCMData(buffer, 0, buffer.length);
					if (read > 0) {
						// Only the bytes read are passed, copied out of the reused buffer: reading
						// 1024 bytes into a 4096-byte buffer sends a 1024-byte array.
						mUtility.RenderSoundEffect(Arrays.copyOf(buffer, read),
								SystemClock.uptimeMillis() - mEncodeStartTime);
					}
				}
				microphone.close();
			}
		};
		mAudioThread.start();
	}

	/**
	 * 0 when it may record, 1 when free space is low, 2 when there is no usable storage card.
	 */
	@Override
	public int getStorageStatus(boolean canWrite) {
		String state = Environment.getExternalStorageState();
		// Read-only storage counts as usable only when the caller does not need to write.
		boolean usable = Environment.MEDIA_MOUNTED.equals(state)
				|| (!canWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
		if (!usable) {
			return 2;
		}
		// Under 10 MB (10485760 bytes) of usable space counts as low.
		if (Environment.getExternalStorageDirectory().getUsableSpace() < LOW_STORAGE_BYTES) {
			return 1;
		}
		return 0;
	}

	/**
	 * Turns the torch on or off: 0 when done, -1 without a camera or flash.
	 */
	@Override
	public int flashLedTrunState(boolean open) {
		if (mCamera == null) {
			return -1;
		}
		Camera.Parameters params = mCamera.getParameters();
		String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = params.getSupportedFlashModes();
		// A null list means the camera reports no flash; if the requested mode is not listed, the
		// parameters are left unchanged.
		if (modes == null || !modes.contains(mode)) {
			return -1;
		}
		params.setFlashMode(mode);
		mCamera.setParameters(params);
		return 0;
	}

	/**
	 * Reopens the preview on the camera facing cameraFacing (a Camera.CameraInfo.CAMERA_FACING_*).
	 */
	@Override
	public void switchCamera(int cameraFacing, Activity activity) {
		// The old camera is released before the other one opens; preview restarts only if the
		// surface still exists.
		releaseCamera();
		mFacing = cameraFacing;
		openCamera();
		startPreview();
	}

	@Override
	public boolean isSupportFrontCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
	}

	@Override
	public boolean isFilterSupported() {
		return true;
	}

	@Override
	public boolean isZoomSupported() {
		return mCamera != null && mCamera.getParameters().isZoomSupported();
	}

	@Override
	public int getMaxZoom() {
		// 0 when there is no camera or zoom is unsupported.
		return isZoomSupported() ? mCamera.getParameters().getMaxZoom() : 0;
	}

	@Override
	public void setZoom(int zoom) {
		if (isZoomSupported()) {
			Camera.Parameters params = mCamera.getParameters();
			// The zoom is clamped to 0..max: with a max of 30, a request of 45 sets 30 and a
			// request of -3 sets 0.
			params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
			mCamera.setParameters(params);
		}
	}

	@Override
	public boolean autoFocus(Camera.AutoFocusCallback callback) {
		// Focus runs only during preview; false means no callback will come.
		if (mCamera == null || !mPreviewing) {
			return false;
		}
		mCamera.autoFocus(callback);
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// The camera stays open while the surface is gone, and preview restarts in surfaceCreated.
		stopPreview();
	}

	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the first camera with that facing, or -1 when none has it.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens the camera facing mFacing, turned to the screen; shows a toast when none opens.
	 */
	private void openCamera() {
		int id = findCamera(mFacing);
		try {
			// With no camera of that facing, Camera.open() opens the default camera; an open
			// failure is caught and ends in the toast below.
			mCamera = (id >= 0) ? Camera.open(id) : Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			Toast.makeText(mContext, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (id >= 0) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			// The display rotation index (0 to 3) times 90 gives degrees.
			int degrees = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRotation() * 90;
			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The front camera is mirrored, so its formula differs: sensor 270 at rotation 0
				// gives 90; a back sensor of 90 at rotation 0 gives 90.
				result = (360 - (info.orientation + degrees) % 360) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}
			mCamera.setDisplayOrientation(result);
		}
	}

	private void startPreview() {
		// Needs an open camera, a ready surface and no running preview, so of onResume and
		// surfaceCreated only the later call starts it.
		if (mCamera == null || !mSurfaceReady || mPreviewing) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			// If the display cannot be attached, preview stays off and mPreviewing stays false.
			return;
		}
		mCamera.startPreview();
		mPreviewing = true;
	}

	private void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}

	private void releaseCamera() {
		stopPreview();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * A new file in the app's video folder on the storage card.
	 */
	protected String newVideoPath() {
		File dir = new File(Constants.SDCARDPATH + Constants.VIDEOCACHE);
		dir.mkdirs();
		// The name is the current milliseconds plus ".mp4", so two calls within the same
		// millisecond return the same path.
		return new File(dir, System.currentTimeMillis() + ".mp4").getPath();
	}

	/**
	 * How far the recorded picture must be turned for the way the device is held, from the
	 * sensor's pitch and roll, as in "filename|&lt;path&gt;|rotation|&lt;degrees&gt;".
	 */
	protected String encodeParams(String path, int pitch, int roll) {
		return "filename|" + path + "|rotation|" + getRecordRotation(pitch, roll);
	}

	protected int getRecordRotation(int pitch, int roll) {
		int deviceOrientation;
		// The larger of pitch and roll decides how the device is held: pitch 0 or below gives 0
		// and positive pitch 180; positive roll gives 270, otherwise 90.
		if (Math.abs(pitch) >= Math.abs(roll)) {
			deviceOrientation = (pitch <= 0) ? 0 : 180;
		} else {
			deviceOrientation = (roll > 0) ? 270 : 90;
		}
		int id = findCamera(mFacing);
		if (id < 0) {
			return deviceOrientation;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		// The front sensor subtracts the device angle and the back sensor adds it: back 90 with
		// device 90 gives 180, front 270 with device 90 also gives 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - deviceOrientation + 360) % 360;
		}
		return (info.orientation + deviceOrientation) % 360;
	}
}
