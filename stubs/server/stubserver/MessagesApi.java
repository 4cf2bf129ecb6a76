// Stand-in for the messages area of the app's server: message lists, remind counts and the user spaces, from the shared Store.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The message/* lists, remind.json and the feed/space feeds, computed from what the Store holds. */
public class MessagesApi {

	private final Store store;

	MessagesApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final MessagesApi messages = new MessagesApi(api.store);
		api.route("message/at_me.json", p -> messages.list(p, "atme"));
		api.route("message/reply_me.json", p -> messages.list(p, "cmt"));
		api.route("message/reply_by_me.json", p -> messages.list(p, "byme"));
		api.route("message/follow.json", p -> messages.list(p, "follow"));
		api.route("message/system.json", p -> messages.list(p, "sys"));
		api.route("remind.json", p -> messages.remind(p));
		api.route("feed/space.json", p -> messages.space(p, p.get("suid") == null ? null : api.store.users.get(p.get("suid"))));
		api.route("feed/space_nick.json", p -> messages.space(p, messages.byNick(p.get("nick"))));
	}

	Store.User byNick(String nick) {
		for (Store.User user : store.users.values()) {
			if (user.nick.equals(nick)) {
				return user;
			}
		}
		return null;
	}

	/** Whether text @mentions the user. */
	static boolean mentions(String text, Store.User user) {
		return text != null && text.contains("@" + user.nick);
	}

	/** The comments to user (on their videos or replying to theirs) by others, or by the user, newest first. */
	List<Store.Comment> comments(Store.User user, boolean toUser) {
		List<Store.Comment> found = new ArrayList<Store.Comment>();
		for (int i = store.comments.size() - 1; i >= 0; i--) {
			Store.Comment comment = store.comments.get(i);
			Store.Video video = store.video(comment.scid);
			Store.Comment parent = null;
			for (Store.Comment other : store.comments) {
				parent = other.scmtid.equals(comment.replyTo) ? other : parent;
			}
			boolean mine = comment.suid.equals(user.suid);
			boolean toMe = video != null && video.suid.equals(user.suid) || parent != null && parent.suid.equals(user.suid);
			if (!comment.forward && video != null && (toUser ? toMe && !mine : mine)) {
				found.add(comment);
			}
		}
		return found;
	}

	/** The items of one message list for user, newest first, each with its id in the store's order. */
	List<Object[]> items(Store.User user, String list) throws Exception {
		List<Object[]> items = new ArrayList<Object[]>();
		if (list.equals("atme")) {
			List<Object[]> all = new ArrayList<Object[]>();
			for (Store.Video video : store.videos) {
				if (mentions(video.text, user) && !video.suid.equals(user.suid)) {
					all.add(new Object[] { video.scid, new JSONObject().put("type", "channel").put("content", video.text)
							.put("forwardTime", video.time).put("user", FriendsApi.person(store, store.users.get(video.suid)))
							.put("channel", VideoJson.video(store, video, user)) });
				}
			}
			for (Store.Comment comment : store.comments) {
				if (mentions(comment.content, user) && !comment.suid.equals(user.suid) && store.video(comment.scid) != null) {
					all.add(new Object[] { comment.scmtid, new JSONObject().put("type", comment.forward ? "forward" : "channel")
							.put("content", comment.content).put("forwardTime", comment.time)
							.put("user", FriendsApi.person(store, store.users.get(comment.suid))).put("channel", VideoJson.video(store, store.video(comment.scid), user)) });
				}
			}
			all.sort((a, b) -> Long.compare(Long.parseLong((String) b[0]), Long.parseLong((String) a[0])));
			items.addAll(all);
		} else if (list.equals("cmt") || list.equals("byme")) {
			for (Store.Comment comment : comments(user, list.equals("cmt"))) {
				items.add(new Object[] { comment.scmtid, new JSONObject().put("action", "cmt").put("data", comment.scmtid)
						.put("scmtid", comment.scmtid).put("content", comment.content).put("createTime", comment.time)
						.put("user", FriendsApi.person(store, store.users.get(comment.suid))).put("channel", VideoJson.video(store, store.video(comment.scid), user)) });
			}
		} else if (list.equals("follow")) {
			for (int i = store.followLog.size() - 1; i >= 0; i--) {
				Store.Follow follow = store.followLog.get(i);
				if (follow.followed.equals(user.suid)) {
					items.add(new Object[] { follow.id, new JSONObject().put("type", "follow").put("createTime", follow.time).put("follow", new JSONObject()
							.put("fromUser", FriendsApi.person(store, store.users.get(follow.suid))).put("toUser", FriendsApi.person(store, user))) });
				}
			}
		} else {
			for (int i = store.systemMessages.size() - 1; i >= 0; i--) {
				Store.SystemMessage message = store.systemMessages.get(i);
				if (message.suid.equals(user.suid)) {
					items.add(new Object[] { message.id, new JSONObject().put("action", "sys").put("msg", message.text)
							.put("createTime", message.time).put("data", message.id) });
				}
			}
		}
		return items;
	}

	/** One page of a message list; reading its first page marks the list read. */
	String list(Map<String, String> params, String list) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		if (user == null) {
			return ApiServer.error(401, "unknown token");
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (Object[] item : items(user, list)) {
			page.add((JSONObject) item[1]);
		}
		if (ApiServer.number(params.get("page"), 1) == 1) {
			FriendsApi.read(store, user.suid, list);
		}
		return FriendsApi.page(page, params);
	}

	int unread(Store.User user, String list) throws Exception {
		int count = 0;
		for (Object[] item : items(user, list)) {
			count += FriendsApi.unread(store, user.suid, list, (String) item[0]) ? 1 : 0;
		}
		return count;
	}

	/** The counts of what arrived in each list since the user last read it, and whether the Sina binding expired. */
	String remind(Map<String, String> params) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		if (user == null) {
			return ApiServer.error(401, "unknown token");
		}
		int fans = 0;
		for (Store.Follow follow : store.followLog) {
			fans += follow.followed.equals(user.suid) && FriendsApi.unread(store, user.suid, "fans", follow.id) ? 1 : 0;
		}
		int atme = unread(user, "atme"), cmt = unread(user, "cmt"), fol = unread(user, "follow"), sys = unread(user, "sys");
		boolean outdate = user.bindings.containsKey("sina") && user.sinaExpire > 0 && user.sinaExpire < System.currentTimeMillis();
		return new JSONObject().put("status", 200).put("outdate", outdate ? 1 : 0).put("merge", true)
				.put("fans", new JSONObject().put("action", "fans").put("cnt", fans).put("text", fans + " new fans"))
				.put("v2atme", new JSONObject().put("action", "atme").put("data", atme).put("text", atme + " new @me"))
				.put("v2cmt", new JSONObject().put("action", "cmt").put("data", cmt).put("text", cmt + " new comments"))
				.put("follow", new JSONObject().put("action", "follow").put("data", fol).put("text", fol + " new follows"))
				.put("broadcast", new JSONObject().put("action", "sys").put("data", sys).put("text", sys + " new system messages"))
				.toString();
	}

	/**
	 * A user's space: their videos, newest first (another user sees no private ones); the first page also holds the
	 * profile header and recent visitors, and records a visit by another user.
	 */
	String space(Map<String, String> params, Store.User owner) throws Exception {
		Store.User viewer = store.byToken(params.get("token"));
		if (owner == null) {
			return ApiServer.error(404, "no such user");
		}
		boolean first = ApiServer.number(params.get("page"), 1) <= 1;
		if (first && viewer != null && viewer != owner) {
			Store.Visit visit = new Store.Visit();
			visit.id = store.nextId();
			visit.suid = owner.suid;
			visit.visitor = viewer.suid;
			store.visits.add(visit);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = store.videos.size() - 1; i >= 0; i--) {
			if (store.videos.get(i).suid.equals(owner.suid) && (!store.videos.get(i).privacy || viewer == owner)) {
				items.add(new JSONObject().put("type", "channel").put("channel", VideoJson.video(store, store.videos.get(i), viewer)));
			}
		}
		Map<String, String> recent = new HashMap<String, String>(params);
		recent.put("suid", owner.suid);
		recent.put("page", "1");
		recent.put("per", "10");
		JSONArray visitors = new JSONObject(new FriendsApi(store).visitors(recent)).getJSONArray("result");
		JSONObject header = FriendsApi.person(store, owner).put("cover", owner.cover).put("area", owner.area)
				.put("gender", owner.gender).put("type", FriendsApi.relation(store, viewer, owner.suid));
		JSONObject answer = new JSONObject(FriendsApi.page(items, params)).put("relation", FriendsApi.relation(store, viewer, owner.suid));
		return (first ? answer.put("header", header).put("visitor", visitors) : answer).toString();
	}
}
