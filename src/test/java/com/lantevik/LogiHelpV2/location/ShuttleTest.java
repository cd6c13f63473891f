/*
 * Walks a rider from the main screen's shuttle list to one shuttle's live map, its full route and
 * a call to its driver. The row for shuttle 1001 is found through the adapter, so either row
 * position works; the map's bus marker is compared before and after three seconds plus a new fix.
 * The route screen must hold one RouteView four rows tall, and the call button must start an
 * ACTION_CALL intent to the driver's number.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.codec.ParamMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantevik.LogiHelpV2.MapActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RouteActivity;
import com.lantevik.LogiHelpV2.widget.RouteView;

import host.RiderPhone;

import org.junit.Test;

/**
 * Job 22: the main screen lists the shuttles in range (200); one opens on the live map, whose bus
 * follows the shuttle's position in the store; its route lists the stops (selectRouteStations); the
 * rider calls its driver.
 */
public class ShuttleTest extends LocationFlow {
	@Test
	public void listLiveMapRouteAndCall() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		ListView list = phone.top().findViewById(R.id.listShuttle);
		await(phone, 15000, "the shuttles", () -> list.getChildCount() == 2);
		String screen = phone.screenText();
		assertTrue(screen, screen.contains("1001\n순환차") && screen.contains("2002\n기동차\n593m") && screen.contains("강남 기동 셔틀"));
		// Row 0 or 1 is chosen by the adapter item's ShuttleNumber, so the click lands on 1001
		// whichever way the list is ordered.
		int row = "1001".equals(((ParamMap) list.getAdapter().getItem(0)).getString("ShuttleNumber")) ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		Activity map = phone.follow(5000, MapActivity.class);
		assertTrue(map instanceof MapActivity);
		screen = phone.screenText();
		assertTrue(screen, screen.contains("1001\n강남-삼성 순환\n박기사\n01077778888"));
		GoogleMap g = map(phone, (SupportMapFragment) ((MapActivity) map).getSupportFragmentManager().findFragmentById(R.id.map));
		LatLng first = bus(g).getPosition();
		// The shuttle moves on every 3 s; the rider walks on, and the phone reports its new fix.
		phone.follow(3000, null);
		fix(phone, 127.0278, 37.4981);
		// Only a changed position is awaited; the checks after it allow 0.02 degrees either way
		// around 37.49, 127.03.
		await(phone, 8000, "the bus moving", () -> !bus(g).getPosition().equals(first));
		assertEquals(37.49, bus(g).getPosition().latitude, 0.02);
		assertEquals(127.03, bus(g).getPosition().longitude, 0.02);

		phone.tap(R.id.btnTotalRoute);
		Activity route = phone.follow(5000, RouteActivity.class);
		assertTrue(route instanceof RouteActivity);
		await(phone, 5000, "the route", () -> route.findViewById(R.id.lyRouteRoot) != null
				&& ((android.view.ViewGroup) route.findViewById(R.id.lyRouteRoot)).getChildCount() == 1);
		RouteView stops = (RouteView) ((android.view.ViewGroup) route.findViewById(R.id.lyRouteRoot)).getChildAt(0);
		// Height is compared with the view's own row height times four.
		assertEquals(4 * (int) stops.getRowHeight(), stops.getLayoutParams().height);

		phone.tap(R.id.btnDriverCall);
		Intent call = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01077778888", call.getDataString());
	}

	/**
	 * The bus is the marker titled Bus; null when absent.
	 */
	private static Marker bus(GoogleMap g) {
		for (Marker m : g.markers)
			if ("Bus".equals(m.getTitle()))
				return m;
		return null;
	}
}
