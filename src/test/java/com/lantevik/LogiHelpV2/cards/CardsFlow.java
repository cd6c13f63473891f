package com.lantevik.LogiHelpV2.cards;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.widget.EditText;

import com.lantevik.LogiHelpV2.LoginActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.login.LoginFlow;

import host.RiderPhone;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** The cards tests' phone: the drawer, a card held to the phone, the SMS the stand-in network sends. */
public abstract class CardsFlow extends LoginFlow {
	private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
	private PrintStream out;

	@Override
	protected String seed() {
		return "server/cards-seed.sql";
	}

	/** The server logs each SMS on stdout (the stand-in SMS network); the tests read it as the other phone would. */
	@Before
	public void listenForSms() {
		out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				sms.write(b);
			}
		}, true));
	}

	@After
	public void stopListening() {
		System.setOut(out);
	}

	/** The last code sent by SMS to this phone number. */
	protected String smsCode(String phoneNumber) {
		Matcher m = Pattern.compile("SMS to " + phoneNumber + ": \\D*(\\d+)").matcher(sms.toString(StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	/**
	 * A registered rider at the main screen, once the login screen's 5 s timeout has passed: it
	 * starts the main screen again (CLEAR_TOP), which would close a screen opened before.
	 */
	protected RiderPhone rider(String phoneNumber, String deviceId) {
		RiderPhone phone = atMain(phoneNumber, deviceId);
		for (Activity a : new ArrayList<>(phone.started)) {
			if (a instanceof LoginActivity) {
				Handler h = ReflectionHelpers.getField(a, "messageHandler");
				Runnable timeout = ReflectionHelpers.getField(a, "timeoutRunnable");
				waitFor(phone, () -> !h.hasCallbacks(timeout));
			}
		}
		phone.follow(300, null);
		return phone;
	}

	/** Opens the drawer with the top menu button and taps a row, then follows the app to the screen it opens. */
	protected Activity menu(RiderPhone phone, int row, Class<? extends Activity> screen) {
		phone.tap(R.id.btnTopMenuBtn);
		phone.follow(1000, null);
		phone.tap(row);
		Activity a = phone.follow(10000, screen);
		assertTrue(phone.screenText(), screen.isInstance(a));
		return a;
	}

	/** Holds the card to the phone (a second read of the same card needs a second apart), then lets the app answer. */
	protected void card(RiderPhone phone, String hex, BooleanSupplier answered) {
		phone.follow(1100, null);
		byte[] id = new byte[hex.length() / 2];
		for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		assertTrue("no NFC dispatch on " + phone.top(), phone.tapCard(id));
		waitFor(phone, answered);
	}

	protected void type(RiderPhone phone, int id, String text) {
		((EditText) phone.top().findViewById(id)).setText(text);
	}

	/** Lets the app run until the condition holds (10 s at most). */
	protected static void waitFor(RiderPhone phone, BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) phone.follow(100, null);
		assertTrue(phone.screenText(), condition.getAsBoolean());
	}
}
