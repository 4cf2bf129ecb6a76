/*
 * Carries a version-check result as a serializable bean and, in static fields, the feature
 * switches for the build's vendor channel. vend picks the channel and OEMSetting turns it into the
 * menu and sharing flags, so OEMSetting must run before code reads those flags. The flags are
 * shared across the whole process and start from the defaults written on their declarations.
 */
package com.yixia.videoeditor.model;

import com.yixia.videoeditor.application.VideoApplication;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ver;
	public String text;
	public String location;
	public boolean force;
	public boolean debug;
	public int status;
	public String msg;

	/**
	 * APP_OEM常量
	 */
	public static final String OEM = "APP_OEM";
	public static final String OEM_BJ_UNICOM = "bj_unicom";
	public static final String OEM_ZJ_TELECOM = "zj_telecom";
	public final static String OEM_SINA = "sina";
	public static final String OEM_YIXIA = "sina";
	public static final String OEM_KEY = "OEM_KEY";
	/**
	 * Defaults to "sina" and nothing in this class reassigns it; getOEMType and getVendString both
	 * return it as is.
	 */
	public static String vend = "sina";
	public static String oem;
	public static boolean menuActivityIsHome = false;
	public static boolean menuActivityIsSquare = false;
	public static boolean menuActivityIsFollowTopic = false;
	public static boolean menuActivityIsMy = false;
	public static boolean menuActivityIsActivity = false;
	public static boolean menuActivityIsSettting = false;
	public static boolean menuActivityIsLogout = false;
	public static boolean isSupportSNSShare = false;
	public static boolean isSupportSNSTencent = false;
	public static boolean isSupportSNSSina = false;
	public static boolean isSupportSquareVideo = false;
	public static boolean isSupportSquareRecommend = true;
	public static boolean findMoreFriendInFriendTools = false;
	public static boolean signinOnlySupportSina = false;

	/**
	 * The blocks are checked one after another, and each matching block assigns only the flags it
	 * names, so an unknown vend changes nothing. With "zj_telecom" or "bj_unicom", the menu and
	 * sharing flags become true, isSupportSquareVideo and findMoreFriendInFriendTools become true,
	 * and isSupportSquareRecommend becomes false. With "sina" those three flags are left as they
	 * were, so a sina run after a telecom run keeps square video on.
	 */
	public static void OEMSetting() {
		if (vend.equals("sina")) {
			menuActivityIsHome = true;
			menuActivityIsSquare = true;
			menuActivityIsFollowTopic = true;
			menuActivityIsMy = true;
			menuActivityIsActivity = true;
			menuActivityIsSettting = true;
			menuActivityIsLogout = true;
			isSupportSNSShare = true;
			isSupportSNSTencent = true;
			isSupportSNSSina = true;
			signinOnlySupportSina = false;
			findMoreFriendInFriendTools = false;
		}
		if (vend.equals("sina")) {
			menuActivityIsHome = true;
			menuActivityIsSquare = true;
			menuActivityIsFollowTopic = true;
			menuActivityIsMy = true;
			menuActivityIsActivity = true;
			menuActivityIsSettting = true;
			menuActivityIsLogout = true;
			isSupportSNSShare = true;
			isSupportSNSTencent = true;
			isSupportSNSSina = true;
			signinOnlySupportSina = false;
			findMoreFriendInFriendTools = false;
		}
		if (vend.equals("zj_telecom")) {
			menuActivityIsHome = true;
			menuActivityIsSquare = true;
			menuActivityIsFollowTopic = true;
			menuActivityIsMy = true;
			menuActivityIsActivity = true;
			menuActivityIsSettting = true;
			menuActivityIsLogout = true;
			isSupportSNSShare = true;
			isSupportSNSTencent = true;
			isSupportSNSSina = true;
			signinOnlySupportSina = false;
			isSupportSquareVideo = true;
			isSupportSquareRecommend = false;
			findMoreFriendInFriendTools = true;
		}
		if (vend.equals("bj_unicom")) {
			menuActivityIsHome = true;
			menuActivityIsSquare = true;
			menuActivityIsFollowTopic = true;
			menuActivityIsMy = true;
			menuActivityIsActivity = true;
			menuActivityIsSettting = true;
			menuActivityIsLogout = true;
			isSupportSNSShare = true;
			isSupportSNSTencent = true;
			isSupportSNSSina = true;
			signinOnlySupportSina = false;
			isSupportSquareVideo = true;
			isSupportSquareRecommend = false;
			findMoreFriendInFriendTools = true;
		}
	}

	public static String getOEMType() {
		return vend;
	}

	/**
	 * @return "关于"的链接地址
	 */
	public static String getOEMAboutUrl() {
		String url = "http://www.videoeditor.example/oem.html";
		// The query always carries vend=sina, whatever the vend field holds, plus the versionName
		// of the running application instance.
		String params = "vend=sina&version="
				+ VideoApplication.getInstance().versionName;
		url += "?" + params;
		return url;
	}

	public static String getVendString() {
		return vend;
	}

	public static String getFindFriendButtonLinkUrl() {
		return "http://www.videoeditor.example";
	}
}
