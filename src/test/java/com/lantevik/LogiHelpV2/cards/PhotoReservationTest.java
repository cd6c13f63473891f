/*
 * Covers a full booking cycle on one phone, plus the last-day case. The first test views the first
 * studio's map, picks that studio and books two days ahead at 14. It then moves the booking to 16,
 * moves it again to the second studio at 11, and cancels it; each save returns to the main screen
 * with a toast. The second test waits 90 s on the screen before booking the day 30 days ahead.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RiderPictureStudioListActivity;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;

import host.RiderPhone;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 33: a studio from the list (and its map), a free day and hour booked, then changed, then cancelled. */
public class PhotoReservationTest extends PhotoFlow {
	@Test
	public void booksChangesAndCancelsAPhotoShoot() {
		RiderPhone phone = rider("01023230001", "dev-photo1");
		open(phone, true);
		assertTrue(phone.screenText(), phone.screenText().contains("오후 1시 ~ 오후 7시"));

		phone.tap(R.id.llStudio);
		assertTrue(phone.follow(5000, RiderPictureStudioListActivity.class) instanceof RiderPictureStudioListActivity);
		ListView list = (ListView) phone.top().findViewById(R.id.lvStudioList);
		waitFor(phone, () -> list.getChildCount() == 2);
		// The map button inside the first row opens the map screen, which must show the studio's
		// address.
		list.getChildAt(0).findViewById(R.id.btnViewMap).performClick();
		assertTrue(phone.follow(5000, ActivityMapLocationSet.class) instanceof ActivityMapLocationSet);
		assertTrue(phone.screenText(), phone.screenText().contains("서울 강남구 테헤란로 101"));
		phone.top().onBackPressed();
		phone.follow(500, null);
		// Back from the map returns to the list, and its first row is then chosen as the studio.
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.follow(1000, null);
		assertTrue(phone.screenText(), phone.screenText().contains("강남 촬영 스튜디오"));

		Calendar day = daysFromToday(2);
		day(phone, day);
		hour(phone, 14);
		phone.tap(R.id.llreservation);
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		assertEquals("정상적으로 촬영이 예약되었습니다.", ShadowToast.getTextOfLatestToast());

		// Passing false skips the consents, which were already given at the start.
		open(phone, false);
		TextView booked = (TextView) phone.top().findViewById(R.id.tvRiderReservationDateTime);
		// The line ends with the day number, hour and studio; for example, a 9th at 14 gives "9일
		// 14시 강남 촬영 스튜디오".
		assertTrue(booked.getText().toString(), booked.getText().toString().endsWith(day.get(Calendar.DAY_OF_MONTH) + "일 14시 강남 촬영 스튜디오"));
		hour(phone, 16);
		phone.tap(R.id.llreservation);
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		assertEquals("정상적으로 촬영이 예약되었습니다.", ShadowToast.getTextOfLatestToast());

		open(phone, false);
		assertTrue(booked.getText().toString(), ((TextView) phone.top().findViewById(R.id.tvRiderReservationDateTime))
				.getText().toString().endsWith("일 16시 강남 촬영 스튜디오"));
		// Change mode shows the studio row, the calendar and the hours, with no wait spinner left over them.
		phone.follow(1000, null);
		// Reopening after a booking must leave no dialog, and the studio button, calendar and
		// afternoon slots must all be shown.
		assertNull(phone.dialog());
		assertTrue(phone.top().findViewById(R.id.btnLocation).isShown() && phone.top().findViewById(R.id.gridCalendar).isShown()
				&& phone.top().findViewById(R.id.gridTimeAfternoon).isShown());
		studio(phone, 1);
		day(phone, day);
		hour(phone, 11);
		phone.tap(R.id.llreservation);
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		open(phone, false);
		assertTrue(phone.screenText(), ((TextView) phone.top().findViewById(R.id.tvRiderReservationDateTime))
				.getText().toString().endsWith(day.get(Calendar.DAY_OF_MONTH) + "일 11시 종로 촬영 스튜디오"));
		assertEquals("종로 촬영 스튜디오", ((TextView) phone.top().findViewById(R.id.btnLocation)).getText().toString());
		phone.tap(R.id.llreservationCancel);
		// The cancel button asks first, and OK confirms it.
		phone.tap(R.id.btnOk);
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		assertEquals("촬영 예약이 취소되었습니다.", ShadowToast.getTextOfLatestToast());
		open(phone, false);
		// After the cancel, the lldoingReservation layout must be visible.
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.lldoingReservation).getVisibility());
	}

	/** The last day of the booking period can be booked, also when the rider takes a while to choose it. */
	@Test
	public void booksTheLastDayOfThePeriodAfterAWhile() {
		RiderPhone phone = rider("01023230001", "dev-photo1");
		open(phone, true);
		studio(phone, 0);

		// A minute and a half on the screen before the rider picks the period's last day.
		phone.follow(90000, null);
		// Thirty days from today is the period's last day; day taps next month at most once to
		// reach it.
		Calendar last = daysFromToday(30);
		day(phone, last);
		hour(phone, 14);
		phone.tap(R.id.llreservation);
		// On failure the assertion message is the latest toast, which carries the screen's reply.
		assertTrue(ShadowToast.getTextOfLatestToast(), phone.follow(5000, MainActivity.class) instanceof MainActivity);
		assertEquals("정상적으로 촬영이 예약되었습니다.", ShadowToast.getTextOfLatestToast());
	}
}
