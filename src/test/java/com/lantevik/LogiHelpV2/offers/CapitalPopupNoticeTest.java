/*
 * Drives rider 1 of company 24 to the main screen and waits for the capital-mode popup notice on
 * screen. It then checks that the store logged the notice as seen, and that OK starts the shuttle
 * card register.
 */
package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;

import host.RiderPhone;

import org.junit.Test;

/** Job 21, capital mode: the start asks checkPopupNotice; its notice's OK opens the shuttle card register. */
public class CapitalPopupNoticeTest extends OfferFlow {
	@Override
	protected String seed() {
		// Overrides OfferFlow's offers seed with the start seed.
		return "server/offers-start-seed.sql";
	}

	@Test
	public void popupNoticeLeadsToTheCardRegister() throws Exception {
		RiderPhone phone = atMain("01024000001", "dev-24-1");
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> phone.dialog() != null
				&& phone.screenText().contains("노선카드를 등록해야 셔틀에 탈 수 있습니다.")));
		// One popup_seen row for company 24, rider 1, is already there before OK is tapped.
		assertEquals(1L, query("SELECT COUNT(*) FROM popup_seen WHERE company = 24 AND rno = 1"));
		phone.tap(R.id.btnOk);
		// OK starts a new activity, so the shadow application's next started intent names the
		// register screen.
		assertEquals(ActivityMenuShuttleCardRegister.class.getName(),
				shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
	}
}
