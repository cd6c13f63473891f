package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;

import host.RiderPhone;

import org.junit.Test;

/** Job 16: 운행 내역's two tabs list the orders in progress and those completed today; the rider's memo on one is kept. */
public class DrivingHistoryTest extends OrdersFlow {
	@Test
	public void listsBothTabsAndKeepsTheMemo() {
		RiderPhone phone = atMain();
		ActivityMenuDriving driving = drawer(phone, R.id.llDriving, ActivityMenuDriving.class);
		ListView now = tab(phone, driving, 0);
		row(phone, now, "7001");
		assertEquals(1, now.getChildCount());
		assertTrue(phone.screenText().contains("09:30  역삼동 오더빌딩"));

		ListView done = tab(phone, driving, 1);
		row(phone, done, "7002").findViewById(R.id.btnSendRecommendation).performClick();
		assertEquals(1, done.getChildCount());
		assertTrue(phone.screenText(), phone.screenText().contains("08:10  방배동 완료빌라"));
		await(phone, "기사 메모");
		((EditText) phone.dialog().findViewById(R.id.edtMemo)).setText("반품 박스 회수함");
		phone.tap(R.id.btnOk);
		phone.follow(1000, null);

		// The memo dialog of the same order shows the stored memo; the order's detail shows it too.
		row(phone, done, "7002").findViewById(R.id.btnSendRecommendation).performClick();
		phone.follow(1000, null);
		assertEquals("반품 박스 회수함", ((EditText) phone.dialog().findViewById(R.id.edtMemo)).getText().toString());
		phone.tap(R.id.btnCancel);
		detail(phone, done, "7002");
		await(phone, "반품 박스 회수함");
		assertTrue(phone.screenText().contains("이완료"));
	}
}
