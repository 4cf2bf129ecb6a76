/*
 * Serializable feed item that can carry a video, comment, follow, user or remind payload, with
 * paging fields and a numeric feedType. setFeedType maps a type name from the FEEDITEMTYPE enum,
 * case-insensitively, to one of the TYPE_ constants. The default constructor allocates every
 * nested object and the ads list, so callers can fill them without null checks. The copy
 * constructor builds only a smaller set.
 */
package com.yixia.videoeditor.model;

import com.yixia.videoeditor.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Feed implements Serializable {
	private static final long serialVersionUID = 1L;

	public static String FEEDTYPE = "FEEDTYPE";
	public static final int TYPE_SEND = 0;
	public static final int TYPE_FORWARD = 1;
	public static final int TYPE_COMMENT = 2;
	public static final int TYPE_FOLLOW = 3;
	public static final int TYPE_USER = 4;
	public static final int TYPE_FRIEND = 5;
	public static final int TYPE_UPLOADING = 6;
	public static final int TYPE_ADVISE = 7;
	public static final int TYPE_FOLLOW_MUL = 8;
	public static final int TYPE_USER_INFO_DATA = 9;
	public static final int TYPE_LIKE = 10;
	/**
	 * One past the highest type, so the TYPE_ values 0 to 10 count to 11.
	 */
	public static final int TYPE_TOTAL = 11;

	public String lastId;
	public long id;
	public Follow follow;
	public int total;
	public int pageCount;
	public int page;
	public int position;
	public Video video;
	public int selfMark;
	public Comment comment;
	public Long forwardTime;
	public String stpid;
	public Remind remind;

	public int feedType;
	public boolean showDate;
	public String content;
	public int status;

	public User user;
	public String topic;
	public String sevtid;
	public int relation;
	public boolean topicIsFollow;
	public static final int FEED_HOT_COUNT_LIMIT = 999;

	public ArrayList<Remind> adsList; // 广告列表

	/**
	 * The constant names here are the type strings setFeedType accepts; data_info keeps its
	 * underscore.
	 */
	public enum FEEDITEMTYPE {
		channel, forward, comment, follow, mulfollow, user, friend, advise, data_info, like
	}

	/**
	 * These FEED_TYPE_ values are separate from the TYPE_ item kinds above, and both sets use 0
	 * and 1, so the two must not be mixed.
	 */
	public static final int FEED_TYPE_HOME = 0; // 首页，关注用户的视频
	public static final int FEED_TYPE_RECOMMEND = 1; // 推荐
	public static final int FEED_TYPE_MY = 2; // 我的视频
	public static final int FEED_TYPE_HE = 3; // 他(她)的视频
	public static final int FEED_TYPE_NEARBY = 4; // 随手拍
	public static final int FEED_TYPE_VIDEO = 7; // 视频
	public static final int FEED_TYPE_TOPIC = 5; // 话题分类
	public static final int FEED_TYPE_RECENT = 6; // 最新
	public static final int FEED_TYPE_CATEGORY = 9; // 类别
	public static final int FEED_TYPE_TOP = 8; // 被顶

	public static final int FILL_TYPE_POP_EMOTIONS = 77; // 表情专用
	public static final int FILL_TYPE_VIDEO_DETAIL = 231; // 视频详情专用

	public Feed() {
		comment = new Comment();
		follow = new Follow();
		user = new User();
		remind = new Remind();
		video = new Video();
		adsList = new ArrayList<Remind>();
	}

	/**
	 * Copies selfMark, and copies video and user through their copy constructors; comment and
	 * follow start empty, while remind and adsList stay null. A null rhs leaves every object field
	 * null.
	 */
	public Feed(Feed rhs) {
		if (rhs != null) {
			selfMark = rhs.selfMark;
			video = new Video(rhs.video);
			comment = new Comment();
			follow = new Follow();
			user = new User(rhs.user);
		}
	}

	/**
	 * Matches the name against each enum constant in turn; for example "Forward" matches forward
	 * and sets 1. When StringUtil.isNotEmpty rejects the name, the type falls back to TYPE_USER. A
	 * non-empty name that matches nothing leaves feedType unchanged. No branch sets TYPE_UPLOADING
	 * or TYPE_TOTAL.
	 */
	public void setFeedType(String feedType) {
		if (StringUtil.isNotEmpty(feedType)) {
			if (feedType.equalsIgnoreCase(FEEDITEMTYPE.channel.toString())) {
				this.feedType = TYPE_SEND;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.forward
					.toString())) {
				this.feedType = TYPE_FORWARD;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.comment
					.toString())) {
				this.feedType = TYPE_COMMENT;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.follow.toString())) {
				this.feedType = TYPE_FOLLOW;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.user.toString())) {
				this.feedType = TYPE_USER;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.friend.toString())) {
				this.feedType = TYPE_FRIEND;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.advise.toString())) {
				this.feedType = TYPE_ADVISE;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.mulfollow.toString())) {
				this.feedType = TYPE_FOLLOW_MUL;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.data_info
					.toString())) {
				this.feedType = TYPE_USER_INFO_DATA;
			} else if (feedType.equalsIgnoreCase(FEEDITEMTYPE.like.toString())) {
				this.feedType = TYPE_LIKE;
			}
		} else {
			this.feedType = TYPE_USER; // 未指定类型时视为用户
		}
	}
}
