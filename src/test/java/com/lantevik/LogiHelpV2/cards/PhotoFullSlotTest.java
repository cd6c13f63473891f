package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.RiderPictureReservationActivity;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An hour that two riders already booked (the studio takes two an hour) cannot be chosen or booked. */
public class PhotoFullSlotTest extends PhotoFlow {
	@Test
	public void refusesAFullHour() {
		RiderPhone phone = rider("01023230001", "dev-photo1");
		open(phone, true);
		studio(phone, 0);

		day(phone, daysFromToday(2));
		hour(phone, 15);
		assertEquals("해당 시간은 예약이 꽉 차 있습니다. 다른 시간를 선택하세요!", ShadowToast.getTextOfLatestToast());
		phone.tap(R.id.llreservation);
		assertEquals("시간을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof RiderPictureReservationActivity);
	}
}
