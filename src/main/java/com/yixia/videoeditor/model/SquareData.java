/*
 * Serializable groups of square entries for videos, users, a second user list and topics; all four
 * lists start null.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SquareData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<Square> videoArrayList;
	public ArrayList<Square> userArrayList;
	public ArrayList<Square> userArrayList2;
	public ArrayList<Square> topicArrayList;
	
	/**
	 * Each Square holds child squares in squares, which is created empty, so the entries can form
	 * a tree.
	 */
	public class Square implements Serializable {

		public String id;
		public String pic;
		public String action;
		public String title;
		public String type;
		public String data;
		public String weight;
		public int getViewType;
		public ArrayList<Square> squares;
		
		public Square() {
			squares = new ArrayList<Square>();
		}
	}
}
