package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lantevik.LogiHelpV2.CertiReqActivity;
import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.LoginActivity;
import com.lantevik.LogiHelpV2.PersonalAgreeActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** Job 39 before the main screen: exit, confirmed, from login and from the certification screens. */
public class ExitTest extends RiderFlow {
	@Test
	public void exitsFromLoginAndCertification() {
		// A phone whose number cannot be read, on a device not yet certified.
		RiderPhone phone = launch("", "dev-new", server.tcpPort());
		assertTrue(waitFor(phone, "USIM을 확인하세요", 10000).contains("USIM을 확인하세요"));
		phone.tap(R.id.btnOk);
		exit(phone, phone.top());

		// Again, with the number typed in: the device must be certified first.
		start(phone);
		assertTrue(waitFor(phone, "USIM을 확인하세요", 10000).contains("USIM을 확인하세요"));
		phone.tap(R.id.btnOk);
		((EditText) phone.top().findViewById(R.id.edPhone)).setText("01070000011");
		phone.tap(R.id.btnLogin);
		Activity login = phone.top();
		exit(phone, phone.follow(10000, PersonalAgreeActivity.class));
		assertTrue(login.isFinishing());

		// Again: the consents given, the SMS request screen.
		start(phone);
		phone.follow(10000, PersonalAgreeActivity.class);
		login = LoginActivity.currentActivity;
		phone.tap(R.id.llAllAgree);
		phone.tap(R.id.llnext);
		exit(phone, phone.follow(5000, CertiReqActivity.class));
		assertTrue(login.isFinishing());
	}

	/** The app started again from the launcher, the first-run agreement accepted. */
	private static void start(RiderPhone phone) {
		phone.launch(IntroPopupActivity.class, 1000);
		phone.tap(R.id.ll_agree);
		phone.tap(R.id.btnOk);
	}

	/** Back on the screen, the exit question, yes: the screen ends. */
	private static void exit(RiderPhone phone, Activity screen) {
		assertTrue(String.valueOf(screen), screen instanceof LoginActivity || screen instanceof PersonalAgreeActivity
				|| screen instanceof CertiReqActivity);
		screen.onBackPressed();
		assertTrue(phone.screenText(), phone.screenText().contains("종료하시겠습니까?"));
		phone.tap(R.id.btnOk);
		assertTrue(screen.isFinishing());
	}
}
