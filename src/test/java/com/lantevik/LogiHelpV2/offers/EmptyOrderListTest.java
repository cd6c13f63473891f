package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** A company with no open orders: the list (105) comes empty and the page says there is none. */
public class EmptyOrderListTest extends OfferFlow {
	@Test
	public void showsNoOrders() throws Exception {
		RiderPhone phone = atMain("01022000001", "dev-22-1");
		assertTrue(waitFor(phone, 25000, stored("SELECT offer_list FROM session WHERE company = 22", "")));
		tapDrawer(phone, R.id.llOrderlist);
		String none = phone.app.getString(R.string.order_no_data);
		assertTrue(phone.screenText(), waitFor(phone, 3000, () -> phone.screenText().contains(none)));
		assertFalse(phone.top().findViewById(R.id.listOrderlist).isShown());
	}
}
