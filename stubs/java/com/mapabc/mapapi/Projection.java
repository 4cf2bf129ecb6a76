// Stand-in for the MapABC map SDK: draws overlays over a blank view, loads no map tiles and makes no network call.
package com.mapabc.mapapi;

import android.graphics.Point;

/** Web Mercator projection of 256-pixel tiles, with the map view's center in the middle of the view. */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize();
		double x = worldX(point, size) - worldX(mapView.center, size) + mapView.getWidth() / 2.0;
		double y = worldY(point, size) - worldY(mapView.center, size) + mapView.getHeight() / 2.0;
		out.set((int) Math.round(x), (int) Math.round(y));
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		double wx = x - mapView.getWidth() / 2.0 + worldX(mapView.center, size);
		double wy = y - mapView.getHeight() / 2.0 + worldY(mapView.center, size);
		double lon = wx / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.longitudeE6 / 1E6 + 180) / 360 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(p.latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}
}
