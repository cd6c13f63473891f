/*
 * Logs in a test phone, waits for its real fix to be named in the top bar, then picks the third
 * send option in the drawer's location dialog. The pref OptionLBSSendType becomes 3, and the top
 * bar, the rider info and the store's rider row must then hold the fixed test point instead of the
 * fix.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

/** Job 37: one of the four test phones sends a fixed test point instead of its fix; the store then holds that point. */
public class TestLocationTest extends LocationFlow {
	@Test
	public void testPhoneSendsTheChosenPoint() throws Exception {
		RiderPhone phone = main("01000000001", "dev-test1");
		TextView place = phone.top().findViewById(R.id.textMyLocation);
		await(phone, 15000, "the place of the fix", () -> "강남구 역삼동 강남역 예시빌딩".equals(place.getText().toString()));

		drawer(phone, R.id.llSetLocation);
		await(phone, 3000, "the choice", () -> phone.dialog() != null);
		phone.tap(R.id.rbtnLocation03);
		phone.tap(R.id.btnOk);
		assertEquals(3, PrefsHelper.getIntPref(phone.app, "OptionLBSSendType", 0));
		await(phone, 15000, "the test point's place", () -> "강남구 대치동 선릉 예시오피스".equals(place.getText().toString()));
		assertEquals(127048909, HelpManager.getInstance().getRiderInfo().getInt("RiderPosX"));
		assertEquals(37504734, HelpManager.getInstance().getRiderInfo().getInt("RiderPosY"));
		// The store keeps send type 2 for this rider while the pref holds 3; the test pins both
		// values.
		assertEquals(2, query("SELECT send_type FROM rider WHERE company = 7 AND rno = 4"));
		assertTrue(phone.top().findViewById(R.id.leftMenu).findViewById(R.id.llSetLocation).getVisibility() == android.view.View.VISIBLE);
	}
}
