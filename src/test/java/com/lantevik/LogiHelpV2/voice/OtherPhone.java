package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertTrue;

import app.codec.CipherConfig;
import app.net.packet.DataChannel;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.audio.gsm.LogiGSMCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second rider's phone: its own connection to the server through the app's app/net/packet classes. */
class OtherPhone {
	/** One push row: its code, its columns as text (suffix dropped) and its binary cell. */
	static class Push {
		int code;
		final Map<String, String> cols = new HashMap<>();
		byte[] voice;
	}

	final BlockingQueue<Push> pushes = new LinkedBlockingQueue<>();
	private final DataChannel channel = new DataChannel(11, false);

	OtherPhone(int port, String phone, String device) throws Exception {
		channel.setListener(new DataChannel.Listener() {
			public void onData(CipherConfig c) {
				try {
					DataRecord r = new DataRecord();
					r.loadRecord(c.data, c.length, true, false);
					while (!r.isEof()) {
						Push p = new Push();
						p.code = c.flags;
						for (int i = 0; i < r.getColumnCount(); i++) {
							String n = r.getColumnName(i).split(":")[0];
							if (r.getColumnName(i).endsWith(":bytes")) p.voice = r.getValueBytes(i);
							else p.cols.put(n, r.getColumnString(i));
						}
						pushes.add(p);
						if (!r.advance()) break;
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public void onStart() {
			}

			public void onStop() {
			}
		});
		channel.open("127.0.0.1", port);
		assertTrue(channel.connect());
		assertTrue(call("login", "phone", phone, "device", device, "userId", "", "version", 1).getColumnCount() > 0);
	}

	/** A request as HelpManager sends it: name/value pairs (Integer, String or byte[]). */
	DataRecord call(String proc, Object... args) throws Exception {
		DataRecord r = new DataRecord(proc);
		for (int i = 0; i < args.length; i += 2) {
			String n = (String) args[i];
			if (args[i + 1] instanceof String s) r.appendNamedString(s, n);
			else if (args[i + 1] instanceof byte[] b) {
				r.appendString(n);
				r.appendString("BYTES");
				r.appendBytes(b, b.length);
				r.appendRecordEnd();
			} else r.appendNamedInt((Integer) args[i + 1], n);
		}
		assertTrue(proc, r.fetchResult(channel));
		return r;
	}

	/**
	 * Speaks for millis into the mic key as the app does: 58 ms of PCM at a time, GSM-coded, sent with sendVoiceData.
	 * Returns how many chunks the server relayed.
	 */
	int speak(int company, int rno, DataRecord key, long millis) throws Exception {
		int relayed = 0;
		long sample = 0;
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; sample += 640) {
			byte[] gsm = new byte[4 * 33];
			LogiGSMCodec.Encode(gsm, 1280, VoiceFlow.speech(sample, 1280));
			relayed += call("sendVoiceData", "VoiceCompany", company, "VoiceRNo", rno, "VoiceShareCode1", 0, "VoiceAllianceID", 0,
					"VoiceMaxSampleTimes", 4, "VoiceChannel", 1, "VoiceSampleRate", VoiceFlow.RATE, "VoiceTargetType", key.getInt(0),
					"VoiceTargetCode", key.getInt(1), "VoiceKeyID", key.getInt(5), "VoiceExpiredTime", (int) (end / 1000), "voice", gsm).getInt(0);
			Thread.sleep(58);
		}
		return relayed;
	}

	/** The next push of this code within millis (others are passed over), or null. */
	Push next(int code, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (Push p; (p = pushes.poll(Math.max(end - System.currentTimeMillis(), 0), TimeUnit.MILLISECONDS)) != null; )
			if (p.code == code) return p;
		return null;
	}

	void close() {
		channel.stop();
		channel.closeIfOpen();
	}
}
