package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.PersonalAgreeActivity;
import com.lantevik.LogiHelpV2.data.HelpManager;

import org.junit.Test;

public class UnregisteredDeviceLoginTest extends LoginFlow {
	@Test
	public void goesToTheConsentsScreen() {
		assertTrue(launch("01011112222", "another-phone", server.tcpPort())
				.follow(15000, PersonalAgreeActivity.class) instanceof PersonalAgreeActivity);
		assertFalse(HelpManager.getInstance().isReady());
	}
}
