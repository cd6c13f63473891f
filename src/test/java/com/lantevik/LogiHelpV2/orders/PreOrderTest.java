/*
 * Opens 예약 오더 from the drawer and waits for reservation 7003 in its list. It picks the 어제 preset
 * to empty the list, then opens the end-date calendar and touches today's cell to bring 7003 back.
 * The end-date button must then show today. Last it saves a memo on 7003's row and opens the
 * detail, where the memo and the reservation's text must appear.
 */
package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuPreOrder;

import host.RiderPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Job 17: 예약 오더 lists the reservations of a date range (presets and the calendar), with the rider's memo and the detail. */
public class PreOrderTest extends OrdersFlow {
	@Test
	public void listsReservationsByDateWithMemoAndDetail() {
		RiderPhone phone = atMain();
		ActivityMenuPreOrder screen = drawer(phone, R.id.llPreOrder, ActivityMenuPreOrder.class);
		ListView list = screen.findViewById(R.id.listViewPreOrder);
		row(phone, list, "7003");
		assertTrue(phone.screenText(), phone.screenText().contains("15:00  잠실동 예약센터"));

		// Preset 어제: nothing reserved; then the calendar's end date today brings the reservation back.
		phone.tap(R.id.btnDateList);
		ListView presets = phone.dialog().findViewById(R.id.listView);
		// Position 1 of the preset dialog's list is 어제.
		presets.performItemClick(presets.getChildAt(1), 1, 0);
		await(phone, "내역이 없습니다");
		phone.tap(R.id.btnToDate);
		GridView days = phone.dialog().findViewById(R.id.gridCalendar);
		// The calendar grid fills its cells after the dialog shows, so the loop polls up to 4 s
		// for them.
		for (int i = 0; i < 40 && days.getChildCount() == 0; i++) phone.follow(100, null);
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Cells before the month's day 1 belong to the previous month and can repeat today's
		// number. inMonth turns true at the first "1", so only the current month's cell is
		// touched. On the 30th, for example, a leading 30 from last month is skipped.
		boolean inMonth = false;
		for (int i = 0; i < days.getChildCount(); i++) {
			TextView day = days.getChildAt(i).findViewById(R.id.textDate);
			inMonth |= day.getText().toString().equals("1");
			if (inMonth && day.getText().toString().equals(today)) {
				long t = SystemClock.uptimeMillis();
				// A single ACTION_DOWN at 5,5 inside the cell stands for the touch; no UP event is
				// sent.
				day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				break;
			}
		}
		phone.tap(R.id.btnOk);
		// The list is hidden while the range has nothing, so waiting until it shows again means
		// the new range was loaded.
		for (int i = 0; i < 40 && list.getVisibility() != View.VISIBLE; i++) phone.follow(250, null);
		// The end-date button shows the date as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) screen.findViewById(R.id.btnToDate)).getText());
		View row = row(phone, list, "7003");

		row.findViewById(R.id.btnSendRecommendation).performClick();
		await(phone, "기사 메모");
		((EditText) phone.dialog().findViewById(R.id.edtMemo)).setText("3시 픽업 가능합니다");
		phone.tap(R.id.btnOk);
		// A second of running lets the memo save finish before the detail is opened.
		phone.follow(1000, null);
		detail(phone, list, "7003");
		await(phone, "3시 픽업 가능합니다");
		String shown = phone.screenText();
		assertTrue(shown, shown.contains("잠실동 예약센터") && shown.contains("오후 3시 픽업") && shown.contains("닫기"));
	}
}
