/*
 * Plain holder of an activity entry's title, content, image, info, topic, type and creation time.
 */
package com.yixia.videoeditor.model;

public class ActivityEx {
	private static final long serialVersionUID = 1L;
	public String title;
	public String content;
	public String img;
	public String info;
	public String topic;
	public int type;
	public String createTimeNice;
	public long createTime;
	public String stpid;
}
