/*
 * Serializable friend entry with profile, count, selection and grouping fields, plus relation
 * codes.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Relation codes run from 0 to 4; the first one, with no suffix, is 0.
	 */
	public static final int FRINED_TYPE_RELATION_                          	= 0;
	public static final int FRINED_TYPE_RELATION_FOLLOW                    	= 1;
	public static final int FRINED_TYPE_RELATION_FANS                      	= 2;
	public static final int FRINED_TYPE_RELATION_FRIEND                    	= 3;
	public static final int FRINED_TYPE_RELATION_MYSELF                    	= 4;

	public String name;
	public String icon;
	public String suid;
	public String suid2;
	public String url;
	/**
	 * Starts false, so a new entry begins unselected.
	 */
	public boolean isChecked = false;
	public int type;
	public int followCnt;
	public int fansCount;
	public int forwardCnt;
	/**
	 * Self-typed reference that is null by default, so nesting stops unless it is set.
	 */
	public Friend friend;
	public int mediaCnt;
	public int mediaShared;
	public int mediaPublic;
	public int groupPostion; //在分组中的位置
	public int postionInGroup; //在组中的顺序值
	public int common;
	public String recommendReason;
	public boolean isVip = false;
}
