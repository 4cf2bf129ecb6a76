/*
 * Serializable bundle of notification counters and texts, one inner object per kind: fans, atme,
 * system messages, new feed, broadcast, visitor, comments, new follows and backup counts. The
 * constructor creates every inner object, so no field is null after construction. Fans and
 * SysMessage also create their own user. The string constants name the kinds and message types
 * these entries are matched against.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Remind implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * REMIND_URL and MSG_TYPE_URL hold the same value, so matching on that string cannot tell them
	 * apart.
	 */
	public static final String REMIND_URL                           = "url";
    public static final String MSG_TYPE_URL                         = "url";
	public static final String REMIND_FANS                          = "fans";
	public static final String REMIND_VISITOR                       = "visits";
	public static final String REMIND_USER                          = "user";
	public static final String REMIND_SYS                           = "sys";
	public static final String REMIND_NEW_FEED                      = "feed";
	public static final String REMIND_CMT                           = "cmt";
	public static final String REMIND_VIDEODETAIL 		 	        = "chan";

	public int outdate = 0;
	public Fans fans;
	public Atme atme;
	public SysMessage sysMessage;
	public NewFeed newFeed;
	public Broadcast broadcast;
	public  Visitor visitor;
	public Cmt cmt;
	public Fol fol; //新关注
	public Backup  backup;

	public Remind(){
		fans = new Fans();
		atme = new Atme();
		sysMessage = new SysMessage();
		newFeed = new NewFeed();
		visitor = new Visitor();
		broadcast = new Broadcast();
		cmt = new Cmt();
		fol = new Fol();
		backup = new Backup();
	}

	/**
	 * Each inner class is bound to the Remind that created it, so serializing one also writes that
	 * Remind, which is Serializable.
	 */
	public class Fans implements Serializable{
		private static final long serialVersionUID = 1L;
		public int cnt;
		public String text;
		public String data;
		public String action;	//请求URL地址
		public User fansUser;
		public Fans(){
			fansUser = new User();
		}
	}

	public class Atme implements Serializable {
		private static final long serialVersionUID = 1L;
		public int cnt = 0;
		public String text;
		public String action;
	}

	public class SysMessage implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String text;
		public String action;
		public int cnt;
		public int weight; // 权重
		public String data;
		public int msgType;
		public String url;
		public String pic; // 图片地址
		public String createTime;
		public String position; 
		public User sysUser;
		
		public SysMessage(){
			sysUser = new User();
		}
	}

	public class NewFeed implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public String data;
		public String action;
	}

	public class Broadcast implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public String action;
		/**
		 * Broadcast, Cmt and Fol hold data as an int starting at 0. Fans, SysMessage, NewFeed and
		 * Visitor hold data as a string.
		 */
		public int data = 0;
	}

	public class Visitor implements Serializable {
		private static final long serialVersionUID = 1L;
		public String data;
		public String text;
		public String action;
	}

	public class Cmt implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public String action;
		public int data = 0;
	}

	public class Fol implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 显示新关注人数 **/
		public String text;
		/** 接口 **/
		public String action;
		public int data = 0;
	}

	/**
	 * Holds only counts, which default to 0, and is the one inner class here with no
	 * serialVersionUID.
	 */
	public class Backup implements Serializable {
		public int fansCnt;
		public int atmeCnt;
		public int sysCnt;
		public int v2cmt;
	}
}
