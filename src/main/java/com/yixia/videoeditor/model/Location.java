/*
 * Serializable place record with a title, address, one channel, and visitor and owner lists, all
 * created empty.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public Channel channel = new Channel();
	public ArrayList<User> visits = new ArrayList<User>();
	public ArrayList<User> owner = new ArrayList<User>();
	public String address;
	public String location;
}
