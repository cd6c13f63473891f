package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.RiderPhone;

import org.junit.Test;

/** An offer left unanswered: the card counts down and goes; once its 8 s are over the store offers the order on. */
public class OfferTimeoutTest extends OfferFlow {
	@Test
	public void unansweredOfferGoesToTheNextRider() throws Exception {
		RiderPhone phone = atMain("01021000001", "dev-21-1");
		assertTrue(waitFor(phone, 25000, shown(0, 1)));
		OtherRider next = new OtherRider("01021000002", "dev-21-2");
		next.report(127029000, 37498000);
		assertFalse(next.pushes.toString(), next.pushes.contains("70001:8201"));

		assertTrue(waitFor(phone, 8000, () -> !shown(0, 1).getAsBoolean()));
		waitFor(phone, 4000, () -> false);
		next.report(127029000, 37498000);
		assertTrue(next.pushes.toString(), next.pushes.contains("70001:8201"));
		assertEquals("expired", query("SELECT answer FROM offer WHERE tno = 8201 AND rno = 1"));
		next.close();
	}
}
