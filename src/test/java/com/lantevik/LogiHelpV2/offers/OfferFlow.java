package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertTrue;

import android.view.View;

import app.codec.CipherConfig;
import app.net.packet.DataChannel;
import app.net.packet.DataRecord;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.login.LoginFlow;

import host.RiderPhone;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The login flow on the offers seed, with a look into the server's store and a second rider's phone. */
public abstract class OfferFlow extends LoginFlow {
	@Override
	protected String seed() {
		return "server/offers-seed.sql";
	}

	/** Lets the app run until the condition holds or millis pass. */
	protected static boolean waitFor(RiderPhone phone, long millis, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; )
			phone.follow(100, null);
		return condition.getAsBoolean();
	}

	/** Taps a row of the drawer (the order list page has an id of the drawer's). */
	protected static void tapDrawer(RiderPhone phone, int id) {
		phone.top().findViewById(R.id.leftMenu).findViewById(id).performClick();
		phone.idle();
	}

	/** Panel 0 message, 1 call, 2 notice, 3 service of a main-screen slot. */
	protected static View panel(int slot, int panel) {
		return HelpManager.getInstance().getSlot(slot).getPanel(panel);
	}

	protected static BooleanSupplier shown(int slot, int panel) {
		return () -> panel(slot, panel).getVisibility() == View.VISIBLE;
	}

	/** True once the query on the store gives the value. */
	protected BooleanSupplier stored(String sql, Object value) {
		return () -> {
			try {
				return Objects.equals(value, query(sql));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/**
	 * Another rider's phone near the first: its own connection that logs in and reports at once, as the location tracker
	 * does; it keeps each push as "code:first column".
	 */
	protected class OtherRider {
		final DataChannel channel = new DataChannel(11, false);
		final List<String> pushes = new CopyOnWriteArrayList<>();

		OtherRider(String phone, String device) throws Exception {
			channel.setListener(new DataChannel.Listener() {
				public void onData(CipherConfig c) {
					try {
						DataRecord r = new DataRecord();
						r.loadRecord(c.data, c.length, true, false);
						pushes.add(c.flags + ":" + r.getColumnString(0));
					} catch (Exception e) {
						pushes.add(c.flags + ":");
					}
				}

				public void onStart() {
				}

				public void onStop() {
				}
			});
			channel.open("127.0.0.1", server.tcpPort());
			assertTrue(channel.connect());
			DataRecord r = new DataRecord("login");
			r.appendNamedString(phone, "phone");
			r.appendNamedString(device, "device");
			r.appendNamedString("", "userId");
			r.appendNamedInt(1, "version");
			assertTrue(r.fetchResult(channel));
			report(127029000, 37498000);
		}

		/** Reports a position (µdeg WGS84) as the phone's location tracker does; its pushes follow. */
		void report(int lon, int lat) throws Exception {
			DataRecord r = new DataRecord("sendOrderSetting");
			r.appendNamedInt(lon, "lon");
			r.appendNamedInt(lat, "lat");
			r.appendNamedInt(0, "sendType");
			assertTrue(r.fetchResult(channel));
			Thread.sleep(300);
		}

		void close() {
			channel.closeIfOpen();
		}
	}
}
