/*
 * A rider whose phone and device are registered reaches the main screen; the data manager must be
 * ready and hold the rider's name, which the screen also shows.
 */
package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

public class RegisteredRiderLoginTest extends LoginFlow {
	@Test
	public void reachesTheMainScreen() {
		RiderPhone phone = launch("01011112222", "dev-solo", server.tcpPort());
		assertTrue(phone.follow(15000, MainActivity.class) instanceof MainActivity);
		assertTrue(HelpManager.getInstance().isReady());
		assertEquals("이순신", HelpManager.getInstance().getRiderInfo().getString("LoginName"));
		assertTrue(phone.screenText(), phone.screenText().contains("이순신"));
	}
}
