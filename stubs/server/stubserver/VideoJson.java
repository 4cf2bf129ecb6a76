// Stand-in for the app's server: a stored video in the JSON that JsonUtils.jsonToArrayListForVideo reads.
package stubserver;

import org.json.JSONObject;

/** A video and a feed row of it, as the server stand-in's feed and list answers carry them. */
public class VideoJson {

	/** The video with its owner, counts, picture and stream; selfmark 6 when the viewer likes it. Caller holds the store's lock. */
	public static JSONObject video(Store store, Store.Video video, Store.User viewer) throws Exception {
		Store.User owner = store.users.get(video.suid);
		String stream = video.stream.length() > 0 ? video.stream : System.getProperty("yixia.api") + "stream/";
		JSONObject stat = new JSONObject().put("ccnt", count(store, video.scid, false)).put("dcnt", 0)
				.put("vcnt", video.views).put("vcntNice", String.valueOf(video.views))
				.put("scnt", count(store, video.scid, true)).put("hcnt", 0).put("lcnt", video.likes.size());
		JSONObject ext = new JSONObject().put("finishTime", video.time)
				.put("lengthNice", String.format("00:%02d", video.length)).put("t", video.text).put("status", 1)
				.put("w", video.width).put("h", video.height).put("length", video.length)
				.put("owner", owner(owner)).put("location", video.location).put("locationText", video.locationText);
		return new JSONObject().put("scid", video.scid).put("suid", video.suid).put("createTime", video.time)
				.put("nick", owner == null ? "" : owner.nick).put("locationText", video.locationText)
				.put("selfmark", viewer != null && video.likes.contains(viewer.suid) ? 6 : 0)
				.put("pic", new JSONObject().put("base", video.pic).put("m", "").put("s", ""))
				.put("stream", new JSONObject().put("base", stream).put("and", "mp4")).put("stat", stat).put("ext", ext);
	}

	/** A feed row ("channel" type) of the video; selfmark 6 when the viewer likes it. */
	public static JSONObject feedRow(Store store, Store.Video video, Store.User viewer) throws Exception {
		return new JSONObject().put("type", "channel").put("channel", video(store, video, viewer))
				.put("selfmark", viewer != null && video.likes.contains(viewer.suid) ? 6 : 0);
	}

	/** A video's owner, or a comment's author, as the parsers read a user inside a video or comment. */
	public static JSONObject owner(Store.User user) throws Exception {
		return user == null ? new JSONObject()
				: new JSONObject().put("suid", user.suid).put("nick", user.nick).put("icon", user.icon);
	}

	/** How many comments (not forwards) the video has. */
	public static int comments(Store store, String scid) {
		return count(store, scid, false);
	}

	private static int count(Store store, String scid, boolean forwards) {
		int count = 0;
		for (Store.Comment comment : store.comments) {
			if (comment.scid.equals(scid) && comment.forward == forwards) {
				count++;
			}
		}
		return count;
	}
}
