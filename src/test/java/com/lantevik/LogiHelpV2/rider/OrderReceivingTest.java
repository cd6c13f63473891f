/*
 * Logs in rider 13, whose store flag stops orders, and checks that the menu's order checkbox
 * starts unchecked and the OptionIsOrder preference is false. Each tap on the checkbox must flip
 * the store's flag the opposite way.
 */
package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** Job 7 and its rule: order receiving, kept by the store; a rider who has it off logs in with it off. */
public class OrderReceivingTest extends RiderFlow {
	/**
	 * The store keeps the inverse of the checkbox: true means no orders are sent.
	 */
	private static final String CHA = "SELECT dont_send_order FROM rider WHERE rno = 13";

	@Test
	public void offIsKeptByTheStoreAndShown() throws Exception {
		RiderPhone phone = atMain("01070000013", "dev-13");
		phone.tap(R.id.btnTopMenuBtn);
		phone.follow(800, null);
		CheckBox order = phone.top().findViewById(R.id.checkOrder);
		assertFalse("the store's 'off' shows at login", order.isChecked());
		// The default of true is passed, so a false result means the preference was actually saved
		// as false.
		assertFalse(PrefsHelper.getBooleanPref(phone.app, "OptionIsOrder", true));

		phone.tap(R.id.checkOrder);
		phone.follow(1000, null);
		assertTrue(order.isChecked());
		// Checking the box clears the store's flag.
		assertEquals(false, query(CHA));

		phone.tap(R.id.checkOrder);
		phone.follow(1000, null);
		assertFalse(order.isChecked());
		assertEquals(true, query(CHA));
		assertFalse(PrefsHelper.getBooleanPref(phone.app, "OptionIsOrder", true));
	}
}
