/*
 * Shared steps for the photo-studio tests, which use the photo seed unless a subclass swaps it. A
 * test calls open first, which starts the consent or reservation screen by intent and waits for
 * the screen's data. Then studio, day and hour act on the reservation screen in that order. Day
 * and hour find calendar and slot cells by their text and touch them.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RiderPictureAgreeActivity;
import com.lantevik.LogiHelpV2.RiderPictureReservationActivity;
import com.lantevik.LogiHelpV2.RiderPictureStudioListActivity;

import host.RiderPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The photo-studio screens: reached by their intents (the drawer row stays hidden), a day and an hour touched. */
public abstract class PhotoFlow extends CardsFlow {
	@Override
	protected String seed() {
		return "server/cards-photo-seed.sql";
	}

	/** Opens the consents (or, when agreed before, the reservation screen) by intent, as a working rider. */
	protected void open(RiderPhone phone, boolean consents) {
		Class<?> screen = consents ? RiderPictureAgreeActivity.class : RiderPictureReservationActivity.class;
		// Started from the top activity with bWorking 1 and the rider name as extras.
		phone.top().startActivity(new Intent(phone.top(), screen).putExtra("bWorking", 1).putExtra("strName", "한사진"));
		if (consents) {
			assertTrue(phone.follow(5000, RiderPictureAgreeActivity.class) instanceof RiderPictureAgreeActivity);
			phone.tap(R.id.llAllAgree);
			phone.tap(R.id.llnext);
		}
		assertTrue(phone.follow(5000, RiderPictureReservationActivity.class) instanceof RiderPictureReservationActivity);
		TextView period = (TextView) phone.top().findViewById(R.id.tvReservationPeriodDate);
		TextView booked = (TextView) phone.top().findViewById(R.id.tvRiderReservationDateTime);
		// Either line being filled means the screen's data has come, whichever of the two this
		// rider's state shows.
		waitFor(phone, () -> period.length() > 0 || booked.length() > 0);
	}

	/** Opens the studio list from the reservation screen and picks the studio at that position. */
	protected void studio(RiderPhone phone, int position) {
		phone.tap(R.id.llStudio);
		assertTrue(phone.follow(5000, RiderPictureStudioListActivity.class) instanceof RiderPictureStudioListActivity);
		ListView list = (ListView) phone.top().findViewById(R.id.lvStudioList);
		// Waits for exactly two rows, so position can only be 0 or 1.
		waitFor(phone, () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(position), position, position);
		assertTrue(phone.follow(3000, RiderPictureReservationActivity.class) instanceof RiderPictureReservationActivity);
		phone.follow(1000, null);
	}

	/** Touches a day of the calendar, turning to its month first. */
	protected void day(RiderPhone phone, Calendar day) {
		TextView month = (TextView) phone.top().findViewById(R.id.textCalendar);
		// The header is compared with the day formatted as the calendar title. Next month is
		// tapped at most once, so only the shown month or the one after it can be reached.
		if (!month.getText().toString().equals(new SimpleDateFormat("yyyy년 M월", Locale.getDefault()).format(day.getTime())))
			phone.tap(R.id.btnNextMonth);
		phone.follow(300, null);
		// The first cell whose date text equals the day number, for example "9", is touched.
		touch(phone, find(phone.top().findViewById(R.id.gridCalendar), R.id.textDate, String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
	}

	/** Touches an hour of the time slots. */
	protected void hour(RiderPhone phone, int hour) {
		View v = find(phone.top().findViewById(R.id.gridTimeMorning), R.id.textTime, hour + "시");
		// A label such as "14시" is looked up in the morning grid first, then in the afternoon
		// grid.
		touch(phone, v != null ? v : find(phone.top().findViewById(R.id.gridTimeAfternoon), R.id.textTime, hour + "시"));
	}

	protected static Calendar daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/**
	 * Returns the first child's TextView with that id and the exact text, or null when none
	 * matches or the grid has no children.
	 */
	private static View find(ViewGroup grid, int id, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) return t;
		}
		return null;
	}

	private static void touch(RiderPhone phone, View v) {
		assertNotNull(phone.screenText(), v);
		// Only an ACTION_DOWN at 0,0 is dispatched, with no ACTION_UP after it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		phone.follow(500, null);
	}
}
