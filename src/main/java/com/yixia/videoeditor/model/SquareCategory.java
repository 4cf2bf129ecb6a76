/*
 * Serializable square category with a name, tag id, update count and type; type defaults to -1 and
 * count to 0.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class SquareCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name = null; 	/** 栏目名 **/
	public String suid = null; 	/** tag **/
	public int count = 0; 		/** 有新的多少条更新 **/
	public int type = -1; 		/** 类型 **/
	public boolean isnew;
}
