package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.lantevik.LogiHelpV2.BaseDrawerActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;

import host.RiderPhone;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** The location tests: their own store, and waits on what the app shows. */
public abstract class LocationFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/location-seed.sql";
	}

	/**
	 * The main screen once the login screen's 5 s timeout has run: it starts the main screen once
	 * more (on a phone the running one gets the intent; this host starts a second one).
	 */
	protected RiderPhone main(String phoneNumber, String deviceId) {
		RiderPhone phone = atMain(phoneNumber, deviceId);
		await(phone, 9000, "the login timeout", () -> phone.started.stream().filter(a -> a instanceof MainActivity).count() == 2);
		return phone;
	}

	/** Lets the app run until the condition holds (at most millis); fails with the screen's text if it never does. */
	static void await(RiderPhone phone, long millis, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(what + " did not come; the screen shows:\n" + phone.screenText(), System.currentTimeMillis() < end);
			phone.follow(200, null);
		}
	}

	/** Opens the drawer with the top bar's menu button and taps one of its rows. */
	static void drawer(RiderPhone phone, int row) {
		BaseDrawerActivity main = (BaseDrawerActivity) phone.top();
		phone.tap(R.id.btnTopMenuBtn);
		frames(phone, 5000, "the drawer open", main::isAnyDrawerOpen);
		phone.tap(row);
		frames(phone, 5000, "the drawer closed", () -> !main.isAnyDrawerOpen());
		frames(phone, 300, "", () -> false);
	}

	/**
	 * Lets the app run while its screen is drawn, as a phone draws each frame (the drawer slides
	 * only as it is drawn), until the condition holds; fails if it never does within millis,
	 * unless there is no what.
	 */
	static void frames(RiderPhone phone, long millis, String what, BooleanSupplier condition) {
		View root = phone.top().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); phone.follow(20, null)) {
			assertTrue(what + " did not come", what.isEmpty() || System.currentTimeMillis() < end);
			if (System.currentTimeMillis() > end)
				return;
			root.draw(canvas);
		}
	}

	/** The phone's location fix moves to lon, lat (degrees); null lon removes it. */
	static void fix(RiderPhone phone, Double lon, Double lat) {
		LocationManager lm = phone.app.getSystemService(LocationManager.class);
		if (lon == null) {
			Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
			return;
		}
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Shadows.shadowOf(lm).simulateLocation(l);
	}

	/** The map stand-in's GoogleMap that the fragment hands out. */
	static GoogleMap map(RiderPhone phone, SupportMapFragment f) {
		GoogleMap[] m = new GoogleMap[1];
		f.getMapAsync(g -> m[0] = g);
		await(phone, 2000, "the map", () -> m[0] != null);
		return m[0];
	}

	static GoogleMap map(RiderPhone phone, MapView v) {
		GoogleMap[] m = new GoogleMap[1];
		v.getMapAsync(g -> m[0] = g);
		await(phone, 2000, "the map", () -> m[0] != null);
		return m[0];
	}
}
