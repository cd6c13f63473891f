// Stand-in for the Google Maps SDK (not served): a fragment with a MapView that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) mapView = new MapView(inflater.getContext());
		return mapView;
	}

	// Like the SDK, the callback runs later on the main thread.
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mapView == null) mapView = new MapView(requireContext());
		mapView.getMapAsync(callback);
	}
}
