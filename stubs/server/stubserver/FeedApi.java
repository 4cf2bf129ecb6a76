// Stand-in for the feed and video area of the app's server: feeds, a video's page, likes, comments, forwards, play counts.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** The feed/*, video/*, comment/*, forward/* and stat/* endpoints, answered from the shared Store. */
public class FeedApi {

	/** How a reply names the user it answers: "...@nick : text". */
	private static final Pattern REPLY = Pattern.compile("@([^@ ?:]+) : ");

	private final Store store;

	FeedApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer api) {
		final FeedApi feed = new FeedApi(api.store);
		api.route("feed/home.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.feed(params, false);
			}
		});
		api.route("feed/like.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.feed(params, true);
			}
		});
		api.route("video/detail.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.detail(params.get("token"), params.get("scid"), null);
			}
		});
		api.route("video/detail_by_comment.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.detailByComment(params.get("token"), params.get("scmtid"));
			}
		});
		api.route("video/like.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.like(params.get("token"), params.get("scid"));
			}
		});
		api.route("video/delete.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.deleteVideo(params.get("token"), params.get("scid"));
			}
		});
		api.route("video/report.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.report(params.get("token"), params.get("scid"));
			}
		});
		api.route("video/share.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				String scid = params.get("scid");
				return scid == null || scid.isEmpty() ? feed.snsPost(params.get("token"), params.get("sns"), params.get("content"))
						: feed.comment(params.get("token"), scid, params.get("content"), true);
			}
		});
		api.route("comment/create.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.comment(params.get("token"), params.get("scid"), params.get("content"), false);
			}
		});
		api.route("comment/delete.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.deleteComment(params.get("token"), params.get("scmtid"));
			}
		});
		api.route("comment/list.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.comments(params, false);
			}
		});
		api.route("forward/list.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.comments(params, true);
			}
		});
		api.route("stat/play_init.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) throws Exception {
				return feed.played(params.get("scid"));
			}
		});
		ApiServer.Endpoint ok = new ApiServer.Endpoint() {
			public String answer(Map<String, String> params) {
				return "{\"status\":200}";
			}
		};
		api.route("stat/play_start.json", ok);
		api.route("stat/play_state.json", ok);
	}

	/**
	 * The home feed (videos of the followed users and one's own) or the liked feed (videos the
	 * followed users or oneself liked), newest first: after lastid when given, else by page.
	 */
	String feed(Map<String, String> params, boolean liked) throws Exception {
		Store.User user = store.byToken(params.get("token"));
		if (user == null) {
			return ApiServer.error(401, "sign in first");
		}
		int page = ApiServer.number(params.get("page"), 1), per = ApiServer.number(params.get("per"), 20);
		String lastId = params.get("lastid");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Store.Video video : newestFirst()) {
			String liker = null;
			for (String suid : video.likes) {
				if (liker == null && (suid.equals(user.suid) || user.follows.contains(suid))) {
					liker = suid;
				}
			}
			if (liked ? liker == null : !video.suid.equals(user.suid) && !user.follows.contains(video.suid)) {
				continue;
			}
			JSONObject item = new JSONObject().put("id", Long.parseLong(video.scid))
					.put("selfmark", video.likes.contains(user.suid) ? 6 : 0).put("channel", VideoJson.video(store, video, user));
			items.add(liked ? item.put("type", "like").put("liker", VideoJson.owner(store.users.get(liker)))
					.put("forwardTime", video.likedAt.get(liker)) : item.put("type", "channel"));
		}
		int from = 0;
		if (lastId != null) {
			while (from < items.size() && items.get(from).getLong("id") >= Long.parseLong(lastId)) {
				from++;
			}
		} else {
			from = Math.min((page - 1) * per, items.size());
		}
		List<JSONObject> result = items.subList(from, Math.min(from + per, items.size()));
		JSONObject answer = new JSONObject().put("status", 200).put("total", items.size()).put("page", page)
				.put("per", per).put("result", new JSONArray(result));
		if (!result.isEmpty()) {
			answer.put("lastid", String.valueOf(result.get(result.size() - 1).getLong("id")));
		} else if (lastId != null) {
			answer.put("lastid", lastId);
		}
		return answer.toString();
	}

	String detail(String token, String scid, Store.Comment cmt) throws Exception {
		Store.Video video = scid == null ? null : store.video(scid);
		if (video == null) {
			return ApiServer.error(404, "no such video");
		}
		JSONObject answer = new JSONObject().put("status", 200).put("result", VideoJson.video(store, video, store.byToken(token)));
		if (cmt != null) {
			answer.put("cmt", commentJson(cmt));
		}
		return answer.toString();
	}

	String detailByComment(String token, String scmtid) throws Exception {
		Store.Comment comment = comment(scmtid);
		return comment == null ? ApiServer.error(404, "no such comment") : detail(token, comment.scid, comment);
	}

	/** Likes a video once per user; a second like is refused. */
	String like(String token, String scid) throws Exception {
		Store.User user = store.byToken(token);
		Store.Video video = scid == null ? null : store.video(scid);
		if (user == null || video == null) {
			return ApiServer.error(user == null ? 401 : 404, "cannot like");
		}
		if (!video.likes.add(user.suid)) {
			return ApiServer.error(409, "already liked");
		}
		video.likedAt.put(user.suid, System.currentTimeMillis());
		return "{\"status\":200}";
	}

	/** Only the owner removes a video; its comments and forwards stay stored. */
	String deleteVideo(String token, String scid) throws Exception {
		Store.User user = store.byToken(token);
		Store.Video video = scid == null ? null : store.video(scid);
		if (user == null || video == null || !video.suid.equals(user.suid)) {
			return ApiServer.error(user == null ? 401 : video == null ? 404 : 403, "cannot delete");
		}
		store.videos.remove(video);
		return "{\"status\":200}";
	}

	String report(String token, String scid) throws Exception {
		Store.User user = store.byToken(token);
		Store.Video video = scid == null ? null : store.video(scid);
		if (user == null || video == null) {
			return ApiServer.error(user == null ? 401 : 404, "cannot report");
		}
		video.reports.add(user.suid);
		return "{\"status\":200}";
	}

	/**
	 * Stores a comment (or a forward, whose text may be empty); a comment that starts "...@nick : "
	 * replies to nick's newest comment on the video.
	 */
	String comment(String token, String scid, String content, boolean forward) throws Exception {
		Store.User user = store.byToken(token);
		Store.Video video = scid == null ? null : store.video(scid);
		if (user == null || video == null) {
			return ApiServer.error(user == null ? 401 : 404, "cannot comment");
		}
		if (!forward && (content == null || content.trim().length() == 0)) {
			return ApiServer.error(400, "empty comment");
		}
		Store.Comment comment = new Store.Comment();
		comment.scmtid = store.nextId();
		comment.scid = scid;
		comment.suid = user.suid;
		comment.content = content == null ? "" : content;
		comment.forward = forward;
		Matcher reply = REPLY.matcher(comment.content);
		if (!forward && reply.find()) {
			for (Store.Comment earlier : store.comments) {
				Store.User author = store.users.get(earlier.suid);
				if (earlier.scid.equals(scid) && !earlier.forward && author.nick.equals(reply.group(1))) {
					comment.replyTo = earlier.scmtid;
				}
			}
		}
		store.comments.add(comment);
		return new JSONObject().put("status", 200).put("result", new JSONArray().put(commentJson(comment))).toString();
	}

	/**
	 * A share without a video: the text goes out through the user's bindings to each network in sns (1 or 3 Sina,
	 * 2 Tencent, 4 Renren); a network the user is not bound to refuses it.
	 */
	String snsPost(String token, String sns, String content) {
		Store.User user = store.byToken(token);
		List<String[]> posts = new ArrayList<String[]>();
		for (String code : (sns == null ? "" : sns).split(",")) {
			String service = code.equals("1") || code.equals("3") ? "sina" : code.equals("2") ? "qq" : code.equals("4") ? "renren" : null;
			if (user == null || service == null || !user.bindings.containsKey(service)) {
				return ApiServer.error(user == null ? 401 : 403, "not bound to network " + code);
			}
			posts.add(new String[] { user.suid, service, content });
		}
		store.snsPosts.addAll(posts);
		return "{\"status\":200}";
	}

	/** The author or the video's owner removes a comment. */
	String deleteComment(String token, String scmtid) throws Exception {
		Store.User user = store.byToken(token);
		Store.Comment comment = comment(scmtid);
		Store.Video video = comment == null ? null : store.video(comment.scid);
		if (user == null || comment == null
				|| !comment.suid.equals(user.suid) && (video == null || !video.suid.equals(user.suid))) {
			return ApiServer.error(user == null ? 401 : comment == null ? 404 : 403, "cannot delete");
		}
		store.comments.remove(comment);
		return "{\"status\":200}";
	}

	/** A video's comments or forwards, oldest first, by page. */
	String comments(Map<String, String> params, boolean forwards) throws Exception {
		int page = ApiServer.number(params.get("page"), 1), per = ApiServer.number(params.get("per"), 10);
		List<Store.Comment> found = of(params.get("scid"), forwards);
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * per; i < found.size() && i < page * per; i++) {
			result.put(commentJson(found.get(i)));
		}
		return new JSONObject().put("status", 200).put("total", found.size()).put("result", result).toString();
	}

	String played(String scid) throws Exception {
		Store.Video video = scid == null ? null : store.video(scid);
		if (video == null) {
			return ApiServer.error(404, "no such video");
		}
		video.views++;
		return "{\"status\":200}";
	}

	private List<Store.Video> newestFirst() {
		List<Store.Video> videos = new ArrayList<Store.Video>(store.videos);
		Collections.sort(videos, new Comparator<Store.Video>() {
			public int compare(Store.Video a, Store.Video b) {
				return Long.valueOf(b.scid).compareTo(Long.valueOf(a.scid));
			}
		});
		return videos;
	}

	private List<Store.Comment> of(String scid, boolean forwards) {
		List<Store.Comment> found = new ArrayList<Store.Comment>();
		for (Store.Comment comment : store.comments) {
			if (comment.scid.equals(scid) && comment.forward == forwards) {
				found.add(comment);
			}
		}
		return found;
	}

	private Store.Comment comment(String scmtid) {
		for (Store.Comment comment : store.comments) {
			if (comment.scmtid.equals(scmtid)) {
				return comment;
			}
		}
		return null;
	}

	/** A comment as jsonToArrayListForComment reads it; a reply names the user it answers. */
	private JSONObject commentJson(Store.Comment comment) throws Exception {
		JSONObject json = new JSONObject().put("scmtid", comment.scmtid).put("scid", comment.scid)
				.put("content", comment.content).put("createTime", comment.time)
				.put("fromUser", VideoJson.owner(store.users.get(comment.suid)));
		Store.Comment parent = comment.replyTo == null ? null : comment(comment.replyTo);
		if (parent != null) {
			json.put("toSuid", parent.suid).put("toUser", VideoJson.owner(store.users.get(parent.suid)));
		}
		return json;
	}
}
