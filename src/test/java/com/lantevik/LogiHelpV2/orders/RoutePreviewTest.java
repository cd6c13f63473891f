package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.CoordConverter;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

import java.util.List;

import org.junit.Test;

/** Job 12 (first half): the detail screen asks for the route to the order's start (700) and draws it on the map. */
public class RoutePreviewTest extends OrdersFlow {
	@Test
	public void drawsTheRouteFromTheRiderToTheStart() {
		RiderPhone phone = atMain();
		ActivityDetailOrder detail = detailFromDriving(phone, "7001");
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.mapOrderInfo)).getMapAsync(m -> map[0] = m);
		for (int i = 0; i < 40 && (map[0] == null || map[0].polylines.isEmpty()); i++) phone.follow(250, null);

		Point start = new Point(127040000, 37500000);
		new CoordConverter().toTmPoint(start);
		LatLng startOnMap = new LatLng(start.vertical / 1e6, start.horizontal / 1e6);
		assertTrue(map[0].markers.stream().anyMatch(m -> m.getPosition().equals(startOnMap)));
		assertEquals(1, map[0].polylines.size());
		List<LatLng> line = map[0].polylines.get(0).getPoints();
		System.out.println("LINE " + line + " start " + startOnMap + " markers " + map[0].markers.size());
		assertEquals(37.497929, line.get(0).latitude, 1e-6);
		assertEquals(127.027595, line.get(0).longitude, 1e-6);
		assertEquals(startOnMap, line.get(line.size() - 1));
		// The server's route: a quarter of the way from the rider's fix to the start, as CoordConverter places it.
		assertEquals(37.497929 + (startOnMap.latitude - 37.497929) / 4, line.get(1).latitude, 2e-6);
		assertEquals(127.027595 + (startOnMap.longitude - 127.027595) / 4, line.get(1).longitude, 2e-6);
	}
}
