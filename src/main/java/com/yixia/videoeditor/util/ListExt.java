/*
 * ArrayList for adapters that also carries a total item count and whether more items follow.
 */
package com.yixia.videoeditor.util;

import java.util.ArrayList;

/**
 * 数据适配器适用的集合，可以存放数据总数量total
 */
public class ListExt<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public int total = 0;
	
	public boolean hasNext = true;
}
