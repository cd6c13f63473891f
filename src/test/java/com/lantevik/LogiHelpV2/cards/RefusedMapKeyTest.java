/*
 * Uses a seed whose key the sign-in refuses. With the navigation package installed, tapping the
 * navigation button shows only the signing-in toast.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A key the T map sign-in refuses: no route guidance goes to T map. */
public class RefusedMapKeyTest extends NaviFlow {
	@Override
	protected String seed() {
		return "server/cards-navi-refused-seed.sql";
	}

	@Test
	public void handsNoRouteToTmap() {
		RiderPhone phone = atOrder();
		PackageInfo tmap = new PackageInfo();
		tmap.packageName = "com.skt.tmap.ku";
		shadowOf(phone.app.getPackageManager()).installPackage(tmap);
		phone.tap(R.id.llNavi);
		assertEquals("T map 인증 중입니다...", ShadowToast.getTextOfLatestToast());
		// Null here means no activity intent, route or otherwise, left the app after the tap.
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}
}
