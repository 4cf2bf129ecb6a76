/*
 * Static shortcuts into the application's utilityAdapter. The three upload-type setters all pass
 * key 7 with mode 0, 1 or 2, and deleteVideo passes a job guid with operation code 4.
 */
package com.yixia.videoeditor.util;

import com.yixia.videoeditor.application.VideoApplication;

public class JniLayerUtil {

	public static void setUploadTypeAuto(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 0);
	}
	
	public static void setUploadTypeOnlyWifi(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 1);
	}
	
	public static void setUploadTypeAlways(){
		VideoApplication.getInstance().utilityAdapter.SetExtData(7, "", 2);
	}
	
	public static void deleteVideo(String guid){
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 4, "");
	}
}
