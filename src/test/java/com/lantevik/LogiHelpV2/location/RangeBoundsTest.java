/*
 * Drives the view-range dialog past both ends of each range and checks that the labels stop at the
 * limits and that the rider info keeps the limited values. Each round opens a fresh dialog from
 * the order-list screen, presses steps more times than the range allows, confirms with OK, then
 * waits for LoginViewRange before reading MaxAllocDistance.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

/**
 * Rule: the steps stop the shuttle view range at 1 km and 10 km and the order range at the
 * company's 500 m and 5 km; the store keeps each end.
 */
public class RangeBoundsTest extends LocationFlow {
	@Test
	public void rangesStopAtTheirMinimumAndMaximum() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		drawer(phone, R.id.llOrderlist);

		Dialog d = open(phone);
		// Three km steps and one 100 m step push the shuttle range below 1 km, so the label must
		// still read 1.0km.
		press(d, R.id.btnShuttleComeDecViewRangeKM, 3);
		press(d, R.id.btnShuttleComeDecViewRangeM, 1);
		press(d, R.id.btnOrderDecViewRangeKM, 3);
		assertEquals("1.0km", text(d, R.id.textShuttleComeViewRange) + text(d, R.id.textShuttleComeViewRangeUnit));
		assertEquals("500m", text(d, R.id.textOrderViewRange) + text(d, R.id.textOrderViewRangeUnit));
		d.findViewById(R.id.btnOk).performClick();
		await(phone, 8000, "the least range", () -> info("LoginViewRange") == 1000);
		assertEquals(500, info("MaxAllocDistance"));

		d = open(phone);
		// From the floors, ten km steps would reach 11 km and five would pass 5 km, so both labels
		// must show the ceilings.
		press(d, R.id.btnShuttleComeIncViewRangeKM, 10);
		press(d, R.id.btnShuttleComeIncViewRangeM, 1);
		press(d, R.id.btnOrderIncViewRangeKM, 5);
		assertEquals("10km", text(d, R.id.textShuttleComeViewRange) + text(d, R.id.textShuttleComeViewRangeUnit));
		assertEquals("5km", text(d, R.id.textOrderViewRange) + text(d, R.id.textOrderViewRangeUnit));
		d.findViewById(R.id.btnOk).performClick();
		await(phone, 8000, "the greatest range", () -> info("LoginViewRange") == 10000);
		assertEquals(5000, info("MaxAllocDistance"));
	}

	/**
	 * The tap opens the dialog and phone.dialog() hands back the one now showing.
	 */
	private static Dialog open(RiderPhone phone) {
		phone.tap(R.id.btnSettingViewRange);
		return phone.dialog();
	}

	private static void press(Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performClick();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads an int from the data manager's rider info, where the saved ranges land after OK.
	 */
	private static int info(String key) {
		return HelpManager.getInstance().getRiderInfo().getInt(key);
	}
}
