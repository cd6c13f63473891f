/*
 * Tests the own-card register screen. One test reads a card twice, names it and inserts it, sees
 * the nickname shown with a delete button, then deletes it and finds the insert button back but
 * disabled. The other test sets the music volume, reads the same card twice at once, and checks
 * the volume after the error dialog.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 24: the rider's own shuttle boarding card, read twice by NFC, registered, shown and deleted. */
public class ShuttleCardRegisterTest extends CardsFlow {
	@Test
	public void registersShowsAndDeletesTheRidersCard() {
		RiderPhone phone = rider("01021210001", "dev-card1");
		menu(phone, R.id.llShuttleCardRegister, ActivityMenuShuttleCardRegister.class);
		View insert = phone.top().findViewById(R.id.btnInsertCard);
		TextView ment = (TextView) phone.top().findViewById(R.id.tvMent);
		waitFor(phone, () -> insert.getVisibility() == View.VISIBLE);

		// The first read only brings up a dialog asking for the card again. Its OK, followed by a
		// second read of the same id, enables insert and shows the id.
		card(phone, "5EED0001", () -> phone.dialog() != null);
		assertTrue(phone.screenText(), phone.screenText().contains("카드를 다시 대 주세요."));
		phone.tap(R.id.btnOk);
		card(phone, "5EED0001", insert::isEnabled);
		assertTrue(phone.screenText(), phone.screenText().contains("5EED0001"));

		type(phone, R.id.editCardNickName, "출근카드");
		phone.tap(R.id.btnInsertCard);
		waitFor(phone, () -> phone.dialog() != null && phone.screenText().contains("'출근카드' 탑승카드가 등록 되었습니다."));
		phone.tap(R.id.btnOk);
		View delete = phone.top().findViewById(R.id.btnDeleteCard);
		waitFor(phone, () -> delete.getVisibility() == View.VISIBLE);
		// After saving, tvMent holds the nickname.
		assertEquals("출근카드", ment.getText().toString());

		phone.tap(R.id.btnDeleteCard);
		waitFor(phone, () -> insert.getVisibility() == View.VISIBLE);
		assertEquals("삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
		// Insert comes back visible but disabled.
		assertFalse(insert.isEnabled());
	}

	@Test
	public void aCardHeldTwiceAtOnceLeavesTheVolumeAsItWas() {
		// The phone plays at 7 of 15; the card read twice within a second sounds the card error.
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		RiderPhone phone = rider("01021210001", "dev-card1");
		menu(phone, R.id.llShuttleCardRegister, ActivityMenuShuttleCardRegister.class);
		View insert = phone.top().findViewById(R.id.btnInsertCard);
		waitFor(phone, () -> insert.getVisibility() == View.VISIBLE);

		byte[] id = {0x5E, (byte) 0xED, 0x00, 0x01};
		// Both reads go out back to back with no wait between them, and each tapCard call must
		// return true.
		assertTrue(phone.tapCard(id));
		assertTrue(phone.tapCard(id));
		waitFor(phone, () -> phone.dialog() != null);
		phone.follow(500, null);
		// The music stream must still be at 7 once the error has had 500 ms to play.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
