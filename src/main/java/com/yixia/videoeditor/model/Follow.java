/*
 * Serializable follow from one user to another or to a list of users; every member starts
 * non-null.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Follow implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public User fromUser = new User();
	public User toUser = new User();
	public ArrayList<User> toUserList = new ArrayList<User>();
}
