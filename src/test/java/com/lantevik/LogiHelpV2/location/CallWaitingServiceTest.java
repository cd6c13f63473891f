package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.service.LogiHelpService;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 2b: the main screen starts the call-waiting service, which goes to the foreground with its
 * notification; while it runs a shuttle within the rider's bell range rings the bell notification and
 * the office's notice (20011) posts the notice notification; when
 * the main screen ends the service leaves the foreground and is unbound. The test plays the
 * system's part: it binds and starts the service the app asks for.
 */
public class CallWaitingServiceTest extends LocationFlow {
	@Test
	public void serviceRunsWithTheMainScreen() {
		RiderPhone phone = new RiderPhone("01090000001", "dev-svc1");
		ServiceController<LogiHelpService> service = Robolectric.buildService(LogiHelpService.class).create();
		shadowOf(phone.app).setComponentNameAndServiceForBindService(new ComponentName(phone.app, LogiHelpService.class),
				service.get().onBind(null));
		phone = main(phone);
		Intent start = shadowOf(phone.app).getNextStartedService();
		while (start != null && start.getAction() == null)
			start = shadowOf(phone.app).getNextStartedService();
		assertEquals("com.lantevik.LogiHelpV2.ACTION_CALL_WATING", start.getAction());
		service.withIntent(start).startCommand(0, 1);
		assertEquals(1004, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("콜 대기중", text(shadowOf(service.get()).getLastForegroundNotification()));

		// The rider confirms the suggested alarm ranges (bell 1 km, alarm 3 km) on the order list's range button.
		ShadowNotificationManager notes = shadowOf(phone.app.getSystemService(NotificationManager.class));
		drawer(phone, R.id.llOrderlist);
		phone.tap(R.id.btnSettingViewRange);
		phone.tap(R.id.btnOk);
		await(phone, 15000, "the bell", () -> notes.getNotification(100) != null);
		assertEquals("1km 이내로 셔틀이 접근 하였습니다.", text(notes.getNotification(100)));
		await(phone, 15000, "the notice", () -> notes.getNotification(1003) != null);
		assertEquals("야간 배차 안내", text(notes.getNotification(1003)));

		// The rider leaves the list, then the main screen (back, yes); the system then destroys it.
		MainActivity main = (MainActivity) phone.top();
		main.onBackPressed();
		main.onBackPressed();
		phone.tap(R.id.btnOk);
		assertTrue(main.isFinishing());
		Instrumentation system = ShadowInstrumentation.getInstrumentation();
		system.callActivityOnPause(main);
		system.callActivityOnStop(main);
		system.callActivityOnDestroy(main);
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertNull(notes.getNotification(1004));
		assertNotNull(shadowOf(phone.app).getUnboundServiceConnections());
		assertEquals(1, shadowOf(phone.app).getUnboundServiceConnections().size());
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
