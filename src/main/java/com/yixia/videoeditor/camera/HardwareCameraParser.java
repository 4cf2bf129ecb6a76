package com.yixia.videoeditor.camera;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * The camera preview of CameraParser, recording with the platform's MediaRecorder (hardware
 * H.264/AAC) instead of the engine's software encoder; the engine is told where the video is
 * written, so it reports the video's guid and the end of the job as for software recording.
 * Filters are not applied to hardware recordings.
 */
public class HardwareCameraParser extends CameraParser {
	private MediaRecorder mRecorder;

	@Override
	public String startEncode(int mode, int azimuth, int pitch, int roll) {
		if (mCamera == null || mEncoding) {
			return null;
		}
		String path = newVideoPath();
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setVideoSize(640, 480);
		mRecorder.setVideoFrameRate(15);
		mRecorder.setVideoEncodingBitRate(400000);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setOrientationHint(getRecordRotation(pitch, roll));
		mRecorder.setOutputFile(path);
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
			return null;
		}
		mUtility.EffectStart("", encodeParams(path, pitch, roll), mode);
		mEncoding = true;
		return path;
	}

	@Override
	public void stopEncode() {
		if (!mEncoding) {
			return;
		}
		mEncoding = false;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no data has been recorded yet
		}
		mRecorder.release();
		mRecorder = null;
		mCamera.lock();
		mUtility.EffectStop();
	}

	@Override
	public boolean isFilterSupported() {
		return false;
	}
}
