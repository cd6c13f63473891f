/*
 * Runs a LogiServer on free ports (port 0) seeded from server/protocol-seed.sql and drives it
 * through a DataChannel client. It sends a login, waits for the push that follows it
 * (LogiServer.reply calls drain after each reply), reads an income reply with rows and parent
 * values, and calls an unknown procedure. Pushes collect in a CopyOnWriteArrayList that the test
 * polls. The finally block closes the channel and stops the server even when an assertion fails.
 */
package server;

import static org.junit.Assert.*;

import app.codec.CipherConfig;
import app.net.packet.DataChannel;
import app.net.packet.DataRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketProtocolTest {
	@Test
	public void requestsRepliesAndPushes() throws Exception {
		LogiServer server = LogiServer.start(0, 0, "server/protocol-seed.sql", null);
		List<CipherConfig> pushes = new CopyOnWriteArrayList<>();
		DataChannel channel = new DataChannel(11, false);
		channel.setListener(new DataChannel.Listener() {
			public void onData(CipherConfig c) { pushes.add(c); }
			public void onStart() { }
			public void onStop() { }
		});
		channel.open("127.0.0.1", server.tcpPort());
		try {
			assertTrue(channel.connect());
			DataRecord login = new DataRecord("login");
			login.appendNamedString("01099990000", "phone");
			login.appendNamedString("test-device", "device");
			login.appendNamedString("", "userId");
			login.appendNamedInt(42, "version");
			assertTrue(login.fetchResult(channel));
			assertEquals("시험기사", login.getColumnString(0));
			assertTrue(login.hasColumn("LoginRNo"));

			// Polls up to 50 times at 100 ms, about five seconds, and stops as soon as a push has
			// arrived.
			for (int i = 0; i < 50 && pushes.isEmpty(); i++) Thread.sleep(100);
			CipherConfig push = pushes.get(0);
			// LogiServer.drain sends every push with subtype 19 and puts the push code in the
			// packet id.
			assertEquals(19, push.command);
			assertEquals(65000, push.flags);
			DataRecord working = new DataRecord();
			working.loadRecord(push.data, push.length, true, false);
			assertTrue(working.hasColumn("bWorking:int"));
			assertEquals("시험기사", working.getColumnString(3));

			DataRecord income = new DataRecord("selectDailyIncome");
			income.appendNamedString("2024-06-01", "date");
			assertTrue(income.fetchResult(channel));
			// LogiServer.send splits payloads at 1700 bytes, so a larger reply comes in several
			// fragments that must be joined again.
			assertTrue(income.getSize() > 1700);
			int rows = 0;
			for (; !income.isEof(); income.advance()) assertEquals(9001 + rows++, income.getInt(0));
			assertEquals(60, rows);
			// LogiServer sets packet id 1 on a reply whose result has a parent.
			assertEquals(60, income.getParentInt(0));
			assertEquals(60000, income.getParentInt(1));
			// The penalty as the income screen adds it (taken: negative); the deposit left after 60 fees of 100 and it.
			assertEquals(-500, income.getParentInt(3));
			assertEquals(500, income.getParentInt(4));

			DataRecord failed = new DataRecord("noSuchProcedure");
			assertFalse(failed.fetchResult(channel));
			assertTrue(failed.hasColumn("ERROR"));
		} finally {
			channel.stop();
			channel.closeIfOpen();
			server.stop();
		}
	}
}
