/*
 * Seeds two saved voice messages before the app starts, one two days old and one an hour old, each
 * as a VoiceTable row plus a file in the cache directory. It then starts the app and checks that
 * only the older file and row are gone, and that the file list shows only the newer sender.
 */
package com.lantevik.LogiHelpV2.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A saved voice message older than a day is removed, file and row, when the app starts; a newer one stays in the list. */
public class SavedVoiceCleanupTest extends VoiceFlow {
	@Test
	public void aSavedVoiceOlderThanADayIsRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// Two days back, 2 * 86400000 ms, with the row also dated two days back; the fresh one
		// below is one hour back, with its row left at now.
		File old = saved(app, 2, "정우성", now - 2 * 86400000L, 2);
		File fresh = saved(app, 3, "한지민", now - 3600000L, 0);
		RiderPhone phone = atMain("01070000001", "dev-voice-1");
		settled(phone);

		assertFalse(old.exists());
		assertTrue(fresh.exists());
		ArrayList<ParamMap> rows = new VoiceDbHelper(app).queryVoices(0);
		assertEquals(1, rows.size());
		assertEquals("한지민", rows.get(0).getString("VoiceName"));
		phone.tap(R.id.btnVoiceFileList);
		assertTrue(phone.screenText(), waitFor(phone, 10000, () -> phone.screenText().contains("한지민")));
		assertFalse(phone.screenText().contains("정우성"));
	}

	/** A message kept from an earlier broadcast: its row, and its PCM file stamped at the given time. */
	private static File saved(Application app, int rno, String name, long at, int daysAgo) throws Exception {
		ParamMap info = new ParamMap();
		info.putInt("VoiceCompany", 7);
		info.putInt("VoiceRNo", rno);
		info.putString("VoiceName", name);
		info.putInt("VoiceTargetType", 30);
		info.putInt("VoiceTargetCode", 7);
		info.putInt("VoiceMaxSampleTimes", 4);
		info.putInt("VoiceChannel", 1);
		info.putInt("VoiceSampleRate", RATE);
		info.putString("VoiceFileName", "voice_7_" + rno + "_" + at + ".voice");
		VoiceDbHelper db = new VoiceDbHelper(app);
		long id = db.insertVoice(info);
		// SQLite's date modifiers move VoiceDate back daysAgo days in local time; with 0 the
		// modifier is '-0 day' and the date stays at now.
		db.getWritableDatabase().execSQL("update VoiceTable set VoiceDate = datetime('now', 'localtime', '-" + daysAgo + " day') where VoiceTableID = " + id);
		File f = new File(app.getCacheDir(), info.getString("VoiceFileName"));
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 2 * RATE bytes is 22050 bytes, or 11025 16-bit samples: one second of speech at
			// 11025 Hz.
			out.write(speech(0, 2 * RATE));
		}
		// The file's time matches the stamp in its name, so the file's age and the row's date
		// agree.
		f.setLastModified(at);
		return f;
	}
}
