package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lantevik.LogiHelpV2.CalendarActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuNotice;

import host.RiderPhone;

import java.time.LocalDate;

import org.junit.Test;

/** Job 20: notices by date range in three tabs, the presets, the calendar, and a range with none. */
public class NoticeTest extends RiderFlow {
	@Test
	public void listsNoticesByRangeAndTab() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		Activity screen = drawer(phone, R.id.llNotice, ActivityMenuNotice.class);
		// The last week, every notice for this rider, newest first: two from the service, two from the company.
		String all = page(phone, screen, "새 기능: 입금 내역");
		assertTrue(all, all.startsWith("page 0\n우천 시 안전 운행") && all.contains("앱 점검 안내") && all.contains("박지성 기사님 정산 안내"));
		assertFalse(all, all.contains("설 연휴") || all.contains("김연아") || all.contains("다른 회사"));
		phone.tap(R.id.btnNoticeHelp);
		String help = page(phone, screen, "새 기능: 입금 내역");
		assertTrue(help, help.startsWith("page 1\n앱 점검 안내") && !help.contains("우천"));
		phone.tap(R.id.btnNoticeRider);
		String rider = page(phone, screen, "박지성 기사님 정산 안내");
		assertTrue(rider, rider.startsWith("page 2\n우천 시 안전 운행") && !rider.contains("앱 점검"));

		// Preset: the last two months bring the older notice in.
		phone.tap(R.id.btnNoticeHelp);
		phone.tap(R.id.btnDateList);
		pickItem(phone, 7);
		assertTrue(page(phone, screen, "설 연휴 고객센터").contains("설 연휴 고객센터"));
		assertTrue(phone.screenText().contains(LocalDate.now().minusMonths(2).toString()));

		// Yesterday alone: no notice.
		phone.tap(R.id.btnDateList);
		pickItem(phone, 1);
		assertTrue(page(phone, screen, "공지가 없습니다.").contains("공지가 없습니다."));

		// The calendar (dialog): from five days ago to today, on the rider tab.
		LocalDate five = LocalDate.now().minusDays(5);
		int back = LocalDate.now().getMonthValue() != five.getMonthValue() ? 1 : 0;
		phone.tap(R.id.btnNoticeRider);
		phone.tap(R.id.btnToDate);
		pickDay(phone, 0, LocalDate.now().getDayOfMonth());
		phone.tap(R.id.btnFromDate);
		pickDay(phone, back, five.getDayOfMonth());
		assertTrue(page(phone, screen, "박지성 기사님 정산 안내").contains("우천 시 안전 운행"));
		assertTrue(phone.screenText().contains(five + "\n" + LocalDate.now()));

		// CalendarActivity gives the day it picks to the screen that starts it for a result (100: the start).
		screen.startActivityForResult(new Intent(screen, CalendarActivity.class), 100);
		phone.follow(3000, CalendarActivity.class);
		touchDay(phone, LocalDate.now().getDayOfMonth());
		phone.tap(R.id.llSelect);
		phone.follow(1000, ActivityMenuNotice.class);
		for (int i = 0; i < 50 && page(screen).contains("정산 안내"); i++) phone.follow(100, null);
		assertTrue(page(screen), page(screen).contains("우천 시 안전 운행") && !page(screen).contains("정산 안내"));
		assertTrue(phone.screenText().contains(LocalDate.now() + "\n" + LocalDate.now()));
	}

	/** What the pager's current page shows, once it shows the text (or 5 s pass). */
	private static String page(RiderPhone phone, Activity screen, String text) {
		for (int i = 0; i < 50 && !page(screen).contains(text); i++) phone.follow(100, null);
		return page(screen);
	}

	/** What the pager's current page shows. */
	private static String page(Activity screen) {
		ViewPager pager = screen.findViewById(R.id.pagerNotice);
		Fragment f = ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
		StringBuilder out = new StringBuilder("page " + pager.getCurrentItem() + "\n");
		text(f.getView(), out);
		return out.toString();
	}

	private static void text(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), out);
	}
}
