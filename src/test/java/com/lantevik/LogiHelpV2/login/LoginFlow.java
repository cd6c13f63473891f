package com.lantevik.LogiHelpV2.login;

import static org.junit.Assert.assertTrue;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.LogiServer;

/** A rider's phone that launches the app against the replacement server with the login seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginFlow {
	protected LogiServer server;

	@Before
	public void startServer() throws Exception {
		server = LogiServer.start(0, 0, seed(), null);
		// The main screen's store-version check asks this server, not the default host.
		System.setProperty("VersionCheckUrl", "http://127.0.0.1:" + server.httpPort() + "/query");
	}

	/** The store's rows for this test class (a class path resource). */
	protected String seed() {
		return "server/login-seed.sql";
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("VersionCheckUrl");
		server.stop();
	}

	/** Launches the app from the launcher and accepts the first-run agreement, as the rider does. */
	protected RiderPhone launch(String phoneNumber, String deviceId, int serverPort) {
		RiderPhone phone = new RiderPhone(phoneNumber, deviceId);
		PrefsHelper.putIntPref(phone.app, "ServerPort", serverPort);
		phone.launch(IntroPopupActivity.class, 1000);
		phone.tap(R.id.ll_agree);
		phone.tap(R.id.btnOk);
		return phone;
	}

	/** Launches the app as a registered rider and follows it to the main screen. */
	protected RiderPhone atMain(String phoneNumber, String deviceId) {
		RiderPhone phone = launch(phoneNumber, deviceId, server.tcpPort());
		assertTrue(phone.screenText(), phone.follow(15000, MainActivity.class) instanceof MainActivity);
		return phone;
	}

	/** The first column of the first row of a query on the server's store, null without a row. */
	protected Object query(String sql) {
		Object store = ReflectionHelpers.getField(server, "store");
		synchronized (store) {
			try (Statement st = ((Connection) ReflectionHelpers.getField(store, "db")).createStatement();
					ResultSet rs = st.executeQuery(sql)) {
				return rs.next() ? rs.getObject(1) : null;
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
