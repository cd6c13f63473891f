package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

import androidx.test.platform.app.InstrumentationRegistry;

/** Rider 81 of the orders seed: from the main screen through the drawer to the order screens. */
public abstract class OrdersFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/orders-seed.sql";
	}

	/** At the main screen; as Android does, the screens that finished on the way (the login screen) are destroyed. */
	protected RiderPhone atMain() {
		RiderPhone phone = atMain("01080008000", "dev-orders");
		for (Activity a : phone.started)
			if (a.isFinishing() && !a.isDestroyed()) {
				Instrumentation in = InstrumentationRegistry.getInstrumentation();
				in.callActivityOnPause(a);
				in.callActivityOnStop(a);
				in.callActivityOnDestroy(a);
			}
		return phone;
	}

	/** Opens the drawer with the top bar's menu button and taps a row; follows the app to the screen it opens. */
	protected static <T extends Activity> T drawer(RiderPhone phone, int row, Class<T> screen) {
		phone.tap(R.id.btnTopMenuBtn);
		frames(phone);
		phone.tap(row);
		frames(phone);
		Activity top = phone.follow(8000, screen);
		assertTrue(phone.screenText(), screen.isInstance(top));
		return screen.cast(top);
	}

	/** The drawer slides as the screen draws (DrawerLayout.computeScroll): draws a second of frames. */
	private static void frames(RiderPhone phone) {
		View root = phone.top().getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			root.draw(canvas);
			phone.follow(50, null);
		}
	}

	/** Waits until the screen shows the text. */
	protected static void await(RiderPhone phone, String text) {
		for (int i = 0; i < 60 && !phone.screenText().contains(text); i++) phone.follow(250, null);
		assertTrue(phone.screenText(), phone.screenText().contains(text));
	}

	/** The rows a list shows once it has laid them out. */
	protected static ListView rows(RiderPhone phone, ListView list) {
		for (int i = 0; i < 60 && list.getChildCount() == 0; i++) phone.follow(250, null);
		assertTrue(phone.screenText(), list.getChildCount() > 0);
		return list;
	}

	/**
	 * 운행 내역 → the 운행중 tab (after 운행완료: the first load may come before the pager made its pages) → the
	 * first row's detail button → the order's detail, loaded.
	 */
	protected static ActivityDetailOrder detailFromDriving(RiderPhone phone, String tNo) {
		ActivityMenuDriving driving = drawer(phone, R.id.llDriving, ActivityMenuDriving.class);
		phone.tap(R.id.btnDrivingComplete);
		phone.tap(R.id.btnDrivingNow);
		ListView list = rows(phone, (ListView) driving.findViewById(R.id.lvOrderList));
		list.getChildAt(0).findViewById(R.id.btnViewDetailOrder).performClick();
		ActivityDetailOrder detail = (ActivityDetailOrder) phone.follow(8000, ActivityDetailOrder.class);
		await(phone, tNo);
		return detail;
	}
}
