// Stand-in for the friends area of the app's server: follows, visits and the people one may know, from the shared Store.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The friendship/* endpoints, the visitors list and the people to follow, answered from the shared Store. */
public class FriendsApi {

	private final Store store;

	FriendsApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final FriendsApi friends = new FriendsApi(api.store);
		api.route("friendship/create.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return friends.follow(params.get("token"), params.get("suid"), true);
			}
		});
		api.route("friendship/destroy.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return friends.follow(params.get("token"), params.get("suid"), false);
			}
		});
		api.route("friendship/follows.json", p -> friends.people(p, true));
		api.route("friendship/fans.json", p -> friends.people(p, false));
		api.route("user/visitors.json", p -> friends.visitors(p));
		api.route("friendship/maybe_know.json", p -> friends.maybeKnow(p));
		api.route("friendship/sns.json", p -> friends.sns(p));
		api.route("friendship/create_batch.json", p -> friends.followAll(p.get("token"), p.get("suids")));
		api.route("people/random.json", p -> friends.recommended(p));
		api.route("people/weibo_friends.json", p -> friends.weiboFriends(p.get("token")));
	}

	/** Follows or unfollows; type is the relation afterwards (see relation). */
	String follow(String token, String suid, boolean on) throws Exception {
		Store.User user = store.byToken(token);
		Store.User other = suid == null ? null : store.users.get(suid);
		if (user == null || other == null || other == user) {
			return ApiServer.error(user == null ? 401 : 404, "cannot follow");
		}
		if (on && user.follows.add(suid)) {
			Store.Follow follow = new Store.Follow();
			follow.id = store.nextId();
			follow.suid = user.suid;
			follow.followed = suid;
			store.followLog.add(follow);
		} else if (!on) {
			user.follows.remove(suid);
		}
		return new JSONObject().put("status", 200).put("type", relation(store, user, suid)).toString();
	}

	/** The relation of user to suid as Friend.type reads it: 0 none, 1 following, 2 fan, 3 each other, 4 oneself. */
	static int relation(Store store, Store.User user, String suid) {
		Store.User other = store.users.get(suid);
		if (user == null || other == null) {
			return 0;
		}
		if (user == other) {
			return 4;
		}
		return (user.follows.contains(suid) ? 1 : 0) + (other.follows.contains(user.suid) ? 2 : 0);
	}

	static int videos(Store store, String suid) {
		int count = 0;
		for (Store.Video video : store.videos) {
			count += video.suid.equals(suid) ? 1 : 0;
		}
		return count;
	}

	static int forwards(Store store, String suid) {
		int count = 0;
		for (Store.Comment comment : store.comments) {
			count += comment.forward && suid.equals(comment.suid) ? 1 : 0;
		}
		return count;
	}

	/** A user as jsonObjectForFriend and jsonToUser read one, counts nested. */
	static JSONObject person(Store store, Store.User user) throws Exception {
		return new JSONObject().put("suid", user.suid).put("nick", user.nick).put("icon", user.icon)
				.put("loginName", user.name)
				.put("eventCnt", new JSONObject().put("fans", store.fans(user.suid)).put("follow", user.follows.size()))
				.put("mediaCnt", new JSONObject().put("media", videos(store, user.suid)).put("forward", forwards(store, user.suid))
						.put("total", videos(store, user.suid) + forwards(store, user.suid)));
	}

	/** A user as jsonToArrayListForFriend reads one: flat counts and the relation of viewer to them. */
	JSONObject friend(Store.User viewer, Store.User user) throws Exception {
		return new JSONObject().put("suid", user.suid).put("nick", user.nick).put("icon", user.icon)
				.put("fansCnt", store.fans(user.suid)).put("followCnt", user.follows.size())
				.put("mediaCnt", videos(store, user.suid)).put("forwardCnt", forwards(store, user.suid))
				.put("type", relation(store, viewer, user.suid));
	}

	/** One page of items as the list parsers read it: status, total and result. */
	static String page(List<JSONObject> items, Map<String, String> params) throws Exception {
		int page = Math.max(1, ApiServer.number(params.get("page"), 1)), per = Math.max(1, ApiServer.number(params.get("per"), 20));
		JSONArray result = new JSONArray();
		for (long i = (long) (page - 1) * per; i < items.size() && i < (long) page * per; i++) {
			result.put(items.get((int) i));
		}
		return new JSONObject().put("status", 200).put("total", items.size()).put("page", page).put("per", per)
				.put("result", result).toString();
	}

	/** Marks list as read by suid up to now. */
	static void read(Store store, String suid, String list) {
		store.readUpTo.put(suid + "/" + list, Long.parseLong(store.nextId()));
	}

	/** Whether the item with id arrived after suid last read list. */
	static boolean unread(Store store, String suid, String list, String id) {
		Long seen = store.readUpTo.get(suid + "/" + list);
		return seen == null || Long.parseLong(id) > seen;
	}

	/** The users suid follows (follows) or who follow suid (fans), newest first. */
	String people(Map<String, String> params, boolean follows) throws Exception {
		Store.User viewer = store.byToken(params.get("token"));
		Store.User user = store.users.get(params.get("suid"));
		if (user == null) {
			return ApiServer.error(404, "no such user");
		}
		Set<String> seen = new LinkedHashSet<String>();
		for (int i = store.followLog.size() - 1; i >= 0; i--) {
			Store.Follow follow = store.followLog.get(i);
			String one = follows ? follow.suid : follow.followed, other = follows ? follow.followed : follow.suid;
			if (one.equals(user.suid) && store.users.get(follow.suid).follows.contains(follow.followed)) {
				seen.add(other);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String suid : seen) {
			items.add(friend(viewer, store.users.get(suid)));
		}
		if (!follows && viewer == user) {
			read(store, user.suid, "fans");
		}
		return page(items, params);
	}

	/** Who opened suid's page, newest visit first, each visitor once. */
	String visitors(Map<String, String> params) throws Exception {
		Store.User viewer = store.byToken(params.get("token"));
		if (store.users.get(params.get("suid")) == null) {
			return ApiServer.error(404, "no such user");
		}
		Set<String> seen = new LinkedHashSet<String>();
		for (int i = store.visits.size() - 1; i >= 0; i--) {
			if (store.visits.get(i).suid.equals(params.get("suid"))) {
				seen.add(store.visits.get(i).visitor);
			}
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String suid : seen) {
			items.add(new JSONObject().put("relation", relation(store, viewer, suid)).put("user", person(store, store.users.get(suid))));
		}
		return page(items, params);
	}

	/** Users followed by those the user follows, or following the user, whom the user does not follow yet. */
	String maybeKnow(Map<String, String> params) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		if (user == null) {
			return ApiServer.error(401, "unknown token");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Store.User other : store.users.values()) {
			int common = 0;
			for (String followed : user.follows) {
				common += store.users.get(followed).follows.contains(other.suid) ? 1 : 0;
			}
			int type = relation(store, user, other.suid);
			if ((common > 0 || type == 2) && type % 2 == 0 && type != 4) {
				items.add(new JSONObject().put("common", common).put("type", type)
						.put("msg", common > 0 ? common + " of your follows follow them" : "follows you").put("user", friend(user, other)));
			}
		}
		return page(items, params);
	}

	/** The other users bound to the same SNS (type 3 Sina, 2 Tencent, else Renren) as the user, each with their SNS account. */
	String sns(Map<String, String> params) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		String service = "3".equals(params.get("type")) ? "sina" : "2".equals(params.get("type")) ? "qq" : "renren";
		if (user == null || !user.bindings.containsKey(service)) {
			return ApiServer.error(user == null ? 401 : 403, "no " + service + " account bound");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Store.User other : store.users.values()) {
			String account = other.bindings.get(service);
			if (other != user && account != null) {
				items.add(new JSONObject().put("relation", relation(store, user, other.suid))
						.put("weibo", new JSONObject().put("nick", account).put("name", account).put("icon", ""))
						.put("user", person(store, other)));
			}
		}
		return page(items, params);
	}

	/** Follows each of the comma-separated suids. */
	String followAll(String token, String suids) throws Exception {
		if (store.byToken(token) == null || suids == null) {
			return ApiServer.error(store.byToken(token) == null ? 401 : 400, "cannot follow");
		}
		for (String suid : suids.split(",")) {
			String answer = follow(token, suid, true);
			if (!answer.contains("\"status\":200")) {
				return answer;
			}
		}
		return new JSONObject().put("status", 200).toString();
	}

	/** People to follow: the users one does not follow yet, those with most videos first. */
	String recommended(Map<String, String> params) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		List<Store.User> others = new ArrayList<Store.User>();
		for (Store.User other : store.users.values()) {
			if (relation(store, user, other.suid) % 2 == 0 && other != user) {
				others.add(other);
			}
		}
		others.sort((a, b) -> videos(store, b.suid) - videos(store, a.suid));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Store.User other : others) {
			items.add(person(store, other));
		}
		return page(items, params);
	}

	/** The other users bound to Sina, for a user bound to Sina. */
	String weiboFriends(String token) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		query.put("token", token);
		query.put("type", "3");
		query.put("per", "200");
		JSONObject answer = new JSONObject(sns(query));
		JSONArray friends = new JSONArray();
		for (int i = 0; answer.has("result") && i < answer.getJSONArray("result").length(); i++) {
			friends.put(answer.getJSONArray("result").getJSONObject(i).getJSONObject("user"));
		}
		return answer.put("friends", friends).toString();
	}
}
