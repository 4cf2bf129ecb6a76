/*
 * Static helpers built around VideoApplication's shared state. The signed-in user lives in the
 * USERINFO preferences file: saveUserInfo writes it, Logout removes it and replaces the
 * application's user, and isLogin checks only the token held in memory. Saved accounts are a
 * serialized, Base64-encoded list in the ACCOUNT file, newest first, which is read and rewritten
 * whole on each change. The start helpers build intents and pass them through start, and some
 * first set static fields that the target screens read when they run.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.activities.VideoDetailActivity;
import com.yixia.videoeditor.activities.ActionsDetailActivity;
import com.yixia.videoeditor.activities.CameraActivity;
import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.ForwardActivity;
import com.yixia.videoeditor.activities.FriendsActivity;
import com.yixia.videoeditor.activities.InviteFriendsActivitiy;
import com.yixia.videoeditor.activities.LocationActivity;
import com.yixia.videoeditor.activities.MessageTabActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.NewSearchActivity;
import com.yixia.videoeditor.activities.NormalActivity;
import com.yixia.videoeditor.activities.ShareMomentActivity;
import com.yixia.videoeditor.activities.ShareVideoActivity;
import com.yixia.videoeditor.activities.ShowWeiboFriendActivity;
import com.yixia.videoeditor.activities.SignInNewActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Category;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.SquareCategory;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.play.HardwareVideoPlayerActivity;
import com.yixia.videoeditor.sina.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers: preferences, the signed-in user and saved accounts, screen starts, images and streams.
 */
public class Utils {

	/**
	 * Name of the preferences file that holds the signed-in user.
	 */
	private static final String USERINFO = User.TOKEN.USERINFO.toString();

	/**
	 * Decoded once on first use and shared by all callers, so no caller may recycle it.
	 */
	private static Bitmap defaultBigBitmap;

	/* ---------- shared preferences ---------- */

	private static SharedPreferences prefs(Context context, String name) {
		// Every helper below opens the named file in private mode; the same name always gives the
		// same file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Absent keys give null here, and false, 0 or 0L in the getters below.
	 */
	public static String getSharePreference(Context context, String name, String key) {
		return prefs(context, name).getString(key, null);
	}

	public static boolean getSharePreferenceBoolean(Context context, String name, String key) {
		return prefs(context, name).getBoolean(key, false);
	}

	public static int getSharePreferenceInt(Context context, String name, String key) {
		return prefs(context, name).getInt(key, 0);
	}

	/** Like getSharePreferenceInt, but -1 when the key is absent (e.g. gender not set). */
	public static int getSharePreferenceInt2(Context context, String name, String key) {
		return prefs(context, name).getInt(key, -1);
	}

	public static long getSharePreferenceLong(Context context, String name, String key) {
		return prefs(context, name).getLong(key, 0);
	}

	public static void putSharePreference(Context context, String name, String key, String value) {
		// commit writes synchronously on the calling thread; its success flag is ignored.
		prefs(context, name).edit().putString(key, value).commit();
	}

	public static void putSharePreference(Context context, String name, String key, boolean value) {
		prefs(context, name).edit().putBoolean(key, value).commit();
	}

	public static void putSharePreference(Context context, String name, String key, int value) {
		prefs(context, name).edit().putInt(key, value).commit();
	}

	public static void putSharePreference(Context context, String name, String key, long value) {
		prefs(context, name).edit().putLong(key, value).commit();
	}

	public static void removeSharePreference(Context context, String name, String key) {
		prefs(context, name).edit().remove(key).commit();
	}

	/**
	 * Empties the whole named file, not just one key.
	 */
	public static void removeSharePreference(Context context, String name) {
		prefs(context, name).edit().clear().commit();
	}

	/* ---------- signed-in user ---------- */

	public static boolean isLogin(VideoApplication application) {
		// Signed in means a non-empty token on the application's user; the stored preferences are
		// not consulted.
		return application != null && application.user != null && isNotEmpty(application.user.token);
	}

	/**
	 * Writes the user into the USERINFO preferences, under the keys VideoApplication.initLogin reads
	 * back. Third-party tokens are written only when the user holds them. Saving another user than
	 * the stored one drops the cached home and recommend feeds.
	 */
	public static void saveUserInfo(Context context, User user) {
		SharedPreferences.Editor e = prefs(context, USERINFO).edit();
		// The check runs before anything is written: a stored suid that differs, or is absent
		// while the user has one, drops the caches; two null suids count as equal.
		if (!TextUtils.equals(user.suid, getSharePreference(context, USERINFO, User.TOKEN.SUID_YIXIA.toString()))) {
			e.remove(User.TOKEN.HOME_CACHE.toString()).remove(User.TOKEN.RECOMMEND_CACHE.toString());
		}
		e.putString(User.TOKEN.TOKEN_YIXIA.toString(), user.token);
		e.putString(User.TOKEN.SUID_YIXIA.toString(), user.suid);
		e.putString(User.TOKEN.NICK_YIXIA.toString(), user.nick);
		e.putString(User.TOKEN.ICON_YIXIA.toString(), user.icon);
		e.putString(User.TOKEN.USER_COVER.toString(), user.cover);
		e.putString(User.TOKEN.URL.toString(), user.url);
		e.putString(User.TOKEN.REGION.toString(), user.region);
		e.putInt(User.TOKEN.GENDER.toString(), user.gender);
		e.putBoolean(User.TOKEN.CAN_LIVE.toString(), user.canlive);
		e.putString(User.TOKEN.MOBILE_PHONE_YIXIA.toString(), user.mobliePhone);
		e.putString(User.TOKEN.USERNAME.toString(), user.username);
		e.putInt(User.TOKEN.OTHERLOGINMODE.toString(), user.otherLoginMode);
		e.putString(User.TOKEN.USER_MAIL.toString(), user.email);
		// The Sina and QQ flags are stored as the strings "true" or "false" and the Renren flag as
		// a boolean, so readers must use the matching getter.
		e.putString(User.TOKEN.ISBUILD_SINA.toString(), Boolean.toString(user.isSina));
		e.putString(User.TOKEN.ISBUILD_QQ.toString(), Boolean.toString(user.isQq));
		e.putBoolean(User.TOKEN.ISBUILD_RENREN.toString(), user.isRenRen);
		e.putBoolean(User.TOKEN.UNBINDSINAWEIBO.toString(), user.unbindSinaWeibo);
		e.putBoolean(User.TOKEN.UNBINDQWEIBO.toString(), user.unbindQWeibo);
		e.putBoolean(User.TOKEN.UNBINDRENWEIBO.toString(), user.unbindRenRen);
		// An empty third-party token leaves any earlier stored value in place rather than clearing
		// it.
		putIfNotEmpty(e, User.TOKEN.SINA_TOKEN, user.sinaToken);
		putIfNotEmpty(e, User.TOKEN.SINA_TOKEN_SECRET, user.sinaTokenSecret);
		putIfNotEmpty(e, User.TOKEN.SINA_USERNAME, user.sinaUsername);
		putIfNotEmpty(e, User.TOKEN.SINA_WEIBOID, user.sinaWeiboId);
		putIfNotEmpty(e, User.TOKEN.TENCENT_TOKEN, user.tencentToken);
		putIfNotEmpty(e, User.TOKEN.TENCENT_TOKEN_SECRET, user.tencentTokenSecret);
		putIfNotEmpty(e, User.TOKEN.TENCENT_USERNAME, user.tencentUsername);
		putIfNotEmpty(e, User.TOKEN.RENREN_TOKEN, user.renrenToken);
		putIfNotEmpty(e, User.TOKEN.RENREN_TOKEN_SECRE, user.renrenTokenSecret);
		putIfNotEmpty(e, User.TOKEN.RENREN_USERNAME, user.renrenUsername);
		// All the edits above land in one write.
		e.commit();
	}

	private static void putIfNotEmpty(SharedPreferences.Editor e, User.TOKEN key, String value) {
		if (isNotEmpty(value)) {
			e.putString(key.toString(), value);
		}
	}

	/**
	 * Signs the current user out of this device: removes the user's entries from the USERINFO
	 * preferences and leaves an empty, signed-out user in the application.
	 */
	public static void Logout(Context context) {
		// Removes more keys than saveUserInfo writes, including the cached feeds and friend
		// searches; keys missing from this list survive sign-out, and the saved-accounts file is
		// left alone.
		User.TOKEN[] keys = { User.TOKEN.TOKEN_YIXIA, User.TOKEN.SUID_YIXIA, User.TOKEN.NICK_YIXIA,
				User.TOKEN.ICON_YIXIA, User.TOKEN.USER_COVER, User.TOKEN.URL, User.TOKEN.REGION, User.TOKEN.GENDER,
				User.TOKEN.CAN_LIVE, User.TOKEN.MOBILE_PHONE_YIXIA, User.TOKEN.USERNAME, User.TOKEN.OTHERLOGINMODE,
				User.TOKEN.USER_MAIL, User.TOKEN.AREA, User.TOKEN.RELATION, User.TOKEN.FOLLOW_CNT,
				User.TOKEN.FANS_CNT, User.TOKEN.EVT, User.TOKEN.ISBUILD_SINA, User.TOKEN.ISBUILD_QQ,
				User.TOKEN.ISBUILD_RENREN, User.TOKEN.UNBINDSINAWEIBO, User.TOKEN.UNBINDQWEIBO,
				User.TOKEN.UNBINDRENWEIBO, User.TOKEN.SINA_TOKEN, User.TOKEN.SINA_TOKEN_SECRET,
				User.TOKEN.SINA_USERNAME, User.TOKEN.SINA_WEIBOID, User.TOKEN.TENCENT_TOKEN,
				User.TOKEN.TENCENT_TOKEN_SECRET, User.TOKEN.TENCENT_USERNAME, User.TOKEN.RENREN_TOKEN,
				User.TOKEN.RENREN_TOKEN_SECRE, User.TOKEN.RENREN_USERNAME, User.TOKEN.HOME_CACHE,
				User.TOKEN.RECOMMEND_CACHE, User.TOKEN.SEARCH_YIXIA_FRIENDS, User.TOKEN.SEARCH_SINA_FRIENDS,
				User.TOKEN.SEARCH_TENCENT_FRIENDS, User.TOKEN.ISNEWVIDEO };
		SharedPreferences.Editor e = prefs(context, USERINFO).edit();
		for (User.TOKEN key : keys) {
			e.remove(key.toString());
		}
		e.commit();
		User empty = new User();
		empty.init();
		// Replaces the object, so code that still holds the previous user keeps the old values.
		VideoApplication.getInstance().user = empty;
	}

	/** Marks the screens that show the user's profile for reloading. */
	public static void notifyUserInfoChange() {
		MyActivity.isForceRefresh = true;
		FeedActivity.isForceRefresh = true;
	}

	/**
	 * Loads the signed-in user's profile from the server on a background thread, keeps its mail and
	 * gender in the USERINFO preferences and the application's user, then sends message 5 to the
	 * handler.
	 */
	public static void loadUserInfoFromNetwork(final Handler handler) {
		// Runs off the main thread because the profile request is a network call.
		new Thread(new Runnable() {
			public void run() {
				VideoApplication application = VideoApplication.getInstance();
				if (isLogin(application)) {
					User profile = new User();
					// Only a return of 0 together with status 200 counts as success; anything else
					// leaves the stored values alone.
					if (application.httpService.v2TokenToUserProfile(application.user.token, "1", profile) == 0
							&& profile.status == 200) {
						putSharePreference(application, USERINFO, User.TOKEN.USER_MAIL.toString(), profile.email);
						putSharePreference(application, USERINFO, User.TOKEN.GENDER.toString(), profile.gender);
						application.user.email = profile.email;
						application.user.gender = profile.gender;
					}
				}
				// Sent in every case, including when no one is signed in or the request failed, so
				// the handler cannot tell success from this message alone.
				handler.sendEmptyMessage(5);
			}
		}).start();
	}

	/**
	 * True when a user is signed in. Otherwise asks, in a dialog, to sign in (opening the sign-in
	 * screen on confirm) and returns false.
	 */
	public static boolean checkSigninStateAndTip(final Context context) {
		if (isLogin(VideoApplication.getInstance())) {
			return true;
		}
		// The dialog needs an Activity context to show.
		new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage(R.string.dialog_msg_request_signin)
				.setPositiveButton(R.string.button_title_sign_in, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startLoginActivity(context);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		// Returns before the user answers; signing in happens later on the sign-in screen.
		return false;
	}

	/* ---------- saved accounts (most recent first) ---------- */

	private static final String ACCOUNT = User.TOKEN.ACCOUNT.toString();
	/**
	 * The account list is one Base64 string under this key in the ACCOUNT preferences file.
	 */
	private static final String ACCOUNT_INFO = User.TOKEN.ACCOUNT_INFO.toString();

	@SuppressWarnings("unchecked")
	public static ArrayList<User> getSaveAccount() {
		// Any failure to decode or deserialize is printed and gives an empty list, which the next
		// save then overwrites.
		String data = getSharePreference(VideoApplication.getInstance(), ACCOUNT, ACCOUNT_INFO);
		if (data != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data,
						Base64.DEFAULT)));
				try {
					return (ArrayList<User>) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also returned when nothing is stored yet.
		return new ArrayList<User>();
	}

	/**
	 * Rewrites the whole list; User must be serializable, and on an IOException the old list stays
	 * stored.
	 */
	private static void saveAccounts(Context context, ArrayList<User> accounts) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(accounts);
			// Closed before toByteArray so the object stream's buffered data reaches bytes.
			out.close();
			putSharePreference(context, ACCOUNT, ACCOUNT_INFO, Base64.encodeToString(bytes.toByteArray(),
					Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean sameAccount(User a, User b) {
		// Accounts are matched by suid; a stored entry without a suid matches only the very same
		// object.
		return a.suid != null ? a.suid.equals(b.suid) : a == b;
	}

	/** Saves the user as the most recent account, replacing an earlier entry for the same suid. */
	public static void putSaveAccount(Context context, User user) {
		ArrayList<User> accounts = getSaveAccount();
		// Walks backwards so that removing an entry does not skip the one after it; every match is
		// removed.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (sameAccount(accounts.get(i), user)) {
				accounts.remove(i);
			}
		}
		// The fields set below are copied explicitly on top of what User(User) takes, and status
		// is forced to 200.
		User account = new User(user);
		account.status = 200;
		account.cover = user.cover;
		account.region = user.region;
		account.canlive = user.canlive;
		account.otherLoginMode = user.otherLoginMode;
		account.isSina = user.isSina;
		account.isQq = user.isQq;
		account.isRenRen = user.isRenRen;
		account.unbindSinaWeibo = user.unbindSinaWeibo;
		account.unbindQWeibo = user.unbindQWeibo;
		account.unbindRenRen = user.unbindRenRen;
		account.sinaToken = user.sinaToken;
		account.sinaTokenSecret = user.sinaTokenSecret;
		account.sinaUsername = user.sinaUsername;
		account.sinaWeiboId = user.sinaWeiboId;
		account.tencentToken = user.tencentToken;
		account.tencentTokenSecret = user.tencentTokenSecret;
		account.tencentUsername = user.tencentUsername;
		account.renrenToken = user.renrenToken;
		account.renrenTokenSecret = user.renrenTokenSecret;
		account.renrenUsername = user.renrenUsername;
		// Newest first: putting B into [A, B, C] gives [B, A, C].
		accounts.add(0, account);
		saveAccounts(context, accounts);
	}

	/**
	 * Writes the list back even when nothing matched.
	 */
	public static void removeAccount(Context context, User user) {
		ArrayList<User> accounts = getSaveAccount();
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (sameAccount(accounts.get(i), user)) {
				accounts.remove(i);
			}
		}
		saveAccounts(context, accounts);
	}

	public static void clearAccount() {
		// Clears the whole ACCOUNT file, the account list included.
		removeSharePreference(VideoApplication.getInstance(), ACCOUNT);
	}

	/* ---------- strings and checks ---------- */

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** With find true, whether the pattern occurs anywhere in s; otherwise whether all of s matches it. */
	public static boolean matchSequence(boolean find, String pattern, String s) {
		if (s == null) {
			return false;
		}
		// The pattern is compiled on every call; with pattern [0-9] and s "a1", find gives true
		// and a full match gives false.
		return find ? Pattern.compile(pattern).matcher(s).find() : Pattern.matches(pattern, s);
	}

	/** Account names: letters, digits and underscores, plus Chinese characters when allowChinese. */
	public static boolean checkName(String name, boolean allowChinese) {
		// The + needs at least one character, so an empty name fails; the Chinese range is U+4E00
		// to U+9FA5.
		return matchSequence(false, allowChinese ? "[A-Za-z0-9_\\u4e00-\\u9fa5]+" : "[A-Za-z0-9_]+", name);
	}

	/** Passwords: visible ASCII characters only, no spaces. */
	public static boolean checkPassword(String password) {
		// 0x21 to 0x7E leaves out space and control characters; an empty password fails.
		return matchSequence(false, "[\\x21-\\x7E]+", password);
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte in 0..255, which gives 32 lowercase hex digits
				// in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If hashing fails, the result is the decimal hashCode of s instead.
			return String.valueOf(s.hashCode());
		}
	}

	/** Time since the given moment (milliseconds), e.g. "刚刚", "5分钟前", "3小时前", "2天前", or the date. */
	public static String getFriendlyTimeDiff(long time) {
		// Whole seconds. A future time gives a negative diff and so "刚刚"; 7500 seconds ago gives
		// 7500 / 3600 = 2, "2小时前".
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		// Days up to 30 days (2,592,000 seconds); older times show the local date as yyyy-MM-dd.
		if (diff < 86400L * 30) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Seconds as "mm:ss". */
	public static String getTimeLengthString(int seconds) {
		// Minutes are not capped at 59: 3725 seconds gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/* ---------- sizes and storage ---------- */

	public static boolean isExistSdCard() {
		// Only a card mounted for reading and writing counts; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Scales width x height to the largest size inside maxWidth x maxHeight with the same aspect ratio. */
	public static int[] setScreenSize(int width, int height, int maxWidth, int maxHeight) {
		if (width <= 0 || height <= 0) {
			// Without a valid source size the whole box is returned.
			return new int[] { maxWidth, maxHeight };
		}
		// The smaller ratio wins: 1280x720 in 480x800 gives min(0.375, 1.11) = 0.375, so 480x270;
		// smaller sources are scaled up too.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		return new int[] { (int) (width * scale), (int) (height * scale) };
	}

	/** Fits width x height to the screen. */
	public static int[] setScreenSize(int width, int height, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The box is the display in its current orientation.
		return setScreenSize(width, height, dm.widthPixels, dm.heightPixels);
	}

	/** Path of the local video file the native engine keeps for guid. */
	public static String getFileNamebyGuid(String guid) {
		return UtilityAdapter.GetInstance().JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA,
				UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_VIDEOFILE);
	}

	/** The snapshot picture the native engine keeps for guid, or null. */
	public static Bitmap getMiniVideoBitmapByGuid(String guid) {
		String path = UtilityAdapter.GetInstance().JobOperation(guid, UtilityAdapter.JOB_OPERATION_REQUESTDATA,
				UtilityAdapter.JOB_OPERATION_EXTDATA_REQUEST_SNAPPATH);
		// An empty path or a missing file gives null without decoding.
		if (isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		// BitmapFactory may still return null for a file it cannot read.
		return BitmapFactory.decodeFile(path);
	}

	/* ---------- pictures ---------- */

	public static Drawable getHeadSmallPic(Context context) {
		// Each call loads a fresh Drawable from resources.
		return context.getResources().getDrawable(R.drawable.head_small);
	}

	public static Drawable getHeadMiddlePic(Context context) {
		return context.getResources().getDrawable(R.drawable.head_middle);
	}

	public static Drawable getHeadBigPic(Context context) {
		return context.getResources().getDrawable(R.drawable.head_big);
	}

	public static Drawable getDeleteDefaultPic(Context context) {
		return context.getResources().getDrawable(R.drawable.deleted_video_image);
	}

	public static Bitmap getDefaultBigBitmap(Context context) {
		if (defaultBigBitmap == null) {
			defaultBigBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_big);
		}
		return defaultBigBitmap;
	}

	/** Downloads and decodes the picture at url, or null. */
	public static Bitmap loadBitmap(String url) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read timeouts; any exception, or a response BitmapFactory
			// cannot decode, gives null. Not for the main thread, where Android refuses network
			// calls.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			// Closes the stream on success and on failure alike.
			closeStream(in);
		}
	}

	/**
	 * The picture at url from the memory cache, then from the file cache dir (under the sdcard or the
	 * app cache, named by the url's hash), then from the network; a downloaded one is cached in both.
	 */
	public static Bitmap loadBitmap2(String url, Map<Integer, SoftReference<Bitmap>> cache, String dir) {
		// The key is the url's hashCode, so two urls with equal hashes share one entry.
		Integer key = url.hashCode();
		if (cache != null && cache.get(key) != null && cache.get(key).get() != null) {
			return cache.get(key).get();
		}
		String root = isExistSdCard() ? Constants.SDCARDPATH : VideoApplication.getInstance().getCacheDir()
				.getAbsolutePath();
		// Same path rule as AsyncImageLoader.getCacheFile, so both loaders share cached files.
		File file = new File(root + dir + String.valueOf(url.hashCode()));
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		// A stored file that fails to decode is downloaded again and overwritten.
		if (bitmap == null) {
			bitmap = loadBitmap(url);
			if (bitmap != null) {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					// Stored re-encoded as PNG, not as the downloaded bytes, and PNG ignores the
					// quality value; a failed write is only printed and the bitmap is still
					// returned.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Kept in memory whether it came from the file or the network.
		if (bitmap != null && cache != null) {
			cache.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/* ---------- streams ---------- */

	/** Copies in to out and closes both. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			// Copies 8 KB at a time until read returns -1.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even after a failure, so callers must not reuse either one.
			closeStream(in);
			closeStream(out);
		}
	}

	/**
	 * Null is ignored and close errors are swallowed.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads the whole stream and closes it; null on a read error. */
	public static byte[] InputStreamToByte(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// copyStream closes in; closing the byte stream has no effect.
			copyStream(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/* ---------- starting screens ---------- */

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Android needs a new task to start an activity from a non-Activity context such as a
			// service or the application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openUrl(String url, Context context) {
		// With no app for the URL, startActivity throws ActivityNotFoundException.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void startMainTabActivity(Context context) {
		// CLEAR_TOP finishes the activities above an existing main screen instead of stacking a
		// second one.
		start(context, new Intent(context, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** Opens the messages tab of the main screen, on the given message list (MessageTabActivity order). */
	private static void startMessageTab(Context context, int list) {
		// The tab id and the flag are static fields set before the start, so MainTabActivity sees
		// them when it comes up.
		MainTabActivity.tabId = MainTabActivity.TABID.SETTING.ordinal();
		VideoApplication.isNewMessage = true;
		if (MessageTabActivity.msgTabInstance != null) {
			// When no message tab instance exists yet, list is not applied here.
			MessageTabActivity.msgTabInstance.getTabHost().setCurrentTab(list);
		}
		startMainTabActivity(context);
	}

	public static void startMessageActivity(Context context) {
		startMessageTab(context, 3);
	}

	public static void startAtmeActivity(Context context) {
		startMessageTab(context, 0);
	}

	public static void startCommentMessageActivity(Context context) {
		startMessageTab(context, 1);
	}

	public static void startLoginActivity(Context context) {
		start(context, new Intent(context, SignInNewActivity.class));
	}

	/** The sign-in screen on top of a cleared stack, coming from an expired session. */
	public static void startLoginActivityForTop(Context context) {
		start(context, new Intent(context, SignInNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra(SignInNewActivity.IS_FORM, SignInNewActivity.IS_FORM_EXPIRED));
	}

	public static void startShowWeiboFriendActivity(Context context) {
		start(context, new Intent(context, ShowWeiboFriendActivity.class));
	}

	public static void startCameraActivity(Context context) {
		start(context, new Intent(context, CameraActivity.class).putExtra("videoMode", 2));
	}

	/** Sets (or clears) the topic that the next share screen puts into its text. */
	public static void forceSetupTopicForShare(boolean force, String topicName) {
		// These are static fields on both share screens, so the setting stays until changed; pass
		// false and null to clear it.
		ShareVideoActivity.isNeedForceSetupTopic = force;
		ShareVideoActivity.topicNameFromTopicDetail = topicName;
		ShareMomentActivity.isNeedForceSetupTopic = force;
		ShareMomentActivity.topicNameFromTopicDetail = topicName;
	}

	private static Intent heIntent(Context context) {
		// Opens MyActivity with FEEDTYPE 3; the startHeActivity variants name the user by object,
		// suid or nick, each under its own extra.
		return new Intent(context, MyActivity.class).putExtra(Feed.FEEDTYPE, 3);
	}

	public static void startHeActivity(Context context, User user) {
		start(context, heIntent(context).putExtra(User.TOKEN.USERINFO.toString(), user));
	}

	public static void startHeActivity(Context context, String suid) {
		start(context, heIntent(context).putExtra(User.TOKEN.SUID_YIXIA.toString(), suid));
	}

	public static void startHeActivityWithNick(Context context, String nick) {
		start(context, heIntent(context).putExtra(User.TOKEN.NICK_YIXIA.toString(), nick));
	}

	public static void startInviterActivity(Context context, String icon, String nick) {
		start(context, new Intent(context, InviteFriendsActivitiy.class)
				.putExtra(User.TOKEN.SINAWEIBO_ICON.toString(), icon)
				.putExtra(User.TOKEN.SINAWEIBO_NICK.toString(), nick));
	}

	private static Intent friendsIntent(Context context, User user, int tab) {
		// FriendsActivity gets both the user and which list to show.
		return new Intent(context, FriendsActivity.class).putExtra(User.TOKEN.USERINFO.toString(), user)
				.putExtra(FriendsActivity.ADAPTER_TYPE, tab);
	}

	public static void startFriendsFollowActivity(Context context, User user) {
		start(context, friendsIntent(context, user, FriendsActivity.ADAPTER_TYPE_FOLLOW));
	}

	public static void startFriendsFansActivity(Context context, User user) {
		start(context, friendsIntent(context, user, FriendsActivity.ADAPTER_TYPE_FANS));
	}

	public static void startFriendsVisitorActivity(Context context, User user) {
		start(context, friendsIntent(context, user, FriendsActivity.ADAPTER_TYPE_RECENT_PEOPLE));
	}

	public static void startFriendsFansActivityForNotification(Context context, User user) {
		// The isfrom extra marks starts that come from a notification.
		start(context, friendsIntent(context, user, FriendsActivity.ADAPTER_TYPE_FANS).putExtra("isfrom",
				"notification"));
	}

	public static void startFriendsVisitorActivityForNotification(Context context, User user) {
		start(context, friendsIntent(context, user, FriendsActivity.ADAPTER_TYPE_RECENT_PEOPLE).putExtra("isfrom",
				"notification"));
	}

	public static void startSearchVideoActivity(Context context) {
		// curTab 0 here and 1 in startSearchFriendsActivity pick the search tab.
		start(context, new Intent(context, NewSearchActivity.class).putExtra("curTab", 0));
	}

	public static void startSearchFriendsActivity(Context context) {
		start(context, new Intent(context, NewSearchActivity.class).putExtra("curTab", 1));
	}

	public static void startTopicDetailActivity(Context context, Topic topic) {
		// FEEDTYPE 5 for topics here, 9 for categories below.
		start(context, new Intent(context, NormalActivity.class).putExtra(Feed.FEEDTYPE, 5)
				.putExtra(User.TOKEN.TOPICID.toString(), topic));
	}

	public static void startCategoryDetailActivity(Context context, SquareCategory category) {
		start(context, new Intent(context, NormalActivity.class).putExtra(Feed.FEEDTYPE, 9)
				.putExtra(User.TOKEN.CATEGORYID.toString(), category));
	}

	public static void startCategoryDetailActivity(Context context, Category category) {
		// Copies name, suid, count, type and isnew into a SquareCategory for the overload above.
		SquareCategory c = new SquareCategory();
		c.name = category.name;
		c.suid = category.suid;
		c.count = category.count;
		c.type = category.type;
		c.isnew = category.isnew;
		startCategoryDetailActivity(context, c);
	}

	public static void startLocationActivity(Context context, String locationText, String location) {
		start(context, new Intent(context, LocationActivity.class).putExtra("locationText", locationText)
				.putExtra("location", location));
	}

	/** Opens what an ad (a Remind's system message) points to, by its action. */
	public static void startPosActivity(Context context, Remind remind) {
		Remind.SysMessage msg = remind.sysMessage;
		// remind.sysMessage must not be null; an action that matches no branch does nothing.
		if (Remind.REMIND_URL.equals(msg.action)) {
			openUrl(msg.data, context);
		} else if (Remind.REMIND_VIDEODETAIL.equals(msg.action)) {
			startVideoDetailActivity(context, msg.data);
		} else if (Remind.REMIND_USER.equals(msg.action)) {
			startHeActivity(context, msg.data);
		} else if (Remind.REMIND_CMT.equals(msg.action)) {
			startVideoDetailActivityWithScmtid(context, msg.data);
		} else if ("topic".equals(msg.action)) {
			// A topic without text opens the topic screen by suid; one with text opens
			// ActionsDetailActivity, which gets the text as both title and topic.
			if (isEmpty(msg.text)) {
				Topic topic = new Topic();
				topic.suid = msg.data;
				startTopicDetailActivity(context, topic);
			} else {
				start(context, new Intent(context, ActionsDetailActivity.class).putExtra("id", msg.data)
						.putExtra("title", msg.text).putExtra("url", msg.url).putExtra("topic", msg.text)
						.putExtra("type", msg.msgType));
			}
		}
	}

	public static void startVideoDetailActivity(Context context, String scid) {
		start(context, new Intent(context, VideoDetailActivity.class).putExtra("SCID", scid));
	}

	public static void startVideoDetailActivityWithScmtid(Context context, String scmtid) {
		start(context, new Intent(context, VideoDetailActivity.class).putExtra("SCMID", scmtid));
	}

	public static void startVideoDetailActivityWithScmtid(Context context, String scmtid, User replyUser) {
		start(context, new Intent(context, VideoDetailActivity.class).putExtra("SCMID", scmtid)
				.putExtra(User.TOKEN.USERINFO.toString(), replyUser));
	}

	/** The feed's video page; the page returns the changed video, comments or deleted feed to requestCode. */
	public static void startVideoDetailActivityForResult(Context context, Feed feed, int requestCode) {
		Intent intent = new Intent(context, VideoDetailActivity.class).putExtra("FEED", feed);
		// Only an Activity can receive a result; from any other context the page starts normally
		// and nothing comes back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			start(context, intent);
		}
	}

	public static void playActivity(Context context, Video video) {
		start(context, new Intent(context, HardwareVideoPlayerActivity.class).putExtra("PALY_VIDEO", video));
	}

	private static Intent forwardIntent(Context context, String scid, int useType) {
		// Use type 0 is the plain forward; the comment variants pass USE_TYPE_COMMENT.
		return new Intent(context, ForwardActivity.class).putExtra("SCID", scid).putExtra(
				ForwardActivity.INTENT_KEY_USE_TYPE, useType);
	}

	public static void startForwardActivity(Context context, String scid) {
		start(context, forwardIntent(context, scid, 0));
	}

	/** Forward limited to one network (ForwardActivity.forward_sina_weibo, ...). */
	public static void startForwardActivity(Context context, String scid, int forwardType) {
		start(context, forwardIntent(context, scid, 0).putExtra(ForwardActivity.FORWARD_TYPE, forwardType));
	}

	public static void startForwardCommentActivity(Context context, String scid) {
		start(context, forwardIntent(context, scid, ForwardActivity.USE_TYPE_COMMENT));
	}

	public static void startForwardCommentWithReplyActivity(Context context, String scid, String replyNick) {
		// The reply screen gets the nick to answer and isReplyReview set.
		start(context, forwardIntent(context, scid, ForwardActivity.USE_TYPE_COMMENT).putExtra("reply_nick",
				replyNick).putExtra("isReplyReview", true));
	}
}
