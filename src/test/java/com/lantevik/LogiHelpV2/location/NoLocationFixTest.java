package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.menu.ActivityMenuPickup;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Rule: before the phone has a fix nothing is reported, the store holds no position, the top bar
 * says it is still looking and a pickup needs a fix; the first fix is reported and named.
 */
public class NoLocationFixTest extends LocationFlow {
	@Test
	public void nothingIsReportedUntilTheFirstFix() {
		RiderPhone phone = new RiderPhone("01070000006", "dev-loc6");
		fix(phone, null, null);
		phone = main(phone);
		RiderPhone p = phone;
		TextView place = p.top().findViewById(R.id.textMyLocation);
		await(p, 12000, "the top bar", () -> "위치를 찾는 중".equals(place.getText().toString()));
		assertEquals(0, HelpManager.getInstance().getRiderInfo().getInt("RiderPosX"));
		assertEquals(View.GONE, p.top().findViewById(R.id.textNoShuttle).getVisibility());

		drawer(p, R.id.llPickupCall);
		p.follow(2000, ActivityMenuPickup.class);
		assertEquals(p.top().getString(R.string.not_exist_gps), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) p.top().findViewById(R.id.txtLocation)).getText().toString());
		p.top().onBackPressed();
		p.follow(500, null);

		fix(p, 127.027595, 37.497929);
		// Back on the main screen its top bar is made anew (onResume).
		TextView shown = p.top().findViewById(R.id.textMyLocation);
		await(p, 15000, "the first fix's place", () -> "강남구 역삼동 강남역 예시빌딩".equals(shown.getText().toString()));
		assertEquals(127027595, HelpManager.getInstance().getRiderInfo().getInt("RiderPosX"));
	}
}
