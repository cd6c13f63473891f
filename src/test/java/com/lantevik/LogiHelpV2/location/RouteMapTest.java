/*
 * Follows a rider from the driving menu's in-progress list into an order's detail, then onto the
 * map page, and checks the routes it draws. The detail's map preview must draw a polyline before a
 * tap on it opens the map page, which first shows the preview's rider-to-start route. Choosing the
 * third route option in the navigation dialog replaces it with a start-to-destination line through
 * the via point. Expected ends are Bessel µdeg positions passed through the app's own converter,
 * so the assertions use the same conversion as the map.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.codec.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.CoordConverter;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;
import com.lantevik.LogiHelpV2.menu.TodayWorkFragment;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

import java.util.List;

import org.junit.Test;

/**
 * Job 12 (second half): from an order's detail the map page shows the route the detail had (rider to
 * start); its route button asks for the route from start to destination through the via point (701),
 * drawn with the via point's marker.
 */
public class RouteMapTest extends LocationFlow {
	@Test
	public void mapPageDrawsTheChosenRoute() {
		RiderPhone phone = main("01070000007", "dev-loc7");
		drawer(phone, R.id.llDriving);
		ActivityMenuDriving driving = (ActivityMenuDriving) phone.follow(8000, ActivityMenuDriving.class);
		phone.tap(R.id.btnDrivingComplete);
		phone.tap(R.id.btnDrivingNow);
		ListView list = null;
		// The first TodayWorkFragment found supplies the list; the list == null guard keeps a
		// later one from replacing it.
		for (Fragment f : driving.getSupportFragmentManager().getFragments())
			if (f instanceof TodayWorkFragment && list == null)
				list = f.getView().findViewById(R.id.lvOrderList);
		// Copied to an effectively final local so the wait's lambda can read it.
		ListView orders = list;
		await(phone, 10000, "the order in progress", () -> orders.getChildCount() == 1);
		assertEquals("7701", ((TextView) orders.getChildAt(0).findViewById(R.id.txtTNo)).getText().toString());
		orders.getChildAt(0).findViewById(R.id.btnViewDetailOrder).performClick();
		Activity detail = phone.follow(8000, ActivityDetailOrder.class);
		GoogleMap preview = map(phone, (SupportMapFragment) ((ActivityDetailOrder) detail).getSupportFragmentManager()
				.findFragmentById(R.id.mapOrderInfo));
		await(phone, 10000, "the route preview", () -> !preview.polylines.isEmpty());

		// Any point on the preview opens the map page; the test does not depend on the tapped
		// coordinate.
		preview.onMapClickListener.onMapClick(new LatLng(37.5, 127.03));
		Activity page = phone.follow(5000, ActivityMapLocationSet.class);
		GoogleMap map = map(phone, (SupportMapFragment) ((ActivityMapLocationSet) page).getSupportFragmentManager()
				.findFragmentById(R.id.MapLocationSet));
		await(phone, 5000, "the route of the detail", () -> map.polylines.size() == 1);
		List<LatLng> toStart = map.polylines.get(0).getPoints();
		// The route begins at the rider's fix latitude 37.497929 and ends at the start point
		// 127040000, 37500000 in Bessel µdeg, converted as the map shows it.
		assertEquals(37.497929, toStart.get(0).latitude, 1e-6);
		assertEquals(onMap(127040000, 37500000), toStart.get(toStart.size() - 1));

		phone.tap(R.id.btnNavi);
		phone.tap(R.id.radio3);
		phone.tap(R.id.btnOk);
		// A single line whose first point is the start tells the new route from the old one, which
		// ended there.
		await(phone, 8000, "the route through the via point", () -> map.polylines.size() == 1
				&& map.polylines.get(0).getPoints().get(0).equals(onMap(127040000, 37500000)));
		List<LatLng> line = map.polylines.get(0).getPoints();
		assertEquals(onMap(127060000, 37510000), line.get(line.size() - 1));
		assertTrue(marker(map, "논현 경유지") != null && marker(map, "역삼동 출발빌딩") != null && marker(map, "삼성동 도착센터") != null);
		// The via marker lies on the route, where the store keeps the via point (WGS84 µdeg, as the map page reads it).
		LatLng via = marker(map, "논현 경유지").getPosition();
		assertEquals(new LatLng(37.510794, 127.022879), via);
		assertTrue(line.toString(), line.contains(via));
	}

	/** Where the map shows a Bessel µdeg position. */
	private static LatLng onMap(int x, int y) {
		// toTmPoint rewrites the point in place; vertical becomes latitude and horizontal
		// longitude, each divided by a million from µdeg.
		Point p = new Point(x, y);
		new CoordConverter().toTmPoint(p);
		return new LatLng(p.vertical / 1e6, p.horizontal / 1e6);
	}

	/**
	 * Returns the first marker with that title, or null, so a missing marker fails the combined
	 * presence assertion.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.markers)
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}
}
