/*
 * Registers a card for a second rider from the first rider's phone. The register menu's
 * other-person button leads through the consent screen to the certification request. The second
 * rider's number gets an SMS code, which the test reads back with smsCode and types in, and
 * success returns to the register screen. There the card is read twice, named and inserted. The
 * store must then hold a rider_card row for that card that joins to the second rider and is marked
 * with by_rno 1.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lantevik.LogiHelpV2.PersonalAgreeActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;
import com.lantevik.LogiHelpV2.menu.ActivityShuttleCardCertCheck;
import com.lantevik.LogiHelpV2.menu.ActivityShuttleCardCertiReq;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 24: another rider's card, after that rider's phone is certified by an SMS code. */
public class OtherRiderCardTest extends CardsFlow {
	@Test
	public void registersACardForAnotherRiderAfterTheSmsCheck() {
		RiderPhone phone = rider("01021210001", "dev-card1");
		menu(phone, R.id.llShuttleCardRegister, ActivityMenuShuttleCardRegister.class);
		phone.tap(R.id.btnOtherPersonCard);
		assertTrue(phone.follow(5000, PersonalAgreeActivity.class) instanceof PersonalAgreeActivity);
		phone.tap(R.id.llAllAgree);
		phone.tap(R.id.llnext);
		// All-agree, next and the dialog's OK must come in this order before the request screen
		// opens.
		phone.tap(R.id.btnOk);
		assertTrue(phone.follow(5000, ActivityShuttleCardCertiReq.class) instanceof ActivityShuttleCardCertiReq);

		type(phone, R.id.editPhoneNumber, "01021210002");
		phone.tap(R.id.btnSendSMSAuth);
		assertTrue(phone.follow(5000, ActivityShuttleCardCertCheck.class) instanceof ActivityShuttleCardCertCheck);
		assertEquals("최동료 기사님(card2)의 휴대폰으로 인증번호를 보냈습니다.", ShadowToast.getTextOfLatestToast());
		String code = smsCode("01021210002");
		assertNotNull(code);
		type(phone, R.id.editAuthNumber, code);
		phone.tap(R.id.btnUpdateDeviceAuth);
		assertTrue(phone.follow(5000, ActivityMenuShuttleCardRegister.class) instanceof ActivityMenuShuttleCardRegister);
		assertEquals("휴대폰 인증 성공하였습니다.", ShadowToast.getTextOfLatestToast());

		View insert = phone.top().findViewById(R.id.btnInsertCard);
		waitFor(phone, () -> phone.screenText().contains("타인 카드 별명 입력"));
		// The first read brings up a dialog; after its OK, a second read of the same id enables
		// the insert button.
		card(phone, "0DD1CE02", () -> phone.dialog() != null);
		phone.tap(R.id.btnOk);
		card(phone, "0DD1CE02", insert::isEnabled);
		type(phone, R.id.editCardNickName, "동료카드");
		phone.tap(R.id.btnInsertCard);
		waitFor(phone, () -> phone.dialog() != null && phone.screenText().contains("'동료카드' 탑승카드가 등록 되었습니다."));
		assertTrue(phone.screenText(), phone.screenText().contains("다른 기사 카드 등록"));
		assertEquals("최동료", query("SELECT r.name FROM rider_card c JOIN rider r ON r.company = c.company AND r.rno = c.rno"
				+ " WHERE c.card = '0DD1CE02' AND c.by_rno = 1"));
	}
}
