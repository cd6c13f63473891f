/*
 * Runs the reservation screen against a seed with no studio. After the consents the hours line
 * still shows, and tapping reserve without a studio keeps the rider on that screen with a toast
 * asking for one.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RiderPictureReservationActivity;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 33 with no studio listed: the reservation screen opens and asks for a studio. */
public class PhotoNoStudioTest extends PhotoFlow {
	@Override
	protected String seed() {
		return "server/cards-photo-no-studio-seed.sql";
	}

	@Test
	public void asksForAStudioWhenNoneIsListed() {
		RiderPhone phone = rider("01023230001", "dev-photo1");
		open(phone, true);
		assertTrue(phone.screenText(), phone.screenText().contains("오후 1시 ~ 오후 7시"));
		phone.tap(R.id.llreservation);
		assertEquals("스튜디오를 선택해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof RiderPictureReservationActivity);
	}
}
