/*
 * Registers a main-looper handler on HelpManager that keeps the bundles of message 10005, then
 * opens order 7001's detail and checks that each stored field appears on screen. Completing the
 * order must return to 운행 내역 with a toast and post one 10005 message. That message carries no
 * allocated order, a completed count of 2 and order number 0. The order must then show under 운행완료
 * while 운행중 is empty.
 */
package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;

import host.RiderPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the order's detail shows the stored order and its via point; completing it changes the store and the counts. */
public class OrderDetailTest extends OrdersFlow {
	@Test
	public void showsTheStoredOrderAndCompletesIt() {
		RiderPhone phone = atMain();
		List<Bundle> allocation = new ArrayList<>();
		HelpManager.getInstance().addHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				// Only 10005 is kept; other messages passing through HelpManager are ignored.
				if (m.what == 10005) allocation.add(m.getData());
			}
		});
		detailFromDriving(phone, "7001");
		// Waiting for the via point's text makes sure the whole order is loaded before the screen
		// text is read once.
		await(phone, "경유상가 1층");
		String screen = phone.screenText();
		for (String shown : new String[] {"오더퀵", "0215770000", "7001", "서울12가3456", "역삼동 오더빌딩", "3층",
				"논현동 경유상가", "삼성동 도착타워", "김고객", "7.2", "법인", "수동", "도착타워", "로비", "파손 주의", "정문 경비실", "18,000", "현금 13,000원", "후불 5,000원"})
			assertTrue(shown + " in\n" + screen, screen.contains(shown));

		phone.tap(R.id.llComplete);
		assertTrue(phone.follow(8000, ActivityMenuDriving.class) instanceof ActivityMenuDriving);
		assertEquals("오더가 정상적으로 종료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, allocation.size());
		// After completion nothing is left allocated and two orders count as completed.
		assertEquals(0, allocation.get(0).getInt("nAllocCount"));
		assertEquals(2, allocation.get(0).getInt("nCompleteCount"));
		assertEquals(0, allocation.get(0).getInt("nTNo"));
		phone.tap(R.id.btnDrivingComplete);
		await(phone, "  삼성동 도착타워");
		// The completion time is taken at run time, so only its HH:mm shape is matched, two spaces
		// before the destination.
		assertTrue(phone.screenText().matches("(?s).*\\d\\d:\\d\\d  삼성동 도착타워.*"));
		phone.tap(R.id.btnDrivingNow);
		await(phone, "배차 내역이 없습니다.");
	}
}
