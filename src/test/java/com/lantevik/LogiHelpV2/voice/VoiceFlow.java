package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lantevik.LogiHelpV2.BaseDrawerActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;
import com.lantevik.LogiHelpV2.menu.ActivityMenuBroadCast;

import host.RiderPhone;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** The voice tests' riders (server/voice-seed.sql), a microphone that hears a voice, and the way to the broadcast screen. */
abstract class VoiceFlow extends LoginFlow {
	static final int RATE = 11025;

	@Override
	protected String seed() {
		return "server/voice-seed.sql";
	}

	@After
	public void quietMic() {
		ShadowAudioRecord.clearSource();
	}

	/** Speech-like sound: a 180 Hz voice with two harmonics, in syllables of 250 ms; 16-bit native order. */
	static byte[] speech(long firstSample, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes / 2; i++) {
			double t = (firstSample + i) / (double) RATE;
			double syllable = 0.5 - 0.5 * Math.cos(2 * Math.PI * 4 * t);
			double v = Math.sin(2 * Math.PI * 180 * t) + 0.5 * Math.sin(2 * Math.PI * 360 * t) + 0.25 * Math.sin(2 * Math.PI * 540 * t);
			short s = (short) (6000 * syllable * v);
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	/** The phone's microphone hears a rider speaking, at the pace a microphone gives it. */
	static void speakIntoMic() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				System.arraycopy(speech(sample, size), 0, data, offset, size);
				sample += size / 2;
				try {
					Thread.sleep(size / 2 * 1000L / RATE);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** The peak of 16-bit PCM. */
	static int peak(byte[] pcm, int n) {
		int p = 0;
		for (int i = 0; i + 1 < n; i += 2) p = Math.max(p, Math.abs((short) (pcm[i] & 0xFF | pcm[i + 1] << 8)));
		return p;
	}

	/**
	 * The main screen, once it has settled: the login screen's timeout asks for the main screen again 5 s after the
	 * login, and the host (which does not destroy a finished activity) starts a second one.
	 */
	static Activity settled(RiderPhone phone) {
		long timeout = SystemClock.uptimeMillis() + 5500;
		waitFor(phone, 20000, () -> SystemClock.uptimeMillis() > timeout
				|| phone.started.stream().filter(a -> a instanceof MainActivity).count() > 1);
		waitFor(phone, 300, () -> false);
		return phone.top();
	}

	/** The drawer's broadcast row, as the rider opens it from the main screen. */
	static Activity toBroadcast(RiderPhone phone) {
		BaseDrawerActivity main = (BaseDrawerActivity) settled(phone);
		phone.tap(R.id.btnTopMenuBtn);
		assertTrue(waitFor(phone, 10000, main::isAnyDrawerOpen));
		phone.tap(R.id.llBroadcast);
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> phone.top() instanceof ActivityMenuBroadCast));
		return phone.top();
	}

	/**
	 * Lets the app run, its screen drawing frames (the drawer and the panels slide as they are drawn), until the
	 * condition holds or millis pass. The app's clock keeps pace with the real one, drawing time included.
	 */
	static boolean waitFor(RiderPhone phone, long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis, mark = System.currentTimeMillis();
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(System.currentTimeMillis() - mark, 0)));
			phone.follow(50, null);
			mark = System.currentTimeMillis();
			View root = phone.top().getWindow().getDecorView();
			if (root.getWidth() == 0) continue;
			// A frame drawn now: view animations take their time from the window's drawing time.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		return true;
	}
}
