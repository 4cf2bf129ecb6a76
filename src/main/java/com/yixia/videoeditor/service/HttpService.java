/*
 * Client for the server's JSON API. Each public method sends one request to a path under YIXIAAPI
 * through the inherited HttpManager calls, then passes the response text to a JsonUtils parser
 * that returns a result or fills a caller's buffer. Parameters are given as a flat list of
 * alternating names and values. url() encodes them for GET and DELETE, post() sends them as form
 * pairs, and a null value drops its pair in both. Some methods also keep per-user data in
 * SharedPreferences: first-page feed caches, friend lists for @ search, and recent topics and
 * recent @ friends capped at RECENT_MAX.
 */
package com.yixia.videoeditor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.ActivityEx;
import com.yixia.videoeditor.model.ArrayListExt;
import com.yixia.videoeditor.model.Channel;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Cover;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.FriendMessage;
import com.yixia.videoeditor.model.Location;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.model.Plaza;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.StarObject;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.UserProfiles;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.util.ListExt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's API client: one request per method against YIXIAAPI, answers parsed by JsonUtils.
 */
public class HttpService extends HttpManager {
	/**
	 * Upper bound for locally stored recent lists. saveRecentTopic keeps the new topic plus at
	 * most nine older ones, and saveRecentAtFriends trims its list back to ten after inserting.
	 */
	private static final int RECENT_MAX = 10;
	/**
	 * Created lazily by getInstance and returned by every later call.
	 */
	private static HttpService instance;

	public HttpService() {
	}

	public HttpService(Context context) {
	}

	/**
	 * Later calls return the object made on the first call, whatever context they pass.
	 */
	public static HttpService getInstance(Context context) {
		if (instance == null)
			instance = new HttpService(context);
		return instance;
	}

	/**
	 * Builds a GET or DELETE URL: each non-null value is URL-encoded as UTF-8 under its name, and
	 * buildHttpGetURL joins the map onto YIXIAAPI plus path. For example, url("comment/list.json",
	 * "page", "1", "scid", null) keeps only page=1. Because the pairs sit in a HashMap, a repeated
	 * name keeps its last value and parameter order is not fixed.
	 */
	private String url(String path, String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Stepping by two while i + 1 < length ignores a trailing name that has no value, so an
		// odd-length list never reads past its end.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				try {
					map.put(params[i], URLEncoder.encode(params[i + 1], "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					map.put(params[i], params[i + 1]);
				}
			}
		}
		return buildHttpGetURL(map, YIXIAAPI + path);
	}

	/** Feeds whose rows carry their owner as a plain user, with no profile header row. */
	private ArrayList<Feed> userFeeds(String path, String... params) {
		// Every list parsed here is tagged with the user item type. feedsForHomePage and plaza
		// repeat this parse inline because they also need the raw JSON to cache.
		return JsonUtils.feed(get(path, params), Feed.FEEDITEMTYPE.user.toString());
	}

	private String get(String path, String... params) {
		// Returns the raw response body from httpGet, which callers pass straight to their parser.
		return httpGet(url(path, params));
	}

	private String delete(String path, String... params) {
		// Same URL building as get, so the parameters of a DELETE travel in the query string.
		return doDelete(url(path, params));
	}

	/**
	 * Unlike url(), values go into the map as given, without URL-encoding. Null values are still
	 * dropped, and buildHttpPostNameValuePair turns the map into the request's name/value pairs.
	 */
	private String post(String path, String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null)
				map.put(params[i], params[i + 1]);
		}
		// Any exception from building or sending the request is printed and becomes a null
		// response, which callers then hand to their parser like any other body.
		try {
			return doPost(YIXIAAPI + path, buildHttpPostNameValuePair(map));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Prepares a bitmap for a form field: JPEG at quality 90, then Base64 with NO_WRAP so the
	 * string has no line breaks. A null bitmap gives null, and post() then leaves the image field
	 * out of the upload entirely.
	 */
	private String image(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static String s(int i) {
		// Turns int paging, gender and type arguments into the strings the parameter lists need.
		return String.valueOf(i);
	}

	/**
	 * Writes one string into the named preferences file in private mode (0) and commits
	 * synchronously, so the value is stored before the method returns. An existing value under the
	 * key is overwritten.
	 */
	private void putPreference(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Stores friends as a JSON array under one key, replacing what was there. loadFriends reads
	 * these objects back with JsonUtils.jsonObjectForFriend, so renaming a key here changes what
	 * comes back. Note the mapping: name is written as nick and suid2 as name.
	 */
	private void saveFriends(Context context, String name, String key, ArrayList<Friend> friends) {
		JSONArray array = new JSONArray();
		try {
			for (Friend f : friends) {
				JSONObject o = new JSONObject();
				o.put("nick", f.name);
				o.put("icon", f.icon);
				o.put("suid", f.suid);
				o.put("name", f.suid2);
				o.put("v", f.isVip);
				array.put(o);
			}
		} catch (JSONException e) {
			// The catch falls through to the write, so if one put fails, the friends added before
			// it are still saved.
			e.printStackTrace();
		}
		putPreference(context, name, key, array.toString());
	}

	/**
	 * Never returns null: a missing key gives an empty list, and a parse error keeps the friends
	 * read before it.
	 */
	private ArrayList<Friend> loadFriends(Context context, String name, String key) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		String data = context.getSharedPreferences(name, 0).getString(key, null);
		if (data == null)
			return friends;
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				Friend f = new Friend();
				JsonUtils.jsonObjectForFriend(array.getJSONObject(i), f);
				friends.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friends;
	}

	/**
	 * One preferences file per logged-in user, named from the current user's suid, so each account
	 * keeps its own recent @ list.
	 */
	private String recentAtName() {
		return VideoApplication.getInstance().user.suid + "AtFriend";
	}

	/**
	 * Builds its map by hand instead of through url(). Only token is skipped when null, and the
	 * values reach buildHttpGetURL without URL-encoding.
	 */
	public Version version(String token, String os, String platform, String oem, String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (token != null)
			map.put("token", token);
		map.put("os", os);
		map.put("platform", platform);
		map.put("oem", oem);
		map.put("params", params);
		return JsonUtils.version(httpGet(buildHttpGetURL(map, YIXIAAPI + "version.json")));
	}

	public void login(User user) {
		// The caller's User is both input and output: its username and password are sent, and
		// userForSignIn receives the same object along with the response.
		JsonUtils.userForSignIn(post("user/login.json", "username", user.username, "password", user.password), user);
	}

	public void loginFromSina(User user) {
		JsonUtils.userForSignIn(post("user/login_sina.json", "username", user.username, "password", user.password), user);
	}

	public void loginFromSina2(User user) {
		JsonUtils.userForSignIn(post("user/login_sina2.json", "username", user.username, "password", user.password), user);
	}

	public void loginFromQq(User user) {
		JsonUtils.userForSignIn(post("user/login_qq.json", "username", user.username, "password", user.password), user);
	}

	public void loginFromRenren(User user) {
		// Unlike the other logins, this one posts only the username, with no password field.
		JsonUtils.userForSignIn(post("user/login_renren.json", "username", user.username), user);
	}

	public void register(User user) {
		JsonUtils.userForSignIn(post("user/register.json", "username", user.username, "password", user.password), user);
	}

	public int buildLocalAccount(User user) {
		return JsonUtils.isSuccess3(post("user/build_local_account.json", "token", user.token, "username", user.username, "password", user.password));
	}

	public boolean findPassword(String email) {
		return JsonUtils.isSuccess(post("user/find_password.json", "email", email));
	}

	public boolean uploadSinaToken(String sinaToken, String refreshToken, String expiresIn, User user) {
		// The result is read back from the user object: true only when parsing left user.status at
		// 200.
		JsonUtils.userForSignIn(post("user/login_sina_token.json", "sinaToken", sinaToken, "refreshToken", refreshToken, "expiresIn", expiresIn), user);
		return user.status == 200;
	}

	public boolean bindSinaToken(String sinaToken, String refreshToken, String expiresIn, String token, User user) {
		String json = post("user/bind_sina_token.json", "sinaToken", sinaToken, "refreshToken", refreshToken, "expiresIn", expiresIn, "token", token);
		// Both tests must pass. Because && evaluates left to right, the bind-result parser always
		// runs on user, and isSuccess runs only when that parser returned 0.
		return JsonUtils.jsonSinaBindResult(json, user) == 0 && JsonUtils.isSuccess(json);
	}

	public boolean bindSinaEx(User user, String token, String username, String password) {
		String json = post("user/bind_sina_account.json", "token", token, "username", username, "password", password);
		return JsonUtils.jsonSinaBindResult(json, user) == 0 && JsonUtils.isSuccess(json);
	}

	public boolean bindSina(String token, String userToken, String userTokenSecret) {
		return JsonUtils.isSuccess(post("user/bind_sina.json", "token", token, "userToken", userToken, "userTokenSecret", userTokenSecret));
	}

	public boolean bindQq(String token, String userToken, String userTokenSecret) {
		return JsonUtils.isSuccess(post("user/bind_qq.json", "token", token, "userToken", userToken, "userTokenSecret", userTokenSecret));
	}

	public boolean bindRenren(String token, String renrenToken, User user) {
		// The token passed in as renrenToken is posted under the field name userToken, the same
		// name the other bind calls use.
		String json = post("user/bind_renren.json", "token", token, "userToken", renrenToken);
		return JsonUtils.jsonRenrenBindResult(json, user) == 0 && JsonUtils.isSuccess(json);
	}

	public boolean unbindSina(String token) {
		return JsonUtils.isSuccess(post("user/unbind_sina.json", "token", token));
	}

	public boolean unbindQq(String token) {
		return JsonUtils.isSuccess(post("user/unbind_qq.json", "token", token));
	}

	public boolean unbindRenren(String token) {
		return JsonUtils.isSuccess(post("user/unbind_renren.json", "token", token));
	}

	public int v2TokenToUserProfile(String token, String ext, User user) {
		return JsonUtils.userInfo(get("user/profile.json", "token", token, "ext", ext), user);
	}

	public int changeName(String token, String nick) {
		return JsonUtils.changeUser(post("user/update_nick.json", "token", token, "nick", nick));
	}

	public int changePassword(String token, String oldPassword, String newPassword) {
		return JsonUtils.changePassword(post("user/update_password.json", "token", token, "oldPassword", oldPassword, "newPassword", newPassword));
	}

	public int changeArea(String token, String area) {
		return JsonUtils.isSuccess3(post("user/update_area.json", "token", token, "area", area));
	}

	public int setGender(String token, int gender) {
		return JsonUtils.isSuccess3(post("user/update_gender.json", "token", token, "gender", s(gender)));
	}

	public int changeMobilePhone(String token, String mobilePhone) {
		return JsonUtils.isSuccess3(post("user/update_phone.json", "token", token, "mobilePhone", mobilePhone));
	}

	public int modfiyUser(String token, User user) {
		return JsonUtils.isSuccess3(post("user/update.json", "token", token, "email", user.email));
	}

	public int changeCover(String token, String cover) {
		return JsonUtils.changeUser(post("user/update_cover.json", "token", token, "cover", cover));
	}

	public int coverThumbs(int page, int per, ArrayList<Cover> buf) {
		return JsonUtils.jsonStringToCoverThumbs(get("cover/list.json", "page", s(page), "per", s(per)), buf);
	}

	public String uploadIcon(Bitmap bitmap, String token) {
		return JsonUtils.httpUploadIcon(post("user/upload_icon.json", "token", token, "icon", image(bitmap)));
	}

	public String uploadCover(Bitmap bitmap, String token) {
		return JsonUtils.httpUploadCover(post("user/upload_cover.json", "token", token, "cover", image(bitmap)));
	}

	/**
	 * Three-way result: the string "404" when parsing sets status 404, the user's suid on status
	 * 200, and null for any other status.
	 */
	public String isWeiUserCheck(String weiboId) {
		User user = new User();
		JsonUtils.user(get("user/check_weibo.json", "weiboId", weiboId), user);
		if (user.status == 404)
			return "404";
		return user.status == 200 ? user.suid : null;
	}

	public int v2RecentVisits2(String suid, String token, int page, int per, ArrayList<Friend> buf) {
		return JsonUtils.recentVisitors(get("user/visitors.json", "suid", suid, "token", token, "page", s(page), "per", s(per)), buf);
	}

	public Remind remind(String token) {
		return JsonUtils.remind(get("remind.json", "token", token));
	}

	public boolean feedback(String token, String content, String os, String model, String version, String checks) {
		return JsonUtils.isSuccess(post("feedback.json", "token", token, "content", content, "os", os, "model", model, "version", version, "checks", checks));
	}

	/**
	 * The raw JSON of page 1 is cached in the USERINFO preferences under HOME_CACHE. This happens
	 * only when parsing produced a list, so a failed response never overwrites the cache, and
	 * later pages are never cached.
	 */
	public ArrayList<Feed> feedsForHomePage(int page, int per, String token, String suid, String lastId) {
		String json = get("feed/home.json", "page", s(page), "per", s(per), "token", token, "suid", suid, "lastid", lastId);
		ArrayList<Feed> list = JsonUtils.feed(json, Feed.FEEDITEMTYPE.user.toString());
		if (list != null && page == 1)
			putPreference(VideoApplication.getInstance(), User.TOKEN.USERINFO.toString(), User.TOKEN.HOME_CACHE.toString(), json);
		return list;
	}

	public ArrayList<Feed> feedsForHomeLike(int page, int per, String token, String suid, String lastId) {
		return userFeeds("feed/like.json", "page", s(page), "per", s(per), "token", token, "suid", suid, "lastid", lastId);
	}

	public ArrayList<Feed> feeds(int page, int per, String token, String suid) {
		return userFeeds("feed/feeds.json", "page", s(page), "per", s(per), "token", token, "suid", suid);
	}

	public ArrayList<Feed> meOrHeFeeds(int page, int per, String token, String suid, String lastId) {
		// Parsed with the friend item type, while the public feed lists use the user type.
		return JsonUtils.feed(get("feed/space.json", "page", s(page), "per", s(per), "token", token, "suid", suid, "lastid", lastId), Feed.FEEDITEMTYPE.friend.toString());
	}

	public ArrayList<Feed> meOrHeFeedsWithNick(int page, int per, String token, String nick, String lastId) {
		return JsonUtils.feed(get("feed/space_nick.json", "page", s(page), "per", s(per), "token", token, "nick", nick, "lastid", lastId), Feed.FEEDITEMTYPE.friend.toString());
	}

	public ArrayListExt<Feed> meOrHeFeedsWithNickForMy(int page, int per, String token, String nick, String lastId) {
		// Same request as meOrHeFeedsWithNick, but parsed by myFeed into an ArrayListExt.
		return JsonUtils.myFeed(get("feed/space_nick.json", "page", s(page), "per", s(per), "token", token, "nick", nick, "lastid", lastId), Feed.FEEDITEMTYPE.friend.toString());
	}

	public ArrayList<Feed> nearby(int page, int per, String location, String token) {
		return userFeeds("feed/nearby.json", "page", s(page), "per", s(per), "location", location, "token", token);
	}

	public ArrayList<Feed> plaza(int page, int per, String token, String lastId) {
		// Same caching rule as the home feed, stored under RECOMMEND_CACHE.
		String json = get("feed/plaza.json", "page", s(page), "per", s(per), "token", token, "lastid", lastId);
		ArrayList<Feed> list = JsonUtils.feed(json, Feed.FEEDITEMTYPE.user.toString());
		if (list != null && page == 1)
			putPreference(VideoApplication.getInstance(), User.TOKEN.USERINFO.toString(), User.TOKEN.RECOMMEND_CACHE.toString(), json);
		return list;
	}

	public ArrayList<Feed> recent(int page, int per, String token, String lastId) {
		return userFeeds("feed/recent.json", "page", s(page), "per", s(per), "token", token, "lastid", lastId);
	}

	public ArrayList<Feed> topic(int page, int per, String token, String stpid) {
		return userFeeds("feed/topic.json", "page", s(page), "per", s(per), "token", token, "stpid", stpid);
	}

	public ArrayList<Feed> category(int page, int per, String token, String categoryId) {
		return userFeeds("feed/category.json", "page", s(page), "per", s(per), "token", token, "categoryId", categoryId);
	}

	public ArrayList<Feed> topViewByDay(int page, int per, String token) {
		return userFeeds("feed/top_view_day.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topViewByWeek(int page, int per, String token) {
		return userFeeds("feed/top_view_week.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topViewByMonth(int page, int per, String token) {
		return userFeeds("feed/top_view_month.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topCmtByDay(int page, int per, String token) {
		return userFeeds("feed/top_cmt_day.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topCmtByWeek(int page, int per, String token) {
		return userFeeds("feed/top_cmt_week.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topCmtByMonth(int page, int per, String token) {
		return userFeeds("feed/top_cmt_month.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topLikeByDay(int page, int per, String token) {
		return userFeeds("feed/top_like_day.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topLikeByWeek(int page, int per, String token) {
		return userFeeds("feed/top_like_week.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayList<Feed> topLikeByMonth(int page, int per, String token) {
		return userFeeds("feed/top_like_month.json", "page", s(page), "per", s(per), "token", token);
	}

	public ArrayListExt<Feed> v2Place(String locationText, ArrayList<Friend> visitors, int page, int per, String token) {
		// Returns the place's feeds and, as a side output, appends the response's top-level
		// visitors array to the visitors list. The JSON is parsed a second time for this, and only
		// when the feed parse produced a list. A missing visitors array leaves the list unchanged.
		String json = get("feed/place.json", "locationText", locationText, "page", s(page), "per", s(per), "token", token);
		ArrayListExt<Feed> list = JsonUtils.myFeed(json, Feed.FEEDITEMTYPE.user.toString());
		if (list != null) {
			try {
				JSONArray array = new JSONObject(json).optJSONArray("visitors");
				if (array != null)
					JsonUtils.recentVisitors(array, visitors);
			} catch (JSONException e) {
				// A failure here loses only the visitors; the feed list is still returned.
				e.printStackTrace();
			}
		}
		return list;
	}

	public ArrayList<Feed> videoFromLocalWithFeed(int page, int per, UtilityAdapter utilityAdapter) {
		// Pages a local list in memory instead of requesting a page from the server: the whole
		// media list comes from GetLocalMediaList(0, 0) and is then sliced by page and per.
		ArrayList<Feed> all = JsonUtils.feedList(utilityAdapter.GetLocalMediaList(0, 0));
		if (all == null)
			return null;
		// Both bounds are computed in long and clamped to the list size, so a page past the end
		// yields an empty list. Example: with 23 items and per 10, page 3 gives from 20 and to 23,
		// and page 4 gives from 23 and to 23, an empty page.
		int from = (int) Math.min((long) (page - 1) * per, all.size());
		int to = (int) Math.min((long) from + per, all.size());
		// Copies the subList view, so the result does not stay tied to the full list.
		return new ArrayList<Feed>(all.subList(from, to));
	}

	public ArrayListExt<FriendMessage> friendMessageList(int page, int per, String token) {
		return JsonUtils.friendMessageList(get("message/friend.json", "page", s(page), "per", s(per), "token", token));
	}

	public Video feedVideoRelate(String scid, String token, String fill) {
		return JsonUtils.video(get("video/detail.json", "scid", scid, "token", token, "fill", fill));
	}

	public Video feedVideoRelateExt(String scmtid, String token, String fill) {
		// Same video detail lookup as feedVideoRelate, but keyed by scmtid on the
		// detail_by_comment path.
		return JsonUtils.video(get("video/detail_by_comment.json", "scmtid", scmtid, "token", token, "fill", fill));
	}

	public ArrayList<Comment> commentListFromVideo(int page, int per, String scid) {
		return JsonUtils.commentList(get("comment/list.json", "page", s(page), "per", s(per), "scid", scid));
	}

	public ArrayList<Comment> forwardListFromVideo(int page, int per, String scid) {
		return JsonUtils.commentList(get("forward/list.json", "page", s(page), "per", s(per), "scid", scid));
	}

	public Comment commentForVideo(String scid, String token, String content) {
		return JsonUtils.comment(post("comment/create.json", "scid", scid, "token", token, "content", content));
	}

	public boolean removeComment(String scmtid, String token) {
		// Deletions go out as DELETE requests with their ids in the query string, built by url().
		return JsonUtils.isSuccess(delete("comment/delete.json", "scmtid", scmtid, "token", token));
	}

	public boolean good(String token, String scid) {
		return JsonUtils.isSuccess(post("video/like.json", "token", token, "scid", scid));
	}

	public boolean mark(String token, String scid, String mark) {
		return JsonUtils.isSuccess(post("video/mark.json", "token", token, "scid", scid, "mark", mark));
	}

	public boolean removeVideo(String scid, String token) {
		return JsonUtils.isSuccess(delete("video/delete.json", "scid", scid, "token", token));
	}

	public boolean removeEvent(String sevtid, String token) {
		return JsonUtils.isSuccess(delete("event/delete.json", "sevtid", sevtid, "token", token));
	}

	public boolean removeSignVideo(String scid, String token) {
		return JsonUtils.isSuccess(delete("video/sign.json", "scid", scid, "token", token));
	}

	public boolean channelReport(String scid, String token) {
		return JsonUtils.isSuccess(post("video/report.json", "scid", scid, "token", token));
	}

	public int shareWeibo(String token, String scid, String content, String sns) {
		return JsonUtils.followEx2(post("video/share.json", "token", token, "scid", scid, "content", content, "sns", sns));
	}

	public String buildCustomWithHttpUrl(String token, String suids) {
		// These build* methods return a finished URL for the caller to request; they send nothing
		// themselves.
		return url("video/with.json", "token", token, "suids", suids);
	}

	public String buildSetVideoLocationUrl(String token, String location, String locationText) {
		return url("video/location.json", "token", token, "location", location, "locationText", locationText);
	}

	public String buildSetVideoSignUrl(String token) {
		return url("video/set_sign.json", "token", token);
	}

	/**
	 * Playback statistics calls discard the response, so the caller learns nothing about whether
	 * the report arrived.
	 */
	public void videoPlayInit(String scid, String guid, String from) {
		get("stat/play_init.json", "scid", scid, "guid", guid, "from", from);
	}

	public void videoPlayStart(String guid, String time, String ret) {
		get("stat/play_start.json", "guid", guid, "time", time, "ret", ret);
	}

	public void videoPlayState(String guid, String time, String s, String pausecount, String pausesum, String buffercount, String buffersum, String ret) {
		get("stat/play_state.json", "guid", guid, "time", time, "s", s, "pausecount", pausecount, "pausesum", pausesum, "buffercount", buffercount, "buffersum", buffersum, "ret", ret);
	}

	public ArrayList<Video> hotSearchVideo(int page, int per) {
		return JsonUtils.hotSeachVideo(get("search/hot.json", "page", s(page), "per", s(per)));
	}

	public ArrayList<Video> searchVideo(String keyword, int page, int per) {
		ArrayList<Video> list = new ArrayList<Video>();
		// Turns the parser's count into a list result: a negative return gives null, and otherwise
		// the filled list is returned, which may be empty.
		return JsonUtils.searchResultForVideo(get("search/video.json", "keyword", keyword, "page", s(page), "per", s(per)), list) < 0 ? null : list;
	}

	public int searchFriend(int page, int per, String token, String keyword, ArrayList<Friend> buf) {
		return JsonUtils.friendSearchResult(get("search/user.json", "page", s(page), "per", s(per), "token", token, "keyword", keyword), buf);
	}

	public ArrayList<Channel> channel() {
		return JsonUtils.channel(get("channel/list.json"));
	}

	public int slidePlazaList(String token, ArrayList<Plaza> buf) {
		return JsonUtils.slidePlazaData(get("plaza/slide.json", "token", token), buf);
	}

	public ArrayList<StarObject> sharePeopleData(int page, int per, String token) {
		return JsonUtils.starList(get("people/share.json", "page", s(page), "per", s(per), "token", token));
	}

	public ArrayList<StarObject> starPeopleData(int page, int per, String token) {
		return JsonUtils.starList(get("people/star.json", "page", s(page), "per", s(per), "token", token));
	}

	public ArrayList<User> sharePoepleData(int page, int per) {
		return JsonUtils.userList(get("people/share_users.json", "page", s(page), "per", s(per)));
	}

	public ArrayList<User> sharePoepleData(int page, int per, int type, String token) {
		return JsonUtils.userList(get("people/share_users.json", "page", s(page), "per", s(per), "type", s(type), "token", token));
	}

	public ArrayList<User> starPoepleData(int page, int per) {
		return JsonUtils.userListForStar(get("people/star_users.json", "page", s(page), "per", s(per)));
	}

	public ArrayList<User> sharePoepleRandom(int page, int per, String token) {
		return JsonUtils.userList(get("people/random.json", "page", s(page), "per", s(per), "token", token));
	}

	public ArrayList<User> weiboFriendData(String token) {
		return JsonUtils.weiboFriendList(get("people/weibo_friends.json", "token", token));
	}

	public int v2Activities(int page, int per, ArrayList<ActivityEx> buf) {
		return JsonUtils.activities(get("activity/list.json", "page", s(page), "per", s(per)), buf);
	}

	public int getHotTopics(int count, ArrayList<Topic> buf) {
		// Hot topics take a count instead of page and per.
		return JsonUtils.jsonStringToTopics(get("topic/hot.json", "count", s(count)), buf);
	}

	public int getAllTopics(int page, int per, ArrayList<Topic> buf) {
		return JsonUtils.jsonStringToTopics(get("topic/all.json", "page", s(page), "per", s(per)), buf);
	}

	public int getFollowTopics(String token, int page, int per, ArrayList<Topic> buf) {
		// Followed topics go through a separate parser, jsonStringToTopics2, into the same kind of
		// buffer.
		return JsonUtils.jsonStringToTopics2(get("topic/follow_list.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int followTopics(String token, String stpid) {
		return JsonUtils.followEx2(post("topic/follow.json", "token", token, "stpid", stpid));
	}

	/**
	 * Overload that also posts an action field; the two-argument form leaves the field out
	 * entirely.
	 */
	public int followTopics(String token, String stpid, String action) {
		return JsonUtils.followEx2(post("topic/follow.json", "token", token, "stpid", stpid, "action", action));
	}

	public int recentTopics(Context context, ArrayList<Topic> buf) {
		// Reads the current user's locally stored recent topics; no request is made.
		return UserProfiles.getRecentTopicBySuid(context, VideoApplication.getInstance().user.suid, buf);
	}

	/**
	 * Rebuilds the stored comma-joined list with the new topic first, followed by the older topics
	 * minus any with the same name, up to RECENT_MAX names. Example: stored a,b,c plus new b gives
	 * b,a,c.
	 */
	public void saveRecentTopic(Context context, Topic topic) {
		String suid = VideoApplication.getInstance().user.suid;
		ArrayList<Topic> topics = new ArrayList<Topic>();
		UserProfiles.getRecentTopicBySuid(context, suid, topics);
		StringBuilder value = new StringBuilder(topic.name);
		int count = 1;
		// count starts at 1 for the new topic, so at most RECENT_MAX - 1 older names are appended.
		for (int i = 0; i < topics.size() && count < RECENT_MAX; i++) {
			if (!topic.name.equals(topics.get(i).name)) {
				value.append(",").append(topics.get(i).name);
				count++;
			}
		}
		UserProfiles.updateRecentTopic(context, suid, value.toString());
	}

	public int follow(String suid, String token) {
		return JsonUtils.follow(post("friendship/create.json", "suid", suid, "token", token));
	}

	public int removeFollow(String suid, String token) {
		return JsonUtils.followEx(delete("friendship/destroy.json", "suid", suid, "token", token));
	}

	public int followEx2(String suids, String token) {
		return JsonUtils.followEx2(post("friendship/create_batch.json", "suids", suids, "token", token));
	}

	public boolean followPaikeWeibo(String token) {
		return JsonUtils.isSuccess(post("friendship/follow_weibo.json", "token", token));
	}

	public ArrayList<Friend> followFromNetwork(int page, int per, String suid, String token) {
		return JsonUtils.friendList(get("friendship/follows.json", "page", s(page), "per", s(per), "suid", suid, "token", token));
	}

	public ListExt<Friend> followFromNetwork2(int page, int per, String suid, String token) {
		return JsonUtils.friendList2(get("friendship/follows.json", "page", s(page), "per", s(per), "suid", suid, "token", token));
	}

	public ListExt<Friend> fansFromNetwork2(int page, int per, String suid, String token) {
		return JsonUtils.friendList2(get("friendship/fans.json", "page", s(page), "per", s(per), "suid", suid, "token", token));
	}

	public int maybeKnowFromNetwork(int page, int per, String token, ArrayList<Friend> buf) {
		return JsonUtils.maybeKnow(get("friendship/maybe_know.json", "page", s(page), "per", s(per), "token", token), buf);
	}

	public int v2InterestingPeople(String token, int page, int per, ArrayList<Friend> buf) {
		return JsonUtils.maybeKnow(get("friendship/interesting.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int snsFriends(String token, int page, int per, int type, ArrayList<Friend> buf) {
		return JsonUtils.snsFriends(get("friendship/sns.json", "token", token, "page", s(page), "per", s(per), "type", s(type)), buf);
	}

	public void saveYixiaAtSearchUser(Context context, ArrayList<Friend> friends) {
		// Each of the three save methods overwrites one key of the USERINFO file; searchAtFriends
		// reads all three back.
		saveFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_YIXIA_FRIENDS.toString(), friends);
	}

	public void saveSinaAtSearchUser(Context context, ArrayList<Friend> friends) {
		saveFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_SINA_FRIENDS.toString(), friends);
	}

	public void saveTencentAtSearchUser(Context context, ArrayList<Friend> friends) {
		saveFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_TENCENT_FRIENDS.toString(), friends);
	}

	/**
	 * Searches only the locally saved lists. Matching is a case-insensitive substring test on
	 * name, and friends without a name are skipped. A friend saved under two keys can match twice.
	 * keyword must be non-null whenever any friend is stored.
	 */
	public ArrayList<Friend> searchAtFriends(Context context, String keyword, String suid, String token) {
		ArrayList<Friend> all = loadFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_YIXIA_FRIENDS.toString());
		all.addAll(loadFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_SINA_FRIENDS.toString()));
		all.addAll(loadFriends(context, User.TOKEN.USERINFO.toString(), User.TOKEN.SEARCH_TENCENT_FRIENDS.toString()));
		ArrayList<Friend> found = new ArrayList<Friend>();
		for (Friend f : all) {
			if (f.name != null && f.name.toLowerCase().indexOf(keyword.toLowerCase()) != -1)
				found.add(f);
		}
		return found;
	}

	public ArrayList<Friend> recentAtFriends(Context context) {
		return loadFriends(context, recentAtName(), "recentAtFriend");
	}

	/**
	 * Keeps the list most recent first: stored friends with the same name are removed, the new
	 * friend goes to the front, and the tail is cut to RECENT_MAX. Example: stored A,B,C plus new
	 * B gives B,A,C.
	 */
	public void saveRecentAtFriends(Context context, Friend friend) {
		ArrayList<Friend> friends = loadFriends(context, recentAtName(), "recentAtFriend");
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = friends.size() - 1; i >= 0; i--) {
			Friend f = friends.get(i);
			if (f.name != null && f.name.equals(friend.name))
				friends.remove(i);
		}
		friends.add(0, friend);
		while (friends.size() > RECENT_MAX)
			friends.remove(friends.size() - 1);
		saveFriends(context, recentAtName(), "recentAtFriend", friends);
	}

	/**
	 * Here the parsed list is appended to buf by this method itself. It returns -1 when parsing
	 * gives null, otherwise the number of feeds added.
	 */
	public int v2AtMsg(String token, int page, int per, ArrayList<Feed> buf) {
		ArrayList<Feed> list = JsonUtils.messageAtMelist(get("message/at_me.json", "token", token, "page", s(page), "per", s(per)));
		if (list == null)
			return -1;
		buf.addAll(list);
		return list.size();
	}

	public int v2FollowMsg(String token, int page, int per, ArrayList<Feed> buf) {
		return JsonUtils.friendsFeed(get("message/follow.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int v2ReplyMe(String token, int page, int per, ArrayList<MessageEx> buf) {
		return JsonUtils.sysMessage(get("message/reply_me.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int v2ReplyByMe(String token, int page, int per, ArrayList<MessageEx> buf) {
		return JsonUtils.sysMessage(get("message/reply_by_me.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int v2SysMsg(String token, int page, int per, ArrayList<MessageEx> buf) {
		return JsonUtils.sysMessage(get("message/system.json", "token", token, "page", s(page), "per", s(per)), buf);
	}

	public int v2Location(String token, String scid, String location, Location buf) {
		return JsonUtils.jsonToLocation(get("place/video.json", "token", token, "scid", scid, "location", location), buf);
	}

	public int v3_NearbyPlace(double lat, double lng, ArrayList<NearbyPlaceItem> buf) {
		// Coordinates are sent in String.valueOf's decimal form.
		return JsonUtils.jsonStringToNearbyPlace(get("place/nearby.json", "lat", String.valueOf(lat), "lng", String.valueOf(lng)), buf);
	}

	public int sinaApiNearbyPlaceSearch(String lat, String lng, String q, int page, int per, int range, ArrayList<NearbyPlaceItem> buf) {
		return JsonUtils.sinaJsonStringToNearbyPlace(get("place/sina_nearby.json", "lat", lat, "lng", lng, "q", q, "page", s(page), "per", s(per), "range", s(range)), buf);
	}

	public int sinaApiAddPlace(double lat, double lng, String name) {
		return JsonUtils.jsonStringToSinaAddPlace(post("place/sina_add.json", "lat", String.valueOf(lat), "lng", String.valueOf(lng), "name", name));
	}

	public int googleApiPlaceSearch(String location, String name, ArrayList<Location> buf) {
		return JsonUtils.jsonStringToLocations(get("place/google_search.json", "location", location, "name", name), buf);
	}

	public int googleApiAddPlace(double lat, double lng, String name) {
		return JsonUtils.jsonStringToAddPlaceResult(post("place/google_add.json", "lat", String.valueOf(lat), "lng", String.valueOf(lng), "name", name));
	}

	/** The geocoder's answer as its callers read it: {"geos":[{city_name, district_name, name}]}. */
	public String sinaMapGeoToAddress(String coordinate, String accessToken) {
		return get("place/geo_to_address.json", "coordinate", coordinate, "accessToken", accessToken);
	}

	/**
	 * Fetches the image directly with URL.openStream instead of the HttpManager calls. Any
	 * exception gives null, and so does a stream that BitmapFactory cannot decode.
	 */
	public Bitmap staticMapGoogle(String center, String size) {
		InputStream in = null;
		try {
			in = new URL(url("place/static_map.png", "center", center, "size", size)).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path so the stream is closed; an error while closing is ignored
			// because the result has already been decided.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}
