// Stand-in for the Google Maps SDK (not served): keeps the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean compass = true, mapToolbar = true, myLocationButton = true, scrollGestures = true, zoomControls, zoomGestures = true;

	/**
	 * Setters only store flags; the SDK also shows or hides controls.
	 */
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
	public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
}
