package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 23: a shuttle 2.8 km away is out of the rider's 2 km view range, so it is not listed and
 * raises no alarm; the rider sets the view range to 3 km with a shortcut and the alarm range with
 * a step, and the shuttle is listed (200) with the alarm notification. A long press keeps the
 * shown range as a shortcut; the automatic alarm is switched on in the drawer.
 */
public class ViewRangeTest extends LocationFlow {
	@Test
	public void widerRangeListsTheShuttleAndRaisesTheAlarm() {
		RiderPhone phone = new RiderPhone("01070000005", "dev-loc5");
		fix(phone, 127.09, 37.52);
		phone = main(phone);
		RiderPhone p = phone;
		await(p, 15000, "the empty list", () -> p.top().findViewById(R.id.textNoShuttle).isShown());
		ShadowNotificationManager notes = shadowOf(p.app.getSystemService(NotificationManager.class));
		assertNull(notes.getNotification(1001));

		drawer(p, R.id.llOrderlist);
		assertTrue(p.top().findViewById(R.id.btnSettingViewRange).isShown());
		p.tap(R.id.btnSettingViewRange);
		Dialog d = p.dialog();
		assertEquals("2.0km", text(d, R.id.textShuttleComeViewRange) + text(d, R.id.textShuttleComeViewRangeUnit));
		p.tap(R.id.btnShuttleComeShortcut2);
		p.tap(R.id.btnShuttleComeVibIncViewRangeKM);
		assertEquals("3.0km", text(d, R.id.textShuttleComeViewRange) + text(d, R.id.textShuttleComeViewRangeUnit));
		assertEquals("3.0km", text(d, R.id.textShuttleComeVibViewRange) + text(d, R.id.textShuttleComeVibViewRangeUnit));
		p.tap(R.id.btnShuttleComeIncViewRangeM);
		longPress(p, R.id.btnShuttleComeShortcut1);
		p.tap(R.id.btnOk);
		assertEquals("3.1km", text(d, R.id.btnShuttleComeShortcut1));
		assertEquals("3.1km", PrefsHelper.getStringPref(p.app, "ShuttleComeViewRangeShortcut1", ""));
		d.findViewById(R.id.btnShuttleComeDecViewRangeM).performClick();
		d.findViewById(R.id.btnOk).performClick();

		await(p, 8000, "the new range", () -> HelpManager.getInstance().getRiderInfo().getInt("LoginViewRange") == 3000);
		assertEquals(3000, PrefsHelper.getIntPref(p.app, "OptionAlarmViewRange", 0));
		assertEquals(1000, PrefsHelper.getIntPref(p.app, "OptionBellAlarmViewRange", 0));
		p.tap(R.id.btnTopMenuBtn);
		await(p, 8000, "the shuttle in range", () -> p.screenText().contains("3003\n지원차\n2.78km"));
		Notification alarm = notes.getNotification(1001);
		assertEquals("3km 이내로 셔틀이 접근 하였습니다.", alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(notes.getNotification(100));

		openDrawer(p);
		p.tap(R.id.checkAuto);
		assertTrue(PrefsHelper.getBooleanPref(p.app, "OptionIsAutoAlarm", false));
	}

	/** A come shortcut below the alarm range pulls the alarm range down with it, as the come steps do. */
	@Test
	public void lowerComeShortcutPullsTheAlarmRangeDown() {
		RiderPhone phone = main("01070000001", "dev-loc1");
		drawer(phone, R.id.llOrderlist);
		phone.tap(R.id.btnSettingViewRange);
		Dialog d = phone.dialog();
		assertEquals("3.0km", text(d, R.id.textShuttleComeVibViewRange) + text(d, R.id.textShuttleComeVibViewRangeUnit));
		phone.tap(R.id.btnShuttleComeShortcut1);
		assertEquals("2.0km", text(d, R.id.textShuttleComeVibViewRange) + text(d, R.id.textShuttleComeVibViewRangeUnit));
		d.findViewById(R.id.btnOk).performClick();
		await(phone, 8000, "the new range", () -> HelpManager.getInstance().getRiderInfo().getInt("LoginViewRange") == 2000);
		assertEquals(2000, PrefsHelper.getIntPref(phone.app, "OptionAlarmViewRange", 0));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Holds a button down past the long-press timeout. */
	private static void longPress(RiderPhone phone, int id) {
		Button b = phone.dialog().findViewById(id);
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		phone.follow(700, null);
		b.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		phone.idle();
	}
}
