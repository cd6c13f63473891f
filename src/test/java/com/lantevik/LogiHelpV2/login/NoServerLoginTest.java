package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

public class NoServerLoginTest extends LoginFlow {
	@Test
	public void showsTheNotRespondingDialog() throws Exception {
		int port = server.tcpPort();
		server.stop();
		RiderPhone phone = launch("01011112222", "dev-solo", port);
		phone.follow(7000, null);
		String screen = phone.screenText();
		assertTrue(screen, screen.contains(phone.app.getString(R.string.not_response_server)));
	}
}
