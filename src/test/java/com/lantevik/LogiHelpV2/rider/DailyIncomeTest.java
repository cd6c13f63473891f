package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDailyIncome;

import host.RiderPhone;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 29: a day's income from the store's orders and penalties, and a day with none. */
public class DailyIncomeTest extends RiderFlow {
	@Test
	public void showsEachDayAndADayWithNoIncome() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		drawer(phone, R.id.llDailyIncome, ActivityMenuDailyIncome.class);
		// Today: two orders (15,000 + 22,000), their fees 7,400, a penalty of 1,000; 103,000 left on deposit.
		String today = waitFor(phone, "양재동", 5000);
		assertTrue(today, today.contains("37,000") && today.contains("7,400") && today.contains("-1,000")
				&& today.contains("103,000") && today.contains("판교역") && today.contains("28,600"));

		phone.tap(R.id.txtYesterday);
		String yesterday = waitFor(phone, "수원 영통", 5000);
		assertTrue(yesterday, yesterday.contains("18,000") && yesterday.contains("14,400"));
		phone.tap(R.id.txtBeforeYesterday);
		assertTrue(waitFor(phone, "일산 백석", 5000).contains("20,000"));

		// The day before that has no income: the screen says so and lists nothing.
		phone.tap(R.id.btnPrev);
		phone.follow(1500, null);
		assertTrue(phone.screenText().startsWith("메뉴"));
		assertEquals("데이터를 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) phone.top().findViewById(R.id.lvItem)).getAdapter().getCount());
		assertTrue(phone.screenText().contains(LocalDate.now().minusDays(3).toString()));
		phone.tap(R.id.btnNext);
		assertTrue(waitFor(phone, "일산 백석", 5000).contains(LocalDate.now().minusDays(2).toString()));

		// The calendar: the 10th two months ago, two orders of 30,000 and 20,000.
		phone.tap(R.id.txtDate);
		pickDay(phone, 2, 10);
		String picked = waitFor(phone, "하남", 5000);
		assertTrue(picked, picked.contains("50,000") && picked.contains("구리")
				&& picked.contains(LocalDate.now().minusMonths(2).withDayOfMonth(10).toString()));
	}

	@Test
	public void showsZeroFiguresOnADayWithNoIncome() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		drawer(phone, R.id.llDailyIncome, ActivityMenuDailyIncome.class);
		waitFor(phone, "28,600", 5000);

		// Tomorrow has no orders: its figures are nothing, not today's.
		phone.tap(R.id.btnNext);
		phone.follow(1500, null);
		assertEquals("데이터를 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", ((TextView) phone.top().findViewById(R.id.txtDailyCharge)).getText().toString());
		assertEquals("0", ((TextView) phone.top().findViewById(R.id.txtDailyChargeSum)).getText().toString());
	}
}
