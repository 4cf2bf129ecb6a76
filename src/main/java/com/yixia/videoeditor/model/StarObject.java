/*
 * Serializable record pairing a user with its channels, relation, count and a scroll offset. The
 * user and the channel list are created with it, and scrollX starts at 0.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**明星对象*/
public class StarObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public String name;
	public String suid; /** tag */
	public int relation;
	public boolean isnew;
	public int type;
	public ArrayList<Channel> channelList;
	public User user;
	public int scrollX = 0;
	
	public StarObject() {
		user = new User();
		channelList = new ArrayList<Channel>();
	}
}
