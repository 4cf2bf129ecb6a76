package com.yixia.videoeditor.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * Follows the orientation sensor: keeps the latest azimuth, pitch and roll (degrees), and sends
 * message 32 to the handler when the device comes to rest after turning, so the camera focuses
 * again.
 */
public class SensorHandler implements SensorEventListener {
	private static final int MSG_AUTO_FOCUS = 32;
	private static final float MOVED_DEGREES = 10f;
	private static final float RESTING_DEGREES = 1f;

	private SensorManager mSensorManager;
	private Handler mHandler;
	private float[] mValues = new float[3];
	private float[] mRestValues;
	private boolean mMoved;
	private boolean mNeedAutoFocus;

	public SensorHandler(SensorManager sensorManager, Handler handler) {
		mSensorManager = sensorManager;
		mHandler = handler;
	}

	public void registerSensor() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregisterSensor() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 0 azimuth, 1 pitch, 2 roll.
	 */
	public float getCurrentValue(int index) {
		return mValues[index];
	}

	/**
	 * True once for each rest after a turn.
	 */
	public boolean needAutoFocus() {
		boolean need = mNeedAutoFocus;
		mNeedAutoFocus = false;
		return need;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = new float[] { event.values[0], event.values[1], event.values[2] };
		float change = maxDifference(values, mValues);
		mValues = values;
		if (mRestValues == null) {
			mRestValues = values;
			return;
		}
		if (maxDifference(values, mRestValues) > MOVED_DEGREES) {
			mMoved = true;
		}
		if (mMoved && change < RESTING_DEGREES) {
			mMoved = false;
			mRestValues = values;
			mNeedAutoFocus = true;
			mHandler.sendEmptyMessage(MSG_AUTO_FOCUS);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The largest angle between two readings, axis by axis, going the short way round.
	 */
	private static float maxDifference(float[] a, float[] b) {
		float max = 0;
		for (int i = 0; i < 3; i++) {
			float d = Math.abs(a[i] - b[i]) % 360;
			max = Math.max(max, Math.min(d, 360 - d));
		}
		return max;
	}
}
