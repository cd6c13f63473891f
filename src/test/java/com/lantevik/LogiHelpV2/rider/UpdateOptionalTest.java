package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * Job 38, an optional update (rider info's LoginAppUpdateAction 1): update or later; the main screen
 * stays. A newer version in the store with no office action: the store's prompt on the main screen.
 */
public class UpdateOptionalTest extends RiderFlow {
	@Rule
	public TestName test = new TestName();

	@Override
	protected String seed() {
		return test.getMethodName().equals("storeVersion") ? "server/rider-store-version.sql" : "server/rider-update-optional.sql";
	}

	@Test
	public void offersTheUpdate() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		String prompt = phone.screenText();
		assertTrue(prompt, prompt.contains("-- dialog --\n업데이트\n새 버전 2가 나왔습니다. 업데이트해 주세요.") && prompt.contains("나중에"));
		phone.tap(R.id.btnOk);
		phone.follow(300, null);
		assertEquals("market://details?id=com.lantevik.LogiHelpV2", phone.outside.get(phone.outside.size() - 1).getDataString());
		assertTrue(phone.dialog() == null && phone.top() instanceof MainActivity);
		assertFalse(phone.top().isFinishing());
		// Back from the store without updating: the main screen resumes and asks again.
		phone.comeBack();
		assertTrue(phone.screenText(), phone.screenText().contains("-- dialog --\n업데이트\n새 버전 2가 나왔습니다."));
	}

	@Test
	public void storeVersion() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		String prompt = waitFor(phone, "-- dialog --", 3000);
		assertTrue(prompt, prompt.contains("-- dialog --\n업데이트\n새 버전이 있습니다. 업데이트하시겠습니까?"));
		phone.tap(R.id.btnOk);
		phone.follow(300, null);
		assertEquals("market://details?id=com.lantevik.LogiHelpV2", phone.outside.get(phone.outside.size() - 1).getDataString());
	}
}
