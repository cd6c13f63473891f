package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** Job 38, an optional update (rider info's LoginAppUpdateAction 1): update or later; the main screen stays. */
public class UpdateOptionalTest extends RiderFlow {
	@Override
	protected String seed() {
		return "server/rider-update-optional.sql";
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
	}
}
