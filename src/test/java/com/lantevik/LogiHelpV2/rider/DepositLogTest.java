package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDepositLog;

import android.widget.ListView;

import host.RiderPhone;

import java.time.LocalDate;

import org.junit.Test;

/** Job 31: the deposit account's movements by date range, each with the balance after it; a range with none. */
public class DepositLogTest extends RiderFlow {
	@Test
	public void listsMovementsAndAnEmptyRange() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		drawer(phone, R.id.llDeposit, ActivityMenuDepositLog.class);
		// The last week: a payment in of 50,000, four fees and a penalty; 103,000 left.
		String week = waitFor(phone, "수수료 7104", 5000);
		assertTrue(week, week.contains("-4,400") && week.contains("104,000") && week.contains("배차 후 취소") && week.contains("103,000")
				&& week.indexOf(LocalDate.now().toString()) < week.indexOf(LocalDate.now().minusDays(1).toString()));
		ListView list = phone.top().findViewById(R.id.listViewDepositLog);
		list.setSelection(list.getCount() - 1);
		week = waitFor(phone, "계좌 입금", 2000);
		assertTrue(week, week.contains("50,000") && week.contains("120,000")
				&& week.indexOf(LocalDate.now().minusDays(2).toString()) == week.lastIndexOf(LocalDate.now().minusDays(2).toString()));

		phone.tap(R.id.btnDateList);
		pickItem(phone, 0);
		phone.follow(1500, null);
		String today = phone.screenText();
		assertTrue(today, today.contains("108,400") && !today.contains("계좌 입금") && !today.contains("수수료 7103"));

		// From and to three days ago: nothing moved that day.
		LocalDate day = LocalDate.now().minusDays(3);
		int back = LocalDate.now().getMonthValue() - day.getMonthValue() + 12 * (LocalDate.now().getYear() - day.getYear());
		phone.tap(R.id.btnDateList);
		pickItem(phone, 6);
		phone.follow(1000, null);
		phone.tap(R.id.btnToDate);
		pickDay(phone, back, day.getDayOfMonth());
		phone.follow(1000, null);
		phone.tap(R.id.btnFromDate);
		pickDay(phone, back, day.getDayOfMonth());
		String none = waitFor(phone, "내역이 없습니다", 5000);
		assertTrue(none, none.contains("내역이 없습니다") && none.contains(day.toString()) && !none.contains("수수료"));
	}
}
