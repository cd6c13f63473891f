package com.lantevik.LogiHelpV2.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lantevik.LogiHelpV2.R;

import host.RiderPhone;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Job 21: at the start the main screen shows the announcement page in a popup, and on OK its link text in another. */
public class AnnouncementTest extends OfferFlow {
	@Override
	protected String seed() {
		return "server/offers-start-seed.sql";
	}

	@Test
	public void announcementAtStart() throws Exception {
		RiderPhone phone = atMain("01025000001", "dev-25-1");
		assertTrue(waitFor(phone, 10000, () -> phone.dialog() != null && phone.dialog().findViewById(R.id.webViewMessage) != null));
		String url = shadowOf((WebView) phone.dialog().findViewById(R.id.webViewMessage)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.httpPort() + "/announcement?id="));
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("설 연휴 배차 안내"));
		}
		WebView first = (WebView) phone.dialog().findViewById(R.id.webViewMessage);
		// The popup is not cancelable: back leaves it on the screen.
		phone.dialog().onBackPressed();
		phone.idle();
		assertTrue(phone.dialog() != null && phone.dialog().findViewById(R.id.webViewMessage) == first);
		phone.tap(R.id.btnOk);
		assertTrue(waitFor(phone, 3000, () -> phone.dialog() != null && phone.dialog().findViewById(R.id.webViewMessage) != first));
		// The link is text with an address in it: shown as it is, not loaded as a page.
		assertEquals("문의: 0211112222, 안내 https://example.com/help#faq",
				shadowOf((WebView) phone.dialog().findViewById(R.id.webViewMessage)).getLastLoadDataWithBaseURL().data);
	}
}
