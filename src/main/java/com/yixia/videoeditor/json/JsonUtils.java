/*
 * Turns JSON response text from the server into the app's model objects, such as videos, feeds,
 * users, friends, comments, messages, topics and places, and into a few status codes. Most public
 * entry points follow one pattern: reject null or very short text, parse a JSONObject, require an
 * integer "status" of 200, then walk "result" and pass each element to a shared filler such as
 * jsonToArrayListForVideo, jsonToUser or jsonToArrayListForComment. The fillers write into objects
 * that already exist and copy only the keys that are present, so a later key in a method
 * overwrites an earlier one and a reused object keeps its old values. Several methods also change
 * shared state: the static lastError, shared preferences, the application's current user, and
 * static fields on FeedActivity and MyActivity. JSON errors are caught inside each method and show
 * up as null, -1, 0 or a partly filled list.
 */
package com.yixia.videoeditor.json;

import android.content.SharedPreferences;

import com.yixia.videoeditor.activities.FeedActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.ActivityEx;
import com.yixia.videoeditor.model.ArrayListExt;
import com.yixia.videoeditor.model.Channel;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Cover;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Follow;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.FriendMessage;
import com.yixia.videoeditor.model.Location;
import com.yixia.videoeditor.model.Mark;
import com.yixia.videoeditor.model.Message;
import com.yixia.videoeditor.model.MessageEx;
import com.yixia.videoeditor.model.NearbyPlaceItem;
import com.yixia.videoeditor.model.Plaza;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.model.SquareData;
import com.yixia.videoeditor.model.StarObject;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.ListExt;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Holds the last server message so a caller can read it after a parse call. changeUser,
	 * userForSignIn, isSuccess3, snsFriends and the two bind-result parsers copy "msg" into it. On
	 * success changeUser sets it to null and isSuccess3 sets it to an empty string. It is static
	 * and shared by all callers, so read it right after the call that set it, before another parse
	 * replaces it.
	 */
	public static String lastError = "";

	/**
	 * Parses a single-video response. The "result" object fills a new Video, and an optional
	 * top-level "cmt" object becomes its comment. Returns null for short input, a missing status
	 * or "result", a parse error, or any status other than 200.
	 */
	public static Video video(String json) {
		Video video = null;
		// The length check rejects null, blank text and two-character text such as "{}" before
		// parsing. The same guard opens most methods below.
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("result")) {
							video = new Video();
							jsonToArrayListForVideo(
									jsonObject.getJSONObject("result"), video);
							if (jsonObject.has("cmt")) {
								video.comment = new Comment();
								jsonToArrayListForComment(
										jsonObject.getJSONObject("cmt"),
										video.comment);
							}
						}
					} else if (jsonObject.getInt("status") > 400) {
						// Only statuses strictly above 400 reach this toast. A status of 400
						// itself, or one from 201 to 400, returns null without any message.
						VideoApplication.getInstance()
								.shortToast(jsonObject.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				video = null;
			}
		}
		return video;
	}

	/**
	 * Parses a list response whose "result" is an array of video objects, each filled by
	 * jsonToArrayListForVideo. Status 200 with an empty array gives an empty list. Short input,
	 * other statuses or a parse error give null. An element that is not an object throws, which
	 * throws away the whole list.
	 */
	public static ArrayList<Video> videoList(String json) {
		ArrayList<Video> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Video>();
						// getString turns the array value into its JSON text, which is then parsed
						// again as a JSONArray. A "result" sent as a string holding array text
						// parses the same way.
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Video video = new Video();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonToArrayListForVideo(object, video);
							buf.add(video);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Uses the same envelope as videoList but keeps only each element's "title". An element
	 * without "title" throws, and the method then returns null instead of a partial list.
	 */
	public static ArrayList<Video> hotSeachVideo(String json) {
		ArrayList<Video> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Video>();
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Video video = new Video();
							JSONObject object = jsonArray.getJSONObject(i);
							video.title = object.getString("title");
							buf.add(video);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Parses friend activity messages into an ArrayListExt, copying "total" when it is present.
	 * Each element needs "createTime", "owner", "type" and a "data" array. Types 3, 5 and 6 turn
	 * data items into Feeds with a video, type 4 turns them into Users, and other types leave both
	 * lists empty. Unlike most parsers here, an exception part way keeps the elements parsed so
	 * far instead of returning null.
	 */
	public static ArrayListExt<FriendMessage> friendMessageList(String jsonStr) {
		ArrayListExt<FriendMessage> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayListExt<FriendMessage>();

						// "total" is optional. When it is absent, the ArrayListExt keeps its
						// default total.
						if (jsonObject.has("total")) {
							buf.total = jsonObject.getInt("total");
						}

						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							FriendMessage netMessage = new FriendMessage();
							JSONObject object = jsonArray.getJSONObject(i);
							netMessage.createTime = object
									.getLong("createTime");

							// "owner", "type" and "data" are required in every element. If one is
							// missing, the loop stops and the elements added before it are
							// returned.
							JSONObject userObj = object.getJSONObject("owner");
							netMessage.user = new User();
							jsonToUser(userObj, netMessage.user);

							netMessage.type = object.getInt("type");
							JSONArray dataArray = object.getJSONArray("data");
							netMessage.feedList = new ArrayList<Feed>();
							netMessage.userList = new ArrayList<User>();
							if (dataArray != null) {
								switch (netMessage.type) {
								case 3:
								case 5:
								case 6:
									for (int j = 0; j < dataArray.length(); j++) {
										Feed feed = new Feed();
										JSONObject dataObj = dataArray
												.getJSONObject(j);
										jsonToArrayListForVideo(dataObj,
												feed.video);
										// A data item's "content" is optional and becomes the feed
										// text. The video fields come from the same data object.
										if (dataArray.getJSONObject(j).has(
												"content")) {
											feed.content = dataArray
													.getJSONObject(j)
													.getString("content");
										}
										netMessage.feedList.add(feed);
									}
									break;
								case 4:
									for (int j = 0; j < dataArray.length(); j++) {
										User user = new User();
										JSONObject dataObj = dataArray
												.getJSONObject(j);
										jsonToUser(dataObj, user);
										netMessage.userList.add(user);
									}
									break;
								default:
									break;
								}

								// several items of one kind turn into the grouped type
								if (dataArray.length() > 1) {
									// Example: a type 4 message whose data holds three users ends
									// with type 8 and a userList of size three. A single-item
									// message keeps its original type, and types outside 3 to 6
									// are never remapped.
									switch (netMessage.type) {
									case 3:
										netMessage.type = 7;
										break;
									case 4:
										netMessage.type = 8;
										break;
									case 5:
										netMessage.type = 9;
										break;
									case 6:
										netMessage.type = 10;
										break;
									default:
										break;
									}
								}
							}
							buf.add(netMessage);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return buf;
	}

	/**
	 * Parses a list into Feeds of feedType 6. Each holds a fresh Video filled here with a short
	 * key mapping instead of jsonToArrayListForVideo: "t" becomes title, "length" timeLength,
	 * "pic" middlePic and "fn" fileName. Only present keys are copied, so a missing key leaves
	 * that field at the Video default.
	 */
	public static ArrayList<Feed> feedList(String json) {
		ArrayList<Feed> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Feed>();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Feed feed = new Feed();
							// feedType is fixed at 6 for every element here rather than taken from
							// the item.
							feed.feedType = 6;
							feed.video = new Video();

							JSONObject object = jsonArray.getJSONObject(i);

							if (object.has("guid"))
								feed.video.guid = object.getString("guid");
							if (object.has("t"))
								feed.video.title = object.getString("t");
							if (object.has("length"))
								feed.video.timeLength = object.getInt("length");
							if (object.has("createTime"))
								feed.video.createTime = object
										.getLong("createTime");
							if (object.has("pic"))
								feed.video.middlePic = object.getString("pic");
							if (object.has("status"))
								feed.video.status = object.getInt("status");
							if (object.has("type"))
								feed.video.type = object.getInt("type");
							if (object.has("fn"))
								feed.video.fileName = object.getString("fn");
							if (object.has("fileSize"))
								feed.video.fileSize = object
										.getString("fileSize");
							if (object.has("publicType"))
								feed.video.publicType = object
										.getString("publicType");
							if (object.has("upprocess"))
								feed.video.upProcess = object
										.getInt("upprocess");
							if (object.has("hintText"))
								feed.video.hintText = object
										.getString("hintText");
							if (object.has("scid"))
								feed.video.scid = object.getString("scid");
							buf.add(feed);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Parses a forwarded-media list where each element wraps its media. "id" goes to nextPageId,
	 * "type" to forwardType, and the "media" object is filled into the video. When the media
	 * carries a "channel", the media fields go into the outer video and the channel also fills a
	 * nested video.video, so both levels are kept.
	 */
	public static ArrayList<Video> videoListBubble(String json) {
		ArrayList<Video> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Video>();
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Video video = new Video();
							JSONObject object = jsonArray.getJSONObject(i);
							// "id" is required. An element without it throws, and the method
							// returns null.
							video.nextPageId = object.getInt("id");
							if (object.has("type")) {
								video.forwardType = object.getString("type");
							}
							if (object.has("media")) {
								object = object.getJSONObject("media");
								if (object.has("channel")) {
									// jsonToArrayListForVideo also merges a "channel" key into the
									// same Video it is filling. So the outer video takes the
									// channel's values for shared keys as well, and those keys end
									// up equal in both objects.
									jsonToArrayListForVideo(object, video);
									object = object.getJSONObject("channel");
									video.video = new Video();
									jsonToArrayListForVideo(object, video.video);
								} else {
									jsonToArrayListForVideo(object, video);
								}
							}
							buf.add(video);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Parses channel entries. "id", "idx", "name" and "icon" are all required, so one entry
	 * missing any of them makes the method return null.
	 */
	public static ArrayList<Channel> channel(String json) {
		ArrayList<Channel> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Channel>();
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Channel video = new Channel();
							JSONObject object = jsonArray.getJSONObject(i);
							video.id = object.getInt("id");
							video.idx = object.getInt("idx");
							video.name = object.getString("name");
							video.icon = object.getString("icon");
							buf.add(video);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Fills the caller's list from a forwarded-media response and returns the server "total".
	 * Returns -1 for short input, a non-200 status, a null list or a missing total. Items can
	 * still be added when -1 comes back only because "total" was absent. Parse errors are
	 * swallowed, leaving the items already added and the total already read. Elements are handled
	 * as in videoListBubble.
	 */
	public static int videoListFriendMedia(String json, ArrayList<Video> buf) {
		int total = -1;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if ((status == 200) && (buf != null)) {
						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							// Returning before "result" is read means a zero total never touches
							// the caller's list.
							if (total == 0) {
								return total;
							}
						}
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Video video = new Video();
							JSONObject object = jsonArray.getJSONObject(i);
							video.nextPageId = object.getInt("id");

							if (object.has("type")) {
								video.forwardType = object.getString("type");
							}

							if (object.has("media")) {
								object = object.getJSONObject("media");
								if (object.has("channel")) {
									jsonToArrayListForVideo(object, video);
									object = object.getJSONObject("channel");
									video.video = new Video();
									jsonToArrayListForVideo(object, video.video);
								} else {
									jsonToArrayListForVideo(object, video);
								}
							}
							buf.add(video);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Parses conversation summaries into Messages through jsonToArrayListForMessage. Any
	 * exception, including a missing "result", returns null without logging.
	 */
	public static ArrayList<Message> messageList(String json) {
		ArrayList<Message> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Message>();
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("result"));
						for (int i = 0; i < jsonArray.length(); i++) {
							Message video = new Message();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonToArrayListForMessage(object, video);
							buf.add(video);
						}
					}
				}
			} catch (Exception e) {
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Reads an update-check response. "force", "location", "msg", "status", "ver", "text" and
	 * "debug" are all required at the top level next to "status", and a missing or mistyped one
	 * makes the method return null.
	 */
	public static Version version(String json) {
		Version buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new Version();
						buf.force = jsonObject.getBoolean("force");
						buf.location = jsonObject.getString("location");
						buf.msg = jsonObject.getString("msg");
						buf.status = jsonObject.getInt("status");
						buf.ver = jsonObject.getInt("ver");
						buf.text = jsonObject.getString("text");
						buf.debug = jsonObject.getBoolean("debug");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Returns the first comment of a "result" array. Returns null for empty text, an empty array,
	 * a non-200 status or a parse error. It uses StringUtil.isEmpty instead of the three-character
	 * check the other methods use.
	 */
	public static Comment comment(String json) {
		Comment comment = null;
		if (StringUtil.isEmpty(json)) {
			return comment;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("status")) {
				int status = jsonObject.getInt("status");
				if (status == 200) {
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray.length() == 0) {
						return comment;
					}
					comment = new Comment();
					// Only element 0 is used; any further comments in the array are ignored.
					jsonToArrayListForComment(jsonArray.getJSONObject(0),
							comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * Parses a comment list. An empty "result" array returns null rather than an empty list, so
	 * null covers both "no comments" and a failed parse.
	 */
	public static ArrayList<Comment> commentList(String json) {
		ArrayList<Comment> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if (jsonArray.length() == 0) {
							return null;
						}
						buf = new ArrayList<Comment>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Comment video = new Comment();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonToArrayListForComment(object, video);
							buf.add(video);
						}
					}
				}
			} catch (Exception e) {
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Parses one message from a "result" object and swallows every exception. Once the Message is
	 * created it is returned even if filling stopped early, because jsonToArrayListForMessage
	 * catches its own errors.
	 */
	public static Message message(String json) {
		Message buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONObject object = jsonObject.getJSONObject("result");
						buf = new Message();
						jsonToArrayListForMessage(object, buf);
					}
				}
			} catch (Exception e) {

			}
		}
		return buf;
	}

	/**
	 * Fills a Message from a conversation entry. "msgCnt" and "unreadCnt" are read from the entry
	 * itself. If the entry has a "lastMsg" object, every later key, including "user", is read from
	 * that nested object instead. Only the user's "icon", "nick", "suid" and "url" go into the new
	 * User; other user keys are ignored.
	 */
	public static void jsonToArrayListForMessage(JSONObject object, Message video) {
		try {
			if (object.has("msgCnt")) {
				video.messageCount = object.getInt("msgCnt");
			}
			if (object.has("unreadCnt")) {
				video.unreadCount = object.getInt("unreadCnt");
			}
			if (object.has("lastMsg")) {
				// Reassigning object here moves the remaining lookups into the last message.
				// Moving this step earlier would make the two counts be read from the nested
				// object instead of the entry.
				object = object.getJSONObject("lastMsg");
			}
			if (object.has("action")) {
				video.action = object.getInt("action");
			}
			if (object.has("content")) {
				video.content = object.getString("content");
			}
			if (object.has("createTime")) {
				video.createTime = object.getLong("createTime");
			}
			if (object.has("id")) {
				video.id = object.getInt("id");
			}
			if (object.has("self")) {
				video.self = object.getString("self");
			}
			if (object.has("status")) {
				video.status = object.getInt("status");
			}
			if (object.has("user")) {
				object = object.getJSONObject("user");
				video.user = new User();
				if (object.has("icon")) {
					video.user.icon = object.getString("icon");
				}
				if (object.has("nick")) {
					video.user.nick = object.getString("nick");
				}
				if (object.has("suid")) {
					video.user.suid = object.getString("suid");
				}
				if (object.has("url")) {
					video.user.url = object.getString("url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies comment keys into an existing Comment, each only if present. "cmtcnt" goes to total
	 * and the "weibo" keys go to the sinaWeibo fields. fromUser and toUser are filled into User
	 * objects the Comment already holds, so those must be non-null.
	 */
	public static void jsonToArrayListForComment(JSONObject object,
			Comment video) {
		try {
			if (object.has("content"))
				video.content = object.getString("content");
			if (object.has("createTime"))
				video.createTime = object.getLong("createTime");
			if (object.has("id"))
				video.id = object.getInt("id");
			if (object.has("parentContent"))
				video.parentContent = object.getString("parentContent");
			if (object.has("scid"))
				video.scid = object.getString("scid");
			if (object.has("toSuid"))
				video.toSuid = object.getString("toSuid");
			if (object.has("type"))
				video.type = object.getString("type");
			if (object.has("scmtid"))
				video.scmtid = object.getString("scmtid");
			if (object.has("cmtcnt"))
				video.total = object.getInt("cmtcnt");
			if (object.has("weiboIcon"))
				video.sinaWeiboIcon = object.getString("weiboIcon");
			if (object.has("weiboId"))
				video.sinaWeiboId = object.getString("weiboId");
			if (object.has("weiboNick"))
				video.sinaWeiboNick = object.getString("weiboNick");

			// This runs after the flat keys, so a parent's "content" and "type" replace any
			// top-level "parentContent" and "type". Both keys are required inside "parent". A
			// missing one throws and skips the fromUser and toUser steps below.
			if (object.has("parent")) {
				JSONObject parent = object.getJSONObject("parent");
				video.parentContent = parent.getString("content");
				video.type = parent.getString("type");
			}

			if (object.has("fromUser")) {
				jsonToUser(object.getJSONObject("fromUser"), video.fromUser);
			}

			if (object.has("toUser")) {
				jsonToUser(object.getJSONObject("toUser"), video.toUser);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the two users of a single follow event; each side is optional.
	 */
	public static void jsonToArrayListForFollow(JSONObject object,
			Follow video) {
		try {
			if (object.has("fromUser")) {
				jsonToUser(object.getJSONObject("fromUser"), video.fromUser);
			}

			if (object.has("toUser")) {
				jsonToUser(object.getJSONObject("toUser"), video.toUser);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like jsonToArrayListForFollow, but "toUser" is an array and each entry is appended to
	 * toUserList. That list must already exist, and entries already in it are kept.
	 */
	public static void jsonToArrayListForFollowMul(JSONObject object, Follow video) {
		try {
			if (object.has("fromUser")) {
				jsonToUser(object.getJSONObject("fromUser"), video.fromUser);
			}

			if (object.has("toUser")) {
				JSONArray array = object.getJSONArray("toUser");

				for (int i = 0; i < array.length(); i++) {
					User user = new User();
					jsonToUser(array.getJSONObject(i), user);
					video.toUserList.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a user from a "result" object without checking "status". All exceptions are
	 * swallowed, so the User may be left partly filled.
	 */
	public static void jsonStringToUser(String jsonStr, User buf) {
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("result")) {
					JSONObject object = jsonObject.getJSONObject("result");
					jsonToUser(object, buf);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Merges user keys into an existing User, copying each key only when present, so a reused User
	 * keeps older values. The order of the checks decides which key wins: "eventCnt" counts
	 * replace "fansCnt" and "followCnt", "mediaCnt" replaces "mediaPublic" and "mediaShared", and
	 * top-level "url", "desc", "email", "gender" and "area" replace those inside "ext". A mistyped
	 * value stops the method at that key and leaves every later field untouched.
	 */
	public static void jsonToUser(JSONObject object, User buf) {
		try {
			if (object.has("fansCnt")) {
				buf.fansCount = object.getLong("fansCnt");
			}
			if (object.has("followCnt")) {
				buf.followCount = object.getLong("followCnt");
			}
			// The top-level "cover" is read first, so a "cover" inside "ext" replaces it.
			if (object.has("cover")) {
				buf.cover = object.getString("cover");
			}

			if (object.has("sinaExpire")) {
				buf.expiredTime = object.getLong("sinaExpire");
			}
			if (object.has("isFirstLogin")) {
				buf.isFirstLogin = object.getBoolean("isFirstLogin");
			}
			if (object.has("mediaPublic")) {
				buf.mediaPublicCount = object.getLong("mediaPublic");
			}
			if (object.has("mediaShared")) {
				buf.mediaShareCount = object.getLong("mediaShared");
			}

			// Example: "fansCnt" 10 together with eventCnt.fans 12 leaves fansCount at 12, because
			// this block runs later.
			if (object.has("eventCnt")) {
				JSONObject eventCnt = object.getJSONObject("eventCnt");
				if (eventCnt.has("event")) {
					buf.eventCount = eventCnt.getInt("event");
				}
				if (eventCnt.has("fans")) {
					buf.fansCount = eventCnt.getInt("fans");
				}
				if (eventCnt.has("follow")) {
					buf.followCount = eventCnt.getInt("follow");
				}
			}

			if (object.has("mediaCnt")) {
				JSONObject jsonObject = object.getJSONObject("mediaCnt");
				if (jsonObject.has("media")) {
					buf.mediaCount = jsonObject.getInt("media");
				}
				if (jsonObject.has("public")) {
					buf.mediaPublicCount = jsonObject.getInt("public");
				}
				if (jsonObject.has("shared")) {
					buf.mediaShareCount = jsonObject.getInt("shared");
				}
				if (jsonObject.has("total")) {
					buf.mediaTotal = jsonObject.getInt("total");
				}
			}

			if (object.has("v")) {
				buf.sinaV = object.getBoolean("v");
			}

			if (object.has("weiboInfo")) {
				JSONObject jsonObject = object.getJSONObject("weiboInfo");
				if (jsonObject.has("weiboFans")) {
					buf.sinaWeiboFansCount = jsonObject.getInt("weiboFans");
				}
				// sinaWeiboId can be set three times in this method: here, from "sinaPaikeId", and
				// from a top-level "weiboId". The last of these that is present wins.
				if (jsonObject.has("weiboId")) {
					buf.sinaWeiboId = jsonObject.getString("weiboId");
				}
				if (jsonObject.has("weiboFansNice")) {
					buf.sinaWeiboFansNice = jsonObject
							.getString("weiboFansNice");
				}
				if (jsonObject.has("vReason")) {
					buf.sinaVReason = jsonObject.getString("vReason");
				}
			}

			if (object.has("ext")) {
				JSONObject jsonObject = object.getJSONObject("ext");
				if (jsonObject.has("cover")) {
					buf.cover = jsonObject.getString("cover");
				}
				if (jsonObject.has("url")) {
					buf.url = jsonObject.getString("url");
				}
				if (jsonObject.has("desc")) {
					buf.desc = jsonObject.getString("desc");
				}
				if (jsonObject.has("email")) {
					buf.email = jsonObject.getString("email");
				}
				if (jsonObject.has("regTime")) {
					buf.regTime = jsonObject.getLong("regTime");
				}
				if (jsonObject.has("regTimeNice")) {
					buf.regTimeNice = jsonObject.getString("regTimeNice");
				}
				if (jsonObject.has("gender")) {
					buf.gender = jsonObject.getInt("gender");
				}
				if (jsonObject.has("area")) {
					buf.region = jsonObject.getString("area");
				}
			}

			if (object.has("sign")) {
				JSONObject jsonObject = object.getJSONObject("sign");
				if (jsonObject.has("total")) {
					buf.signVideoCount = jsonObject.getInt("total");

					// Sign videos are parsed only when the count is above zero and a "result"
					// array exists; otherwise signVideos keeps its earlier value. Each entry goes
					// through jsonToArrayListForVideo.
					if (buf.signVideoCount > 0 && jsonObject.has("result")) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						buf.signVideos = new ArrayList<Video>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Video video = new Video();
							jsonToArrayListForVideo(jsonArray.getJSONObject(i),
									video);
							buf.signVideos.add(video);
						}
					}
				}
			}

			if (object.has("bindSinaPaike")) {
				// Each bind and unbind flag is a separate optional boolean, so a response can
				// update one account link without touching the others.
				buf.isSina = object.getBoolean("bindSinaPaike");
			}
			if (object.has("sinaPaikeId")) {
				buf.sinaWeiboId = object.getString("sinaPaikeId");
			}
			if (object.has("unbindSinaPaike")) {
				buf.unbindSinaWeibo = object.getBoolean("unbindSinaPaike");
			}
			if (object.has("bindQWeibo")) {
				buf.isQq = object.getBoolean("bindQWeibo");
			}
			if (object.has("unbindQWeibo")) {
				buf.unbindQWeibo = object.getBoolean("unbindQWeibo");
			}
			if (object.has("bindRenWeibo")) {
				buf.isRenRen = object.getBoolean("bindRenWeibo");
			}
			if (object.has("unbindRenren")) {
				buf.unbindRenRen = object.getBoolean("unbindRenren");
			}
			if (object.has("sinaPaike")) {
				JSONObject sinaPaike = object.getJSONObject("sinaPaike");
				if (sinaPaike.has("weiboNick")) {
					buf.sinaUsername = sinaPaike.getString("weiboNick");
				}
				if (sinaPaike.has("weiboToken")) {
					buf.sinaToken = sinaPaike.getString("weiboToken");
					// tokens starting with "2." carry "token|secret" in the secret field
					if (buf.sinaToken.startsWith("2.")) {
						if (sinaPaike.has("weiboTokenSecret")) {
							buf.sinaTokenSecret = sinaPaike
									.getString("weiboTokenSecret");
							// The split pattern is a character class because a bare "|" is regex
							// alternation and would split between every character. Example: secret
							// "abc|def" leaves sinaToken "abc" and sinaTokenSecret "def". A secret
							// without "|" yields one part, so the values read from the server stay
							// as they are.
							String[] temp = buf.sinaTokenSecret.split("[|]");
							if (temp != null && temp.length > 1) {
								buf.sinaToken = buf.sinaTokenSecret.split("[|]")[0];
								buf.sinaTokenSecret = buf.sinaTokenSecret
										.split("[|]")[1];
							}
						}
					} else {
						// For tokens without the "2." prefix, the secret is copied unchanged.
						if (sinaPaike.has("weiboTokenSecret")) {
							buf.sinaTokenSecret = sinaPaike
									.getString("weiboTokenSecret");
						}
					}

				}
			}
			if (object.has("qWeibo")) {
				JSONObject qWeibo = object.getJSONObject("qWeibo");
				if (qWeibo.has("weiboNick")) {
					buf.tencentUsername = qWeibo.getString("weiboNick");
				}
				if (qWeibo.has("weiboToken")) {
					buf.tencentToken = qWeibo.getString("weiboToken");
				}
				if (qWeibo.has("weiboTokenSecret")) {
					buf.tencentTokenSecret = qWeibo
							.getString("weiboTokenSecret");
				}
			}
			if (object.has("renWeibo")) {
				JSONObject renWeibo = object.getJSONObject("renWeibo");
				if (renWeibo.has("weiboNick")) {
					buf.renrenUsername = renWeibo.getString("weiboNick");
				}
				if (renWeibo.has("weiboToken")) {
					buf.renrenToken = renWeibo.getString("weiboToken");
				}
				if (renWeibo.has("weiboTokenSecret")) {
					buf.renrenTokenSecret = renWeibo
							.getString("weiboTokenSecret");
				}
			}

			if (object.has("msgCnt")) {
				buf.messageCount = object.getLong("msgCnt");
			}
			if (object.has("type")) {
				buf.type = object.getInt("type");
			}
			if (object.has("msg")) {
				buf.message = object.getString("msg");
			}
			if (object.has("icon")) {
				buf.icon = object.getString("icon");
			}
			if (object.has("loginName")) {
				buf.username = object.getString("loginName");
			}
			if (object.has("nick")) {
				buf.nick = object.getString("nick");
			}
			if (object.has("suid")) {
				buf.suid = object.getString("suid");
			}
			if (object.has("token")) {
				buf.token = object.getString("token");
			}
			if (object.has("url")) {
				buf.url = object.getString("url");
			}
			if (object.has("desc")) {
				buf.desc = object.getString("desc");
			}
			if (object.has("email")) {
				buf.email = object.getString("email");
			}
			if (object.has("gender")) {
				buf.gender = object.getInt("gender");
			}
			if (object.has("phone")) {
				buf.mobliePhone = object.getString("phone");
			}
			if (object.has("canlive")) {
				buf.canlive = object.getBoolean("canlive");
			}
			if (object.has("area")) {
				buf.region = object.getString("area");
			}
			if (object.has("otherLoginMode")) {
				buf.otherLoginMode = object.getInt("otherLoginMode");
			}
			if (object.has("weiboId")) {
				buf.sinaWeiboId = object.getString("weiboId");
			}

			if (object.has("weiboNick")) {
				buf.weiboNick = object.getString("weiboNick");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges a video object into an existing Video, copying only present keys, so the order of
	 * checks decides which key wins for a shared field. "picBig" beats a string "pic", "fn" beats
	 * "orgFileName", "content" beats "t", and "forwardTime" beats "createTime". The nested "stat",
	 * "ext" and "ext2" blocks override the flat counters, title, status and length. "pagedcmt",
	 * "comment", "with", "mark" and "visit" build lists, and a "channel" object is merged into
	 * this same Video last.
	 */
	public static void jsonToArrayListForVideo(JSONObject object, Video video) {
		try {
			if (object.has("guid")) {
				video.guid = object.getString("guid");
			}
			if (object.has("status")) {
				video.status = object.getInt("status");
			}
			if (object.has("upprocess")) {
				video.upProcess = object.getInt("upprocess");
			}
			if (object.has("hintText")) {
				video.hintText = object.getString("hintText");
			}
			if (object.has("ccnt")) {
				video.commentCount = object.getLong("ccnt");
			}
			if (object.has("scid")) {
				video.scid = object.getString("scid");
			}
			if (object.has("fileSize")) {
				video.fileSize = object.getString("fileSize");
			}
			if (object.has("createTime")) {
				video.createTime = object.getLong("createTime");
			}
			if (object.has("desc")) {
				video.description = object.getString("desc");
			}
			if (object.has("icon")) {
				video.icon = object.getString("icon");
			}
			if (object.has("pic")) {
				video.bigPic = object.getString("pic");
			}
			if (object.has("picBig")) {
				// A string "pic" is first stored in bigPic, and "picBig" replaces it when both are
				// sent.
				video.bigPic = object.getString("picBig");
			}
			if (object.has("picMiddle")) {
				video.middlePic = object.getString("picMiddle");
			}
			if (object.has("picSmall")) {
				video.smallPic = object.getString("picSmall");
			}
			if (object.has("isPub")) {
				video.isPub = object.getInt("isPub");
			}
			if (object.has("location")) {
				video.location = object.getString("location");
			}
			if (object.has("locationText")) {
				video.locationText = object.getString("locationText");
			}
			if (object.has("length")) {
				video.timeLength = object.getInt("length");
			}
			if (object.has("lengthNice")) {
				video.lengthNice = object.getString("lengthNice");
			}
			if (object.has("nick")) {
				video.nick = object.getString("nick");
			}

			if (object.has("orgFileName")) {
				video.fileName = object.getString("orgFileName");
			}
			// "fn" is checked after "orgFileName", so it wins when both exist.
			if (object.has("fn")) {
				video.fileName = object.getString("fn");
			}

			if (object.has("scnt")) {
				video.shareCount = object.getLong("scnt");
			}
			if (object.has("dcnt")) {
				video.downloadCount = object.getLong("dcnt");
			}
			if (object.has("suid")) {
				video.suid = object.getString("suid");
			}
			if (object.has("t")) {
				video.title = object.getString("t");
			}
			if (object.has("andext")) {
				video.videoType = object.getString("andext");
			}
			if (object.has("type")) {
				video.type = object.getInt("type");
			}
			if (object.has("url")) {
				video.url = object.getString("url");
			}
			if (object.has("vcnt")) {
				video.viewCount = object.getInt("vcnt");
			}
			if (object.has("vcntNice")) {
				video.viewCountNice = object.getString("vcntNice");
			}
			if (object.has("content")) {
				// "content" replaces a title taken from "t", and an "ext" block's "t" below
				// replaces both.
				video.title = object.getString("content");
			}
			if (object.has("forwardTime")) {
				// "forwardTime" replaces createTime, so createTime holds the forward time when
				// both keys are sent. "ext2" can replace it again.
				video.createTime = object.getLong("forwardTime");
			}
			if (object.has("publicType")) {
				video.publicType = object.getString("publicType");
			}
			if (object.has("stream")) {
				video.streamUrl = object.getString("stream");
			}
			if (object.has("selfmark")) {
				video.selfMark = object.getInt("selfmark");
			}
			if (object.has("cmt")) {
				video.comment = new Comment();
				jsonToArrayListForComment(object.getJSONObject("cmt"),
						video.comment);
			}
			// optJSONObject returns null when "pic" is a plain string, so this branch runs only
			// for the object form. base is prefixed to the m and s paths: base "img/" with m
			// "a_m.jpg" gives middlePic "img/a_m.jpg".
			if (object.optJSONObject("pic") != null) {
				JSONObject pic = object.getJSONObject("pic");
				String base = pic.getString("base");
				video.middlePic = base + pic.getString("m");
				video.smallPic = base + pic.getString("s");
			}

			// Every key in "stat" is required. A missing one throws, which ends the whole method
			// and skips "stream", the comment and user lists, "ext", "ext2", "mark", "visit" and
			// "channel" below.
			if (object.has("stat")) {
				JSONObject stat = object.getJSONObject("stat");
				video.commentCount = stat.getInt("ccnt");
				video.downloadCount = stat.getInt("dcnt");
				video.viewCount = stat.getInt("vcnt");
				video.viewCountNice = stat.getString("vcntNice");
				video.shareCount = stat.getInt("scnt");
				video.hotCount = stat.getInt("hcnt");
				video.goodCount = stat.getInt("lcnt");
			}

			// This is the same object-or-string test as for "pic". A string "stream" was already
			// copied to streamUrl above. The object form sets streamUrl from its "base" and
			// videoType from its "and" value.
			if (object.optJSONObject("stream") != null) {
				JSONObject stream = object.getJSONObject("stream");
				video.streamUrl = stream.getString("base");
				video.videoType = stream.getString("and");
			}

			// commentTotal and a fresh comments list are set only for a positive total. A later
			// "comment" block with a positive total replaces both.
			if (object.has("pagedcmt")) {
				JSONObject pagedcmt = object.getJSONObject("pagedcmt");
				if (pagedcmt.has("total")
						&& pagedcmt.getInt("total") > 0) {
					video.commentTotal = pagedcmt.getInt("total");
					video.comments = new ArrayList<Comment>();
					if (pagedcmt.has("result")) {
						JSONArray jsonArray = pagedcmt.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Comment v = new Comment();
							JSONObject o = jsonArray.getJSONObject(i);
							jsonToArrayListForComment(o, v);
							video.comments.add(v);
						}
					}
				}
			}

			// withUsers is created only when the total is positive and "result" exists; otherwise
			// it keeps its earlier value.
			if (object.has("with")) {
				JSONObject with = object.getJSONObject("with");
				if (with.has("total")
						&& with.getInt("total") > 0) {
					if (with.has("result")) {
						video.withUsers = new ArrayList<User>();
						JSONArray jsonArray = with.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							User u = new User();
							JSONObject o = jsonArray.getJSONObject(i);
							jsonToUser(o, u);
							video.withUsers.add(u);
						}
					}
				}
			}

			// "finishTime", "lengthNice", "t", "status", "w", "h" and "length" are all required in
			// "ext". A missing one throws and ends the method, leaving the later blocks unread.
			// ownerUser is filled in place and must already exist.
			if (object.has("ext")) {
				JSONObject ext = object.getJSONObject("ext");

				video.finishTime = ext.getLong("finishTime");
				video.lengthNice = ext.getString("lengthNice");
				video.title = ext.getString("t");
				video.status = ext.getInt("status");
				video.width = ext.getInt("w");
				video.height = ext.getInt("h");
				if (ext.has("owner")) {
					jsonToUser(ext.getJSONObject("owner"), video.ownerUser);
				}

				if (ext.has("location")) {
					video.location = ext.getString("location");
				}

				if (ext.has("locationText")) {
					video.locationText = ext.getString("locationText");
				}

				video.timeLength = ext.getInt("length");
			}

			// "ext2" overrides createTime, guid, isPub and timeLength, and all four keys are
			// required.
			if (object.has("ext2")) {
				JSONObject ext2 = object.getJSONObject("ext2");

				video.createTime = ext2.getLong("createTime");
				video.guid = ext2.getString("guid");
				video.isPub = ext2.getInt("isPub");
				video.timeLength = ext2.getInt("length");
			}

			// Marks and visitors both use the Mark type. In each entry, "mark" and "user" are
			// optional, and the user is filled into the User the Mark already holds.
			if (object.has("mark")) {
				JSONObject markObj = object.getJSONObject("mark");
				if (markObj.has("total")
						&& markObj.getInt("total") > 0) {
					if (markObj.has("result")) {
						video.marks = new ArrayList<Mark>();
						JSONArray jsonArray = markObj.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Mark m = new Mark();
							JSONObject o = jsonArray.getJSONObject(i);
							if (o.has("mark"))
								m.mark = o.getInt("mark");
							if (o.has("user"))
								jsonToUser(o.getJSONObject("user"), m.user);
							video.marks.add(m);
						}
					}
				}
			}

			if (object.has("visit")) {
				JSONObject visit = object.getJSONObject("visit");
				if (visit.has("total")
						&& visit.getInt("total") > 0) {
					if (visit.has("result")) {
						video.visitors = new ArrayList<Mark>();
						JSONArray jsonArray = visit.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Mark m = new Mark();
							JSONObject o = jsonArray.getJSONObject(i);
							if (o.has("mark"))
								m.mark = o.getInt("mark");
							if (o.has("user"))
								jsonToUser(o.getJSONObject("user"), m.user);
							video.visitors.add(m);
						}
					}
				}
			}

			// This block sets the same commentTotal and comments fields as "pagedcmt" above.
			// Because it runs later, it wins when both carry a positive total.
			if (object.has("comment")) {
				JSONObject pageComment = object.getJSONObject("comment");
				if (pageComment.has("total")
						&& pageComment.getInt("total") > 0) {
					video.commentTotal = pageComment.getInt("total");
					video.comments = new ArrayList<Comment>();
					if (pageComment.has("result")) {
						JSONArray jsonArray = pageComment
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Comment v = new Comment();
							JSONObject o = jsonArray.getJSONObject(i);
							jsonToArrayListForComment(o, v);
							video.comments.add(v);
						}
					}
				}
			}
			// The channel object is merged into this same Video rather than a nested one, so its
			// keys overwrite anything set above. It runs last, so it wins every conflict, and its
			// own nested blocks are processed by the recursive call.
			if (object.has("channel")) {
				jsonToArrayListForVideo(object.getJSONObject("channel"), video);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the list from a friend search and returns the server total. Returns -1 for short
	 * input, or when the total is positive but the list is null. Returns 0 when the status is not
	 * 200, "total" is missing, or parsing fails before the total is read. Only entries with a
	 * "user" object are added, so the list can be shorter than the total.
	 */
	public static int friendSearchResult(String json, ArrayList<Friend> buf){
		int total = -1;
		if ((json != null) && (json.trim().length() >= 3)) {
			total = 0;
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if ((status == 200) && jsonObject.has("total")) {
						total = jsonObject.getInt("total");
						if (total > 0) {
							// The null check runs only after a positive total, so a zero total
							// with a null list still returns 0.
							if(buf == null){
								return -1;
							}

							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("result"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Friend video = new Friend();
								JSONObject object = jsonArray.getJSONObject(i);

								if (object.has("common")) {
									video.common = object.getInt("common");
								}
								if (object.has("type")) {
									video.type = object.getInt("type");
								}
								if (object.has("msg")) {
									video.recommendReason = object.getString("msg");
								}
								if (object.has("v")) {
									video.isVip = object.getBoolean("v");
								}

								if (object.has("user")) {
									// The entry-level "common", "type", "msg" and "v" are read
									// first. jsonToArrayListForFriend then reads the nested user,
									// and that user's own "type", "msg" and "v" keys replace them.
									object = object.getJSONObject("user");
									jsonToArrayListForFriend(object, video);
									buf.add(video);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Parses a friend list. An absent or zero "total" gives an empty list without reading
	 * "result".
	 */
	public static ArrayList<Friend> friendList(String json) {
		ArrayList<Friend> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Friend>();

						if (jsonObject.has("total") && jsonObject.getInt("total") > 0) {
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("result"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Friend video = new Friend();
								JSONObject object = jsonArray.getJSONObject(i);
								jsonToArrayListForFriend(object, video);
								buf.add(video);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Works like friendList, but returns a ListExt whose total is set only when the server total
	 * is positive; otherwise the default stays.
	 */
	public static ListExt<Friend> friendList2(String json) {
		ListExt<Friend> buf = null;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ListExt<Friend>();
						if (jsonObject.has("total") && jsonObject.getInt("total") > 0) {
							buf.total = jsonObject.getInt("total");
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("result"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Friend video = new Friend();
								JSONObject object = jsonArray.getJSONObject(i);
								jsonToArrayListForFriend(object, video);
								buf.add(video);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Parses a friend list whose success marker is "ret" equal to 0. The "data" object's "info"
	 * array gives each friend's "name" and "head" icon, both required, and "curnum" goes to total.
	 * Returns an empty ListExt when "data" is absent. Returns null for a non-zero "ret", after
	 * logging "msg" and "errcode", and also null on a parse error. This method has no length guard
	 * before parsing.
	 */
	public static ListExt<Friend> tencentFriendList(String json) {
		try {
			JSONObject response = new JSONObject(json);
			if (response.has("ret")) {
				int ret = response.getInt("ret");
				if (ret == 0) {
					ListExt<Friend> data = new ListExt<Friend>();
					if (response.has("data")) {
						JSONObject dataJson = response.getJSONObject("data");
						JSONArray info = dataJson.getJSONArray("info");
						if (dataJson.has("hasnext")) {
							int hasNext = dataJson.getInt("hasnext");
							if (hasNext == 0) {
								data.hasNext = true;
							} else {
								data.hasNext = false;
							}
						}

						if (dataJson.has("curnum"))
							data.total = dataJson.getInt("curnum");

						for (int i = 0; i < info.length(); i++) {
							Friend friend = new Friend();
							JSONObject object = info.getJSONObject(i);
							friend.name = object.getString("name");
							friend.icon = object.getString("head");
							data.add(friend);
						}
					}
					return data;
				} else {
					YixiaLog.systemErr("msg:" + response.getString("msg"));
					YixiaLog.systemErr("errcode:"
							+ response.getString("errcode"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This overload reads only the count. Returns -1 for short input, or for a positive total with
	 * a null list. Otherwise returns the total, or 0 when the status or "total" is missing. It
	 * adds no entries to the list.
	 */
	public static int friendList(String json, ArrayList<Friend> buf) {
		int total = 0;
		if ((json != null) && (json.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							if(total > 0 && buf == null){
								return -1;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			return -1;
		}
		return total;
	}

	/**
	 * Copies friend keys into an existing Friend, each only if present: "nick" goes to name, "msg"
	 * to recommendReason and "v" to isVip.
	 */
	public static void jsonToArrayListForFriend(JSONObject object, Friend video) {
		try {
			if (object.has("fansCnt")) {
				video.fansCount = object.getInt("fansCnt");
			}
			if (object.has("icon")) {
				video.icon = object.getString("icon");
			}
			if (object.has("nick")) {
				video.name = object.getString("nick");
			}
			if (object.has("suid")) {
				video.suid = object.getString("suid");
			}
			if (object.has("type")) {
				video.type = object.getInt("type");
			}
			if (object.has("url")) {
				video.url = object.getString("url");
			}

			if (object.has("followCnt"))
				video.followCnt = object.getInt("followCnt");
			if (object.has("mediaCnt"))
				video.mediaCnt = object.getInt("mediaCnt");

			if (object.has("mediaPublic")) {
				video.mediaPublic = object.getInt("mediaPublic");
			}

			if (object.has("mediaShared")) {
				video.mediaShared = object.getInt("mediaShared");
			}

			if (object.has("forwardCnt")) {
				video.forwardCnt = object.getInt("forwardCnt");
			}

			if (object.has("msg")) {
				video.recommendReason = object.getString("msg");
			}
			if (object.has("v")) {
				video.isVip = object.getBoolean("v");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same mapping as jsonToArrayListForFriend, but without "forwardCnt" and "v".
	 */
	public static void jsonToArrayListForFriend2(JSONObject object, Friend video) {
		try {
			if (object.has("fansCnt")) {
				video.fansCount = object.getInt("fansCnt");
			}
			if (object.has("icon")) {
				video.icon = object.getString("icon");
			}
			if (object.has("nick")) {
				video.name = object.getString("nick");
			}
			if (object.has("suid")) {
				video.suid = object.getString("suid");
			}
			if (object.has("type")) {
				video.type = object.getInt("type");
			}
			if (object.has("url")) {
				video.url = object.getString("url");
			}

			if (object.has("followCnt"))
				video.followCnt = object.getInt("followCnt");
			if (object.has("mediaCnt"))
				video.mediaCnt = object.getInt("mediaCnt");

			if (object.has("mediaPublic")) {
				video.mediaPublic = object.getInt("mediaPublic");
			}

			if (object.has("mediaShared")) {
				video.mediaShared = object.getInt("mediaShared");
			}

			if (object.has("msg")) {
				video.recommendReason = object.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the list with friend entries and returns the total. Returns -1 for short input, or for
	 * a positive total with a null list. Returns 0 for a status other than 200 or a missing total.
	 * Entries without "user" are skipped. "v" is read after the entry is added, which still takes
	 * effect because the list holds the same Friend object.
	 */
	public static int maybeKnow(String json, ArrayList<Friend> buf) {
		int total = -1;
		if ((json != null) && (json.trim().length() >= 3)) {
			total = 0;
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						new ArrayList<Friend>();

						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							if (total > 0) {
								if (buf == null) {
									return -1;// total > 0 and buf is null
								}

								JSONArray jsonArray = new JSONArray(
										jsonObject.getString("result"));
								for (int i = 0; i < jsonArray.length(); i++) {
									Friend video = new Friend();
									JSONObject object = jsonArray.getJSONObject(i);
									if (object.has("common")) {
										video.common = object.getInt("common");
									}
									if (object.has("type")) {
										video.type = object.getInt("type");
									}
									if (object.has("msg")) {
										video.recommendReason = object
												.getString("msg");
									}

									if (object.has("user")) {
										JSONObject userObject = object.getJSONObject("user");
										jsonToArrayListForFriend(userObject, video);
										buf.add(video);
									}
									if (object.has("v")) {
										video.isVip = object.getBoolean("v");
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Returns "status", or 0 when it is absent or the input is short. Separately from the status,
	 * any "newToken" is stored both in shared preferences under USERINFO and TOKEN_YIXIA and on
	 * the application's current user.
	 */
	public static int changePassword(String jsonStr) {
		int respond = 0;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					respond = jsonObject.getInt("status");
				}

				// Token handling does not depend on the status read above, so a new token is saved
				// even from a non-200 response.
				if (jsonObject.has("newToken")) {
					String tokenNew = jsonObject.getString("newToken");
					Utils.putSharePreference(VideoApplication.getInstance()
							.getApplicationContext(),
							User.TOKEN.USERINFO.toString(),
							User.TOKEN.TOKEN_YIXIA.toString(), tokenNew);
					VideoApplication.getInstance().user.token = tokenNew;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Returns the status, or 0 if it is absent. On a non-200 status, "msg" is copied to lastError.
	 * On 200, lastError is set to null and a non-empty "cover" updates the current user's cover
	 * and is written to the USERINFO preferences. commit() writes synchronously.
	 */
	public static int changeUser(String jsonStr) {
		int respond = 0;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					respond = jsonObject.getInt("status");
					if (respond != 200) {
						if (jsonObject.has("msg")) {
							lastError = jsonObject.getString("msg");
						}
					} else {
						lastError = null;
						if (jsonObject.has("cover")) {
							String coverString = jsonObject.getString("cover");
							if (coverString != null
									&& coverString.length() != 0) {
								VideoApplication.getInstance().user.cover = coverString;
								SharedPreferences settings = VideoApplication
										.getInstance()
										.getApplicationContext()
										.getSharedPreferences(
												User.TOKEN.USERINFO.toString(),
												0);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString(
										User.TOKEN.USER_COVER.toString(),
										VideoApplication.getInstance().user.cover);
								editor.commit();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * 获取用户的信息
	 * 
	 * @param jsonStr
	 * @param user
	 */
	public static void user(String jsonStr, User user) {
		// Passes the whole top-level object to jsonToUser, so the user keys sit next to "status"
		// rather than under "result". user.status is set whenever a status is present, so callers
		// can check it to detect a failure.
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					user.status = jsonObject.getInt("status");
					if (user.status == 200) {
						jsonToUser(jsonObject, user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param jsonStr
	 * @param user
	 */
	public static void userForSignIn(String jsonStr, User user) {
		// Works like user(), but a non-200 response copies "msg" into lastError.
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					user.status = jsonObject.getInt("status");
					if (user.status == 200) {
						jsonToUser(jsonObject, user);
					} else if (jsonObject.has("msg")) {
						lastError = jsonObject.getString("msg");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static ArrayList<User> userList(String jsonStr) {
		ArrayList<User> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			// The list is created before parsing, so once the length check passes the method
			// returns a list, empty or partly filled, even when parsing fails. "status" is not
			// checked.
			buf = new ArrayList<User>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("result")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						User user = new User();
						JSONObject object = jsonArray.getJSONObject(i);
						jsonToUser(object, user);
						buf.add(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * Parses entries that each hold a "channel" array, a required "user" object and an optional
	 * "relation". Like userList, it ignores "status" and returns the list, possibly partial, once
	 * the length check passes. An entry without "user" stops parsing after its channels were
	 * filled but before it is added.
	 */
	public static ArrayList<StarObject> starList(String jsonStr) {
		ArrayList<StarObject> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			buf = new ArrayList<StarObject>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("result")) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("result"));
					for (int i = 0; i < jsonArray.length(); i++) {
						StarObject star = new StarObject();
						JSONObject object = jsonArray.getJSONObject(i);

						if (object.has("channel")) {
							for (int j = 0; j < object.getJSONArray("channel")
									.length(); j++) {
								Channel channel = new Channel();
								JSONObject channelJson = object.getJSONArray(
										"channel").getJSONObject(j);
								jsonObjectForChannel(channelJson, channel);
								star.channelList.add(channel);
							}
						}

						jsonToUser(object.getJSONObject("user"), star.user);

						if (object.has("relation")) {
							star.relation = object.getInt("relation");
						}

						buf.add(star);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * 微博好友信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<User> weiboFriendList(String jsonStr) {
		// Reads users from a "friends" array instead of "result". Once the length check passes, a
		// non-200 status or a missing key gives an empty list.
		ArrayList<User> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			buf = new ArrayList<User>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200 && jsonObject.has("friends")) {
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("friends"));
						for (int i = 0; i < jsonArray.length(); i++) {
							User user = new User();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonToUser(object, user);
							buf.add(user);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * 获取用户的粉丝信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<User> userListForStar(String jsonStr) {
		// Reads users from result.star without checking status, and gives an empty list when that
		// path is missing.
		ArrayList<User> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			buf = new ArrayList<User>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("result")
						&& jsonObject.getJSONObject("result").has("star")) {
					JSONArray jsonArray = jsonObject.getJSONObject("result")
							.getJSONArray("star");
					for (int i = 0; i < jsonArray.length(); i++) {
						User user = new User();
						JSONObject object = jsonArray.getJSONObject(i);
						jsonToUser(object, user);
						buf.add(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * Builds SquareData from three optional arrays under "result": "chan", "topic" and "user",
	 * each into its own list of Square. A list stays null when its key is absent. Returns null
	 * only for short input, a missing "result" or an error before the object was created. A later
	 * error returns the partly filled object.
	 */
	public static SquareData squareData(String jsonStr) {
		SquareData buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("result")) {
					buf = new SquareData();
					JSONObject object = jsonObject.getJSONObject("result");
					if (object.has("chan")) {
						buf.videoArrayList = new ArrayList<SquareData.Square>();
						JSONArray jsonArray = object.getJSONArray("chan");
						for (int i = 0; i < jsonArray.length(); i++) {
							// Square is an inner class, so each instance is created through the
							// SquareData that owns it.
							SquareData.Square square = buf.new Square();
							jsonToSquareData(jsonArray.getJSONObject(i), square);
							buf.videoArrayList.add(square);
						}
					}
					if (object.has("topic")) {
						buf.topicArrayList = new ArrayList<SquareData.Square>();
						JSONArray jsonArray = object.getJSONArray("topic");
						for (int i = 0; i < jsonArray.length(); i++) {
							SquareData.Square square = buf.new Square();
							jsonToSquareData(jsonArray.getJSONObject(i), square);
							buf.topicArrayList.add(square);
						}
					}
					if (object.has("user")) {
						buf.userArrayList = new ArrayList<SquareData.Square>();
						JSONArray jsonArray = object.getJSONArray("user");
						for (int i = 0; i < jsonArray.length(); i++) {
							SquareData.Square square = buf.new Square();
							jsonToSquareData(jsonArray.getJSONObject(i), square);
							buf.userArrayList.add(square);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * Copies the square keys as strings. Any error is ignored and leaves the remaining keys
	 * unread.
	 */
	public static void jsonToSquareData(JSONObject object,
			SquareData.Square square) {
		try {
			if (object.has("action"))
				square.action = object.getString("action");
			if (object.has("data"))
				square.data = object.getString("data");
			if (object.has("id"))
				square.id = object.getString("id");
			if (object.has("pic"))
				square.pic = object.getString("pic");
			if (object.has("title"))
				square.title = object.getString("title");
			if (object.has("type"))
				square.type = object.getString("type");
			if (object.has("weight"))
				square.weight = object.getString("weight");
		} catch (Exception e) {

		}
	}

	/**
	 * Updates the given user from a flat profile response. Returns -1 for short input and 0
	 * otherwise, even when parsing fails, so callers read user.status for the server result. The
	 * bind flags are also saved to the USERINFO preferences: the bound flags as text through
	 * Boolean.toString, and the unbind flags as the boolean value itself.
	 */
	public static int userInfo(String jsonStr, User user) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);

				if (jsonObject.has("status")) {
					user.status = jsonObject.getInt("status");
					if (user.status == 200) {
						if (jsonObject.has("fansCnt")) {
							user.fansCount = jsonObject.getLong("fansCnt");
						}
						if (jsonObject.has("followCnt")) {
							user.followCount = jsonObject.getLong("followCnt");
						}

						if (jsonObject.has("mediaCnt")) {
							user.mediaCount = jsonObject.getLong("mediaCnt");
						}
						if (jsonObject.has("mediaPublic")) {
							user.mediaPublicCount = jsonObject
									.getLong("mediaPublic");
						}
						if (jsonObject.has("mediaShared")) {
							user.mediaShareCount = jsonObject
									.getLong("mediaShared");
						}
						if (jsonObject.has("msgCnt")) {
							user.messageCount = jsonObject.getLong("msgCnt");
						}
						if (jsonObject.has("type")) {
							user.type = jsonObject.getInt("type");
						}
						if (jsonObject.has("msg")) {
							user.message = jsonObject.getString("msg");
						}
						if (jsonObject.has("icon")) {
							user.icon = jsonObject.getString("icon");
						}

						if (jsonObject.has("nick")) {
							user.nick = jsonObject.getString("nick");
						}
						if (jsonObject.has("suid")) {
							user.suid = jsonObject.getString("suid");
						}
						if (jsonObject.has("token")) {
							user.token = jsonObject.getString("token");
						}
						if (jsonObject.has("url")) {
							user.url = jsonObject.getString("url");
						}
						if (jsonObject.has("desc")) {
							user.desc = jsonObject.getString("desc");
						}
						if (jsonObject.has("email")) {
							user.email = jsonObject.getString("email");
						}
						if (jsonObject.has("gender")) {
							user.gender = jsonObject.getInt("gender");
						}
						if (jsonObject.has("bindSinaPaike")) {
							user.isSina = jsonObject.getBoolean("bindSinaPaike");
							Utils.putSharePreference(
									VideoApplication.getInstance()
											.getApplicationContext(),
									User.TOKEN.USERINFO.toString(),
									User.TOKEN.ISBUILD_SINA.toString(),
									Boolean.toString(user.isSina));
						}
						if (jsonObject.has("unbindSinaPaike")) {
							user.unbindSinaWeibo = jsonObject
									.getBoolean("unbindSinaPaike");
							Utils.putSharePreference(
									VideoApplication.getInstance()
											.getApplicationContext(),
									User.TOKEN.USERINFO.toString(),
									User.TOKEN.UNBINDSINAWEIBO.toString(),
									user.unbindSinaWeibo);
						}
						if (jsonObject.has("bindQWeibo")) {
							user.isQq = jsonObject.getBoolean("bindQWeibo");
							Utils.putSharePreference(
									VideoApplication.getInstance()
											.getApplicationContext(),
									User.TOKEN.USERINFO.toString(),
									User.TOKEN.ISBUILD_QQ.toString(),
									Boolean.toString(user.isQq));
						}
						if (jsonObject.has("unbindQWeibo")) {
							user.unbindQWeibo = jsonObject
									.getBoolean("unbindQWeibo");
							Utils.putSharePreference(
									VideoApplication.getInstance()
											.getApplicationContext(),
									User.TOKEN.USERINFO.toString(),
									User.TOKEN.UNBINDQWEIBO.toString(),
									user.unbindQWeibo);
						}
						if (jsonObject.has("sinaPaike")) {
							JSONObject sinaPaike = jsonObject
									.getJSONObject("sinaPaike");
							if (sinaPaike.has("weiboNick")) {
								user.sinaUsername = sinaPaike
										.getString("weiboNick");
							}
						}
						if (jsonObject.has("qWeibo")) {
							JSONObject qWeibo = jsonObject.getJSONObject("qWeibo");
							if (qWeibo.has("weiboNick")) {
								user.tencentUsername = qWeibo.getString("weiboNick");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This assignment after the try block runs on every path except short input, including
			// parse failures.
			respond = 0;
		}
		return respond;
	}

	/**
	 * Works like videoList, but entries are read only when "total" is positive. A zero or missing
	 * total gives an empty list.
	 */
	public static ArrayList<Video> square(String jsonStr) {
		ArrayList<Video> buf = null;

		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new ArrayList<Video>();
						if(jsonObject.has("total") && jsonObject.getInt("total") > 0)
						{
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("result"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Video video = new Video();
								JSONObject object = jsonArray.getJSONObject(i);
								jsonToArrayListForVideo(object, video);
								buf.add(video);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * Returns "type" from a successful follow response, otherwise -1. A non-200 response shows
	 * "msg" as a toast. A missing "type" or "msg" throws, is printed, and gives -1.
	 */
	public static int follow(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = jsonObject.getInt("type");
					} else {
						VideoApplication.getInstance().shortToast(
								jsonObject.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Works like follow, but never shows a toast.
	 */
	public static int followEx(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = jsonObject.getInt("type");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Returns 0 for status 200 and -1 for anything else; "type" is not read.
	 */
	public static int followEx2(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Returns true only when the status is 200 and "type" reads as an int. The switch has only a
	 * default branch, so every type value gives true. Every other outcome, including short input,
	 * falls through to false.
	 */
	public static boolean successFollow(String jsonStr) {
		boolean respond = true;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						int type = jsonObject.getInt("type");
						switch (type) {
						default:
							return respond;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = false;
		} else {
			respond = false;
		}
		return respond;
	}

	/**
	 * True only for text that parses with an integer status of 200.
	 */
	public static boolean isSuccess(String jsonStr) {
		boolean respond = false;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Returns 0 for any text that passes the length check, whatever it contains, and -1 otherwise.
	 * The status value read here does not affect the result.
	 */
	public static int isSuccess2(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					jsonObject.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * Returns the status when present, after setting lastError to "" on 200, or to "msg" when that
	 * key exists. Returns 0 when parsing fails or "status" is absent, and -1 for short input.
	 */
	public static int isSuccess3(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					respond = jsonObject.getInt("status");
					if (respond == 200) {
						lastError = "";
					} else {
						if (jsonObject.has("msg")) {
							lastError = jsonObject.getString("msg");
						}
					}
					return respond;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * Returns "relation" from a successful response and 0 on every failure, so a 0 result can also
	 * mean a relation of 0.
	 */
	public static int relation(String jsonStr) {
		int respond = 0;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = jsonObject.getInt("relation");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Builds a Remind of notification counters from a 200 response. "fans", "v2atme", "broadcast",
	 * "v2cmt" and "feed" each fill a matching sub-object that Remind must already hold. Any parse
	 * error returns null.
	 */
	public static Remind remind(String jsonStr) {
		Remind buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						buf = new Remind();
						// optInt gives 0 when "outdate" is absent or not numeric, so this line
						// never throws.
						buf.outdate = jsonObject.optInt("outdate");
						if (jsonObject.has("fans")) {
							JSONObject fansObj = jsonObject.getJSONObject("fans");
							if (fansObj.has("action"))
								buf.fans.action = fansObj.getString("action");
							if (fansObj.has("cnt"))
								buf.fans.cnt = fansObj.getInt("cnt");
							if (fansObj.has("text"))
								buf.fans.text = fansObj.getString("text");
							if (fansObj.has("data"))
								buf.fans.data = fansObj.getString("data");
							if (fansObj.has("fan")) {
								JSONObject fan = fansObj.getJSONObject("fan");
								// The fan is merged into the User already held by buf.fans.
								jsonToUser(fan, buf.fans.fansUser);
							}
						}
						if (jsonObject.has("v2atme")) {
							JSONObject fansObj = jsonObject.getJSONObject("v2atme");
							if (fansObj.has("action"))
								buf.atme.action = fansObj.getString("action");
							if (fansObj.has("data"))
								buf.atme.cnt = fansObj.getInt("data");
							if (fansObj.has("text"))
								buf.atme.text = fansObj.getString("text");
						}
						if (jsonObject.has("broadcast")) {
							JSONObject fansObj = jsonObject
									.getJSONObject("broadcast");
							if (fansObj.has("action"))
								buf.broadcast.action = fansObj
										.getString("action");
							if (fansObj.has("data"))
								buf.broadcast.data = fansObj.getInt("data");
							if (fansObj.has("text"))
								buf.broadcast.text = fansObj.getString("text");
						}
						if (jsonObject.has("v2cmt")) {
							JSONObject fansObj = jsonObject.getJSONObject("v2cmt");
							if (fansObj.has("action"))
								buf.cmt.action = fansObj.getString("action");
							if (fansObj.has("data"))
								buf.cmt.data = fansObj.getInt("data");
							if (fansObj.has("text"))
								buf.cmt.text = fansObj.getString("text");
						}

						YixiaLog.systemErr("jsonObject.has "
								+ jsonObject.has("merge"));
						if (jsonObject.has("merge")) {
							JSONObject fansObj = jsonObject
									.getJSONObject("follow");
							if (fansObj.has("action"))
								buf.fol.action = fansObj.getString("action");
							if (fansObj.has("data"))
								buf.fol.data = fansObj.getInt("data");
							if (fansObj.has("text"))
								buf.fol.text = fansObj.getString("text");

							YixiaLog.systemErr("remind.fol.data " + buf.fol.data);
						}

						if (jsonObject.has("feed")) {
							JSONObject fansObj = jsonObject.getJSONObject("feed");
							if (fansObj.has("action"))
								buf.newFeed.action = fansObj.getString("action");
							if (fansObj.has("text"))
								buf.newFeed.text = fansObj.getString("text");
							if (fansObj.has("data")) {
								buf.newFeed.data = fansObj.getString("data");
							}
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				buf = null;
			}
		}
		return buf;
	}

	/**
	 * http上传头像，返回新头像的url地址
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String httpUploadIcon(String jsonStr) {
		String iconNew = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("newIcon")) {
							iconNew = jsonObject.getString("newIcon");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return iconNew;
	}

	/**
	 * http上传封面，返回新封面的url地址
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String httpUploadCover(String jsonStr) {
		String coverNew = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("newCover")) {
							coverNew = jsonObject.getString("newCover");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return coverNew;
	}

	public static int httpErrorReport(String jsonStr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					respond = jsonObject.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	public static int searchResultForVideo(String jsonStr, ArrayList<Video> arr) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("total")) {
							respond = jsonObject.getInt("total");
						}
						if (jsonObject.has("result")) {
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("result"));
							for (int i = 0; i < jsonArray.length(); i++) {
								Video video = new Video();
								JSONObject object = jsonArray.getJSONObject(i);
								jsonToArrayListForVideo(object, video);
								arr.add(video);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Parses a paged feed into a list: an optional header entry, then an optional ads entry, then
	 * one Feed per "result" item. A list comes back only when "total" is present; otherwise, and
	 * after any exception, the result is null. Statuses of 400 or more show a toast. Side effects
	 * happen along the way: the application's locationText, FeedActivity.lastId and isAdvise,
	 * MyActivity's header feed, the current user's isFollow and the "noadvise" preference.
	 */
	public static ArrayList<Feed> feed(String jsonStr, String headerDataType) {
		ArrayList<Feed> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {

						if (jsonObject.has("locationText")) {
							// The location text is stored on the application object before the
							// items are read, so it changes even if parsing fails later.
							VideoApplication.getInstance().locationText = jsonObject
									.getString("locationText");
						}

						buf = new ArrayList<Feed>();
						Feed feedExtra = new Feed();
						if (jsonObject.has("lastid")) {
							// FeedActivity.lastId is a static field, and every feed or myFeed call
							// that carries "lastid" overwrites it.
							FeedActivity.lastId = jsonObject.getString("lastid");
						}

						if (jsonObject.has("total")) {
							feedExtra.total = jsonObject.getInt("total");
							// "total", "page" and "per" must appear together. A missing "page" or
							// "per" throws, and the method returns null.
							feedExtra.page = jsonObject.getInt("page");
							feedExtra.pageCount = jsonObject.getInt("per");

							if (jsonObject.has("relation")) {
								feedExtra.relation = jsonObject
										.getInt("relation");
							}

							if (jsonObject.has("stpid")) {
								feedExtra.stpid = jsonObject.getString("stpid");
							}

							if (jsonObject.has("topic")) {
								feedExtra.topic = jsonObject.getString("topic");
							}

							if (jsonObject.has("isfollow")) {// 是否已关注
								feedExtra.topicIsFollow = jsonObject.getBoolean("isfollow");
								if (Utils.isLogin(VideoApplication.getInstance())) {
									VideoApplication.getInstance().user.isFollow = jsonObject
											.getBoolean("isfollow");
								}
							}

							// A header entry is built only for a non-null headerDataType other
							// than the user type. It takes the server "header" user, and it is
							// also copied to MyActivity with feedType 9 when MyActivity.myActivity
							// is set.
							if (headerDataType != null
									&& !headerDataType
											.equals(Feed.FEEDITEMTYPE.user.toString())) {
								if (jsonObject.has("header")) {
									JSONObject headerObj = jsonObject
											.getJSONObject("header");
									feedExtra.user = new User();
									jsonToUser(headerObj, feedExtra.user);
									feedExtra.setFeedType(headerDataType);
									buf.add(feedExtra);
									if (MyActivity.myActivity != null) {

										MyActivity.myActivity.userInfoDataFeed = new Feed();
										MyActivity.myActivity.userInfoDataFeed.user = feedExtra.user;
										MyActivity.myActivity.userInfoDataFeed.feedType = 9;

									}
								}

								if (jsonObject.has("visitor")) {
									JSONArray visitorArray = jsonObject
											.getJSONArray("visitor");
									feedExtra.user.visitor = new ArrayList<Friend>();
									recentVisitors(visitorArray,
											feedExtra.user.visitor);
								}

							}

							// Ads are suppressed only while "isadvise" is set and "advise_time"
							// falls on today. Example: "isadvise" true with an "advise_time" from
							// yesterday makes isAdv false, so ads are parsed again.
							boolean isAdv = Utils.getSharePreferenceBoolean(
									VideoApplication.getInstance(),
									"feed_advise", "isadvise"); // 取值
							if (isAdv) {
								long adviseTime = Utils
										.getSharePreferenceLong(
												VideoApplication.getInstance(),
												"feed_advise", "advise_time");
								// adviseTime is formatted to text and compared with the current
								// date by DateUtil.isSameDay. A zero or negative time counts as
								// not set.
								if (adviseTime > 0) {
									String timeStr = DateUtil
											.formatLongTime(adviseTime);
									Date curDate = new Date();
									if (DateUtil.isSameDay(timeStr, curDate)) {
										isAdv = true;
									} else {
										isAdv = false;
									}
								} else {
									isAdv = false;
								}
							}

							if (!isAdv) {
								if (jsonObject.has("ads")) {
									feedExtra = new Feed();
									JSONArray adsArray = jsonObject
											.getJSONArray("ads");
									// An empty "ads" array adds nothing and leaves
									// FeedActivity.isAdvise unchanged. Each ad needs "action",
									// "createTime", "data", "id", "pic", "position" and "weight";
									// an "activity" object adds a title, type and url.
									if (adsArray != null && adsArray.length() > 0) {
										for (int i = 0; i < adsArray.length(); i++) {
											JSONObject sysMsgObj = adsArray
													.getJSONObject(i);
											Remind remind = new Remind();
											remind.sysMessage.action = sysMsgObj
													.getString("action");
											remind.sysMessage.createTime = sysMsgObj
													.getString("createTime");
											remind.sysMessage.data = sysMsgObj
													.getString("data");
											remind.sysMessage.id = sysMsgObj
													.getString("id");
											remind.sysMessage.pic = sysMsgObj
													.getString("pic");
											remind.sysMessage.position = sysMsgObj
													.getString("position");
											remind.sysMessage.weight = sysMsgObj
													.getInt("weight");
											if (sysMsgObj.has("activity")) {
												JSONObject activityobj = sysMsgObj
														.getJSONObject("activity");
												remind.sysMessage.text = activityobj
														.getString("title");
												remind.sysMessage.msgType = activityobj
														.getInt("type");
												remind.sysMessage.url = activityobj
														.getString("url");
											}
											// All ads go into one Feed's adsList, so the list gets
											// a single ads row however many ads arrive.
											feedExtra.adsList.add(remind);
										}
										feedExtra.setFeedType(Feed.FEEDITEMTYPE.advise
												.toString());
										buf.add(feedExtra);
										FeedActivity.isAdvise = true;
									}
								}
							}

							// The "noadvise" preference records whether this response carried
							// "pos": false when present, true when absent, on every response that
							// has a total.
							if(jsonObject.has("pos")){
								Utils.putSharePreference(VideoApplication.getInstance(),
										"feed_advise", "noadvise", false);
							}else{
								Utils.putSharePreference(VideoApplication.getInstance(),
										"feed_advise", "noadvise", true);
							}

							// Each item's lastId comes from the response-level "lastid", replaced
							// by "eventid" when that exists. The response "topic" is also copied
							// onto every item.
							if (jsonObject.getInt("total") > 0 && jsonObject.has("result")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Feed feed = new Feed();
									if (jsonObject.has("lastid")) {
										feed.lastId = jsonObject
												.getString("lastid");
									}

									if (jsonObject.has("eventid")) {
										feed.lastId = jsonObject
												.getString("eventid");
									}

									if (jsonObject.has("topic")) {
										feed.topic = jsonObject
												.getString("topic");
									}

									if (object.has("type")) {
										feed.setFeedType(object
												.getString("type"));
									}
									// "liker" is checked after "type", so for an item with a liker
									// the type set from "liker" replaces the one from "type".
									if (object.has("liker")) {
										feed.setFeedType("like");
									}

									if (object.has("selfmark")) {
										feed.selfMark = object
												.getInt("selfmark");
									}
									if (object.has("id")) {
										feed.id = object.getInt("id");
									}
									if(object.has("sevtid")){
										feed.sevtid = object.getString("sevtid");
									}
									// Cases 0, 1 and 10 need a "channel" object, and case 1 also
									// needs "user". A missing required object throws, and the
									// method returns null. Other feed types are added with only
									// the common fields set above.
									switch (feed.feedType) {
									case 0:
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									case 1:
										if (object.has("content")) {
											feed.content = object
													.getString("content");
										}
										if (object.has("forwardTime")) {
											feed.forwardTime = object
													.getLong("forwardTime");
										}
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										jsonToUser(object.getJSONObject("user"),
												feed.user);
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									case 2:
										if (object.has("comment")) {
											JSONObject objectComment = object
													.getJSONObject("comment");
											// continue skips the buf.add below, so an empty
											// comment object adds no row for this item.
											if (objectComment.length() <= 0) {
												continue;
											}
											jsonToArrayListForComment(
													objectComment, feed.comment);
											// The comment's video comes from a "channel" inside
											// the comment object and is filled into
											// feed.comment.video.
											if (objectComment.has("channel")) {
												jsonToArrayListForVideo(
														objectComment
																.getJSONObject("channel"),
														feed.comment.video);
											}
										}
										break;

									case 3:
										if (object.has("follow")) {
											JSONObject objectFollow = object
													.getJSONObject("follow");
											if (objectFollow.length() <= 0) {
												continue;
											}
											jsonToArrayListForFollow(objectFollow,
													feed.follow);
										}
										break;
									case 8:
										if (object.has("follow")) {
											JSONObject objectFollow = object
													.getJSONObject("follow");
											// Multi-follow items are added even when the follow
											// object is empty, unlike type 3.
											jsonToArrayListForFollowMul(
													objectFollow, feed.follow);
										}
										break;
									case 10:
										if (object.has("content")) {
											feed.content = object
													.getString("content");
										}
										if (object.has("forwardTime")) {
											feed.forwardTime = object
													.getLong("forwardTime");
										}
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										if (object.has("liker")) {
											// For type 10 the "liker" object fills feed.user.
											jsonToUser(object
													.getJSONObject("liker"),
													feed.user);
										}
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									default:
										break;
									}
									buf.add(feed);
								}
							}

							// Returning here, inside the "total" branch, is the only way a list
							// leaves this method. A 200 response without "total" falls through to
							// the final null.
							return buf;
						}

					} else {
						// This threshold includes 400, while video() shows its toast only for
						// statuses above 400.
						if (jsonObject.getInt("status") >= 400) {
							VideoApplication.getInstance().shortToast(
									jsonObject.getString("msg"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Follows the same flow as feed, but returns an ArrayListExt that also carries "total". A
	 * status of 400 or more returns it with status and message set instead of showing a toast.
	 * Items with "liker" and type 10 get no special handling here, and ads are read without
	 * "activity". An exception still gives null.
	 */
	public static ArrayListExt<Feed> myFeed(String jsonStr, String headerDataType) {
		ArrayListExt<Feed> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			// The list is created before parsing, so the error branch below can return it. The
			// catch path still ends in the final null.
			buf = new ArrayListExt<Feed>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {

						if (jsonObject.has("locationText")) {
							VideoApplication.getInstance().locationText = jsonObject
									.getString("locationText");
						}

						Feed feedExtra = new Feed();
						if (jsonObject.has("lastid")) {
							FeedActivity.lastId = jsonObject.getString("lastid");
						}

						if (jsonObject.has("total")) {
							// The chained assignment sets both the list's total and the header
							// feed's total from one read.
							buf.total = feedExtra.total = jsonObject.getInt("total");
							feedExtra.page = jsonObject.getInt("page");
							feedExtra.pageCount = jsonObject.getInt("per");

							if (jsonObject.has("relation")) {
								feedExtra.relation = jsonObject
										.getInt("relation");
							}

							if (jsonObject.has("stpid")) {
								feedExtra.stpid = jsonObject.getString("stpid");
							}

							if (jsonObject.has("topic")) {
								feedExtra.topic = jsonObject.getString("topic");
							}

							if (jsonObject.has("isfollow")) {// 是否已关注
								feedExtra.topicIsFollow = jsonObject
										.getBoolean("isfollow");
								if (Utils.isLogin(VideoApplication.getInstance())) {
									VideoApplication.getInstance().user.isFollow = jsonObject
											.getBoolean("isfollow");
								}
							}

							if (headerDataType != null
									&& !headerDataType
											.equals(Feed.FEEDITEMTYPE.user.toString())) {
								if (jsonObject.has("header")) {
									JSONObject headerObj = jsonObject
											.getJSONObject("header");
									feedExtra.user = new User();
									jsonToUser(headerObj, feedExtra.user);
									feedExtra.setFeedType(headerDataType);
									buf.add(feedExtra);
									if (MyActivity.myActivity != null) {

										MyActivity.myActivity.userInfoDataFeed = new Feed();
										MyActivity.myActivity.userInfoDataFeed.user = feedExtra.user;
										MyActivity.myActivity.userInfoDataFeed.feedType = 9;

									}
								}

								if (jsonObject.has("visitor")) {
									JSONArray visitorArray = jsonObject
											.getJSONArray("visitor");
									feedExtra.user.visitor = new ArrayList<Friend>();
									recentVisitors(visitorArray,
											feedExtra.user.visitor);
								}

							}

							boolean isAdv = Utils.getSharePreferenceBoolean(
									VideoApplication.getInstance(),
									"feed_advise", "isadvise"); // 取值
							if (isAdv) {
								long adviseTime = Utils
										.getSharePreferenceLong(
												VideoApplication.getInstance(),
												"feed_advise", "advise_time");
								if (adviseTime > 0) {
									String timeStr = DateUtil
											.formatLongTime(adviseTime);
									Date curDate = new Date();
									if (DateUtil.isSameDay(timeStr, curDate)) {
										isAdv = true;
									} else {
										isAdv = false;
									}
								} else {
									isAdv = false;
								}
							}

							if (!isAdv) {
								if (jsonObject.has("ads")) {
									feedExtra = new Feed();
									JSONArray adsArray = jsonObject
											.getJSONArray("ads");
									// Unlike feed, an empty "ads" array still adds the ads entry
									// and sets FeedActivity.isAdvise.
									for (int i = 0; i < adsArray.length(); i++) {
										JSONObject sysMsgObj = adsArray
												.getJSONObject(i);
										Remind remind = new Remind();
										remind.sysMessage.action = sysMsgObj
												.getString("action");
										remind.sysMessage.createTime = sysMsgObj
												.getString("createTime");
										remind.sysMessage.data = sysMsgObj
												.getString("data");
										remind.sysMessage.id = sysMsgObj
												.getString("id");
										remind.sysMessage.pic = sysMsgObj
												.getString("pic");
										remind.sysMessage.position = sysMsgObj
												.getString("position");
										remind.sysMessage.weight = sysMsgObj
												.getInt("weight");
										feedExtra.adsList.add(remind);
									}
									feedExtra
											.setFeedType(Feed.FEEDITEMTYPE.advise
													.toString());
									buf.add(feedExtra);
									FeedActivity.isAdvise = true;
								}
							}

							if(jsonObject.has("pos")){
								Utils.putSharePreference(VideoApplication.getInstance(),
										"feed_advise", "noadvise", false);
							}else{
								Utils.putSharePreference(VideoApplication.getInstance(),
										"feed_advise", "noadvise", true);
							}

							if (jsonObject.getInt("total") > 0
									&& jsonObject.has("result")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Feed feed = new Feed();
									if (jsonObject.has("lastid")) {
										feed.lastId = jsonObject
												.getString("lastid");
									}

									if (jsonObject.has("eventid")) {
										feed.lastId = jsonObject
												.getString("eventid");
									}

									if (jsonObject.has("topic")) {
										feed.topic = jsonObject
												.getString("topic");
									}

									if (object.has("type")) {
										feed.setFeedType(object
												.getString("type"));
									}

									if (object.has("selfmark")) {
										feed.selfMark = object
												.getInt("selfmark");
									}
									if (object.has("id")) {
										feed.id = object.getInt("id");
									}
									if(object.has("sevtid")){
										feed.sevtid = object.getString("sevtid");
									}
									switch (feed.feedType) {
									case 0:
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									case 1:
										if (object.has("content")) {
											feed.content = object
													.getString("content");
										}
										if (object.has("forwardTime")) {
											feed.forwardTime = object
													.getLong("forwardTime");
										}
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										jsonToUser(object.getJSONObject("user"),
												feed.user);
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									case 2:
										if (object.has("comment")) {
											JSONObject objectComment = object
													.getJSONObject("comment");
											if (objectComment.length() <= 0) {
												continue;
											}
											jsonToArrayListForComment(
													objectComment, feed.comment);
											if (objectComment.has("channel")) {
												jsonToArrayListForVideo(
														objectComment
																.getJSONObject("channel"),
														feed.comment.video);
											}
										}
										break;

									case 3:
										if (object.has("follow")) {
											JSONObject objectFollow = object
													.getJSONObject("follow");
											if (objectFollow.length() <= 0) {
												continue;
											}
											jsonToArrayListForFollow(objectFollow,
													feed.follow);
										}
										break;
									case 8:
										if (object.has("follow")) {
											JSONObject objectFollow = object
													.getJSONObject("follow");
											jsonToArrayListForFollowMul(
													objectFollow, feed.follow);
										}
										break;
									default:
										break;
									}
									buf.add(feed);
								}
							}

							return buf;
						}

					} else {
						// The error result is an empty ArrayListExt holding only the status and
						// message.
						if (jsonObject.getInt("status") >= 400) {
							buf.status = jsonObject.getInt("status");
							buf.message = jsonObject.getString("msg");
							return buf;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parses a feed list whose items of types 0 and 1 both need "channel" and read "content",
	 * "forwardTime", "selfmark" and an optional "user". Like feed, it returns a list only when
	 * "total" is present, and statuses of 400 or more show a toast.
	 */
	public static ArrayList<Feed> messageAtMelist(String jsonStr) {
		ArrayList<Feed> buf = null;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {

						if (jsonObject.has("locationText")) {
							VideoApplication.getInstance().locationText = jsonObject
									.getString("locationText");
						}

						buf = new ArrayList<Feed>();
						Feed feedExtra = new Feed();

						if (jsonObject.has("lastid")) {
							// This method keeps "lastid" on Feed objects and does not write
							// FeedActivity.lastId.
							feedExtra.lastId = jsonObject.getString("lastid");
						}

						if (jsonObject.has("total")) {
							feedExtra.total = jsonObject.getInt("total");
							feedExtra.page = jsonObject.getInt("page");
							feedExtra.pageCount = jsonObject.getInt("per");

							if (jsonObject.getInt("total") > 0
									&& jsonObject.has("result")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									Feed feed = new Feed();

									if (jsonObject.has("lastid")) {
										feed.lastId = jsonObject
												.getString("lastid");
									}

									if (object.has("type")) {
										feed.setFeedType(object
												.getString("type"));
									}

									if (object.has("id")) {
										feed.id = object.getInt("id");
									}
									// Types other than 0 and 1 are still added, carrying only
									// their id, type and lastId.
									switch (feed.feedType) {
									case 0:
										if (object.has("content")) {
											feed.content = object
													.getString("content");
										}
										if (object.has("forwardTime")) {
											feed.forwardTime = object
													.getLong("forwardTime");
										}
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										if (object.has("user")) {
											jsonToUser(object
													.getJSONObject("user"),
													feed.user);
										}
										break;
									case 1:
										if (object.has("content")) {
											feed.content = object
													.getString("content");
										}
										if (object.has("forwardTime")) {
											feed.forwardTime = object
													.getLong("forwardTime");
										}
										if (object.has("selfmark")) {
											feed.selfMark = object
													.getInt("selfmark");
										}
										if (object.has("user")) {
											jsonToUser(object
													.getJSONObject("user"),
													feed.user);
										}
										feed.video = new Video();
										jsonToArrayListForVideo(
												object.getJSONObject("channel"),
												feed.video);
										break;
									default:
										break;
									}
									buf.add(feed);
								}
							}

							return buf;
						}

					} else {
						if (jsonObject.getInt("status") >= 400) {
							VideoApplication.getInstance().shortToast(
									jsonObject.getString("msg"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fills a Channel and its ext, pic and stream parts from nested objects. Null arguments return
	 * at once, and any error is ignored, leaving later keys unread. The holders c.e, c.p and c.s
	 * are filled in place.
	 */
	public static void jsonObjectForChannel(JSONObject object, Channel c) {
		if (object == null) {
			return;
		}
		if (c == null) {
			return;
		}

		try {
			if (object.has("scid"))
				c.scid = object.getString("scid");

			if (object.has("type"))
				c.type = object.getInt("type");

			if (object.has("ext")) {
				jsonObjectForExt(object.getJSONObject("ext"), c.e);
			}

			if (object.has("pic")) {
				jsonObjectForPic(object.getJSONObject("pic"), c.p);
			}
			if (object.has("stream")) {
				jsonObjectForStream(object.getJSONObject("stream"), c.s);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills a channel's ext part with the same null and error handling. An "owner" value that is
	 * not an object stops the method before "status" is read.
	 */
	public static void jsonObjectForExt(JSONObject object, Channel.ext e) {
		if (object == null) {
			return;
		}

		if (e == null) {
			return;
		}

		try {
			if (object.has("finishTime"))
				e.finishTime = object.getLong("finishTime");
			if (object.has("h"))
				e.h = object.getInt("h");
			if (object.has("w"))
				e.w = object.getInt("w");

			if (object.has("lengthNice"))
				e.lengthNice = object.getString("lengthNice");
			if (object.has("location"))
				e.location = object.getString("location");
			if (object.has("locationText"))
				e.locationText = object.getString("locationText");
			if (object.has("t"))
				e.t = object.getString("t");

			if (object.has("owner")) {
				jsonObjectForOwner(object.getJSONObject("owner"), e.own);
			}

			if (object.has("status"))
				e.status = object.getInt("status");
		} catch (Exception ex) {
		}
	}

	public static void jsonArrayForChannelComment(JSONArray array, ArrayList<Channel.Comment> bufList) {
		if (array == null) {
			return;
		}
		if (array == null) {
			return;
		}

		try {
			for (int i = 0; i < array.length(); i++) {
				array.getJSONObject(i);
				(new Channel()).new Comment();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the four owner strings; other keys are ignored.
	 */
	public static void jsonObjectForOwner(JSONObject object, Channel.ext.owner e) {
		if (object == null) {
			return;
		}

		if (e == null) {
			return;
		}

		try {
			if (object.has("icon"))
				e.icon = object.getString("icon");
			if (object.has("loginName"))
				e.loginName = object.getString("loginName");
			if (object.has("nick"))
				e.nick = object.getString("nick");
			if (object.has("suid"))
				e.suid = object.getString("suid");
		} catch (Exception ex) {

		}
	}

	/**
	 * Copies the picture base and the m and s paths as separate strings, without joining them as
	 * jsonToArrayListForVideo does.
	 */
	public static void jsonObjectForPic(JSONObject object, Channel.pic c) {
		if (object == null) {
			return;
		}

		if (c == null) {
			return;
		}

		try {
			if (object.has("base"))
				c.base = object.getString("base");
			if (object.has("m"))
				c.m = object.getString("m");
			if (object.has("s"))
				c.s = object.getString("s");

		} catch (Exception e) {

		}
	}

	/**
	 * Copies the six counters, each optional.
	 */
	public static void jsonObjectForStat(JSONObject object, Channel.stat c) {
		if (object == null) {
			return;
		}

		if (c == null) {
			return;
		}

		try {
			if (object.has("ccnt"))
				c.ccnt = object.getInt("ccnt");
			if (object.has("dcnt"))
				c.dcnt = object.getInt("dcnt");
			if (object.has("hcnt"))
				c.hcnt = object.getInt("hcnt");
			if (object.has("lcnt"))
				c.lcnt = object.getInt("lcnt");
			if (object.has("scnt"))
				c.scnt = object.getInt("scnt");
			if (object.has("vcnt"))
				c.vcnt = object.getInt("vcnt");
		} catch (Exception e) {

		}
	}

	/**
	 * Fills a channel comment. The sender goes through jsonToUser into c.fromUser, which must
	 * already exist.
	 */
	public static void jsonObjectForComment(JSONObject object, Channel.Comment c) {
		if (object == null) {
			return;
		}

		if (c == null) {
			return;
		}

		try {
			if (object.has("content"))
				c.content = object.getString("content");
			if (object.has("createTime"))
				c.createTime = object.getLong("createTime");
			if (object.has("createTimeNice"))
				c.createTimeNice = object.getString("createTimeNice");
			if (object.has("location"))
				c.location = object.getString("location");
			if (object.has("locationText"))
				c.locationText = object.getString("locationText");

			if (object.has("scmtid"))
				c.scmtid = object.getString("scmtid");

			if (object.has("fromUser")) {
				JSONObject jsonUser = object.getJSONObject("fromUser");
				jsonToUser(jsonUser, c.fromUser);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Copies the "and", "base" and "ios" stream strings.
	 */
	public static void jsonObjectForStream(JSONObject object, Channel.stream c) {
		if (object == null) {
			return;
		}

		if (c == null) {
			return;
		}

		try {
			if (object.has("and"))
				c.and = object.getString("and");
			if (object.has("base"))
				c.base = object.getString("base");
			if (object.has("ios"))
				c.ios = object.getString("ios");
		} catch (Exception e) {

		}
	}

	/**
	 * Appends system messages to arr and returns "total". Returns -1 when the input is short, the
	 * status is not 200 or "total" is missing. Any exception is printed and swallowed, leaving the
	 * earlier messages in arr.
	 */
	public static int sysMessage(String jsonStr, ArrayList<MessageEx> arr) {
		int total = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							// "result" is required once "total" is present. Without it, nothing is
							// added, yet the total is still returned.
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								MessageEx msgEx = new MessageEx();
								JSONObject object = jsonArray.getJSONObject(i);
								if (object.has("action")) {
									msgEx.action = object.getString("action");
								}
								if (object.has("channel")) {
									jsonObjectForChannel(
											object.getJSONObject("channel"),
											msgEx.channel);
								}
								if (object.has("user")) {
									jsonToUser(
											object.getJSONObject("user"),
											msgEx.user);
								}
								if (object.has("createTime")) {
									msgEx.createTime = object
											.getLong("createTime");
								}
								if (object.has("createTimeNice")) {
									msgEx.createTimeNice = object
											.getString("createTimeNice");
								}
								if (object.has("data")) {
									msgEx.data = object.getString("data");
								}
								if (object.has("content")) {
									msgEx.content = object.getString("content");
								}

								if (object.has("isnew")) {
									msgEx.isnew = object.getBoolean("isnew");
								}
								if (object.has("mark")) {
									msgEx.mark = object.getInt("mark");
								}
								if (object.has("msg")) {
									msgEx.msg = object.getString("msg");
								}
								if (object.has("scmtid")) {
									msgEx.scmtid = object.getString("scmtid");
								}
								if (object.has("type")) {
									msgEx.msgType = object.getString("type");
								}
								if (object.has("people")) {
									// "people" is filled into the same user as "user" and wins for
									// keys both objects share.
									jsonToUser(
											object.getJSONObject("people"),
											msgEx.user);
								}
								// The "activity" object fills msgEx.topic: "title" becomes name,
								// and "pic", "url" and "type" keep their names.
								if (object.has("activity")) {
									JSONObject obj = object
											.getJSONObject("activity");
									if (obj.has("pic")) {
										msgEx.topic.pic = obj.getString("pic");
									}
									if (obj.has("title")) {
										msgEx.topic.name = obj
												.getString("title");
									}
									if (obj.has("url")) {
										msgEx.topic.url = obj.getString("url");
									}

									if (obj.has("type")) {
										msgEx.topic.type = obj.getInt("type");
									}

								}
								arr.add(msgEx);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Appends friend feed items to arr and returns "total", or -1 on failure. Types are handled by
	 * separate ifs: 2 comment, 3 follow, 8 multi-follow, 1 forward, and 0 with its own "channel".
	 * Types 3, 1 and 0 copy "createTime" into forwardTime, and types 1 and 0 require "user". An
	 * exception keeps the items already added.
	 */
	public static int friendsFeed(String jsonStr, ArrayList<Feed> arr) {
		int total = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								Feed feed = new Feed();
								JSONObject object = jsonArray.getJSONObject(i);

								if (object.has("type")) {
									feed.setFeedType(object
											.getString("type"));
								}

								// An empty comment or follow object skips the item through
								// continue, so it is never added.
								if (feed.feedType == 2 && object.has("comment")) {
									JSONObject objectComment = object
											.getJSONObject("comment");
									if (objectComment.length() <= 0) {
										continue;
									}
									jsonToArrayListForComment(objectComment,
											feed.comment);
									if (objectComment.has("channel")) {
										jsonToArrayListForVideo(
												objectComment
														.getJSONObject("channel"),
												feed.comment.video);
									}
								}
								if (feed.feedType == 3 && object.has("follow")) {
									JSONObject objectFollow = object
											.getJSONObject("follow");
									if (objectFollow.length() <= 0) {
										continue;
									}
									jsonToArrayListForFollow(objectFollow,
											feed.follow);
									if (object.has("createTime")) {
										feed.forwardTime = object.getLong("createTime");
									}
								}

								if (feed.feedType == 8 && object.has("follow")) {
									JSONObject objectFollow = object
											.getJSONObject("follow");
									jsonToArrayListForFollowMul(objectFollow,
											feed.follow);
								}

								if (feed.feedType == 1) {
									if (object.has("content")) {
										feed.content = object
												.getString("content");
									}
									if (object.has("createTime")) {
										feed.forwardTime = object
												.getLong("createTime");
									}
									if (object.has("selfmark")) {
										feed.selfMark = object
												.getInt("selfmark");
									}
									jsonToUser(object.getJSONObject("user"),
											feed.user);
									// For type 1 the video comes from forward.channel, not from a
									// top-level channel.
									if (object.has("forward")) {
										JSONObject jsonObjectForward = object
												.getJSONObject("forward");
										if (jsonObjectForward.has("channel")) {
											jsonToArrayListForVideo(
													jsonObjectForward
															.getJSONObject("channel"),
													feed.video);
										}
									}
								}
								if (feed.feedType == 0) {
									if (object.has("selfmark")) {
										feed.selfMark = object
												.getInt("selfmark");
									}
									if (object.has("content")) {
										feed.content = object
												.getString("content");
									}
									if (object.has("createTime")) {
										feed.forwardTime = object
												.getLong("createTime");
									}
									jsonToUser(object.getJSONObject("user"),
											feed.user);
									jsonToArrayListForVideo(
											object.getJSONObject("channel"),
											feed.video);
								}
								arr.add(feed);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Appends activity entries to arr and returns "total", or -1 on failure; every field is
	 * optional.
	 */
	public static int activities(String jsonStr, ArrayList<ActivityEx> arr) {
		int total = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						if (jsonObject.has("total")) {
							total = jsonObject.getInt("total");
							JSONArray jsonArray = jsonObject
									.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								ActivityEx activity = new ActivityEx();
								JSONObject object = jsonArray.getJSONObject(i);
								if (object.has("content"))
									activity.content = object
											.getString("content");
								if (object.has("type"))
									activity.type = object.getInt("type");

								if (object.has("createTime"))
									activity.createTime = object
											.getLong("createTime");
								if (object.has("createTimeNice"))
									activity.createTimeNice = object
											.getString("createTimeNice");

								if (object.has("img"))
									activity.img = object.getString("img");

								if (object.has("info"))
									activity.info = object.getString("info");

								if (object.has("stpid"))
									activity.stpid = object.getString("stpid");

								if (object.has("title"))
									activity.title = object.getString("title");

								if (object.has("topic"))
									activity.topic = object.getString("topic");

								arr.add(activity);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Appends friend entries and returns the "result" array length. That length is set before the
	 * loop, so it can exceed the number added if an entry fails. "relation" becomes type, the
	 * "weibo" object fills the Friend itself, and "user", when present, fills a nested friend that
	 * copies the same type. A non-200 response with "msg" logs it and sets lastError.
	 */
	public static int snsFriends(String jsonStr, ArrayList<Friend> buf) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						respond = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							Friend frd = new Friend();
							JSONObject object = jsonArray.getJSONObject(i);
							if (object.has("relation")) {
								frd.type = object.getInt("relation");
							}

							if (object.has("weibo")) {
								JSONObject weiboObject = object
										.getJSONObject("weibo");
								jsonObjectForFriend(weiboObject, frd);
							}

							if (object.has("user")) {
								frd.friend = new Friend();
								frd.friend.type = frd.type;
								JSONObject userObject = object
										.getJSONObject("user");
								jsonObjectForFriend(userObject, frd.friend);
							}

							buf.add(frd);
						}
					} else if (jsonObject.has("msg")) {
						YixiaLog.systemErr("msg is " + jsonObject.getString("msg"));
						lastError = jsonObject.getString("msg");
					}
				}
			} catch (Exception e) {

			}
		}
		return respond;
	}

	/**
	 * Appends Plaza groups and returns the length of "result". Name, num and title are optional.
	 * All exceptions are swallowed.
	 */
	public static int slidePlazaData(String jsonStr, ArrayList<Plaza> buf) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						respond = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							Plaza plaza = new Plaza();
							JSONObject object = jsonArray.getJSONObject(i);
							// "data" is required in every group; a group without it stops the loop
							// before that group is added.
							JSONArray arr = object.getJSONArray("data");
							for (int j = 0; j < arr.length(); j++) {
								Plaza.Data data = plaza.new Data();
								JSONObject object2 = arr.getJSONObject(j);
								if (object2.has("action")) {
									data.action = object2.getString("action");
								}
								if (object2.has("createTime")) {
									data.createTime = object2.getLong("createTime");
								}
								if (object2.has("data")) {
									data.data = object2.getString("data");
								}
								if (object2.has("img")) {
									data.img = object2.getString("img");
								}
								plaza.dataList.add(data);
								// Each item's img is appended to urlList as its data is added to
								// dataList, so the two lists stay index-aligned.
								plaza.urlList.add(data.img);
							}
							if (object.has("name")) {
								plaza.name = object.getString("name");
							}
							if (object.has("num")) {
								plaza.num = object.getInt("num");
							}
							if (object.has("title")) {
								plaza.title = object.getString("title");
							}
							buf.add(plaza);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return respond;
	}

	/**
	 * Appends visitors and returns the "result" length, or -1 on failure. "relation" becomes type,
	 * and "user" fills the Friend through jsonObjectForFriend.
	 */
	public static int recentVisitors(String jsonStr, ArrayList<Friend> buf) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						respond = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							Friend frd = new Friend();
							JSONObject object = jsonArray.getJSONObject(i);
							if (object.has("relation")) {
								frd.type = object.getInt("relation");
							}

							if (object.has("user")) {
								JSONObject userObject = object
										.getJSONObject("user");
								jsonObjectForFriend(userObject, frd);
							}

							buf.add(frd);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return respond;
	}

	/**
	 * Array form used by feed and myFeed for the "visitor" key. Returns the array length. A null
	 * array throws inside the try and gives -1.
	 */
	public static int recentVisitors(JSONArray array, ArrayList<Friend> buf) {
		int respond = -1;
		try {
			respond = array.length();
			for (int i = 0; i < array.length(); i++) {
				Friend frd = new Friend();
				JSONObject object = array.getJSONObject(i);
				if (object.has("relation")) {
					frd.type = object.getInt("relation");
				}

				if (object.has("user")) {
					JSONObject userObject = object
							.getJSONObject("user");
					jsonObjectForFriend(userObject, frd);
				}

				buf.add(frd);
			}
		} catch (Exception e) {
		}

		return respond;
	}

	/**
	 * Copies a compact friend object: "nick" becomes name and "name" becomes suid2. Counts come
	 * from the nested "eventCnt" (fans, follow) and "mediaCnt" (media, forward). A null object
	 * returns at once, and buf must be non-null.
	 */
	public static void jsonObjectForFriend(JSONObject object, Friend buf) {
		if (object == null) {
			return;
		}
		try {
			if (object.has("icon"))
				buf.icon = object.getString("icon");
			if (object.has("nick"))
				buf.name = object.getString("nick");
			if (object.has("suid"))
				buf.suid = object.getString("suid");
			if (object.has("name"))
				buf.suid2 = object.getString("name");

			if (object.has("v"))
				buf.isVip = object.getBoolean("v");
			if (object.has("eventCnt")) {
				JSONObject object2 = object.getJSONObject("eventCnt");

				if (object2.has("fans"))
					buf.fansCount = object2.getInt("fans");
				if (object2.has("follow"))
					buf.followCnt = object2.getInt("follow");

			}
			if (object.has("mediaCnt")) {
				JSONObject object2 = object.getJSONObject("mediaCnt");

				if (object2.has("media"))
					buf.mediaCnt = object2.getInt("media");
				if (object2.has("forward"))
					buf.forwardCnt = object2.getInt("forward");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fills a Location and returns 0 once the length check passes, even if parsing fails part way,
	 * or -1 otherwise. "channelvisit" fills buf.channel, and its visit.result array adds users to
	 * buf.visits. "owner" must be an array and adds users to buf.owner. No status is checked.
	 */
	public static int jsonToLocation(String jsonStr, Location buf) {
		int respond = 0;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("address")) {
					buf.address = jsonObject.getString("address");
				}
				if (jsonObject.has("location")) {
					buf.location = jsonObject.getString("location");
				}

				if (jsonObject.has("title")) {
					buf.title = jsonObject.getString("title");
				}

				if (jsonObject.has("channelvisit")) {
					JSONObject channelVisit = jsonObject
							.getJSONObject("channelvisit");
					jsonObjectForChannel(channelVisit, buf.channel);
					if (channelVisit.has("visit")) {
						JSONObject visit = channelVisit.getJSONObject("visit");
						if (visit.has("result")) {
							JSONArray visits = visit.getJSONArray("result");
							jsonArrayObjectToUsers(visits, buf.visits);
						}
					}
				}

				if (jsonObject.has("owner")) {
					JSONArray owner = jsonObject.getJSONArray("owner");
					jsonArrayObjectToUsers(owner, buf.owner);
				}
			} catch (Exception e) {

			}
		} else {
			respond = -1;
		}
		return respond;
	}

	/**
	 * Each entry yields one User, which is added even without a "user" object; "count" becomes
	 * visitorCnt. Null arguments return at once, and errors stop the loop silently.
	 */
	public static void jsonArrayObjectToUsers(JSONArray array, ArrayList<User> users) {
		if (array == null) {
			return;
		}
		if (users == null) {
			return;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				User tmp = new User();
				if (jsonObject.has("count")) {
					tmp.visitorCnt = jsonObject.getInt("count");
				}

				if (jsonObject.has("user")) {
					JSONObject jsonUser = jsonObject.getJSONObject("user");
					jsonToUser(jsonUser, tmp);
				}
				users.add(tmp);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Gives the same result as isSuccess, but swallows every exception without printing it.
	 */
	public static boolean jsonIsOk(String jsonStr) {
		boolean result = false;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						result = true;
					}
				}
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * 有关注话题返回的数据库 微博返回的是result数据
	 * 
	 * @param jsonStr
	 * @param buf
	 * @return
	 */
	public static int jsonStringToTopics(String jsonStr, ArrayList<Topic> buf) {
		// Fills topics only for status 200, but returns "total" for any response that has it, and
		// -1 without it. Example: status 500 with total 4 returns 4 and adds nothing.
		int total = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Topic topic = new Topic();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonObjectToTopic(object, topic);
							buf.add(topic);
						}
					}
					if (jsonObject.has("total")) {
						total = jsonObject.getInt("total");
					}
				}
			} catch (Exception e) {

			}
		}
		return total;
	}

	/**
	 * 获取微博设置关注话题返回的数据包
	 * 
	 * @param jsonStr
	 * @param buf
	 * @return
	 */
	public static int jsonStringToTopics2(String jsonStr, ArrayList<Topic> buf) {
		// Returns buf.size() after adding, which also counts any topics the caller's list already
		// held. A list with 2 entries plus 3 parsed returns 5. Failure returns -1.
		int total = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Topic topic = new Topic();
							JSONObject object = jsonArray.getJSONObject(i);
							jsonObjectToTopic(object, topic);
							buf.add(topic);
						}
						total = buf.size();
					}
				}
			} catch (Exception e) {

			}
		}
		return total;
	}

	/**
	 * "stpid" goes to suid and "topic" to name; "count" and "isnew" keep their names.
	 */
	public static void jsonObjectToTopic(JSONObject object, Topic topic) {
		if (object == null) {
			return;
		}
		try {
			if (object.has("count"))
				topic.count = object.getInt("count");

			if (object.has("stpid"))
				topic.suid = object.getString("stpid");

			if (object.has("topic"))
				topic.name = object.getString("topic");

			if (object.has("isnew"))
				topic.isnew = object.getBoolean("isnew");
		} catch (Exception e) {

		}
	}

	public static int jsonStringToRecentVisits(String jsonStr, ArrayList<Friend> buf) {
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Friend friend = new Friend();
							jsonArray.getJSONObject(i);
							buf.add(friend);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return respond;
	}

	/**
	 * 返回好友相册封面缩略图
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static int jsonStringToCoverThumbs(String jsonStr, ArrayList<Cover> buf) {
		// Returns 0 once the status is 200, even if a later cover entry fails, and -1 otherwise.
		// Covers with their "id" and "url" are appended.
		int respond = -1;
		if ((jsonStr != null) && (jsonStr.trim().length() >= 3)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 200) {
						respond = 0;
						JSONArray jsonArray = jsonObject
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							Cover cover = new Cover();
							JSONObject object = jsonArray.getJSONObject(i);
							if (object.has("id")) {
								cover.id = object.getInt("id");
							}
							if (object.has("url")) {
								cover.thumbUrlString = object.getString("url");
							}
							buf.add(cover);
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return respond;
	}

	/**
	 * Parses a places search whose "status" is text: only "OK" and "ZERO_RESULTS" go on, and any
	 * other value returns -1. Each "results" entry yields a Location with "name" as title,
	 * "vicinity" as address and geometry.location as location. Returns 0 once past that test or
	 * when "status" is absent, including after parse errors.
	 */
	public static int jsonStringToLocations(String jsonString, ArrayList<Location> buf) {
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
						return respond;
					}
					JSONArray array = jsonObject.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						Location location = new Location();
						JSONObject object = array.getJSONObject(i);

						if (object.has("name")) {
							location.title = object.getString("name");
						}

						if (object.has("vicinity")) {
							location.address = object
									.getString("vicinity");
						}

						if (object.has("geometry")) {
							JSONObject geometry = object
									.getJSONObject("geometry");

							if (geometry.has("location")) {
								JSONObject location2 = geometry
										.getJSONObject("location");
								String lat = null, lng = null;

								if (location2.has("lat")) {
									lat = location2.getString("lat");
								}

								if (location2.has("lng")) {
									lng = location2.getString("lng");
								}

								// Coordinates are joined latitude first, separated by a comma.
								location.location = lat + "," + lng;
							}
						}

						buf.add(location);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * Returns -1 when "status" exists and is not "OK". Any other input passing the length check
	 * returns 0, including parse failures.
	 */
	public static int jsonStringToAddPlaceResult(String jsonString) {
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!status.equals("OK")) {
						return respond;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * 异一附近的地点
	 * 
	 * @param jsonString
	 * @param buf
	 * @return
	 */
	public static int jsonStringToNearbyPlace(String jsonString, ArrayList<NearbyPlaceItem> buf) {
		// Returns -1 when "status" is present and is not "200". getString turns a numeric 200 into
		// that text, so both forms pass. Each "result" entry adds a NearbyPlaceItem with
		// "locationText" as title and "location" as location. A missing "result" array or an error
		// stops the loop yet still returns 0.
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!status.equals("200")) {
						return -1;
					}
				}
				JSONArray array = jsonObject.getJSONArray("result");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					NearbyPlaceItem item = new NearbyPlaceItem();
					if (object.has("channel")) {
						JSONArray array2 = object
								.getJSONArray("channel");
						for (int j = 0; j < array2.length(); j++) {
							JSONObject jsonObject1 = array2
									.getJSONObject(j);
							Channel channel = new Channel();
							if (jsonObject1.has("comment")) {
								JSONObject jsonObject2 = jsonObject1
										.getJSONObject("comment");
								if (jsonObject2.has("result")) {
									JSONArray array3 = jsonObject2
											.getJSONArray("result");
									for (int k = 0; k < array3
											.length(); k++) {
										JSONObject jsonObject3 = array3
												.getJSONObject(k);
										Channel.Comment comment = channel.new Comment();
										jsonObjectForComment(jsonObject3,
								                comment);
										channel.commentList.add(comment);
									}
								}
							}

							if (jsonObject1.has("ext")) {
								JSONObject jsonObjectExt = jsonObject1
										.getJSONObject("ext");
								jsonObjectForExt(jsonObjectExt,
										channel.e);
							}

							if (jsonObject1.has("mark")) {
							}

							if (jsonObject1.has("pic")) {
								JSONObject jsonObject1Pic = jsonObject1
										.getJSONObject("pic");
								jsonObjectForPic(jsonObject1Pic,
										channel.p);
							}

							if (jsonObject1.has("scid")) {
								channel.scid = jsonObject1
										.getString("scid");
							}

							if (jsonObject1.has("stat")) {
								JSONObject jsonObject4 = jsonObject1
										.getJSONObject("stat");
								jsonObjectForStat(jsonObject4,
										channel.st);
							}

							if (jsonObject1.has("stream")) {
								JSONObject jsonObject5 = jsonObject1
										.getJSONObject("stream");
								jsonObjectForStream(jsonObject5,
										channel.s);
							}

							if (jsonObject1.has("type")) {
								channel.type = jsonObject1
										.getInt("type");
							}

							if (jsonObject1.has("with")) {
							}
						}
					}

					if (object.has("locationText")) {
						item.title = object.getString("locationText");
					}
					if (object.has("location")) {
						item.location = object.getString("location");
					}
					buf.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * Copies the bind fields into user and any "msg" into lastError, which is left unchanged when
	 * "msg" is absent. Returns 0 once the length check passes, and -1 otherwise.
	 */
	public static int jsonSinaBindResult(String jsonString, User user) {
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("weiboNick")) {
					user.sinaUsername = jsonObject.getString("weiboNick");
				}
				if (jsonObject.has("weiboId")) {
					user.sinaWeiboId = jsonObject.getString("weiboId");
				}
				if (jsonObject.has("weiboToken")) {
					user.sinaToken = jsonObject.getString("weiboToken");
				}
				if (jsonObject.has("weiboTokenSecret")) {
					user.sinaTokenSecret = jsonObject
							.getString("weiboTokenSecret");
				}
				if (jsonObject.has("msg")) {
					lastError = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}
		return respond;
	}

	/**
	 * Works like jsonSinaBindResult for the renren fields, without a weiboId.
	 */
	public static int jsonRenrenBindResult(String jsonString, User user) {
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				if (jsonObject.has("weiboNick")) {
					user.renrenUsername = jsonObject.getString("weiboNick");
				}

				if (jsonObject.has("weiboToken")) {
					user.renrenToken = jsonObject.getString("weiboToken");
				}

				if (jsonObject.has("weiboTokenSecret")) {
					user.renrenTokenSecret = jsonObject
							.getString("weiboTokenSecret");
				}

				if (jsonObject.has("msg")) {
					lastError = jsonObject.getString("msg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			respond = 0;
		}

		return respond;
	}

	/**
	 * Success here is an integer status of 1, not 200; that gives 0, and anything else gives -1.
	 */
	public static int jsonStringToSinaAddPlace(String jsonString) {
		int respond = -1;
		if (jsonString != null && jsonString.trim().length() >= 3) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 1) {
						respond = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return respond;
	}

	/**
	 * Returns -2 when the text is exactly four characters long, and -1 for null input or an
	 * "error_code" key. Otherwise returns "total_number", or 0 if it is absent, even if reading
	 * "pois" fails. Each entry in "pois" adds an item with its title, address, lat, lon and icon.
	 */
	public static int sinaJsonStringToNearbyPlace(String jsonString, ArrayList<NearbyPlaceItem> buf) {
		int respond = -1;
		if (jsonString != null) {
			// This check looks at the raw text, before any parsing or trimming.
			if (jsonString.length() == 4) {
				respond = -2;
			} else {
				int total = 0;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.has("error_code")) {
						jsonObject.getString("error_code");
						return respond;
					}

					if (jsonObject.has("total_number")) {
						total = jsonObject.getInt("total_number");
					}

					JSONArray array = jsonObject.getJSONArray("pois");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						NearbyPlaceItem item = new NearbyPlaceItem();
						if (object.has("title")) {
							item.title = object.getString("title");
						}

						if (object.has("address")) {
							item.address = object.getString("address");
						}

						if (object.has("lat")) {
							item.lat = object.getString("lat");
						}

						if (object.has("lon")) {
							item.lon = object.getString("lon");
						}

						if (object.has("icon")) {
							item.icon = object.getString("icon");
						}

						if (item.lon != null && item.lon.length() > 0) {
							if (item.lat != null && item.lat.length() > 0) {
								// The location is set only when both lon and lat are non-empty,
								// and longitude comes first. Example: lon "116.4" and lat "39.9"
								// give "116.4,39.9", the reverse of the order used by
								// jsonStringToLocations.
								item.location = item.lon + "," + item.lat;
							}
						}
						buf.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				respond = total;
			}
		}
		return respond;
	}
}
