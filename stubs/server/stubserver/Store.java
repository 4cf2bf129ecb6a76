// Stand-in for the app's server data: one in-memory store that every area of the server stand-in shares.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the app sent to the server stand-in (users, sessions, follows, videos, comments), kept in memory
 * and shared by the endpoints of every area. Ids are handed out in order, so a bigger id is newer.
 */
public class Store {

	public static class User {
		public String suid, name, password, nick, mail = "", phone = "", icon = "", cover = "", area = "";
		public int gender;
		public long regTime = System.currentTimeMillis();
		/** SNS bindings by service ("sina", "qq", "renren") to the account there (its name or token). */
		public final Map<String, String> bindings = new HashMap<String, String>();
		/** The SNS service ("sina", "qq", "renren") whose first sign-in made this user, or null. */
		public String signedUpWith;
		/** When the Sina binding's token expires, in milliseconds; 0 when the app sent no expiry. */
		public long sinaExpire;
		/** Followed users' suids, in the order they were followed. */
		public final Set<String> follows = new LinkedHashSet<String>();
	}

	public static class Video {
		public String scid, suid, text = "", location = "", locationText = "", topic = "", pic = "", stream = "";
		public long time = System.currentTimeMillis();
		public int views;
		public boolean privacy;
		public final Set<String> likes = new LinkedHashSet<String>();
		/** Feed area: the clip's size and seconds, when each like was made, and who reported it. */
		public int width = 480, height = 480, length = 10;
		public final Map<String, Long> likedAt = new HashMap<String, Long>();
		public final Set<String> reports = new LinkedHashSet<String>();
	}

	public static class Comment {
		public String scmtid, scid, suid, content;
		/** The comment this one replies to, or null. */
		public String replyTo;
		/** Whether this is a forward of the video rather than a comment on it. */
		public boolean forward;
		public long time = System.currentTimeMillis();
	}

	// Discovery: channels (categories), topics, square slides, events, named people and searches.
	public static class Channel {
		public int id;
		public String name, icon = "";
		/** The videos filed in this channel. */
		public final Set<String> scids = new LinkedHashSet<String>();
	}

	public static class Topic {
		public String stpid, name;
		public final Set<String> followers = new LinkedHashSet<String>();
	}

	/** A square tile: its name (new, talent, act, zone1...), title and what a tap opens. */
	public static class Slide {
		public String name, title, action, data, img;
	}

	/** An event: its videos are those whose text names its topic. */
	public static class Event {
		public String stpid, title, content, img = "", topic;
		public long time = System.currentTimeMillis();
	}

	public final List<Channel> channels = new ArrayList<Channel>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Slide> slides = new ArrayList<Slide>();
	public final List<Event> events = new ArrayList<Event>();
	/** People named as stars and as sharers (people/star, people/share), by suid. */
	public final Set<String> stars = new LinkedHashSet<String>(), sharers = new LinkedHashSet<String>();
	/** Searched words to how often they were searched. */
	public final Map<String, Integer> searches = new HashMap<String, Integer>();

	/** A place of the place area: a name at a position (degrees). */
	public static class Place {
		public String id, name, address = "", icon = "";
		public double lat, lng;
	}

	private long lastId = 1000;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Session tokens to the signed-in user's suid. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final List<Video> videos = new ArrayList<Video>();
	public final List<Comment> comments = new ArrayList<Comment>();
	/** Places, in the order they were added. */
	public final List<Place> places = new ArrayList<Place>();

	/* account area: uploaded images by id, and the ids of the cover images that cover/list offers */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	public final List<String> covers = new ArrayList<String>();

	/* settings area: feedback sent from the app, and the files the stand-in serves at /files/NAME */

	public static class Feedback {
		public String suid, content, checks, os, model, version;
	}

	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** The user a session token belongs to, or null for an unknown token. */
	public User byToken(String token) {
		String suid = token == null ? null : sessions.get(token);
		return suid == null ? null : users.get(suid);
	}

	public User byName(String name) {
		for (User user : users.values()) {
			if (user.name != null && user.name.equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	/** How many users follow suid. */
	public int fans(String suid) {
		int count = 0;
		for (User user : users.values()) {
			if (user.follows.contains(suid)) {
				count++;
			}
		}
		return count;
	}

	public Video video(String scid) {
		for (Video video : videos) {
			if (video.scid.equals(scid)) {
				return video;
			}
		}
		return null;
	}

	// Friends and messages: follows in order, visits to user pages, system messages and how far each user has read each list.

	/** One follow (follower to followed), with its id in the store's order. */
	public static class Follow {
		public String id, suid, followed;
		public long time = System.currentTimeMillis();
	}

	public static class Visit {
		public String id, suid, visitor;
		public long time = System.currentTimeMillis();
	}

	/** A system message to one user. */
	public static class SystemMessage {
		public String id, suid, text;
		public long time = System.currentTimeMillis();
	}

	public final List<Follow> followLog = new ArrayList<Follow>();
	public final List<Visit> visits = new ArrayList<Visit>();
	public final List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
	/** Texts posted through a user's SNS bindings (a share without a video): suid, service, text. */
	public final List<String[]> snsPosts = new ArrayList<String[]>();
	/** suid + "/" + list name to the last id that user has seen in that list. */
	public final Map<String, Long> readUpTo = new HashMap<String, Long>();
}
