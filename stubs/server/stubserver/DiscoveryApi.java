// Stand-in for the discovery area of the app's server: square, channels, top lists, topics, events, people, search.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The discovery endpoints, answered from the shared Store; what no screen creates is stored by the publish methods. */
public class DiscoveryApi {

	private static final long DAY = 24L * 3600 * 1000;

	private final Store store;

	DiscoveryApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final DiscoveryApi d = new DiscoveryApi(api.store);
		for (final String path : new String[] { "feed/plaza", "feed/recent", "feed/nearby", "feed/topic", "feed/category",
				"channel/list", "plaza/slide", "topic/hot", "topic/all", "topic/follow_list", "topic/follow", "activity/list",
				"people/star", "people/share", "people/star_users", "people/share_users", "friendship/interesting", "search/video", "search/hot", "search/user" }) {
			api.route(path + ".json", new ApiServer.Endpoint() {
				public String answer(Map<String, String> p) throws Exception {
					return d.answer(path, p);
				}
			});
		}
		for (final String count : new String[] { "view", "cmt", "like" }) {
			for (final String period : new String[] { "day", "week", "month" }) {
				api.route("feed/top_" + count + "_" + period + ".json", new ApiServer.Endpoint() {
					public String answer(Map<String, String> p) throws Exception {
						return d.top(count, period.equals("day") ? 1 : period.equals("week") ? 7 : 30, p);
					}
				});
			}
		}
		api.route("activity/page.html", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return d.eventPage(p.get("stpid"));
			}
		});
	}

	String answer(String path, Map<String, String> p) throws Exception {
		String area = path.substring(0, path.indexOf('/'));
		if (area.equals("feed")) {
			return feed(path.substring(5), p);
		}
		return path.equals("channel/list") ? channels() : path.equals("plaza/slide") ? slides() : area.equals("topic") ? topics(path, p)
				: area.equals("activity") ? events(p) : area.equals("people") ? people(path, p)
				: area.equals("friendship") ? interesting(p) : search(path, p);
	}

	/** Files a new channel (a category of the square); returns its id, 1 for the first. */
	public static int publishChannel(ApiServer api, String name, String icon, String... scids) {
		synchronized (api.store) {
			Store.Channel channel = new Store.Channel();
			channel.id = api.store.channels.size() + 1;
			channel.name = name;
			channel.icon = icon;
			Collections.addAll(channel.scids, scids);
			api.store.channels.add(channel);
			return channel.id;
		}
	}

	/** Stores a topic; its videos are those whose text names it as #name#. Returns its stpid. */
	public static String publishTopic(ApiServer api, String name) {
		synchronized (api.store) {
			Store.Topic topic = new Store.Topic();
			topic.stpid = api.store.nextId();
			topic.name = name;
			api.store.topics.add(topic);
			return topic.stpid;
		}
	}

	/** Stores the square tile name (new, talent, act, star, recmd, top, zone1..zone7), opening action/data. */
	public static void publishSlide(ApiServer api, String name, String title, String action, String data, String img) {
		synchronized (api.store) {
			Store.Slide slide = new Store.Slide();
			slide.name = name;
			slide.title = title;
			slide.action = action;
			slide.data = data;
			slide.img = img;
			api.store.slides.add(slide);
		}
	}

	/** Stores an event on a new topic of that name; returns the event's stpid. */
	public static String publishEvent(ApiServer api, String title, String content, String topic) {
		String stpid = publishTopic(api, topic);
		synchronized (api.store) {
			Store.Event event = new Store.Event();
			event.stpid = stpid;
			event.title = title;
			event.content = content;
			event.topic = topic;
			api.store.events.add(0, event);
			return stpid;
		}
	}

	/** Names a user a star (people/star) or a sharer (people/share). */
	public static void publishPerson(ApiServer api, String suid, boolean star) {
		synchronized (api.store) {
			(star ? api.store.stars : api.store.sharers).add(suid);
		}
	}

	String feed(String kind, Map<String, String> p) throws Exception {
		List<Store.Video> videos = new ArrayList<Store.Video>();
		JSONObject answer = new JSONObject();
		Store.Topic topic = kind.equals("topic") ? topic(p.get("stpid")) : null;
		Store.Channel channel = kind.equals("category") ? channel(p.get("categoryId")) : null;
		if (kind.equals("topic") && topic == null || kind.equals("category") && channel == null) {
			return ApiServer.error(404, "no such " + kind);
		}
		for (Store.Video video : store.videos) {
			if (!video.privacy && (topic != null ? names(video, topic.name)
					: channel != null ? channel.scids.contains(video.scid)
					: !kind.equals("nearby") || video.location.length() > 0)) {
				videos.add(0, video);
			}
		}
		if (kind.equals("plaza")) {
			sort(videos, "like");
		}
		if (kind.equals("nearby")) {
			final String here = p.get("location");
			Collections.sort(videos, new Comparator<Store.Video>() {
				public int compare(Store.Video a, Store.Video b) {
					return Double.compare(away(here, a.location), away(here, b.location));
				}
			});
		}
		if (topic != null) {
			Store.User user = store.byToken(p.get("token"));
			answer.put("stpid", topic.stpid).put("topic", topic.name).put("isfollow", user != null && topic.followers.contains(user.suid));
		}
		return page(answer, videos, p);
	}

	/** The videos of the last days, most viewed, commented or liked first. */
	String top(String count, int days, Map<String, String> p) throws Exception {
		List<Store.Video> videos = new ArrayList<Store.Video>();
		for (Store.Video video : store.videos) {
			if (!video.privacy && video.time > System.currentTimeMillis() - days * DAY) {
				videos.add(video);
			}
		}
		sort(videos, count);
		return page(new JSONObject(), videos, p);
	}

	private void sort(List<Store.Video> videos, final String count) {
		Collections.sort(videos, new Comparator<Store.Video>() {
			public int compare(Store.Video a, Store.Video b) {
				return count(b, count) - count(a, count);
			}
		});
	}

	private int count(Store.Video video, String count) {
		return count.equals("view") ? video.views : count.equals("like") ? video.likes.size() : VideoJson.comments(store, video.scid);
	}

	private String page(JSONObject answer, List<Store.Video> videos, Map<String, String> p) throws Exception {
		Store.User viewer = store.byToken(p.get("token"));
		JSONArray rows = new JSONArray();
		for (Store.Video video : slice(videos, p)) {
			rows.put(VideoJson.feedRow(store, video, viewer));
		}
		return answer.put("status", 200).put("total", videos.size()).put("page", num(p, "page", 1)).put("per", num(p, "per", 20))
				.put("result", rows).toString();
	}

	private static <T> List<T> slice(List<T> all, Map<String, String> p) {
		int per = num(p, "per", 20), from = Math.min((num(p, "page", 1) - 1) * per, all.size());
		return all.subList(from, Math.min(from + per, all.size()));
	}

	private static int num(Map<String, String> p, String name, int otherwise) {
		String value = p.get(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	/** Metres between two "lat,lng" places; an unreadable one counts as at 0,0. */
	private static double away(String from, String to) {
		String[] a = String.valueOf(from).split(","), b = to.split(",");
		return PlaceApi.distance(PlaceApi.number(a[0], 0), PlaceApi.number(a.length > 1 ? a[1] : "", 0), PlaceApi.number(b[0], 0),
				PlaceApi.number(b.length > 1 ? b[1] : "", 0));
	}

	private static boolean names(Store.Video video, String topic) {
		return video.text.contains("#" + topic + "#");
	}

	private Store.Topic topic(String stpid) {
		for (Store.Topic topic : store.topics) {
			if (topic.stpid.equals(stpid)) {
				return topic;
			}
		}
		return null;
	}

	private Store.Channel channel(String id) {
		for (Store.Channel channel : store.channels) {
			if (String.valueOf(channel.id).equals(id)) {
				return channel;
			}
		}
		return null;
	}

	String channels() throws Exception {
		JSONArray result = new JSONArray();
		for (Store.Channel channel : store.channels) {
			result.put(new JSONObject().put("id", channel.id).put("idx", channel.id).put("name", channel.name).put("icon", channel.icon));
		}
		return new JSONObject().put("status", 200).put("result", result).toString();
	}

	String slides() throws Exception {
		JSONArray result = new JSONArray();
		for (Store.Slide slide : store.slides) {
			JSONObject data = new JSONObject().put("action", slide.action).put("data", slide.data).put("img", slide.img);
			result.put(new JSONObject().put("name", slide.name).put("title", slide.title).put("num", 1).put("data", new JSONArray().put(data)));
		}
		return new JSONObject().put("status", 200).put("result", result).toString();
	}

	/** topic/hot, topic/all (most named first), topic/follow_list and topic/follow. */
	String topics(String path, Map<String, String> p) throws Exception {
		Store.User user = store.byToken(p.get("token"));
		if (path.equals("topic/follow")) {
			Store.Topic topic = topic(p.get("stpid"));
			if (user == null || topic == null) {
				return ApiServer.error(user == null ? 401 : 404, "cannot follow");
			}
			if ("delete".equals(p.get("action"))) {
				topic.followers.remove(user.suid);
			} else {
				topic.followers.add(user.suid);
			}
			return new JSONObject().put("status", 200).toString();
		}
		if (path.equals("topic/follow_list") && user == null) {
			return ApiServer.error(401, "unknown token");
		}
		List<Store.Topic> topics = new ArrayList<Store.Topic>();
		for (Store.Topic topic : store.topics) {
			if (!path.equals("topic/follow_list") || topic.followers.contains(user.suid)) {
				topics.add(topic);
			}
		}
		Collections.sort(topics, new Comparator<Store.Topic>() {
			public int compare(Store.Topic a, Store.Topic b) {
				return videos(b) - videos(a);
			}
		});
		if (path.equals("topic/hot")) {
			p.put("per", String.valueOf(num(p, "count", 10)));
		}
		JSONArray result = new JSONArray();
		for (Store.Topic topic : slice(topics, p)) {
			result.put(new JSONObject().put("stpid", topic.stpid).put("topic", topic.name).put("count", videos(topic)));
		}
		return new JSONObject().put("status", 200).put("total", topics.size()).put("result", result).toString();
	}

	private int videos(Store.Topic topic) {
		int count = 0;
		for (Store.Video video : store.videos) {
			count += !video.privacy && names(video, topic.name) ? 1 : 0;
		}
		return count;
	}

	/** The events, newest first; each one's info is its page on this server. */
	String events(Map<String, String> p) throws Exception {
		JSONArray result = new JSONArray();
		for (Store.Event event : slice(store.events, p)) {
			result.put(new JSONObject().put("stpid", event.stpid).put("title", event.title).put("content", event.content)
					.put("img", event.img).put("topic", event.topic).put("type", 1).put("createTime", event.time)
					.put("info", System.getProperty("yixia.api") + "activity/page.html"));
		}
		return new JSONObject().put("status", 200).put("total", store.events.size()).put("result", result).toString();
	}

	/** An event's page as ActionsDetailActivity loads it (stpid "ID||token"): its title and its videos' texts. */
	String eventPage(String stpid) {
		String id = stpid == null ? "" : stpid.split("\\|\\|")[0];
		for (Store.Event event : store.events) {
			if (event.stpid.equals(id)) {
				StringBuilder html = new StringBuilder("<html><body><h1>").append(event.title).append("</h1>");
				for (Store.Video video : store.videos) {
					if (!video.privacy && names(video, event.topic)) {
						html.append("<p>").append(video.text).append("</p>");
					}
				}
				return html.append("</body></html>").toString();
			}
		}
		return "<html><body>no such event</body></html>";
	}

	/** people/star and people/share: the named people with their newest videos; people/star_users and share_users: the people alone. */
	String people(String path, Map<String, String> p) throws Exception {
		Store.User viewer = store.byToken(p.get("token"));
		List<String> suids = new ArrayList<String>(path.startsWith("people/star") ? store.stars : store.sharers);
		JSONArray result = new JSONArray();
		AccountApi account = new AccountApi(store);
		for (String suid : slice(suids, p)) {
			Store.User user = store.users.get(suid);
			if (path.endsWith("_users")) {
				result.put(account.userJson(user, null));
				continue;
			}
			JSONArray videos = new JSONArray();
			for (int i = store.videos.size() - 1; i >= 0 && videos.length() < 3; i--) {
				if (store.videos.get(i).suid.equals(suid) && !store.videos.get(i).privacy) {
					videos.put(VideoJson.video(store, store.videos.get(i), viewer));
				}
			}
			result.put(new JSONObject().put("user", account.userJson(user, null)).put("relation", FriendsApi.relation(store, viewer, user.suid)).put("channel", videos));
		}
		return new JSONObject().put("status", 200).put("result", path.equals("people/star_users") ? new JSONObject().put("star", result) : result).toString();
	}

	/** People the viewer does not follow yet, those with most fans first. */
	String interesting(Map<String, String> p) throws Exception {
		final Store.User viewer = store.byToken(p.get("token"));
		if (viewer == null) {
			return ApiServer.error(401, "unknown token");
		}
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User user : store.users.values()) {
			if (user != viewer && !viewer.follows.contains(user.suid)) {
				users.add(user);
			}
		}
		Collections.sort(users, new Comparator<Store.User>() {
			public int compare(Store.User a, Store.User b) {
				return store.fans(b.suid) - store.fans(a.suid);
			}
		});
		return users(users, viewer, p);
	}

	private String users(List<Store.User> users, Store.User viewer, Map<String, String> p) throws Exception {
		JSONArray result = new JSONArray();
		AccountApi account = new AccountApi(store);
		for (Store.User user : slice(users, p)) {
			result.put(new JSONObject().put("user", account.userJson(user, null)).put("type", FriendsApi.relation(store, viewer, user.suid)));
		}
		return new JSONObject().put("status", 200).put("total", users.size()).put("result", result).toString();
	}

	/** search/video (the word in the text or the owner's nick; counted for search/hot), search/hot and search/user. */
	String search(String path, Map<String, String> p) throws Exception {
		String word = p.get("keyword");
		if (path.equals("search/hot")) {
			List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(store.searches.entrySet());
			Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
				public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
					return b.getValue() - a.getValue();
				}
			});
			JSONArray result = new JSONArray();
			for (Map.Entry<String, Integer> entry : slice(words, p)) {
				result.put(new JSONObject().put("title", entry.getKey()));
			}
			return new JSONObject().put("status", 200).put("total", words.size()).put("result", result).toString();
		}
		if (word == null || word.trim().length() == 0) {
			return ApiServer.error(400, "keyword needed");
		}
		word = word.trim().toLowerCase();
		if (path.equals("search/user")) {
			List<Store.User> users = new ArrayList<Store.User>();
			for (Store.User user : store.users.values()) {
				if (user.nick.toLowerCase().contains(word)) {
					users.add(user);
				}
			}
			return users(users, store.byToken(p.get("token")), p);
		}
		store.searches.put(word, store.searches.containsKey(word) ? store.searches.get(word) + 1 : 1);
		List<Store.Video> videos = new ArrayList<Store.Video>();
		for (Store.Video video : store.videos) {
			Store.User owner = store.users.get(video.suid);
			if (!video.privacy && (video.text.toLowerCase().contains(word) || owner != null && owner.nick.toLowerCase().contains(word))) {
				videos.add(0, video);
			}
		}
		JSONArray result = new JSONArray();
		for (Store.Video video : slice(videos, p)) {
			result.put(VideoJson.video(store, video, null));
		}
		return new JSONObject().put("status", 200).put("total", videos.size()).put("result", result).toString();
	}
}
