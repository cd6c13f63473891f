package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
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

	/** Lets the app run until the condition holds (at most millis); fails with the screen's text if it never does. */
	static void await(RiderPhone phone, long millis, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(what + " did not come; the screen shows:\n" + phone.screenText(), System.currentTimeMillis() < end);
			phone.follow(200, null);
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
		phone.idle();
		return m[0];
	}

	static GoogleMap map(RiderPhone phone, MapView v) {
		GoogleMap[] m = new GoogleMap[1];
		v.getMapAsync(g -> m[0] = g);
		phone.idle();
		return m[0];
	}
}
