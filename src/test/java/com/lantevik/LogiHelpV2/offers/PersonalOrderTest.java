package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9: a personal order told while the app is out of sight: the popup and the main screen's alert show its start
 * and destination; the popup's OK brings the app back, the alert's OK opens the order. Back on the main screen, the
 * next one is told and opened the same way.
 */
public class PersonalOrderTest extends OfferFlow {
	@Test
	public void popupAndAlertOpenThePersonalOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo out = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				new String[] { app.getPackageName() });
		out.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(out));

		RiderPhone phone = atMain("01021000003", "dev-21-3");
		opens(phone, "선릉역 개인카페", "도곡동 개인아파트", 8211);
		phone.tap(R.id.btnBack);
		opens(phone, "역삼역 개인꽃집", "대치동 개인빌라", 8212);
	}

	private void opens(RiderPhone phone, String start, String dest, int tNo) {
		assertTrue(phone.follow(25000, IntroPopupActivity.class) instanceof IntroPopupActivity);
		assertTrue(waitFor(phone, 5000, () -> phone.screenText().contains("-- dialog --")));
		String[] screen = phone.screenText().split("-- dialog --");
		for (String part : screen)
			assertTrue(part, part.contains(start) && part.contains(dest));
		Dialog alert = phone.dialog();

		phone.top().findViewById(R.id.btnOk).performClick();
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		alert.findViewById(R.id.btnOk).performClick();
		assertTrue(phone.follow(10000, ActivityDetailOrder.class) instanceof ActivityDetailOrder);
		assertEquals(tNo, phone.top().getIntent().getIntExtra("nTNo", -1));
	}
}
