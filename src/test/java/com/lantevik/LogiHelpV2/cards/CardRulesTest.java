/*
 * Drives a rider's phone to the card register screen and presents three cards in turn: a first
 * read, a different second read, and a card the server reports as already registered.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;

import host.RiderPhone;

import org.junit.Test;

/** The rules of a card read for registering: two reads must be the same card, and a card is registered once. */
public class CardRulesTest extends CardsFlow {
	@Test
	public void refusesTwoDifferentReadsAndACardAlreadyRegistered() {
		RiderPhone phone = rider("01021210001", "dev-card1");
		menu(phone, R.id.llShuttleCardRegister, ActivityMenuShuttleCardRegister.class);
		View insert = phone.top().findViewById(R.id.btnInsertCard);
		TextView ment = (TextView) phone.top().findViewById(R.id.tvMent);
		// Cards are only presented once the insert button shows, so the screen is ready to read.
		waitFor(phone, () -> insert.getVisibility() == View.VISIBLE);

		// The first read opens a dialog, and OK confirms it before the second read.
		card(phone, "5EED0001", () -> phone.dialog() != null);
		phone.tap(R.id.btnOk);
		// A second read with another id is refused, and the insert button stays disabled.
		card(phone, "5EED0002", () -> ment.getText().toString().equals("등록할 수 없는 카드입니다."));
		assertFalse(insert.isEnabled());

		card(phone, "A1B2C3D4", () -> ment.getText().toString().equals("이미 등록된 카드입니다."));
		assertFalse(insert.isEnabled());
		// An already registered card never reveals its id on screen.
		assertEquals(View.GONE, phone.top().findViewById(R.id.tvCardId).getVisibility());
	}
}
