package com.yixia.videoeditor.model;

import java.io.Serializable;

/**
 * 类别信息
 */
public class Category implements Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/** 类别名称 */
	public String name = null;
	/** 唯一id: suid */
	public String suid = null;
	/** 该类别下的视频数量 */
	public int count = 0;
	/** 该类别的类型,默认为-1 */
	public int type = -1;
	public boolean isnew; //标识该类别是否是新建的
}
