package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuOption;
import com.lantevik.LogiHelpV2.support.AppState;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2b: a card held to the phone on the main screen is checked by the server, which lets the rider board or says why not. */
public class NfcBoardingTest extends CardsFlow {
	@Test
	public void boardsWithTheOwnCardOnceTheNfcOptionIsOn() {
		// The option is on on this phone from before, but the server has it off for the rider.
		PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "bNFCShuttle", true);
		RiderPhone phone = rider("01022220001", "dev-board1");
		card(phone, "C0FFEE01", () -> "단말기 NFC 셔틀탑승 옵션을 확인하세요.".equals(ShadowToast.getTextOfLatestToast()));

		menu(phone, R.id.llAlarmSetting, ActivityMenuOption.class);
		phone.tap(R.id.btnNFCShuttle);
		phone.follow(500, null);
		phone.tap(R.id.btnNFCShuttle);
		phone.follow(1000, null);
		assertTrue(AppState.orderSettings.nfcShuttle);
		phone.tap(R.id.btnTopMenuBtn);
		assertTrue(phone.follow(3000, MainActivity.class) instanceof MainActivity);

		// The own card boards without a word; a card nobody registered is refused (20).
		ShadowToast.reset();
		card(phone, "C0FFEE01", () -> Integer.valueOf(0).equals(query("SELECT code FROM boarding ORDER BY id DESC LIMIT 1")));
		card(phone, "5EED0009", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("NFC로 탑승허용된 기사가 아닙니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("단말기 NFC 셔틀탑승 옵션을 확인하세요."));

		// Another rider's card does not let this rider board either: the same refusal on the main screen.
		ShadowToast.reset();
		card(phone, "A1B2C3D4", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("NFC로 탑승허용된 기사가 아닙니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(20, query("SELECT code FROM boarding ORDER BY id DESC LIMIT 1"));
	}
}
