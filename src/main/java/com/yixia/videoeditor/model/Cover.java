/*
 * Serializable pair of cover and thumbnail image URLs under a numeric id.
 */
package com.yixia.videoeditor.model;

import java.io.Serializable;

public class Cover implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String coverUrlString;
	public String thumbUrlString;
}
