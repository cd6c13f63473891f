/*
 * Rider 1 of company 21 waits for an offer card in slot 0's call panel. It checks the card's
 * addresses, a one-digit countdown, a 1000 ms vibration and that the tring sound played. It then
 * taps the card to pre-accept and the confirm button to accept. The pre answer is checked in the
 * store before accepting, and acceptance must open order 8201's detail and assign it to the rider.
 */
package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.SoundPlayer2;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;
import com.lantevik.LogiHelpV2.support.AppState;

import host.RiderPhone;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 8: the nearest waiting order is offered in a slot with its card, countdown, sound (the default, tring) and
 * vibration; the rider pre-accepts, then accepts, and its detail opens.
 */
public class OrderOfferTest extends OfferFlow {
	@Test
	public void acceptedOfferOpensTheOrder() throws Exception {
		RiderPhone phone = atMain("01021000001", "dev-21-1");
		assertTrue(phone.screenText(), waitFor(phone, 25000, shown(0, 1)));
		String card = phone.screenText();
		assertTrue(card, card.contains("역삼동 오퍼빌딩") && card.contains("논현동 오퍼상가"));
		TextView seconds = (TextView) panel(0, 1).findViewById(R.id.txtSecond);
		// Within two seconds the countdown must show a single digit from 1 to 5.
		assertTrue(waitFor(phone, 2000, () -> seconds.getText().toString().matches("[1-5]")));
		assertEquals(1000, shadowOf((Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// SoundPlayer2 keeps its SoundPool in a private field, read by reflection from the
		// instance in AppState.preferences, so the shadow can tell which raw resource was played.
		Field pool = SoundPlayer2.class.getDeclaredField("pool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(AppState.preferences)).wasResourcePlayed(R.raw.tring));

		panel(0, 1).findViewById(R.id.llOrderInfoMain).performClick();
		assertTrue(waitFor(phone, 5000, () -> panel(0, 1).findViewById(R.id.llAllocateContainer).isShown()));
		// The pre-acceptance is stored before the accept button is ever tapped.
		assertEquals("pre", query("SELECT answer FROM offer WHERE tno = 8201 AND rno = 1"));
		panel(0, 1).findViewById(R.id.llAllocateConfirm).performClick();

		assertTrue(phone.follow(10000, ActivityDetailOrder.class) instanceof ActivityDetailOrder);
		assertEquals(8201, phone.top().getIntent().getIntExtra("nTNo", -1));
		// The orders row for 8201 now carries rider 1.
		assertEquals(1, query("SELECT rno FROM orders WHERE tno = 8201"));
	}
}
