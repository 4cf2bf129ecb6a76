/*
 * Serializable message record with a sender, a target id, text, time, unread and total counts and
 * read state.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These constants are the values for status; isRead is a separate string field.
	 */
	public static final int MSG_READ = 1;
	public static final int MSG_UNREAD = 0;
	public int id;
	public User user;
	public String toSuid;
	public Long createTime;
	public String self;
	public int status; //1:已读； 0:未读
	public String isRead;
	public int action;
	public String content;
	public int unreadCount; // 未读消息条数
	public int messageCount; // 全部消息条数
}
