/*
 * Serializable message record grouping a user with feeds or users under a type code.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Codes start at 3. Each TYPE_MORE_ value is its single form plus 4, for example comment 3 and
	 * more comment 7. TYPE_TOTAL, 11, is one past the last.
	 */
	public static final int TYPE_COMMENT = 3;
	public static final int TYPE_FOLLOW = 4;
	public static final int TYPE_LIKE = 5;
	public static final int TYPE_TOP = 6;
	public static final int TYPE_MORE_COMMENT = 7;
	public static final int TYPE_MORE_FOLLOW = 8;
	public static final int TYPE_MORE_LIKE = 9;
	public static final int TYPE_MORE_TOP = 10;
	public static final int TYPE_TOTAL = 11;

	public int type;
	public User user;
	public ArrayList<Feed> feedList;
	public ArrayList<User> userList;
	public Long createTime;

}
