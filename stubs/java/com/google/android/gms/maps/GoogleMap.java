// Stand-in for the Google Maps SDK (not served): keeps what the app puts on the map (markers, polylines, camera, listeners) so it can be read back.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public final List<Marker> markers = new ArrayList<>();
	public final List<Polyline> polylines = new ArrayList<>();
	public InfoWindowAdapter infoWindowAdapter;
	public OnCameraChangeListener onCameraChangeListener;
	public OnCameraIdleListener onCameraIdleListener;
	public OnInfoWindowClickListener onInfoWindowClickListener;
	public OnMapClickListener onMapClickListener;
	public OnMarkerClickListener onMarkerClickListener;
	public boolean myLocationEnabled;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

	public GoogleMap(Context context) {
		this.context = context;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	// As in the SDK, the camera listeners hear of the move later, on the main thread.
	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		final CameraPosition moved = camera;
		handler.post(() -> {
			if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(moved);
			if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
		});
	}

	/**
	 * Jumps at once, unlike the SDK, which animates the camera.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * The duration is ignored and onFinish is posted right after the move; the SDK animates over
	 * durationMs.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) handler.post(callback::onFinish);
	}

	// The my-location layer's fix: the newest last-known location of any enabled provider.
	public Location getMyLocation() {
		if (!myLocationEnabled) return null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
			return best;
		} catch (SecurityException e) {
			return null;
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * No permission check here, unlike the SDK, which throws SecurityException without location
	 * permission.
	 */
	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
	public void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChangeListener = listener; }
	public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }
	public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }
	public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
