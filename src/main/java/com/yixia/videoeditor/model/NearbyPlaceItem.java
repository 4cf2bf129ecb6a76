/*
 * Nearby place with coordinates held as strings, a title, address and icon, and its channels, a
 * list created empty.
 */
package com.yixia.videoeditor.model;

import java.util.ArrayList;

public class NearbyPlaceItem{
	public String lon ;
	public String lat ;
	public String title ;
	public String address ;
	public String icon ;
	public String location;
	public ArrayList<Channel> channels;
	
	public NearbyPlaceItem(){
		channels = new ArrayList<Channel>();
	}
}
