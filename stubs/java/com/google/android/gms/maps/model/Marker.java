// Stand-in for the Google Maps SDK (not served): a marker on a GoogleMap; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private LatLng position;
	private float rotation;
	private boolean infoWindowShown;
	private final String title, snippet;
	private final BitmapDescriptor icon;
	private final boolean visible;

	public Marker(GoogleMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		rotation = o.rotation;
		title = o.title;
		snippet = o.snippet;
		icon = o.icon;
		visible = o.visible;
	}

	public LatLng getPosition() { return position; }
	public void setPosition(LatLng position) { this.position = position; }
	public float getRotation() { return rotation; }
	public void setRotation(float rotation) { this.rotation = rotation; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public BitmapDescriptor getIcon() { return icon; }
	public boolean isVisible() { return visible; }
	public boolean isInfoWindowShown() { return infoWindowShown; }

	public void remove() {
		map.markers.remove(this);
	}

	// Builds the window through the map's adapter, as the SDK does before drawing it.
	public void showInfoWindow() {
		infoWindowShown = true;
		if (map.infoWindowAdapter != null && map.infoWindowAdapter.getInfoWindow(this) == null) map.infoWindowAdapter.getInfoContents(this);
	}
}
