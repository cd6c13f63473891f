package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The mic key: held by another rider it refuses with the holder's name; when its time is up it frees the mic and stops the sender. */
public class MicKeyRulesTest extends VoiceFlow {
	@Test
	public void anotherRidersKeyHoldsTheMicUntilItExpires() throws Exception {
		OtherPhone other = new OtherPhone(server.tcpPort(), "01080000002", "dev-hanbit-2");
		RiderPhone phone = atMain("01080000001", "dev-hanbit-1");
		speakIntoMic();
		Activity screen = toBroadcast(phone);

		// 전도연 takes her company's mic (3 s) first; 송강호's request for the company is refused with her name.
		DataRecord held = other.call("requestReservation", "targetType", 30, "targetCode", 0);
		assertEquals(1, held.getInt(2));
		phone.tap(R.id.lyTargetCompany);
		phone.tap(R.id.btnGetMic);
		assertTrue(waitFor(phone, 10000, () -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("전도연 기사님이 방송 중입니다.\n8, 2가 KEY를 가지고 있습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.btnGetMic).isShown());

		// Her key runs out without a release: her voice is no longer relayed and the mic is free.
		waitFor(phone, 3500, () -> false);
		assertEquals(0, other.speak(8, 2, held, 100));
		phone.tap(R.id.btnGetMic);
		assertTrue(waitFor(phone, 10000, () -> screen.findViewById(R.id.btnReleaseMic).isShown()));
		assertEquals("3초 동안 방송합니다.", ShadowToast.getTextOfLatestToast());
		OtherPhone.Push on = other.next(70003, 5000);
		assertEquals("송강호", on.cols.get("MicName"));
		assertEquals("true", on.cols.get("MicHasKey"));
		assertNotNull(other.next(70004, 5000));

		// His own key runs out: the phone stops speaking and gives the mic up by itself.
		assertTrue(waitFor(phone, 10000, () -> screen.findViewById(R.id.btnGetMic).isShown()));
		OtherPhone.Push off = other.next(70003, 5000);
		assertEquals("false", off.cols.get("MicHasKey"));
		other.close();
	}
}
