/*
 * Opens order 7001's detail through 운행 내역 and taps each contact button, reading the intent the app
 * started from the shadow application. The company and customer buttons start call intents; the
 * two message buttons start SMS view intents with the stored number and a fixed body.
 */
package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** Job 13: the company call, the customer call and the two prefilled messages carry the stored numbers. */
public class CallAndMessageTest extends OrdersFlow {
	@Test
	public void callsAndMessagesUseTheStoredNumbers() {
		RiderPhone phone = atMain();
		detailFromDriving(phone, "7001");

		phone.tap(R.id.btnCompanyPhone);
		// getNextStartedActivity removes the intent it returns, so each tap is read right after it
		// and the next read sees only the next tap's intent.
		Intent call = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0215770000", call.getDataString());

		phone.tap(R.id.llCall);
		// The customer number keeps its dashes in the tel: URI.
		assertEquals("tel:010-2345-6789", shadowOf(phone.app).getNextStartedActivity().getDataString());

		phone.tap(R.id.llMessage);
		Intent sms = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// ACTION_VIEW with the mms-sms type opens the messaging app with the address and sms_body
		// extras prefilled.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("010-2345-6789", sms.getStringExtra("address"));
		assertEquals("배정된 기사입니다. 곧 도착합니다.", sms.getStringExtra("sms_body"));

		phone.tap(R.id.llArrivedMsg);
		sms = shadowOf(phone.app).getNextStartedActivity();
		assertEquals("010-2345-6789", sms.getStringExtra("address"));
		assertEquals("기사가 도착했습니다.", sms.getStringExtra("sms_body"));
	}
}
