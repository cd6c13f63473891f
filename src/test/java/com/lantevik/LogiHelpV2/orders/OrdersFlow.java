package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;
import com.lantevik.LogiHelpV2.menu.ActivityMenuDriving;
import com.lantevik.LogiHelpV2.menu.TodayWorkFragment;
import com.lantevik.LogiHelpV2.order.ActivityDetailOrder;

import host.RiderPhone;

/** Rider 81 of the orders seed: from the main screen through the drawer to the order screens. */
public abstract class OrdersFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/orders-seed.sql";
	}

	/**
	 * Launches the app and follows it to the main screen. As Android does, each screen that finishes on the way is
	 * destroyed at once: the login screen's 5 s timeout would start the main screen a second time.
	 */
	protected RiderPhone atMain() {
		RiderPhone phone = launch("01080008000", "dev-orders", server.tcpPort());
		for (int i = 0; i < 100 && !(phone.top() instanceof MainActivity && destroyFinished(phone) == 0); i++)
			phone.follow(150, null);
		assertTrue(phone.screenText(), phone.top() instanceof MainActivity);
		return phone;
	}

	private static int destroyFinished(RiderPhone phone) {
		int n = 0;
		for (Activity a : phone.started)
			if (a.isFinishing() && !a.isDestroyed()) {
				Instrumentation in = InstrumentationRegistry.getInstrumentation();
				in.callActivityOnPause(a);
				in.callActivityOnStop(a);
				in.callActivityOnDestroy(a);
				n++;
			}
		return n;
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

	/** The list of a 운행 내역 tab (0 운행중, 1 운행완료) after the rider picked the tab. */
	protected static ListView tab(RiderPhone phone, ActivityMenuDriving driving, int tab) {
		// 운행완료 first: the load at the screen's start may come before the pager made its pages.
		phone.tap(R.id.btnDrivingComplete);
		if (tab == 0) phone.tap(R.id.btnDrivingNow);
		for (Fragment f : driving.getSupportFragmentManager().getFragments())
			if (f instanceof TodayWorkFragment && tab-- == 0) return f.getView().findViewById(R.id.lvOrderList);
		throw new AssertionError("no tab");
	}

	/** The row of the order once the list shows it. */
	protected static View row(RiderPhone phone, ListView list, String tNo) {
		for (int t = 0; t < 60; t++, phone.follow(250, null))
			for (int i = 0; i < list.getChildCount(); i++)
				if (tNo.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtTNo)).getText().toString())) return list.getChildAt(i);
		throw new AssertionError(phone.screenText());
	}

	/** Taps the detail button of the order's row; follows the app to the loaded detail. */
	protected static ActivityDetailOrder detail(RiderPhone phone, ListView list, String tNo) {
		row(phone, list, tNo).findViewById(R.id.btnViewDetailOrder).performClick();
		Activity detail = phone.follow(8000, ActivityDetailOrder.class);
		assertTrue(phone.screenText(), detail instanceof ActivityDetailOrder);
		await(phone, tNo);
		return (ActivityDetailOrder) detail;
	}

	/** Drawer → 운행 내역 → 운행중 → the order's detail. */
	protected static ActivityDetailOrder detailFromDriving(RiderPhone phone, String tNo) {
		return detail(phone, tab(phone, drawer(phone, R.id.llDriving, ActivityMenuDriving.class), 0), tNo);
	}
}
