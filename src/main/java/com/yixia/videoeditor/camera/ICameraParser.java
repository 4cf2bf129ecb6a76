/*
 * Declares the camera controller that a recording screen calls into. It covers lifecycle hooks
 * that take the hosting Activity, preview state and effect choice, starting and stopping an encode
 * at a given size, frame rate and bit rate, flash and storage checks, camera switching, and zoom
 * and autofocus queries.
 */
package com.yixia.videoeditor.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceView;

public interface ICameraParser {
	public void onCreate(SurfaceView surfaceView,Handler handler);
	public void onStart(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public boolean isPreviewing();
	public void setPreviewEffect(int effectId);
	public String startEncode(int videoWidth,int videoHeight,int frameRate,int kBitRate);   
	public void stopEncode(); 
	public int flashLedTrunState(boolean open);
	public int getStorageStatus(boolean canWrite);
	public void switchCamera(int switchRetryCount,Activity activity);
	public boolean isSupportFrontCamera();
    public boolean isFilterSupported();
	public boolean isZoomSupported();
    public int getMaxZoom();
    public void setZoom(int zoom);
    public boolean autoFocus(Camera.AutoFocusCallback callback);
}
