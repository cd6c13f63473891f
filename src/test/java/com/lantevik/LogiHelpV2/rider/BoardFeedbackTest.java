/*
 * Checks that the board menu loads this server's /bbs page, then sends two feedback entries, one
 * from the good choice and one from the bad, and reads each back from the feedback table for rider
 * 11.
 */
package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuBBS;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27 and 28: the board page the server hands out; feedback, good and bad, kept by the store. */
public class BoardFeedbackTest extends RiderFlow {
	@Test
	public void showsTheBoardAndStoresFeedback() throws Exception {
		RiderPhone phone = atMain("01070000011", "dev-11");
		drawer(phone, R.id.llBoard, ActivityMenuBBS.class);
		phone.follow(1000, null);
		// The shadowed web view only records its URL, so the page itself is fetched over HTTP in
		// the next lines.
		String url = shadowOf((WebView) phone.top().findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.httpPort() + "/bbs", url);
		String page = fetch(url);
		assertTrue(page, page.contains("라이더퀵 게시판") && page.contains("판교역 주변은 공영주차장을 이용하세요."));
		phone.top().onBackPressed();
		phone.follow(500, null);

		// The first choice, the good points: the good dialog, kept as type 1 (the dialog's type).
		drawer(phone, R.id.llFeedback, null);
		assertTrue(phone.screenText().contains("좋은 점을 알려주세요."));
		pickItem(phone, 0);
		assertTrue(phone.screenText().contains("좋아요"));
		((EditText) phone.dialog().findViewById(R.id.edtMemo)).setText("배차가 빨라졌어요.");
		phone.tap(R.id.btnOk);
		assertEquals("의견 주셔서 감사합니다.", ShadowToast.getTextOfLatestToast());
		// The newest row comes first, so this reads the entry just sent: type 1 for the good
		// dialog.
		assertEquals("1 배차가 빨라졌어요.", query("SELECT CONCAT(type, ' ', text) FROM feedback WHERE rno = 11 ORDER BY id DESC"));

		drawer(phone, R.id.llFeedback, null);
		pickItem(phone, 1);
		assertTrue(phone.screenText().contains("나빠요"));
		((EditText) phone.dialog().findViewById(R.id.edtMemo)).setText("지도가 느려요.");
		phone.tap(R.id.btnOk);
		// The bad dialog's entry is stored as type 0 and is now the newest row.
		assertEquals("0 지도가 느려요.", query("SELECT CONCAT(type, ' ', text) FROM feedback WHERE rno = 11 ORDER BY id DESC"));
	}
}
