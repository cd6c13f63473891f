/*
 * Drives the order screen's navigation button twice on one phone. With the operator name set and
 * the navigation package absent, a dialog asks to install it, and its positive button starts a
 * market intent for that package. After the package is installed, the same tap starts a view
 * intent whose query names the goal and gives its coordinates.
 */
package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.codec.Point;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.CoordConverter;

import host.RiderPhone;

import java.time.Duration;

import org.junit.Test;

/** Job 12: the order's destination handed to the T map app once the key is signed in, or T map's install page. */
public class NavigationTest extends NaviFlow {
	@Test
	public void guidesWithTmapOrOffersItsInstallPage() {
		RiderPhone phone = atOrder();
		// On SK Telecom's network without T map: the install page is offered.
		shadowOf(phone.app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("SKTelecom");
		phone.tap(R.id.llNavi);
		AlertDialog ask = (AlertDialog) phone.dialog();
		assertTrue(phone.screenText(), phone.screenText().contains("티맵이 설치되어 있지않습니다. 설치하시겠습니까?"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the main looper runs for 100 ms before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Uri.parse("market://details?id=com.skt.tmap.ku"), shadowOf(phone.app).getNextStartedActivity().getData());

		PackageInfo tmap = new PackageInfo();
		tmap.packageName = "com.skt.tmap.ku";
		shadowOf(phone.app.getPackageManager()).installPackage(tmap);
		phone.tap(R.id.llNavi);
		Intent route = shadowOf(phone.app).getNextStartedActivity();
		// Built in millionths of a degree and converted in place, because the intent's goalx and
		// goaly are compared with these values divided by 1e6. For example, 127060000 reads as
		// 127.06 before the shift, and the 1e-5 tolerance is about a metre.
		Point dest = new Point(127060000, 37510000);
		new CoordConverter().toTmPoint(dest);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("tmap", route.getData().getScheme());
		assertEquals("삼성동 도착빌딩", route.getData().getQueryParameter("goalname"));
		assertEquals(dest.horizontal / 1e6, Double.parseDouble(route.getData().getQueryParameter("goalx")), 1e-5);
		assertEquals(dest.vertical / 1e6, Double.parseDouble(route.getData().getQueryParameter("goaly")), 1e-5);
	}
}
