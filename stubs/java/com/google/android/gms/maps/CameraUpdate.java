// Stand-in for the Google Maps SDK (not served): a camera move: a new target and/or zoom, or bounds to centre on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	// Bounds only move the centre here; the zoom stays as it was (no renderer to fit them to).
	CameraPosition apply(CameraPosition from) {
		LatLng t = bounds != null ? bounds.getCenter() : target != null ? target : from.target;
		return new CameraPosition(t, Float.isNaN(zoom) ? from.zoom : zoom);
	}
}
