package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;

/** Job 38, a forced update (the app's version below the lowest allowed: LoginAppUpdateAction 2): update or leave. */
public class UpdateForcedTest extends RiderFlow {
	@Override
	protected String seed() {
		return "server/rider-update-forced.sql";
	}

	@Test
	public void leavesTheMainScreenWithoutTheUpdate() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		MainActivity main = (MainActivity) phone.top();
		String prompt = phone.screenText();
		assertTrue(prompt, prompt.contains("이 버전은 더 쓸 수 없습니다. 업데이트해 주세요.") && prompt.contains("종료"));
		phone.tap(R.id.btnCancel);
		assertTrue(main.isFinishing());
	}
}
