/*
 * Serializable message entry with type, action, text and time fields. The channel, topic and user
 * it refers to are created empty, so none is null.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class MessageEx implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msgType;
	public String msg;
	public String action;
	public String content;
	public String data;
	public Long createTime;
	public String createTimeNice;
	public Channel channel = new Channel();
	public boolean isnew;
	public Topic topic = new Topic();
	public int mark;
	public String scmtid;
	public User user = new User();
}
