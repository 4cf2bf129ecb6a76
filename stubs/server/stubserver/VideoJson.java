// Stand-in for the app's server: a stored video in the JSON that JsonUtils.jsonToArrayListForVideo reads.
package stubserver;

import org.json.JSONObject;

/** A video and a feed row of it, as the server stand-in's feed and list answers carry them. */
public class VideoJson {

	/** The video with its owner, counts and picture; caller holds the store's lock. */
	public static JSONObject video(Store store, Store.Video video) throws Exception {
		Store.User owner = store.users.get(video.suid);
		JSONObject ownerJson = owner == null ? new JSONObject() : new AccountApi(store).userJson(owner, null);
		int likes = video.likes.size(), comments = comments(store, video.scid);
		return new JSONObject().put("scid", video.scid).put("suid", video.suid)
				.put("nick", owner == null ? "" : owner.nick).put("locationText", video.locationText)
				.put("pic", new JSONObject().put("base", video.pic).put("m", "").put("s", ""))
				.put("stat", new JSONObject().put("ccnt", comments).put("dcnt", 0).put("vcnt", video.views)
						.put("vcntNice", String.valueOf(video.views)).put("scnt", 0).put("hcnt", 0).put("lcnt", likes))
				.put("ext", new JSONObject().put("finishTime", video.time).put("lengthNice", "00:10").put("t", video.text)
						.put("status", 0).put("w", 480).put("h", 480).put("length", 10).put("owner", ownerJson)
						.put("location", video.location).put("locationText", video.locationText));
	}

	/** A feed row ("channel" type) of the video; selfmark 6 when the viewer likes it. */
	public static JSONObject feedRow(Store store, Store.Video video, Store.User viewer) throws Exception {
		return new JSONObject().put("type", "channel").put("channel", video(store, video))
				.put("selfmark", viewer != null && video.likes.contains(viewer.suid) ? 6 : 0);
	}

	/** How many comments (not forwards) the video has. */
	public static int comments(Store store, String scid) {
		int count = 0;
		for (Store.Comment comment : store.comments) {
			if (comment.scid.equals(scid) && !comment.forward) {
				count++;
			}
		}
		return count;
	}
}
