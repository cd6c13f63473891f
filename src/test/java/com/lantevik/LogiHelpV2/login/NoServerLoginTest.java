/*
 * Takes the server's port, stops the server, then launches against that dead port and polls up to
 * 200 times at 100 ms for the not-responding message.
 */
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
		String expected = phone.app.getString(R.string.not_response_server);
		for (int i = 0; i < 200 && !phone.screenText().contains(expected); i++) phone.follow(100, null);
		assertTrue(phone.screenText(), phone.screenText().contains(expected));
	}
}
