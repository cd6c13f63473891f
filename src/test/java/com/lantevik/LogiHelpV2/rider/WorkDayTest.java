/*
 * Drives one rider from launch through the work-check screen, the drawer's order settings and
 * going off work, and reads the rider's row in the server database through query after each step.
 * Each radio button stores one below its number: radio_dress_2 stores costume 1 and radio_call_3
 * stores call_type 2. A tap on ll_transfer or ll_stick flips that flag.
 */
package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.WorkingCheckActivity;
import com.lantevik.LogiHelpV2.menu.ActivityMenuOrderSetting;

import android.widget.RadioButton;

import host.RiderPhone;

import org.junit.Test;

/** Jobs 4, 5, 6: the work check at login, the order options changed later, going off work. */
public class WorkDayTest extends RiderFlow {
	/**
	 * The rider row that every query reads, appended after each column list.
	 */
	private static final String KIM = "FROM rider WHERE rno = 12";

	@Test
	public void checksInChangesOptionsAndGoesOff() throws Exception {
		RiderPhone phone = launch("01070000012", "dev-12", server.tcpPort());
		assertTrue(phone.follow(15000, WorkingCheckActivity.class) instanceof WorkingCheckActivity);
		String screen = phone.screenText();
		assertTrue(screen, screen.contains("김연아님") && screen.contains("3000") && screen.contains("탁송"));
		phone.tap(R.id.radio_dress_2);
		phone.tap(R.id.radio_call_3);
		phone.tap(R.id.radio_business_2);
		phone.tap(R.id.ll_transfer);
		phone.tap(R.id.llWorking_check_complete);
		assertTrue(phone.follow(15000, MainActivity.class) instanceof MainActivity);
		// Runs the app one more second before the row is read, because query reads the database
		// directly and does not wait for the app.
		phone.follow(1000, null);
		assertEquals("1 1 2 1 1 1 1 0", query("SELECT CONCAT_WS(' ', working, costume, call_type, business, card, transfer, stick, after_pay) " + KIM));

		drawer(phone, R.id.llOrderSetting, ActivityMenuOrderSetting.class);
		assertTrue(((RadioButton) phone.top().findViewById(R.id.radio_dress_2)).isChecked());
		assertTrue(((RadioButton) phone.top().findViewById(R.id.radio_call_3)).isChecked());
		phone.tap(R.id.radio_dress_1);
		// stick was 1 after the work check and this tap turns it to 0, while radio_dress_1 moves
		// costume from 1 to 0, as the second row string shows.
		phone.tap(R.id.ll_stick);
		phone.tap(R.id.llWorking_check_complete);
		assertTrue(phone.follow(5000, MainActivity.class) instanceof MainActivity);
		phone.follow(1000, null);
		assertEquals("1 0 2 1 1 1 0 0", query("SELECT CONCAT_WS(' ', working, costume, call_type, business, card, transfer, stick, after_pay) " + KIM));

		drawer(phone, R.id.llOffWork, null);
		assertTrue(phone.screenText().contains("퇴근하시겠습니까?"));
		phone.tap(R.id.btnOk);
		phone.follow(1000, null);
		assertEquals(0, query("SELECT working " + KIM));
		// Only checks that getoff_at is set, not which time it holds.
		assertTrue((Boolean) query("SELECT getoff_at IS NOT NULL " + KIM));
		assertTrue(phone.dialog() == null && phone.top() instanceof MainActivity);
	}
}
