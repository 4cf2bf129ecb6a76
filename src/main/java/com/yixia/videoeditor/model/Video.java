/*
 * Holds one video's metadata, counters and attached users, comments and marks, and builds its
 * display strings and web addresses from those fields. Constructors either reset every field
 * through init() or copy another instance, and the formatting methods derive time labels from
 * timeLength. The address builders append the current application user's token and the OEM vendor
 * type to a URL built from scid.
 */
package com.yixia.videoeditor.model;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Video implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int SYSTEMVIDEO = 16;
	public static final int PLAYERMODE_LOCALFILE = 0;
	public static final int PLAYERMODE_HTTPFILE = 1;
	public static final String VIDEO_3GP = "3gp";
	public static final String VIDEO_MP4 = "mp4";
	public static final String VIDEO_FLV = "flv";

	public String bigPic;
	public String smallPic;
	public String guid;
	public int timeLength = 0;
	public int status;
	public int upProcess;
	public String fileName;
	private StringBuffer timeBuffer;
	public long commentCount;
	public String scid;
	public long createTime;
	public String description;
	public int isPub;
	public String lengthNice;
	public String nick;
	public long shareCount;
	public String suid;
	public String title;
	public String videoType;
	public int type;
	public String url;
	public long viewCount;
	public long downloadCount;
	public String icon;
	public int nextPageId;
	public String forwardType;
	public Video video;
	public String hintText;
	public int height;
	public String fileSize;
	public String publicType;
	public String middlePic;
	public String streamUrl;
	public String location;
	public long finishTime;
	public String locationText;
	public long goodCount;
	public long hotCount;
	public int selfMark;
	public int width;
	public int commentTotal;
	public Comment comment;
	public ArrayList<User> withUsers;
	public ArrayList<Mark> visitors;
	public ArrayList<Comment> comments;
	public ArrayList<Mark> marks;

	public String viewCountNice;

	public int playMode;

	public User ownerUser;

	public int searchType;

	public String sevtid;

	/**
	 * Calls init() before creating ownerUser, because init() leaves ownerUser unset and callers
	 * then get a non-null owner to fill.
	 */
	public Video() {
		init();
		ownerUser = new User();
	}

	/**
	 * Lists, comment and timeBuffer are shared by reference with the source, while ownerUser is
	 * rebuilt through User's copy constructor; video, goodCount, playMode, searchType, sevtid and
	 * viewCountNice keep their defaults. A null source leaves every field at its Java default,
	 * including a null ownerUser.
	 */
	public Video(Video video) {
		if (video != null) {
			bigPic = video.bigPic;
			smallPic = video.smallPic;
			guid = video.guid;
			timeLength = video.timeLength;
			status = video.status;
			upProcess = video.upProcess;
			fileName = video.fileName;
			timeBuffer = video.timeBuffer;
			commentCount = video.commentCount;
			scid = video.scid;
			createTime = video.createTime;
			description = video.description;
			isPub = video.isPub;
			lengthNice = video.lengthNice;
			nick = video.nick;
			suid = video.suid;
			title = video.title;
			videoType = video.videoType;
			type = video.type;
			url = video.url;
			icon = video.icon;
			nextPageId = video.nextPageId;
			forwardType = video.forwardType;
			hintText = video.hintText;
			fileSize = video.fileSize;
			publicType = video.publicType;
			middlePic = video.middlePic;
			streamUrl = video.streamUrl;
			location = video.location;
			finishTime = video.finishTime;
			locationText = video.locationText;
			viewCount = video.viewCount;
			downloadCount = video.downloadCount;
			hotCount = video.hotCount;
			shareCount = video.shareCount;
			selfMark = video.selfMark;
			width = video.width;
			height = video.height;
			comments = video.comments;
			withUsers = video.withUsers;
			commentTotal = video.commentTotal;
			comment = video.comment;
			marks = video.marks;
			visitors = video.visitors;
			ownerUser = new User(video.ownerUser);
		}
	}

	/**
	 * Strings become empty and counters zero, and playMode is set to HTTP playback; lists,
	 * ownerUser, width, height and similar fields are left as they were.
	 */
	public void init() {
		playMode = PLAYERMODE_HTTPFILE;
		bigPic = "";
		smallPic = "";
		guid = "";
		timeLength = 0;
		status = 0;
		upProcess = 0;
		fileName = "";
		commentCount = 0;
		scid = "";
		createTime = 0;
		description = "";
		isPub = 0;
		lengthNice = "";
		nick = "";
		shareCount = 0;
		suid = "";
		title = "";
		videoType = "";
		type = 0;
		url = "";
		viewCount = 0;
		downloadCount = 0;
		icon = "";
		nextPageId = 0;
		forwardType = "";
		video = null;
		hintText = "";
		fileSize = "";
		publicType = "";
		middlePic = "";
	}

	/**
	 * Builds a zero-padded "quotient:remainder" label from timeLength divided by 60, for example
	 * 125 gives "02:05", and caches the buffer in timeBuffer. A quotient of 100 or more prints all
	 * its digits, so 6000 gives "100:00".
	 */
	public String getTimeLengthString() {
		if (timeLength > 0) {
			timeBuffer = new StringBuffer();
			Integer m = timeLength / 60;
			Integer s = timeLength % 60;
			if (m.intValue() < 10) {
				timeBuffer.append("0" + m);
			} else {
				timeBuffer.append(m);
			}
			timeBuffer.append(":");
			if (s.intValue() < 10) {
				timeBuffer.append("0" + s);
			} else {
				timeBuffer.append(s);
			}
			return timeBuffer.toString();
		} else {
			return "00:00";
		}
	}

	/**
	 * Uses the same split as getTimeLengthString but without zero padding, so 125 gives "2'5".
	 */
	public String getTimeLengthString2() {
		if (timeLength > 0) {
			StringBuffer timeBuffer2 = new StringBuffer();
			Integer m = timeLength / 60;
			Integer s = timeLength % 60;
			if (m.intValue() < 10) {
				timeBuffer2.append(m);
			} else {
				timeBuffer2.append(m);
			}
			timeBuffer2.append("'");
			if (s.intValue() < 10) {
				timeBuffer2.append(s);
			} else {
				timeBuffer2.append(s);
			}
			return timeBuffer2.toString();
		} else {
			return "0'0";
		}

	}

	public String getVideoPlayUrl() {

		if (StringUtil.isEmpty(streamUrl))
			streamUrl = "http://gslb.videoeditor.example/stream/";

		// the play url is always built on the default stream host
		String url = "";
		url = "https://gslb.videoeditor.example/stream/" + scid + ".mp4?";
		// Requires the application user to be non-null, since its token is read directly.
		User user = VideoApplication.getInstance().user;
		if (null != user.token) {
			// When the token is null the address keeps a bare "?" before "&vend=".
			url = url + "token=" + user.token;
		}
		// The vendor parameter is added whether or not a token was appended.
		url = url + "&vend=" + Version.getOEMType();
		return url;
	}

	/**
	 * Builds a card page address from scid, adding the token and vendor query in the same way as
	 * getVideoPlayUrl.
	 */
	public String getVideoPlayHtml() {
		String url = "";
		url = "https://www.videoeditor.example/card/";
		url = url + scid + ".htm?";
		User user = VideoApplication.getInstance().user;
		if (null != user.token) {
			url = url + "token=" + user.token;
		}
		url = url + "&vend=" + Version.getOEMType();
		return url;
	}

}
