/*
 * Keeps the logged-in account in the app's "default" preferences file and mirrors it in one
 * in-memory User. The constructor loads that User from preferences, the getters read only the
 * in-memory copy, and each setter writes only to preferences. A value set through a setter is
 * therefore seen by the getters only after a new UserSession is built or after login replaces the
 * User. login stores the given User both in memory and on disk, and logout clears the file and
 * blanks the in-memory User. A post-notification counter lives in a separate "notification" file.
 */
package com.yixia.videoeditor.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

	private static final String NICK = "nick";
	private static final String PHOTO = "photo";
	private static final String GENDER = "gender";
	private static final String PERSONAL_MSG = "personalMsg";
	private static final String EMAIL = "email";
	private static final String BUILD_SINAWEIBO = "bindSinaWeibo";
	private static final String BUILD_QWEIBO = "bindQWeibo";
	private static final String UNBUILD_SINAWEIBO = "unbindSinaWeibo";
	private static final String UNBUILD_QWEIBO = "unbindQWeibo";
	private static final String SINAWEIBO_NAME = "SinaWeiboName";
	private static final String QWEIBO_NAME = "QWeiboName";
	private static final String USER_ID = "userId";
	private static final String USERNAME = "username";

	private static final String LOGGEDIN_TOKEN = "loggedInToken";
	private static final String PERSONAL_URL = "url";

	private Context context;
	private User user;

	public UserSession(Context ctx) {
		context = ctx;
		user = new User();
		// load runs before any getter can be used, so the getters reflect what was stored at
		// construction. With empty preferences every string is null and isLoggedIn returns false.
		load(user);
	}

	private SharedPreferences getNotificationPrefs() {
		return context.getSharedPreferences("notification",
				Context.MODE_PRIVATE);
	}

	private SharedPreferences getPref() {
		return context
				.getSharedPreferences("default", Context.MODE_PRIVATE);
	}

	// 获取用户Id
	public String getUserId() {
		return user.suid;
	}

	// 获取用户名称
	public String getUsername() {
		return user.username;
	}

	// 获取用昵称
	public String getNick() {
		return user.nick;
	}

	// 设置用户昵称
	public void setNick(String nick) {
		// The edit is committed synchronously, but user.nick is not changed, so getNick keeps
		// returning the value loaded earlier.
		getPref().edit().putString(NICK, nick).commit();
	}

	// 获取头像
	public String getPhoto() {
		return user.icon;
	}

	// 设置用户头像
	public void setPhoto(String photo) {
		getPref().edit().putString(PHOTO, photo).commit();
	}

	// 用户性别
	public int getGender() {
		return user.gender;
	}

	// 设置用户性别
	public void setGender(int gender) {
		getPref().edit().putInt(GENDER, gender).commit();
	}

	// 用户个人信息
	public String getPersonalMessage() {
		return user.desc;
	}

	// 设置个人信息
	public void setPersonalMessage(String message) {
		getPref().edit().putString(PERSONAL_MSG, message).commit();
	}

	// 用户邮件地址
	public String getMail() {
		return user.email;
	}

	// 用户个人网页
	public String getPersonalUrl() {
		return user.url;
	}

	// 设置个人网页
	public void setPersonalUrl(String userUrl) {
		getPref().edit().putString(PERSONAL_URL, userUrl).commit();
	}

	// 设置电子邮件
	public void setMail(String mail) {
		getPref().edit().putString(EMAIL, mail).commit();

	}

	// 获取登录token
	public String getLoggedInToken() {
		return user.token;
	}

	// 设置登录token
	public void setLoggedInToken(String token) {
		getPref().edit().putString(LOGGEDIN_TOKEN, token).commit();
	}

	// 获取新浪微博建立状态
	public boolean getSinaWeiboBuildState() {
		return user.isSina;
	}

	// 设置新浪微博建立状态
	public void setSinaWeiboBuildState(boolean buildState) {
		getPref().edit().putBoolean(BUILD_SINAWEIBO, buildState).commit();
	}

	// 获取QQ微博建立状态
	public boolean getQWeiboBuildState() {
		return user.isQq;
	}

	// 设置QQ微博建立状态
	public void setQWeiboBuildState(boolean buildState) {
		getPref().edit().putBoolean(BUILD_QWEIBO, buildState).commit();
	}

	// 新浪微博解绑定
	public boolean getSinaWeiboUnBuildState() {
		return user.unbindSinaWeibo;
	}

	// 设置新浪微博解绑定
	public void setSinaWeiboUnBuildState(boolean unbuildState) {
		getPref().edit().putBoolean(UNBUILD_SINAWEIBO, unbuildState).commit();
	}

	// QQ微博解绑定
	public boolean getQWeiboUnBuildState() {
		return user.unbindQWeibo;
	}

	// 设置QQ微博解绑定
	public void setQWeiboUnBuildState(boolean unbuildState) {
		getPref().edit().putBoolean(UNBUILD_QWEIBO, unbuildState).commit();
	}

	// 获取新浪微博昵称
	public String getSinaWeiboName() {
		return user.sinaUsername;
	}

	// 设置新浪微博昵称
	public void setSinaWeiboName(String sinaUserName) {
		getPref().edit().putString(SINAWEIBO_NAME, sinaUserName).commit();
	}

	// 获取QQ微博昵称
	public String getQWeiboName() {
		return user.tencentUsername;
	}

	// 设置QQ微博昵称
	public void setQWeiboName(String QUserName) {
		getPref().edit().putString(QWEIBO_NAME, QUserName).commit();
	}

	private void setPostNotificationCount(int count) {
		getNotificationPrefs().edit()
				.putInt("postNotificationCount", count)
				.commit();
	}

	public int getPostNotificationCount() {
		return getNotificationPrefs()
				.getInt("postNotificationCount", 0);
	}

	public void resetPostNotificationCount() {
		setPostNotificationCount(0);
	}

	/**
	 * The count is read and then written with no locking. A stored 3 becomes 4, and with nothing
	 * stored the read default of 0 gives 1.
	 */
	public void incrementPostNotificationCount() {
		int count = getPostNotificationCount() + 1;
		setPostNotificationCount(count);
	}

	public boolean isLoggedIn() {
		// Only nullness is checked, so empty strings count as logged in. After logout or on a
		// fresh install all three are null and this returns false.
		if (getUsername() != null && getLoggedInToken() != null
				&& getUserId() != null) {
			return true;
		} else {
			return false;
		}
	}

	public void login(User user) {
		// The session keeps the caller's own instance. Later changes the caller makes to it show
		// through the getters but are not saved until login is called again.
		this.user = user;
		save(user);
	}

	private void load(User user) {
		user.suid = getPref().getString(USER_ID, null);
		user.username = getPref().getString(USERNAME, null);
		user.nick = getPref().getString(NICK, null);
		user.icon = getPref().getString(PHOTO, null);
		// A missing gender reads as 0, while resetUserSession and User.init use -1 for unset.
		user.gender = getPref().getInt(GENDER, 0);
		user.desc = getPref().getString(PERSONAL_MSG, null);
		user.email = getPref().getString(EMAIL, null);
		// url is read here, but save does not write it; it is stored only through setPersonalUrl.
		user.url = getPref().getString(PERSONAL_URL, null);
		user.token = getPref().getString(LOGGEDIN_TOKEN, null);
		user.isSina = getPref().getBoolean(BUILD_SINAWEIBO, false);
		user.isQq = getPref().getBoolean(BUILD_QWEIBO, false);
		user.unbindSinaWeibo = getPref().getBoolean(
				UNBUILD_SINAWEIBO, false);
		user.unbindQWeibo = getPref().getBoolean(UNBUILD_QWEIBO,
				false);
		user.sinaUsername = getPref()
				.getString(SINAWEIBO_NAME, null);
		user.tencentUsername = getPref().getString(QWEIBO_NAME, null);
	}

	private void save(User user) {
		// All keys go into one editor and one commit, so they are written together.
		SharedPreferences.Editor editor = getPref().edit();
		editor.putString(USER_ID, user.suid);
		editor.putString(USERNAME, user.username);
		editor.putString(NICK, user.nick);
		editor.putString(PHOTO, user.icon);
		editor.putInt(GENDER, user.gender);
		editor.putString(PERSONAL_MSG, user.desc);
		editor.putString(EMAIL, user.email);
		editor.putString(LOGGEDIN_TOKEN, user.token);
		editor.putBoolean(BUILD_QWEIBO, user.isQq);
		editor.putBoolean(BUILD_SINAWEIBO, user.isSina);
		editor.putBoolean(UNBUILD_QWEIBO, user.unbindQWeibo);
		editor.putBoolean(UNBUILD_SINAWEIBO, user.unbindSinaWeibo);
		editor.putString(SINAWEIBO_NAME, user.sinaUsername);
		editor.putString(QWEIBO_NAME, user.tencentUsername);
		editor.commit();
	}

	public void logout() {
		// Only the default file is cleared, so the notification counter survives logout.
		getPref().edit().clear().commit();
		resetUserSession();
	}

	/**
	 * Blanks the in-memory User without touching preferences. Fields not listed here keep their
	 * values, such as the weibo names, both unbind flags and mobliePhone.
	 */
	public void resetUserSession() {

		this.user.icon = null;
		this.user.nick = null;
		this.user.suid = null;
		this.user.token = null;
		this.user.url = null;
		this.user.desc = null;
		this.user.status = 0;
		this.user.message = null;
		this.user.type = 0;
		this.user.gender = -1;
		this.user.fansCount = 0;
		this.user.followCount = 0;
		this.user.mediaCount = 0;
		this.user.mediaPublicCount = 0;
		this.user.mediaShareCount = 0;
		this.user.messageCount = 0;
		this.user.username = null;
		this.user.password = null;
		this.user.email = null;
		this.user.isSina = false;
		this.user.isQq = false;
	}

}
