package com.yixia.videoeditor.microphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Holds one AudioRecord that captures 16-bit mono PCM from the microphone. open starts recording
 * and close releases it.
 */
public class Microphone {

	private static final String debugTag = "yixia";
	private int bufferSize = 0;
	private AudioRecord audioRecord = null;
	private String lastError;

	/**
	 * 开启录音
	 * 
	 * @param sampleRate
	 *            采样频率[8000, 16000, 22050, 44100]
	 * @return 0：成功，-1：失败
	 */
	public int open(int sampleRate) {

		// Only these four rates are accepted. Any other rate returns -1 before the hardware is
		// touched.
		if (sampleRate != 8000 && sampleRate != 16000 && sampleRate != 22050
				&& sampleRate != 44100) {
			setLastError("sampleRate not support.");
			return -1;
		}

		/**
		 * 录音格式使用 AudioFormat.ENCODING_PCM_16BIT 和
		 * AudioFormat.CHANNEL_IN_MONO
		 * */
		bufferSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize reports an unsupported combination as ERROR_BAD_VALUE and a failed
		// hardware query as ERROR. Otherwise the size is reused as the recording buffer.
		if (AudioRecord.ERROR_BAD_VALUE == bufferSize || AudioRecord.ERROR == bufferSize) {
			setLastError("parameters are not supported by the hardware.");
			return -1;
		}

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (null == audioRecord) {
			setLastError("new AudioRecord failed.");
			return -1;
		}

		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			setLastError(e.getMessage());
			return -1;
		}

		return 0;
	}

	/**
	 * Holds whatever the last open got from getMinBufferSize, or 0 if open never got that far.
	 */
	public int getMinBufferSize() {
		return bufferSize;
	}

	/**
	 * 关闭录音
	 */
	public void close() {

		if (null != audioRecord) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 获取PCM音频数据
	 * 
	 * @param data
	 *            数据缓冲区
	 * @param start
	 *            写入起始位置
	 * @param len
	 *            读取字节数
	 * @return 实际读取的字节数或错误码
	 */
	public int getPCMData(byte[] data, int start, int len) {

		// open must have returned 0 with no close since. Returns the bytes read or a negative
		// AudioRecord error code.
		return audioRecord.read(data, start, len);
	}

	private void setLastError(String err) {

		lastError = err;
	}
}
