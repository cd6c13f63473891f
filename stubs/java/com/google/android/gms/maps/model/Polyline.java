// Stand-in for the Google Maps SDK (not served): a line on a GoogleMap; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final GoogleMap map;
	private List<LatLng> points;
	private final int color;
	private final float width, zIndex;

	public Polyline(GoogleMap map, PolylineOptions o) {
		this.map = map;
		points = new ArrayList<>(o.points);
		color = o.color;
		width = o.width;
		zIndex = o.zIndex;
	}

	public List<LatLng> getPoints() { return new ArrayList<>(points); }
	public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
	public int getColor() { return color; }
	public float getWidth() { return width; }
	public float getZIndex() { return zIndex; }

	public void remove() {
		map.polylines.remove(this);
	}
}
