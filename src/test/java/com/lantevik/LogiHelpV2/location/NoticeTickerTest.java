/*
 * Starts a rider at the main screen and waits until the top bar's ticker is both shown and
 * non-empty, then checks the notice text, that the subject row is hidden in its place, and that
 * the data manager holds exactly one rider notice.
 */
package com.lantevik.LogiHelpV2.location;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;

/** Job 2b: the store's rider notices (70006) run through the top bar's ticker in place of the location. */
public class NoticeTickerTest extends LocationFlow {
	@Test
	public void tickerShowsTheCompanysNotice() {
		RiderPhone phone = main("01080000001", "dev-note1");
		TextView ticker = phone.top().findViewById(R.id.textOrderNotice);
		await(phone, 15000, "the ticker", () -> ticker.isShown() && ticker.getText().length() > 0);
		assertEquals("안전 운행 - 비 오는 날은 감속 운행 바랍니다.", ticker.getText().toString());
		assertEquals(View.GONE, phone.top().findViewById(R.id.llTopSubject).getVisibility());
		assertEquals(1, HelpManager.getInstance().getRiderNotices().size());
	}
}
