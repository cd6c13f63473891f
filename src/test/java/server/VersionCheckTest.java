/*
 * Points VersionChecker at the test server's /query path through the VersionCheckUrl system
 * property. It expects version 42 for the app's package and 0 for another; finally clears the
 * property and stops the server.
 */
package server;

import static org.junit.Assert.assertEquals;

import com.lantevik.LogiHelpV2.data.VersionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Test
	public void versionFromTheStoreThroughTheSetting() throws Exception {
		LogiServer server = LogiServer.start(0, 0, "server/protocol-seed.sql", null);
		try {
			System.setProperty("VersionCheckUrl", "http://127.0.0.1:" + server.httpPort() + "/query");
			assertEquals(42, VersionChecker.fetchVersionCode("com.lantevik.LogiHelpV2"));
			assertEquals(0, VersionChecker.fetchVersionCode("com.example.other"));
		} finally {
			System.clearProperty("VersionCheckUrl");
			server.stop();
		}
	}
}
