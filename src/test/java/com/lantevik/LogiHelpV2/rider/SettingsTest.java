package com.lantevik.LogiHelpV2.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.MainActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.menu.ActivityMenuOption;
import com.lantevik.LogiHelpV2.support.AppState;

import host.RiderPhone;

import org.junit.Test;

/** Jobs 35, 36 and 39 on the main screen: alert and sound settings, the quick alert toggle, text size, exit. */
public class SettingsTest extends RiderFlow {
	@Test
	public void setsAlertsTextSizeAndExits() {
		RiderPhone phone = atMain("01070000011", "dev-11");
		// No update prompt: the store's version is this one.
		assertTrue(phone.dialog() == null);

		// The drawer's quick toggle: sound and vibration, none, sound.
		phone.tap(R.id.btnTopMenuBtn);
		phone.follow(800, null);
		TextView alarm = phone.top().findViewById(R.id.txtAlarmOrder);
		assertEquals("소리+진동", alarm.getText().toString());
		phone.tap(R.id.llAlarmOrder);
		assertEquals("없음", alarm.getText().toString());
		phone.tap(R.id.llAlarmOrder);
		assertEquals("소리", alarm.getText().toString());
		assertTrue(PrefsHelper.getBooleanPref(phone.app, "bOrderSound", false));
		assertFalse(PrefsHelper.getBooleanPref(phone.app, "bOrderVibration", true));

		// The alert settings: vibration on, sound after a while, the third sound.
		phone.tap(R.id.llAlarmSetting);
		assertTrue(phone.follow(5000, ActivityMenuOption.class) instanceof ActivityMenuOption);
		phone.tap(R.id.btnVibration);
		phone.tap(R.id.radioSound2);
		phone.tap(R.id.rlSoundChoice);
		RadioGroup sounds = phone.dialog().findViewById(R.id.radiogroup);
		sounds.getChildAt(4).performClick();
		phone.tap(R.id.btnOk);
		String third = AppState.preferences.getSoundName(2);
		assertTrue(phone.screenText(), phone.screenText().contains(third));
		assertTrue(PrefsHelper.getBooleanPref(phone.app, "bOrderVibration", false));
		assertEquals(1, PrefsHelper.getIntPref(phone.app, "nOrderSoundUseType", 0));
		assertEquals(2, PrefsHelper.getIntPref(phone.app, "nOrderSound", 0));
		phone.tap(R.id.btnTopMenuBtn);
		assertTrue(phone.follow(2000, MainActivity.class) instanceof MainActivity);

		// Text size: the system's display settings.
		drawer(phone, R.id.llTextSize, null);
		assertTrue(phone.screenText().contains("글자 크기를 바꾸시겠습니까?"));
		phone.tap(R.id.btnOk);
		phone.follow(300, null);
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());

		// Exit, confirmed.
		MainActivity main = (MainActivity) phone.top();
		main.onBackPressed();
		assertTrue(phone.screenText().contains("종료하시겠습니까?"));
		phone.tap(R.id.btnOk);
		assertTrue(main.isFinishing());
	}
}
