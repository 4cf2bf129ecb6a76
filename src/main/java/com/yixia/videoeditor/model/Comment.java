/*
 * Serializable comment record linking a sender, a receiver and a video with text, identifiers and
 * time.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String toSuid;
	public String scmtid;
	public String content;
	public Long createTime;
	public User fromUser; // 评论来自
	public User toUser; // 评论给谁
	public String sinaWeiboId;
	public String sinaWeiboNick;
	public String sinaWeiboIcon;
	public Video video;
	public String scid;
	public String type;
	public String parentContent;
	public int total;

	public Comment() {
		fromUser = new User();
		toUser = new User();
		video = new Video();
	}

	/**
	 * With a null rhs, fromUser, toUser and video all stay null; otherwise each is created empty.
	 */
	public Comment(Comment rhs) {
		if (rhs != null) {
			fromUser = new User();
			toUser = new User();
			video = new Video();
		}
	}
}
