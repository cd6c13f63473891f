/*
 * Opens my info for rider 11, checks the profile, bank accounts, grade and deposit text, and
 * checks that the photo is shown at the view's width. Then it sends a photo-retake request, which
 * must leave one row in photo_retake, and follows the privacy link, fetching its page from this
 * server's HTTP port.
 */
package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuMyInfo;
import com.lantevik.LogiHelpV2.menu.ActivityPersonalInfoUse;

import host.RiderPhone;

import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 32: my info from the store with the profile photo (50000), the photo-retake request, the privacy page. */
public class MyInfoTest extends RiderFlow {
	@Test
	public void showsProfileBankGradeAndPhoto() throws Exception {
		RiderPhone phone = atMain("01070000011", "dev-11");
		drawer(phone, R.id.llUserName, ActivityMenuMyInfo.class);
		// The grade is waited for as a sign that the store's answer has filled the screen.
		String info = waitFor(phone, "골드", 5000);
		assertTrue(info, info.contains("박지성") && info.contains("11번") && info.contains("810225-1******")
				&& info.contains("pjs11") && info.contains("3건") && info.contains("1건") && info.contains("라이더퀵")
				&& info.contains("라이더보험") && info.contains("국민 123-45-678901") && info.contains("신한 110-222-333444")
				&& info.contains("103,000"));
		// The photo arrives after the text, so the app is given more time before the image view is
		// read.
		phone.follow(500, null);
		ImageView photo = phone.top().findViewById(R.id.imagePicture);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		// The decoded photo's bitmap must be as wide as the image view that shows it.
		assertEquals(photo.getWidth(), ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		phone.tap(R.id.btnRetakePhoto);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("사진 재촬영 요청이 접수되었습니다."));
		// The retake request must be stored as exactly one row for this rider.
		assertEquals(1L, query("SELECT COUNT(*) FROM photo_retake WHERE rno = 11"));

		phone.tap(R.id.btnPersonalInfoUse);
		phone.follow(3000, ActivityPersonalInfoUse.class);
		Uri url = Uri.parse(shadowOf((WebView) phone.top().findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("/usernotice", url.getPath());
		// The phone's name for the page's host leads to the replacement server.
		String page = fetch(new URI("http", null, "127.0.0.1", server.httpPort(), url.getPath(), url.getQuery(), null).toASCIIString());
		assertTrue(page, page.contains("예시회사 개인정보 처리방침") && page.contains("help@company.example"));
	}
}
