/*
 * Opens the monthly income graph and checks the net figures for the months two and three back, the
 * table shown when the bar for two months back is tapped, and that month's penalty and other-entry
 * lists. The graph's order is never assumed: month() finds a month's index by the yyyyMM tag on
 * its title, and that index picks the bar and value view from the parallel arrays below.
 */
package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuMonthlyIncome;

import host.RiderPhone;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

/** Job 30: six months of net income from the store's orders, fees, penalties and other entries. */
public class MonthlyIncomeTest extends RiderFlow {
	/**
	 * The three arrays are parallel: index i holds the title, bar and value view of the same graph
	 * slot.
	 */
	private static final int[] TITLES = {R.id.txtMonthTitle1, R.id.txtMonthTitle2, R.id.txtMonthTitle3,
			R.id.txtMonthTitle4, R.id.txtMonthTitle5, R.id.txtMonthTitle6};
	private static final int[] BARS = {R.id.llMonth1, R.id.llMonth2, R.id.llMonth3, R.id.llMonth4, R.id.llMonth5, R.id.llMonth6};
	private static final int[] VALUES = {R.id.txtMonth1, R.id.txtMonth2, R.id.txtMonth3, R.id.txtMonth4, R.id.txtMonth5, R.id.txtMonth6};

	@Test
	public void showsTheGraphTheMonthPenaltiesAndOtherEntries() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		Activity screen = drawer(phone, R.id.llMonthlyIncome, ActivityMenuMonthlyIncome.class);
		// 32,000 is the value for three months back, so its appearance means the graph has loaded.
		waitFor(phone, "32,000", 8000);
		// Two months ago: 50,000 charged, 10,000 fees, a 2,000 penalty, other entries -15,000 and +5,000.
		int two = month(screen, 2), three = month(screen, 3);
		// 50,000 − 10,000 − 2,000 − 15,000 + 5,000 gives the 28,000 net for two months back.
		assertTrue(text(screen, VALUES[two]).equals("28,000") && text(screen, VALUES[three]).equals("32,000"));
		phone.tap(BARS[two]);
		String table = phone.screenText();
		// −12,000 is the penalty and other entries combined: −2,000 − 15,000 + 5,000.
		assertTrue(table, table.contains("50,000") && table.contains("10,000") && table.contains("-12,000")
				&& text(screen, R.id.txtMonthIncomeSum).equals("28,000") && text(screen, R.id.txtMonthIncomeCount).equals("2"));

		phone.tap(R.id.btnMonthlyPenalty);
		// The penalty list shows times as MM-dd HH:mm, here the 11th of the month two back at
		// 10:00.
		String at = LocalDate.now().minusMonths(2).withDayOfMonth(11).format(DateTimeFormatter.ofPattern("MM-dd")) + " 10:00";
		String penalties = waitFor(phone, at, 5000);
		assertTrue(penalties, penalties.contains(at) && penalties.contains("\n2,000\n"));
		phone.tap(R.id.btnMonthlyOtherWithDraw);
		String others = waitFor(phone, "유니폼 보증금 환급", 5000);
		assertTrue(others, others.contains("보험료") && others.contains("-15,000") && others.contains("5,000"));
	}

	/** The graph's index of the month so many months before this one. */
	private static int month(Activity screen, int back) {
		// Throws when none of the six titles carries the tag, which means the month is not on the
		// graph.
		String tag = LocalDate.now().minusMonths(back).format(DateTimeFormatter.ofPattern("yyyyMM"));
		for (int i = 0; i < 6; i++)
			if (tag.equals(screen.findViewById(TITLES[i]).getTag())) return i;
		throw new AssertionError("no month " + tag);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
