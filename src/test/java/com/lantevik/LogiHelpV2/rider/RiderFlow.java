package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.BaseDrawerActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;

import host.RiderPhone;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

/**
 * The rider area's tests: the app against the rider seed, reached through the drawer, on a phone's
 * screen of a common size; a look into the store.
 */
@Config(qualifiers = "w360dp-h760dp")
public abstract class RiderFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/rider-seed.sql";
	}

	/** The main screen's store version check asks this server, not the default host. */
	@Before
	public void versionCheckHere() {
		System.setProperty("VersionCheckUrl", "http://127.0.0.1:" + server.httpPort() + "/query");
	}

	@After
	public void versionCheckDefault() {
		System.clearProperty("VersionCheckUrl");
	}

	/**
	 * The main screen as a rider has it once login is over: the login screen's 5 s timeout (on the
	 * app's clock, from the agreement on), which brings the main screen to the front again and so
	 * closes what was opened over it, has passed.
	 */
	@Override
	protected RiderPhone atMain(String phoneNumber, String deviceId) {
		RiderPhone phone = launch(phoneNumber, deviceId, server.tcpPort());
		long timeout = SystemClock.uptimeMillis() + 5000;
		assertTrue(phone.screenText(), phone.follow(15000, MainActivity.class) instanceof MainActivity);
		while (SystemClock.uptimeMillis() <= timeout) phone.follow(100, null);
		return phone;
	}

	/** Opens the drawer with the top bar's menu button, taps a row and follows the app to the screen it opens. */
	protected Activity drawer(RiderPhone phone, int row, Class<? extends Activity> until) {
		phone.tap(R.id.btnTopMenuBtn);
		BaseDrawerActivity screen = (BaseDrawerActivity) phone.top();
		for (int i = 0; i < 50 && !screen.isAnyDrawerOpen(); i++) phone.follow(100, null);
		phone.tap(row);
		return phone.follow(until == null ? 800 : 8000, until);
	}

	/** Follows the app until the screen shows the text (or millis pass); returns the screen's text. */
	protected String waitFor(RiderPhone phone, String text, long millis) {
		for (long end = System.nanoTime() + millis * 1000000; System.nanoTime() < end && !phone.screenText().contains(text); )
			phone.follow(100, null);
		return phone.screenText();
	}

	/**
	 * In the calendar dialog on screen: steps back a number of months, touches the day (as a finger
	 * does: the grid picks a day on touch down) and taps the choose button.
	 */
	protected void pickDay(RiderPhone phone, int monthsBack, int day) {
		for (int i = 0; i < monthsBack; i++) phone.tap(R.id.btnPrevMonth);
		touchDay(phone, day);
		phone.tap(R.id.btnOk);
	}

	/** Touches a day of the month the calendar on screen shows. */
	protected void touchDay(RiderPhone phone, int day) {
		phone.follow(200, null);
		GridView grid = (phone.dialog() != null ? phone.dialog().getWindow().getDecorView() : phone.top().getWindow().getDecorView())
				.findViewById(R.id.gridCalendar);
		boolean thisMonth = false;
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = grid.getChildAt(i).findViewById(R.id.textDate);
			thisMonth |= cell.getText().toString().equals("1");
			if (thisMonth && cell.getText().toString().equals(String.valueOf(day))) {
				long t = SystemClock.uptimeMillis();
				cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
				return;
			}
		}
		throw new AssertionError("no day " + day + " on the calendar");
	}

	/** Taps a row of the list in the dialog on screen. */
	protected void pickItem(RiderPhone phone, int position) {
		ListView list = phone.dialog().findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(position), position, 0);
		phone.idle();
	}

	/** A page of the server's HTTP side, as the phone's web view would get it. */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
