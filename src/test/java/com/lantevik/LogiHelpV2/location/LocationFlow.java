package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.BaseDrawerActivity;
import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;

import host.RiderPhone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

/** The location tests: their own store, and waits on what the app shows. */
public abstract class LocationFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/location-seed.sql";
	}

	/**
	 * The main screen once the login screen's 5 s timeout has run: when the login was done by
	 * then, it starts the main screen once more, and as Android does for CLEAR_TOP|SINGLE_TOP, the
	 * running one gets that intent.
	 */
	protected RiderPhone main(String phoneNumber, String deviceId) {
		return main(new RiderPhone(phoneNumber, deviceId));
	}

	/** The same, for a phone made ready beforehand (its fix moved, say). */
	protected RiderPhone main(RiderPhone phone) {
		PrefsHelper.putIntPref(phone.app, "ServerPort", server.tcpPort());
		phone.launch(IntroPopupActivity.class, 1000);
		phone.tap(R.id.ll_agree);
		long timeout = SystemClock.uptimeMillis() + 5000;
		phone.tap(R.id.btnOk);
		assertTrue(phone.screenText(), phone.follow(15000, MainActivity.class) instanceof MainActivity);
		MainActivity main = (MainActivity) phone.top();
		// The app's clock keeps pace with the real one, as RiderPhone.follow does.
		for (long now = System.currentTimeMillis(), last; SystemClock.uptimeMillis() <= timeout + 200; ) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			last = now;
			now = System.currentTimeMillis();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
		}
		Intent next = Shadows.shadowOf(phone.app).peekNextStartedActivity();
		if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()))
			ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, Shadows.shadowOf(phone.app).getNextStartedActivity());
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

	/** Opens the drawer with the top bar's menu button and taps one of its rows (the order list has its own llOrderlist). */
	static void drawer(RiderPhone phone, int row) {
		BaseDrawerActivity main = openDrawer(phone);
		main.findViewById(R.id.leftMenu).findViewById(row).performClick();
		frames(phone, 5000, "the drawer closed", () -> !main.isAnyDrawerOpen());
		frames(phone, 300, "", () -> false);
	}

	static BaseDrawerActivity openDrawer(RiderPhone phone) {
		BaseDrawerActivity main = (BaseDrawerActivity) phone.top();
		phone.tap(R.id.btnTopMenuBtn);
		frames(phone, 5000, "the drawer open", main::isAnyDrawerOpen);
		return main;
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
