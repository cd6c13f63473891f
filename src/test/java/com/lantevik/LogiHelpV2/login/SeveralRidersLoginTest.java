/*
 * A phone number shared by several riders stops at the login screen with a rider list; after the
 * list is cancelled, the rider-change button must open it again.
 */
package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.LoginActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

public class SeveralRidersLoginTest extends LoginFlow {
	@Test
	public void getsTheRiderList() {
		RiderPhone phone = launch("01033334444", "dev-twin", server.tcpPort());
		// Polls up to 100 times at 100 ms until a dialog opens; it must list twin2 and twin3.
		for (int i = 0; i < 100 && phone.dialog() == null; i++) phone.follow(100, null);
		assertTrue(phone.top() instanceof LoginActivity);
		String screen = phone.screenText();
		assertTrue(screen, screen.contains("twin2") && screen.contains("twin3"));
		// Cancelled: the rider-change button opens the list again.
		phone.tap(R.id.btnCancel);
		phone.follow(6000, null);
		assertTrue(phone.screenText(), phone.screenText().contains("기사 변경"));
		phone.tap(R.id.btnRiderChange);
		for (int i = 0; i < 100 && phone.dialog() == null; i++) phone.follow(100, null);
		assertTrue(phone.screenText(), phone.screenText().contains("twin3"));
	}
}
