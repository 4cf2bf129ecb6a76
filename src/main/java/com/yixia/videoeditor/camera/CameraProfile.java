package com.yixia.videoeditor.camera;

import android.hardware.Camera;

/**
 * What the device's cameras allow.
 */
public class CameraProfile {

	/**
	 * Live recording needs a camera on the device.
	 */
	public static boolean IsLiveSupport() {
		return Camera.getNumberOfCameras() > 0;
	}
}
