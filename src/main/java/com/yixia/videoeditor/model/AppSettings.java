/*
 * Keeps ten boolean user settings in memory and mirrors them to the private SharedPreferences file
 * named "preferences". Each constructor stores a Context and calls load. load reads every key with
 * its default and then calls save, so the file holds all keys once construction ends. The setters
 * for auto upload and visit notification write the whole set back at once; any other field change
 * stays in memory until save is called.
 */
package com.yixia.videoeditor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.yixia.videoeditor.application.VideoApplication;

public class AppSettings {
	public boolean bForwardInFeed;
	public boolean bCommentInFeed ;
	public boolean bFollowInFeed;
	public boolean bAutoUploadWithoutWifi;
	public boolean bVisitNotifiy;
	public boolean bCommentNotifiy;
	public boolean bShareNotifiy;
	public boolean bForwardNotifiy;
	public boolean bMarkNotifiy;
	public boolean bSoftEncode;
	/**
	 * Source of the preferences file; getPref resolves the file again on each call, so this must
	 * be non-null before load runs.
	 */
	private Context context;
	
	public AppSettings(Context context) {
		this.context = context;
		load();
	}
	
	/**
	 * The version argument is not read; the context comes from the application singleton instead.
	 */
	public AppSettings(int version) {
		this.context = VideoApplication.getInstance();
		load();
	}
	
	public void save() {
		SharedPreferences.Editor editor = getPref().edit();
		editor.putBoolean("forwardInFeed", bForwardInFeed);
		editor.putBoolean("commentInFeed", bCommentInFeed);
		editor.putBoolean("followInFeed", bFollowInFeed);
		editor.putBoolean("autoUploadWithoutWifi", bAutoUploadWithoutWifi);
		editor.putBoolean("visitNotifiy", bVisitNotifiy);
		editor.putBoolean("commentNotifiy", bCommentNotifiy);
		editor.putBoolean("shareNotifiy", bShareNotifiy);
		editor.putBoolean("forwardNotifiy", bForwardNotifiy);
		editor.putBoolean("markNotifiy", bMarkNotifiy);
		editor.putBoolean("softEncode", bSoftEncode);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void load() {
		bForwardInFeed = getPref().getBoolean("forwardInFeed", true);
		bCommentInFeed = getPref().getBoolean("commentInFeed", true);
		bFollowInFeed = getPref().getBoolean("followInFeed", true);
		bAutoUploadWithoutWifi = getPref().getBoolean("autoUploadWithoutWifi", false);
		bVisitNotifiy = getPref().getBoolean("visitNotifiy", true);
		bCommentNotifiy = getPref().getBoolean("commentNotifiy", true);
		bShareNotifiy = getPref().getBoolean("shareNotifiy", true);
		bForwardNotifiy = getPref().getBoolean("forwardNotifiy", true);
		bMarkNotifiy = getPref().getBoolean("markNotifiy", true);
		bSoftEncode = getPref().getBoolean("softEncode", true);
		// Writing back right after reading stores the default for any key that was absent.
		save();
	}
	
	private SharedPreferences getPref() {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}
	
	public void setAutoUploadWithoutWifi(boolean bAutoUploadWithoutWifi) {
		this.bAutoUploadWithoutWifi = bAutoUploadWithoutWifi;
		save();
	}
	
	public void setVisitNotifiy(boolean bVisitNotifiy) {
		this.bVisitNotifiy = bVisitNotifiy;
		save();
	}
	
	/**
	 * Uses the same defaults as load but only changes the fields; nothing is written to storage.
	 */
	public void setDefaultValue(){
		bForwardInFeed = true;
		bCommentInFeed = true;
		bFollowInFeed = true;
		bAutoUploadWithoutWifi = false;
		bVisitNotifiy = true;
		bCommentNotifiy = true;
		bShareNotifiy = true;
		bForwardNotifiy = true;
		bMarkNotifiy = true;
		bSoftEncode = true;
	}
	/**
	 * Stored keys are wiped and the fields reset, but nothing is written back, so the file stays
	 * empty until the next save.
	 */
	public void clear(){
		getPref().edit().clear().commit();
		setDefaultValue();
	}
}
