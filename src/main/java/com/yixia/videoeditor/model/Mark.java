/*
 * Serializable mark holding an id, a mark value and its user, which is created empty.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Mark implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public User user = new User();
	public int mark;
}
