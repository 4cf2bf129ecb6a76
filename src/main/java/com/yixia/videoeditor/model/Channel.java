/*
 * Serializable video channel record with nested groups for extra details, pictures, stream
 * addresses and statistics, plus a list of its comments. Every nested object and the list are
 * created with the channel, so none is null after construction. The nested classes are inner
 * classes, so each instance is tied to its enclosing Channel.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int SYSTEMVIDEO = 16; 	//系统视频类型       e.status
	public int id;
	public int type;
	public String name;
	public String icon;
	public String scid;
	public int idx;
	public ext e = new ext();
	public pic p = new pic();
	public stream s = new stream();
	public stat st = new stat();
	public ArrayList<Comment> commentList = new ArrayList<Comment>();
	
	public Channel() {
		init();
	}
	
	/**
	 * Called from the constructor; an overriding subclass runs here before its own field
	 * initializers.
	 */
	public void init() {
	}
	
	public class ext implements Serializable {

		public int status;
		public int h;
		public int w;
		public String t;
		public owner own = new owner();
		public String location;
		public String locationText;
		public String lengthNice;
		public Long finishTime;
		public class owner implements Serializable {
			public String loginName;
			public String suid;
			public String nick;
			public String icon;
		}
	}
	
	public class pic implements Serializable {
		public String m;
		public String base;
		public String s;
	}
	
	public class stream implements Serializable {
		public String and;
		public String ios;
		public String base;
	}
	
	public class stat implements Serializable {
		public int lcnt;
		public int vcnt;
		public int scnt;
		public int hcnt;
		public int ccnt;
		public int dcnt;
		public String vcntNice;
	}
	
	/**
	 * This inner Comment is separate from the top-level model Comment and carries only author,
	 * text, location, time and id.
	 */
	public class Comment implements Serializable {
		public User fromUser = new User();
		public String content;
		public String location;
		public long createTime;
		public String createTimeNice;
		public String locationText;
		public String scmtid;
	}
}
