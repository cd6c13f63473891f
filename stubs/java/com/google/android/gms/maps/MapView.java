// Stand-in for the Google Maps SDK (not served): a plain view that hands out one GoogleMap; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private GoogleMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (map == null) map = new GoogleMap(getContext());
			callback.onMapReady(map);
		});
	}

	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onLowMemory() {}
}
