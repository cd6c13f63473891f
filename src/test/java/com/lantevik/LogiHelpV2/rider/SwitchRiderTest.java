package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.IntroPopupActivity;
import com.lantevik.LogiHelpV2.LoginActivity;
import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.HelpManager;

import host.RiderPhone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the rider list from login's rider change and from the drawer; the app restarts as the rider picked. */
public class SwitchRiderTest extends RiderFlow {
	@Test
	public void switchesFromLoginAndFromTheDrawer() {
		// The saved choice names a rider no longer on this phone: login fails and offers the rider change.
		PrefsHelper.putBooleanPref(RuntimeEnvironment.getApplication(), "IsSelectUser", true);
		PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "SelectUserId", "cha23");
		RiderPhone phone = launch("01070000020", "dev-20", server.tcpPort());
		assertTrue(waitFor(phone, "이 전화번호에 없는 기사 아이디입니다. (cha23)", 10000).contains("(cha23)"));
		phone.tap(R.id.btnOk);
		phone.tap(R.id.btnRiderChange);
		String list = waitFor(phone, "lee22", 5000);
		assertTrue(list, list.contains("son21") && list.contains("lee22"));
		phone.tap(R.id.radio1);
		phone.tap(R.id.btnOk);
		// The app ended its process; the host restarts it from its relaunch alarm (LoginActivity).
		assertEquals("lee22", PrefsHelper.getStringPref(phone.app, "SelectUserId", ""));
		phone.follow(1000, null);
		if (phone.dialog() != null) {
			phone.tap(R.id.ll_agree);
			phone.tap(R.id.btnOk);
		}
		assertTrue(phone.follow(15000, MainActivity.class) instanceof MainActivity);
		assertTrue("relaunched at login", phone.started.get(0) instanceof LoginActivity);
		assertEquals("이강인", HelpManager.getInstance().getRiderInfo().getString("LoginName"));

		drawer(phone, R.id.llSelectRider, null);
		list = waitFor(phone, "son21", 5000);
		assertTrue(list, list.contains("son21") && list.contains("lee22"));
		phone.tap(R.id.radio2);
		phone.tap(R.id.btnOk);
		assertEquals("son21", PrefsHelper.getStringPref(phone.app, "SelectUserId", ""));
		assertTrue(phone.follow(15000, MainActivity.class) instanceof MainActivity);
		assertTrue("relaunched at the launcher", phone.started.get(0) instanceof IntroPopupActivity);
		assertEquals("손흥민", HelpManager.getInstance().getRiderInfo().getString("LoginName"));
		assertTrue(phone.screenText(), phone.screenText().contains("손흥민"));
	}
}
