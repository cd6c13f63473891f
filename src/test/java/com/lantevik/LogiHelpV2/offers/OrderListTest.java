/*
 * Logs rider 1 of company 21 in and waits until the session row holds the three offered order
 * numbers. It opens the order list from the drawer and checks the rows' order by their place in
 * the screen text. Then it requests the second row and follows the app to that order's detail,
 * where the store must show the rider as allocated.
 */
package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;
import com.lantevik.LogiHelpV2.support.AppState;

import host.RiderPhone;

import org.junit.Test;

/** Job 10: the open orders arrive (105), nearest first; the rider requests one (20013), 20014 marks its row and it opens. */
public class OrderListTest extends OfferFlow {
	@Test
	public void requestedOrderIsAllocated() throws Exception {
		RiderPhone phone = atMain("01021000001", "dev-21-1");
		// Waiting on the store first means the list data is there before the page is opened.
		assertTrue(waitFor(phone, 25000, stored("SELECT offer_list FROM session WHERE company = 21", "8201,8202,8203")));
		tapDrawer(phone, R.id.llOrderlist);
		ListView list = (ListView) phone.top().findViewById(R.id.listOrderlist);
		assertTrue(waitFor(phone, 3000, () -> list.isShown() && list.getChildCount() == 3));
		String rows = phone.screenText();
		assertTrue(rows, rows.indexOf("역삼동 오퍼빌딩") < rows.indexOf("삼성동 오퍼타워")
				&& rows.indexOf("삼성동 오퍼타워") < rows.indexOf("성수동 오퍼공장") && rows.contains("잠실동 오퍼마트"));

		// Position 1 is order 8202, as the later asserts show; the screen then shows its address.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(phone.screenText(), phone.screenText().contains("삼성동 오퍼타워"));
		phone.tap(R.id.btnOk);
		// The adapter item's orderState turning 1 is how the row is marked once the allocation
		// answer arrives.
		assertTrue(waitFor(phone, 5000, () -> ((AppState.OrderRecord) list.getAdapter().getItem(1)).orderState == 1));
		assertTrue(phone.follow(10000, ActivityDetailOrder.class) instanceof ActivityDetailOrder);
		assertEquals(8202, phone.top().getIntent().getIntExtra("nTNo", -1));
		assertEquals(1, query("SELECT rno FROM orders WHERE tno = 8202"));
	}
}
