/*
 * A known phone number on an unknown device is sent to the consents screen with the data manager
 * not ready. Accepting all consents leads through the SMS request screen to the code check screen.
 */
package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lantevik.LogiHelpV2.CertiCheckActivity;
import com.lantevik.LogiHelpV2.CertiReqActivity;
import com.lantevik.LogiHelpV2.PersonalAgreeActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

public class UnregisteredDeviceLoginTest extends LoginFlow {
	@Test
	public void goesToTheConsentsScreen() {
		assertTrue(launch("01011112222", "another-phone", server.tcpPort())
				.follow(15000, PersonalAgreeActivity.class) instanceof PersonalAgreeActivity);
		assertFalse(HelpManager.getInstance().isReady());
	}

	@Test
	public void theKeyboardsDoneSendsTheSmsCode() {
		RiderPhone phone = launch("01011112222", "another-phone", server.tcpPort());
		phone.follow(15000, PersonalAgreeActivity.class);
		phone.tap(R.id.llAllAgree);
		phone.tap(R.id.llnext);
		phone.follow(5000, CertiReqActivity.class);
		phone.tap(R.id.btnSendSMSAuth);
		assertTrue(phone.follow(5000, CertiCheckActivity.class) instanceof CertiCheckActivity);
		EditText code = phone.top().findViewById(R.id.editAuthNumber);
		// The code the server stored for this phone is read back and typed, so the test needs no
		// fixed code.
		code.setText((String) query("SELECT code FROM sms_auth WHERE phone = '01011112222'"));
		// Only the keyboard's done action is fired, with no button tap, so the code must be sent
		// from it.
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Polls up to 50 times at 100 ms until the store binds the phone to the new device id.
		for (int i = 0; i < 50 && !"another-phone".equals(query("SELECT device FROM device WHERE phone = '01011112222'")); i++)
			phone.follow(100, null);
		assertEquals("another-phone", query("SELECT device FROM device WHERE phone = '01011112222'"));
	}
}
