/*
 * Checks that other riders' markers appear on the main screen's panel map and on the drawer's
 * nearby-rider map, each compared as a sorted list of lat,lon strings. A refresh must show its
 * toast and leave two markers. A second test looks on the panel for the own-location marker at a
 * fixed position.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;

import host.RiderPhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 34: the main screen's near-rider panel and the drawer's map of riders nearby mark the other
 * riders whose positions the store holds (10003): 나근처 and 옆회사, not 오래전 (two hours old).
 */
public class NearRidersTest extends LocationFlow {
	@Test
	public void panelAndMapMarkTheRidersNearby() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		await(phone, 10000, "the near-rider panel", () -> phone.top().findViewById(R.id.flNearRider).isShown());
		// The panel is a MapView, while the drawer's map below is a SupportMapFragment, so map has
		// an overload for each.
		GoogleMap panel = map(phone, (MapView) phone.top().findViewById(R.id.mapView));
		await(phone, 10000, "the riders on the panel", () -> riders(panel).size() == 2);
		// Markers are told apart by icon resource; only the rider icon counts here, so the own
		// marker is left out.
		assertEquals("[37.4973,127.0265, 37.4986,127.0285]", riders(panel).toString());

		drawer(phone, R.id.llCheckNearRider);
		assertTrue(phone.follow(5000, ActivityMapLocationSet.class) instanceof ActivityMapLocationSet);
		GoogleMap map = map(phone, (SupportMapFragment) ((ActivityMapLocationSet) phone.top()).getSupportFragmentManager()
				.findFragmentById(R.id.MapLocationSet));
		await(phone, 10000, "the riders on the map", () -> riders(map).size() == 2);
		assertEquals("[37.4973,127.0265, 37.4986,127.0285]", riders(map).toString());
		phone.tap(R.id.btnRefresh);
		assertEquals("인근 기사위치를 갱신하였습니다.", ShadowToast.getTextOfLatestToast());
		// Two seconds after the refresh the map must hold exactly two rider markers.
		phone.follow(2000, null);
		assertEquals(2, riders(map).size());
	}

	/** The panel also marks the rider himself, at the phone's fix. */
	@Test
	public void panelMarksTheRiderHimself() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		await(phone, 10000, "the near-rider panel", () -> phone.top().findViewById(R.id.flNearRider).isShown());
		GoogleMap panel = map(phone, (MapView) phone.top().findViewById(R.id.mapView));
		// The markers are copied before streaming; the wait ends only for a marker with the
		// own-location icon at exactly 37.497929, 127.027595.
		await(phone, 10000, "the own marker on the panel", () -> new ArrayList<>(panel.markers).stream()
				.anyMatch(m -> m.getIcon() != null && m.getIcon().resourceId == R.drawable.map_mylocation_gps_direction
						&& m.getPosition().equals(new LatLng(37.497929, 127.027595))));
	}

	/** The rider markers, as lat,lon. */
	private static List<String> riders(GoogleMap map) {
		List<String> l = new ArrayList<>();
		// Walks a copy of the map's markers list; each rider marker becomes a four-decimal lat,lon
		// string, so 37.49731 gives "37.4973".
		for (Marker m : new ArrayList<>(map.markers))
			if (m.getIcon() != null && m.getIcon().resourceId == R.drawable.mylocation_drivers_ico)
				l.add(String.format("%.4f,%.4f", m.getPosition().latitude, m.getPosition().longitude));
		// Sorted so the string form does not depend on the order in which markers were added.
		Collections.sort(l);
		return l;
	}
}
