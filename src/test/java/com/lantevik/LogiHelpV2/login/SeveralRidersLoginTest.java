package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.LoginActivity;

import host.RiderPhone;

import org.junit.Test;

public class SeveralRidersLoginTest extends LoginFlow {
	@Test
	public void getsTheRiderList() {
		RiderPhone phone = launch("01033334444", "dev-twin", server.tcpPort());
		for (int i = 0; i < 100 && phone.dialog() == null; i++) phone.follow(100, null);
		assertTrue(phone.top() instanceof LoginActivity);
		String screen = phone.screenText();
		assertTrue(screen, screen.contains("twin2") && screen.contains("twin3"));
	}
}
