/*
 * Rider 1 is offered order 8201, opens the card's answer buttons and refuses. Once the store
 * records the refusal and the card hides, a second rider reports a position and must get a 70001
 * push whose first column is 8201. The order stays with no rider.
 */
package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** A refused offer: the card goes and the next rider who reports is offered the order at once. */
public class RefusedOfferTest extends OfferFlow {
	@Test
	public void refusedOrderIsOfferedToTheNextRider() throws Exception {
		RiderPhone phone = atMain("01021000001", "dev-21-1");
		assertTrue(waitFor(phone, 25000, shown(0, 1)));
		panel(0, 1).findViewById(R.id.llOrderInfoMain).performClick();
		assertTrue(waitFor(phone, 5000, () -> panel(0, 1).findViewById(R.id.llAllocateContainer).isShown()));
		panel(0, 1).findViewById(R.id.llAllocateRefuse).performClick();
		assertTrue(waitFor(phone, 5000, stored("SELECT answer FROM offer WHERE tno = 8201 AND rno = 1", "refused")));
		assertTrue(waitFor(phone, 3000, () -> !shown(0, 1).getAsBoolean()));

		// The constructor already logs in and reports once; each report sleeps 300 ms so the
		// listener can collect pushes.
		OtherRider next = new OtherRider("01021000002", "dev-21-2");
		next.report(127029000, 37498000);
		assertTrue(next.pushes.toString(), next.pushes.contains("70001:8201"));
		// No rider owns the order, so the query gives null.
		assertEquals(null, query("SELECT rno FROM orders WHERE tno = 8201"));
		next.close();
	}
}
