package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

/** Job 2b: the phone's fix goes to the store, which names the place and the nearest stop for the top bar. */
public class TopBarLocationTest extends LocationFlow {
	@Test
	public void topBarShowsThePlaceAndTheNearestStop() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		await(phone, 15000, "the place of the fix", () -> "강남구 역삼동 강남역 예시빌딩".equals(text(phone)));
		assertEquals(127027595, HelpManager.getInstance().getRiderInfo().getInt("RiderPosX"));
		assertEquals(37497929, HelpManager.getInstance().getRiderInfo().getInt("RiderPosY"));
		await(phone, 12000, "the nearest stop", () -> "강남역 정류장".equals(text(phone)));
	}

	private static String text(RiderPhone phone) {
		return ((TextView) phone.top().findViewById(R.id.textMyLocation)).getText().toString();
	}
}
