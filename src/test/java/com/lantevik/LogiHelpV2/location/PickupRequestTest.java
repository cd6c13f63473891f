package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;
import com.lantevik.LogiHelpV2.menu.ActivityMenuPickup;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18: the pickup screen finds the place nearest the rider (selectNearPoi), or the rider picks
 * one of the places the map marks around its centre (10002, Bessel µdeg converted for the map),
 * writes a memo, and the request is stored.
 */
public class PickupRequestTest extends LocationFlow {
	@Test
	public void pickupAtTheNearestPlaceOrOnePickedOnTheMap() throws Exception {
		RiderPhone phone = main("01070000001", "dev-loc1");
		drawer(phone, R.id.llPickupCall);
		Activity pickup = phone.follow(5000, ActivityMenuPickup.class);
		assertTrue(pickup instanceof ActivityMenuPickup);
		await(phone, 5000, "the nearest place", () -> text(pickup, R.id.txtLocation).length() > 0);
		assertEquals("강남역 예시빌딩", text(pickup, R.id.txtLocation));
		assertEquals("강남구 역삼동", text(pickup, R.id.txtDong));

		phone.tap(R.id.btnManual);
		Activity picker = phone.follow(5000, ActivityMapLocationSet.class);
		GoogleMap map = map(phone, (SupportMapFragment) ((ActivityMapLocationSet) picker).getSupportFragmentManager()
				.findFragmentById(R.id.MapLocationSet));
		await(phone, 8000, "the places on the map", () -> place(map, "역삼 예시타워") != null);
		Marker tower = place(map, "역삼 예시타워");
		assertEquals("강남구 역삼동", tower.getSnippet());
		// Stored in Bessel µdeg (127.038620, 37.497804), shown where it is: 127.0365, 37.5006.
		assertEquals(127.0365, tower.getPosition().longitude, 0.0001);
		assertEquals(37.5006, tower.getPosition().latitude, 0.0001);
		map.onInfoWindowClickListener.onInfoWindowClick(tower);
		assertTrue(picker.isFinishing());
		// As the system does, the picker's result goes back to the screen that asked for it.
		ShadowActivity ask = shadowOf(pickup);
		ask.receiveResult(ask.peekNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		phone.idle();
		assertEquals("역삼 예시타워", text(pickup, R.id.txtLocation));

		((EditText) pickup.findViewById(R.id.edtEtc)).setText("정문 앞에서 기다립니다");
		phone.tap(R.id.llPickup);
		await(phone, 5000, "the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(pickup.getString(R.string.success_request_pickup), ShadowToast.getTextOfLatestToast());
		assertEquals("정문 앞에서 기다립니다", query("SELECT etc FROM pickup_request WHERE company = 7 AND rno = 1 AND poi = 7002 AND pickup"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Marker place(GoogleMap map, String name) {
		for (Marker m : map.markers)
			if (name.equals(m.getTitle()))
				return m;
		return null;
	}
}
