// Stand-in for the MapABC map SDK: draws overlays over a blank view, loads no map tiles and makes no network call.
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
