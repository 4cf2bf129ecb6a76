/*
 * Static helpers that build request URLs through the application's httpService with the current
 * user's token and pass them, with a video guid, to utilityAdapter.JobOperation.
 */
package com.yixia.videoeditor.util;

import com.yixia.videoeditor.application.VideoApplication;

public class VideoUtil {
	public static void setVideoTitleWithAsync(String guid, String title){
		
	}
	public static void setVideoTitleWithoutAsync(String guid, String title){
		
	}
	
	public static void setLocation(String guid, String location,String locationTitle){
		// The location and its title go into the URL, while the guid is passed separately to
		// JobOperation.
		String modfiyTitleUrl = VideoApplication.getInstance().httpService.buildSetVideoLocationUrl(
				VideoApplication.getInstance().user.token, location,locationTitle);
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 5, modfiyTitleUrl);
	}
	
	public static void setVideoSign(String guid){
		// startUpload runs first so the upload job for this guid is queued before the sign
		// request.
		startUpload(guid);
		String modfiyTitleUrl = VideoApplication.getInstance().httpService.buildSetVideoSignUrl(
				VideoApplication.getInstance().user.token);
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 5, modfiyTitleUrl);
	}
	
	public static void startUpload(String guid){
		VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 1, "");
	}
	
	public static void shareToTencent(String guid,String msg){
		
	}
	public static void shareToSina(String guid,String msg){
		
	}
	
}
