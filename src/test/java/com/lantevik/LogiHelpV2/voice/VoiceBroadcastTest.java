/*
 * Broadcasts from the rider's broadcast screen while a second connection, OtherPhone, acts as the
 * listener. The test checks what that connection receives: a 70003 push with the mic holder and
 * key state, then 70004 voice pushes. It runs two targets in turn, near riders (VoiceTargetType
 * 60) and near PC (40), and releases the mic between them; next() passes over pushes of other
 * codes.
 */
package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.audio.gsm.LogiGSMCodec;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 25: the rider picks the near riders, takes the mic, speaks to them and releases it. */
public class VoiceBroadcastTest extends VoiceFlow {
	@Test
	public void theNearRiderHearsTheBroadcast() throws Exception {
		OtherPhone near = new OtherPhone(server.tcpPort(), "01070000002", "dev-voice-2");
		RiderPhone phone = atMain("01070000001", "dev-voice-1");
		// From here on the rider phone's microphone reads speech() at a real microphone's pace.
		speakIntoMic();
		Activity screen = toBroadcast(phone);
		phone.tap(R.id.lyTargetNearRider);
		phone.tap(R.id.btnGetMic);
		View onAir = screen.findViewById(R.id.btnReleaseMic);
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> onAir.isShown()));
		assertEquals("30초 동안 방송합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.screenText(), phone.screenText().contains("1 명이 참여 하였습니다."));

		// The near rider hears who took the mic, then the voice, GSM-coded.
		OtherPhone.Push mic = near.next(70003, 5000);
		assertEquals("박보검", mic.cols.get("MicName"));
		assertEquals("true", mic.cols.get("MicHasKey"));
		// Both values are maxima over 20 voice pushes, so one loud chunk or one high meter reading
		// is enough to pass.
		int loudest = 0, meter = 0;
		for (int i = 0; i < 20; i++) {
			OtherPhone.Push voice = near.next(70004, 5000);
			assertNotNull(voice);
			assertEquals(60, Integer.parseInt(voice.cols.get("VoiceTargetType")));
			// Each 33-byte GSM frame decodes to 320 bytes (160 samples), so a 132-byte cell of
			// four frames needs 1280 bytes.
			byte[] pcm = new byte[voice.voice.length / 33 * 320];
			// The value Decode returns is passed as the length that peak scans.
			loudest = Math.max(loudest, peak(pcm, LogiGSMCodec.Decode(voice.voice, voice.voice.length, pcm)));
			// Lets the app run 50 ms between pushes so the meter can move before it is read.
			phone.follow(50, null);
			meter = Math.max(meter, ((ProgressBar) screen.findViewById(R.id.progressSoundPitch)).getProgress());
		}
		assertTrue("decoded peak " + loudest, loudest > 3000);
		assertTrue("level meter " + meter, meter > 300);

		phone.tap(R.id.btnReleaseMic);
		assertTrue(waitFor(phone, 10000, () -> screen.findViewById(R.id.btnGetMic).isShown()));
		// After release the level meter is back to 0.
		assertEquals(0, ((ProgressBar) screen.findViewById(R.id.progressSoundPitch)).getProgress());
		OtherPhone.Push off = near.next(70003, 5000);
		assertEquals("false", off.cols.get("MicHasKey"));

		// The near office (PC) target: the company's office beside him joins, and its riders hear the mic.
		phone.tap(R.id.lyTargetNearPC);
		phone.tap(R.id.btnGetMic);
		assertTrue(waitFor(phone, 10000, () -> onAir.isShown()));
		assertTrue(phone.screenText(), phone.screenText().contains("1 명이 참여 하였습니다."));
		assertEquals("40", near.next(70004, 5000).cols.get("VoiceTargetType"));
		phone.tap(R.id.btnReleaseMic);
		assertTrue(waitFor(phone, 10000, () -> screen.findViewById(R.id.btnGetMic).isShown()));
		near.close();
	}
}
