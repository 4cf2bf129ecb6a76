/*
 * A list that also carries a response's status, total, message and paging cursors alongside its
 * items.
 */
package com.yixia.videoeditor.model;

import java.util.ArrayList;

public class ArrayListExt<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;
	public int status;
	public int total;
	public String message;
	public int previousCursor;
	public int nextCursor;
}
