// Stand-in for the place area of the app's server: places with a position, and the videos shared at them, in the shared Store.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** The place/* endpoints, feed/place and video/location, answered from the shared Store. */
public class PlaceApi {

	private final Store store;
	private final AccountApi account;

	PlaceApi(Store store) {
		this.store = store;
		this.account = new AccountApi(store);
	}

	static void register(ApiServer api) {
		final PlaceApi places = new PlaceApi(api.store);
		api.route("place/sina_nearby.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.sinaNearby(p.get("lat"), p.get("lng"), p.get("q"), p.get("page"), p.get("per"), p.get("range"));
			}
		});
		api.route("place/sina_add.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.add(p.get("lat"), p.get("lng"), p.get("name")) == null ? ApiServer.error(400, "name and position needed")
						: new JSONObject().put("status", 1).toString();
			}
		});
		api.route("place/google_search.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.googleSearch(p.get("location"), p.get("name"));
			}
		});
		api.route("place/google_add.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return new JSONObject().put("status", places.add(p.get("lat"), p.get("lng"), p.get("name")) == null ? "INVALID_REQUEST" : "OK")
						.toString();
			}
		});
		api.route("place/nearby.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.nearby(p.get("lat"), p.get("lng"));
			}
		});
		api.route("place/geo_to_address.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.geoToAddress(p.get("coordinate"));
			}
		});
		api.route("place/video.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.videoPlace(p.get("scid"));
			}
		});
		api.route("feed/place.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.placeFeed(p.get("locationText"), p.get("page"), p.get("per"));
			}
		});
		api.route("video/location.json", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return places.setVideoLocation(p.get("token"), p.get("scid"), p.get("location"), p.get("locationText"));
			}
		});
		api.routeBytes("place/static_map.png", "image/png", new ApiServer.Endpoint() {
			public String answer(Map<String, String> p) throws Exception {
				return staticMap(p.get("size"));
			}
		});
	}

	/** Distance in metres between two positions in degrees. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Places whose name holds q (any when q is empty), nearest to (lat, lng) first, within range metres (any when range <= 0). */
	List<Store.Place> near(final double lat, final double lng, String q, double range) {
		List<Store.Place> found = new ArrayList<Store.Place>();
		for (Store.Place place : store.places) {
			if ((q == null || place.name.contains(q)) && (range <= 0 || distance(lat, lng, place.lat, place.lng) <= range)) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<Store.Place>() {
			public int compare(Store.Place a, Store.Place b) {
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		return found;
	}

	static double number(String value, double otherwise) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return otherwise;
		}
	}

	Store.Place add(String lat, String lng, String name) {
		if (name == null || name.trim().length() == 0 || Double.isNaN(number(lat, Double.NaN)) || Double.isNaN(number(lng, Double.NaN))) {
			return null;
		}
		Store.Place place = new Store.Place();
		place.id = store.nextId();
		place.name = name.trim();
		place.lat = number(lat, 0);
		place.lng = number(lng, 0);
		store.places.add(place);
		return place;
	}

	/** The sina form: {"total_number":n,"pois":[{title,address,lat,lon,icon}]}, one page of the nearest. */
	String sinaNearby(String lat, String lng, String q, String page, String per, String range) throws Exception {
		if (Double.isNaN(number(lat, Double.NaN)) || Double.isNaN(number(lng, Double.NaN))) {
			return new JSONObject().put("error_code", "21901").put("error", "lat and lng needed").toString();
		}
		List<Store.Place> found = near(number(lat, 0), number(lng, 0), q == null || q.length() == 0 ? null : q, number(range, 0));
		int size = Math.max(1, (int) number(per, 20)), from = Math.max(0, ((int) number(page, 1) - 1) * size);
		JSONArray pois = new JSONArray();
		for (int i = from; i < found.size() && i < from + size; i++) {
			Store.Place place = found.get(i);
			pois.put(new JSONObject().put("title", place.name).put("address", place.address).put("lat", String.valueOf(place.lat))
					.put("lon", String.valueOf(place.lng)).put("icon", place.icon));
		}
		return new JSONObject().put("total_number", found.size()).put("pois", pois).toString();
	}

	/** The google form: {"status":"OK"|"ZERO_RESULTS","results":[{name,vicinity,geometry:{location:{lat,lng}}}]}. */
	String googleSearch(String location, String name) throws Exception {
		String[] at = location == null ? new String[0] : location.split(",");
		if (at.length != 2 || Double.isNaN(number(at[0], Double.NaN)) || Double.isNaN(number(at[1], Double.NaN))) {
			return new JSONObject().put("status", "INVALID_REQUEST").toString();
		}
		JSONArray results = new JSONArray();
		for (Store.Place place : near(number(at[0], 0), number(at[1], 0), name == null || name.length() == 0 ? null : name, 0)) {
			results.put(new JSONObject().put("name", place.name).put("vicinity", place.address).put("geometry",
					new JSONObject().put("location", new JSONObject().put("lat", String.valueOf(place.lat)).put("lng", String.valueOf(place.lng)))));
		}
		return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results).toString();
	}

	/** How far (metres) place/nearby looks. */
	static final double NEARBY_RANGE = 5000;

	/** The app's own form: {"status":200,"result":[{locationText,location:"lat,lng",channel:[{scid}]}]}, nearest first. */
	String nearby(String lat, String lng) throws Exception {
		if (Double.isNaN(number(lat, Double.NaN)) || Double.isNaN(number(lng, Double.NaN))) {
			return ApiServer.error(400, "lat and lng needed");
		}
		JSONArray result = new JSONArray();
		for (Store.Place place : near(number(lat, 0), number(lng, 0), null, NEARBY_RANGE)) {
			JSONArray channel = new JSONArray();
			for (Store.Video video : videosAt(place.name)) {
				channel.put(new JSONObject().put("scid", video.scid));
			}
			result.put(new JSONObject().put("locationText", place.name).put("location", place.lat + "," + place.lng).put("channel", channel));
		}
		return new JSONObject().put("status", 200).put("result", result).toString();
	}

	/** coordinate is "lng,lat"; answers {"geos":[{name,address}]} with the nearest place. */
	String geoToAddress(String coordinate) throws Exception {
		String[] at = coordinate == null ? new String[0] : coordinate.split(",");
		if (at.length != 2 || Double.isNaN(number(at[0], Double.NaN)) || Double.isNaN(number(at[1], Double.NaN))) {
			return new JSONObject().put("error_code", "21901").put("error", "coordinate needed").toString();
		}
		JSONArray geos = new JSONArray();
		List<Store.Place> found = near(number(at[1], 0), number(at[0], 0), null, 0);
		if (!found.isEmpty()) {
			geos.put(new JSONObject().put("name", found.get(0).name).put("address", found.get(0).address));
		}
		return new JSONObject().put("geos", geos).toString();
	}

	/** The videos shared at the place named locationText, newest first. */
	List<Store.Video> videosAt(String locationText) {
		List<Store.Video> found = new ArrayList<Store.Video>();
		for (Store.Video video : store.videos) {
			if (!video.privacy && locationText != null && locationText.equals(video.locationText)) {
				found.add(0, video);
			}
		}
		return found;
	}

	/** The users who shared videos at a place, each with their count, as jsonArrayObjectToUsers reads them. */
	JSONArray sharers(List<Store.Video> videos) throws Exception {
		JSONArray users = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (Store.Video video : videos) {
			if (!seen.contains(video.suid) && store.users.containsKey(video.suid)) {
				seen.add(video.suid);
				int count = 0;
				for (Store.Video other : videos) {
					count += other.suid.equals(video.suid) ? 1 : 0;
				}
				users.put(new JSONObject().put("count", count).put("user", account.userJson(store.users.get(video.suid), null)));
			}
		}
		return users;
	}

	/** The place of video scid, as jsonToLocation reads it. */
	String videoPlace(String scid) throws Exception {
		Store.Video video = store.video(scid);
		if (video == null || video.locationText.length() == 0) {
			return ApiServer.error(404, "no such place");
		}
		String address = "";
		for (Store.Place place : store.places) {
			address = place.name.equals(video.locationText) ? place.address : address;
		}
		JSONArray owners = sharers(videosAt(video.locationText));
		return new JSONObject().put("status", 200).put("title", video.locationText).put("address", address)
				.put("location", video.location).put("owner", owners)
				.put("channelvisit", new JSONObject().put("visit", new JSONObject().put("result", owners))).toString();
	}

	/** The videos of a place as myFeed reads them, with the users who shared there as visitors. */
	String placeFeed(String locationText, String page, String per) throws Exception {
		List<Store.Video> videos = videosAt(locationText);
		int size = Math.max(1, (int) number(per, 20)), current = Math.max(1, (int) number(page, 1));
		JSONArray result = new JSONArray();
		for (int i = (current - 1) * size; i < videos.size() && i < current * size; i++) {
			result.put(VideoJson.feedRow(store, videos.get(i), null));
		}
		JSONArray visitors = new JSONArray();
		JSONArray sharers = sharers(videos);
		for (int i = 0; i < sharers.length(); i++) {
			visitors.put(new JSONObject().put("user", sharers.getJSONObject(i).getJSONObject("user")));
		}
		return new JSONObject().put("status", 200).put("total", videos.size()).put("page", current).put("per", size)
				.put("locationText", locationText == null ? "" : locationText).put("result", result).put("visitors", visitors).toString();
	}

	/** Sets where the signed-in user's video scid (or newest video) was shared. */
	String setVideoLocation(String token, String scid, String location, String locationText) throws Exception {
		Store.User user = store.byToken(token);
		if (user == null) {
			return ApiServer.error(401, "unknown token");
		}
		Store.Video video = null;
		for (Store.Video each : store.videos) {
			video = each.suid.equals(user.suid) && (scid == null || each.scid.equals(scid)) ? each : video;
		}
		if (video == null || locationText == null || locationText.length() == 0) {
			return ApiServer.error(404, "no such video or place");
		}
		video.location = location == null ? "" : location;
		video.locationText = locationText;
		return new JSONObject().put("status", 200).toString();
	}

	/** A plain grey PNG of the asked "WxH" size, as the bytes of a ISO-8859-1 string. */
	static String staticMap(String size) throws Exception {
		String[] wh = size == null ? new String[0] : size.split("x");
		int w = wh.length == 2 ? (int) number(wh[0], 0) : 0, h = wh.length == 2 ? (int) number(wh[1], 0) : 0;
		if (w <= 0 || h <= 0 || w > 2048 || h > 2048) {
			return "";
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, 0xDDDDDD);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new String(png.toByteArray(), "ISO-8859-1");
	}
}
