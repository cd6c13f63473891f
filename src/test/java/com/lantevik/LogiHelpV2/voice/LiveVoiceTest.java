package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

/** Job 26: another rider's voice plays live on the main screen, is kept, replayed from the saved list and deleted (on the 방송 screen; the main screen's list follows); the volume keys. */
public class LiveVoiceTest extends VoiceFlow {
	@Test
	public void theRiderHearsKeepsReplaysAndDeletesAVoice() throws Exception {
		List<byte[]> speaker = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, pcm, format) -> speaker.add(pcm.clone());
		ShadowAudioTrack.addAudioDataListener(listener);
		RiderPhone phone = atMain("01070000001", "dev-voice-1");
		Activity main = settled(phone);

		// 정우성, on his own phone, takes the mic for the company and speaks until he has been heard.
		OtherPhone talker = new OtherPhone(server.tcpPort(), "01070000002", "dev-voice-2");
		DataRecord key = talker.call("requestReservation", "targetType", 30, "targetCode", 0);
		assertEquals(1, key.getInt(2));
		int[] relayed = new int[1];
		AtomicBoolean talking = new AtomicBoolean(true);
		Thread speaking = new Thread(() -> {
			try {
				while (talking.get()) relayed[0] += talker.speak(7, 2, key, 200);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		speaking.start();
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> main.findViewById(R.id.btnVoiceStream).isShown()));
		phone.tap(R.id.btnVoiceStream);
		assertTrue(waitFor(phone, 10000, () -> main.findViewById(R.id.btnVoiceStreamStop).isShown() && !main.findViewById(R.id.btnVoiceStream).isShown()));
		assertTrue(phone.screenText(), phone.screenText().contains("정우성"));
		phone.tap(R.id.btnVoiceStreamStop);
		assertTrue(main.findViewById(R.id.btnVoiceStreamPlay).isShown());
		phone.tap(R.id.btnVoiceStreamPlay);
		assertTrue(main.findViewById(R.id.btnVoiceStreamStop).isShown());

		// The volume keys move the voice volume and show it on the bar.
		AudioManager audio = main.getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, ((ProgressBar) main.findViewById(R.id.seekBarVolume)).getProgress());
		assertTrue(main.findViewById(R.id.seekBarVolume).isShown());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		phone.tap(R.id.btnVoiceStreamClose);
		assertTrue(waitFor(phone, 10000, () -> !main.findViewById(R.id.lyVoiceStreamControl).isShown()));
		talking.set(false);
		assertTrue(waitFor(phone, 10000, () -> !speaking.isAlive()));
		assertTrue("relayed " + relayed[0], relayed[0] > 5);
		talker.call("requestPing");

		// The voice ends: it is kept in the cache and the saved list.
		assertTrue(waitFor(phone, 10000, () -> main.findViewById(R.id.btnVoiceFileList).isShown()));
		assertFalse(main.findViewById(R.id.btnVoiceStream).isShown());
		assertTrue("live peak", loudest(speaker) > 3000);
		File[] saved = main.getCacheDir().listFiles((d, n) -> n.startsWith("voice_7_2_") && n.endsWith(".voice"));
		assertEquals(1, saved.length);
		assertEquals(relayed[0] * 1280, saved[0].length());
		assertEquals(1, new VoiceDbHelper(main).queryVoices(0).size());

		speaker.clear();
		// The saved list as the 방송 screen has it; back on the main screen, its list follows.
		VoiceFlow.toBroadcast(phone);
		phone.tap(R.id.btnVoiceFileList);
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> phone.screenText().contains("정우성")));
		phone.tap(R.id.btnPlay);
		assertTrue(waitFor(phone, 10000, () -> loudest(speaker) > 3000));
		phone.tap(R.id.btnOpt);
		waitFor(phone, 300, () -> false);
		phone.tap(R.id.lyRoot);
		phone.tap(R.id.btnOpt);
		assertFalse(saved[0].exists());
		assertNull(new VoiceDbHelper(main).queryVoices(0));
		phone.tap(R.id.btnOk);
		phone.top().onBackPressed();
		assertTrue(phone.follow(1500, MainActivity.class) == main);
		assertTrue(waitFor(phone, 10000, () -> !main.findViewById(R.id.btnVoiceFileList).isShown()));
		ShadowAudioTrack.removeAudioDataListener(listener);
		talker.close();
	}

	/** A voice that goes on after a pause of more than 2 s, before the app has looked again, is played and kept whole. */
	@Test
	public void aVoiceGoingOnAfterAPauseIsKeptWhole() throws Exception {
		RiderPhone phone = atMain("01070000001", "dev-voice-1");
		Activity main = settled(phone);
		OtherPhone talker = new OtherPhone(server.tcpPort(), "01070000002", "dev-voice-2");
		DataRecord key = talker.call("requestReservation", "targetType", 30, "targetCode", 0);
		int relayed = talker.speak(7, 2, key, 300);
		assertTrue(waitFor(phone, 10000, () -> main.findViewById(R.id.btnVoiceStream).isShown()));
		// The app's main thread is held still meanwhile, so the rest arrives before it checks for an end.
		Thread.sleep(2500);
		relayed += talker.speak(7, 2, key, 300);
		Thread.sleep(500);
		talker.call("requestPing");
		assertTrue(waitFor(phone, 10000, () -> main.findViewById(R.id.btnVoiceFileList).isShown()));
		File[] saved = main.getCacheDir().listFiles((d, n) -> n.startsWith("voice_7_2_") && n.endsWith(".voice"));
		assertEquals(1, saved.length);
		assertEquals(relayed * 1280, saved[0].length());
		talker.close();
	}

	private static int loudest(List<byte[]> pcm) {
		int p = 0;
		for (byte[] b : pcm) p = Math.max(p, peak(b, b.length));
		return p;
	}
}
