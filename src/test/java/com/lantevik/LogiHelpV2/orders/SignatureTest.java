/*
 * Draws a stroke on the signature pad with raw touch events, saves it, then reopens the dialog and
 * checks the image the store sends back in message 66000. A main-looper handler collects each
 * reply's bytes, and the pad is then drawn into a bitmap to count its dark pixels.
 */
package com.lantevik.LogiHelpV2.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.MySignView;

import host.RiderPhone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: the customer's signature drawn on MySignView is uploaded as JPEG and shown back from the store (66000). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest extends OrdersFlow {
	@Test
	public void uploadsTheSignatureAndShowsItBack() {
		RiderPhone phone = atMain();
		List<byte[]> stored = new ArrayList<>();
		HelpManager.getInstance().addHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				if (m.what == 66000) stored.add(m.getData().getByteArray("strImage"));
			}
		});
		detailFromDriving(phone, "7001");

		phone.tap(R.id.llSign);
		await(phone, "고객 서명");
		MySignView pad = phone.dialog().findViewById(R.id.viewSign);
		// Touches go in only after the pad is laid out, since a pad of width 0 could not be drawn
		// into a bitmap later; the loop waits up to 40 × 100 ms.
		for (int i = 0; i < 40 && pad.getWidth() == 0; i++) phone.follow(100, null);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		// x runs from 40 to 200 in steps of 20 with y = 40 + x/2, so the stroke ends at (200,
		// 140), where the up event lands.
		for (int x = 40; x <= 200; x += 20)
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 140, 0));
		phone.tap(R.id.btnOk);
		phone.follow(1000, null);
		// Saving sends no 66000 message; the image comes back only when the dialog is opened
		// again.
		assertTrue(stored.isEmpty());

		// Opened again: the store sends the JPEG back, and the pad shows it with no stroke of its own.
		phone.tap(R.id.llSign);
		for (int i = 0; i < 40 && stored.isEmpty(); i++) phone.follow(250, null);
		byte[] jpeg = stored.get(0);
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		pad = phone.dialog().findViewById(R.id.viewSign);
		Bitmap shown = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(shown));
		int dark = 0;
		// Every second pixel in each direction is sampled, and a red channel under 80 counts as
		// dark.
		for (int x = 0; x < shown.getWidth(); x += 2)
			for (int y = 0; y < shown.getHeight(); y += 2)
				if (Color.red(shown.getPixel(x, y)) < 80) dark++;
		assertTrue("dark pixels " + dark, dark > 50);
	}
}
