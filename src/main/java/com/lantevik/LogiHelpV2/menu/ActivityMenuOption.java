/*
 * Displays and edits the user's order-alert settings: a show-time value, vibration and sound
 * toggles with use-type radio choices, sound pickers, order-list display options and an NFC
 * shuttle flag. onCreate builds the body, finds every control and registers this activity as the
 * single click and radio listener, and onResume then copies the shared AppState.orderSettings
 * object into those controls. Each user action writes straight back through OrderSettings setters
 * and repaints the matching button. Toggling the NFC shuttle option also pushes the new flag to
 * HelpManager on a background task while a progress dialog is shown.
 */
package com.lantevik.LogiHelpV2.menu;

import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

public class ActivityMenuOption extends BaseMenuActivity
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

	private TextView orderShowTimeView;
	private Button vibrationButton;
	private RadioGroup vibrationGroup;
	private RadioButton vibrationRadio1;
	private RadioButton vibrationRadio2;
	private Button soundButton;
	private RelativeLayout soundChoiceLayout;
	private TextView soundText;
	private RadioGroup soundGroup;
	private RadioButton soundRadio1;
	private RadioButton soundRadio2;
	private Button allocSoundButton;
	private RelativeLayout allocSoundChoiceLayout;
	private TextView allocSoundText;
	private Button backgroundOrderViewButton;
	private Button orderlistOrderViewButton;
	private Button orderlistDirectAllocateButton;
	private Button nfcShuttleButton;

	/**
	 * Created in onCreate and configured in onResume, so onResume relies on onCreate having run
	 * first.
	 */
	private TopFragment settingFragment = null;
	/**
	 * Captured once when the activity is constructed; every handler reads and writes this same
	 * shared object, and the null checks below exist because AppState may not have it set yet.
	 */
	private OrderSettings settings = AppState.orderSettings;

	private Boolean pendingFlag = false;

	/**
	 * Repaints every control from settings on each resume so changes made elsewhere show up.
	 * Calling setChecked on a radio button can fire onCheckedChanged, which then writes the same
	 * use type back to settings.
	 */
	private void updateSettingViews() {
		if (settings == null) return;

		// The stored value is divided by 1000 before the unit suffix is appended, so 15000 is
		// shown as "15" plus the suffix.
		orderShowTimeView.setText(String.valueOf(settings.orderShowTime / 1000) + "초");

		if (settings.orderVibration)
			setButtonBackground(vibrationButton, R.drawable.button_setting_on_bg);
		else
			setButtonBackground(vibrationButton, R.drawable.button_setting_off_bg);

		// Only 0 selects the first radio; any other stored value selects the second.
		if (settings.orderVibrationUseType == 0)
			vibrationRadio1.setChecked(true);
		else
			vibrationRadio2.setChecked(true);

		// The sound-choice row is shown only while order sound is on, so a sound can be picked
		// only while sound is enabled.
		if (settings.orderSound) {
			setButtonBackground(soundButton, R.drawable.button_setting_on_bg);
			soundChoiceLayout.setVisibility(View.VISIBLE);
		} else {
			setButtonBackground(soundButton, R.drawable.button_setting_off_bg);
			soundChoiceLayout.setVisibility(View.GONE);
		}

		if (settings.orderSoundUseType == 0)
			soundRadio1.setChecked(true);
		else
			soundRadio2.setChecked(true);

		if (settings.allocOrderSound) {
			setButtonBackground(allocSoundButton, R.drawable.button_setting_on_bg);
			allocSoundChoiceLayout.setVisibility(View.VISIBLE);
		} else {
			setButtonBackground(allocSoundButton, R.drawable.button_setting_off_bg);
			allocSoundChoiceLayout.setVisibility(View.GONE);
		}

		if (settings.backgroundOrderView)
			setButtonBackground(backgroundOrderViewButton, R.drawable.button_setting_on_bg);
		else
			setButtonBackground(backgroundOrderViewButton, R.drawable.button_setting_off_bg);

		if (settings.orderlistOrderView)
			setButtonBackground(orderlistOrderViewButton, R.drawable.button_setting_on_bg);
		else
			setButtonBackground(orderlistOrderViewButton, R.drawable.button_setting_off_bg);

		if (settings.orderlistDirectAllocate)
			setButtonBackground(orderlistDirectAllocateButton, R.drawable.button_setting_on_bg);
		else
			setButtonBackground(orderlistDirectAllocateButton, R.drawable.button_setting_off_bg);

		if (settings.nfcShuttle)
			setButtonBackground(nfcShuttleButton, R.drawable.button_setting_on_bg);
		else
			setButtonBackground(nfcShuttleButton, R.drawable.button_setting_off_bg);

        // Both labels are resolved from the stored sound ids through the shared preferences
        // helper.
        soundText.setText(AppState.preferences.getSoundName(settings.orderSoundId));
        allocSoundText.setText(AppState.preferences.getSoundName(settings.allocOrderSoundId));
	}

	/**
	 * Despite its name, this sends the NFC shuttle flag, not vibration: it shows a progress
	 * dialog, then on a worker thread passes 1 or 0 to useRiderCard.
	 */
	private void saveVibrationAsync() {
		DialogUtils.showDelayed(this, false, null);
		new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void param) {
				try {
					// When HelpManager is not ready nothing is sent, but onPostExecute still
					// dismisses the dialog.
					if (HelpManager.getInstance().isReady()) {
						int used = (settings.nfcShuttle) ? 1 : 0;
						HelpManager.getInstance().useRiderCard(used);
					}
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismissDialog();
			}
		}.execute(null);
	}

	/**
	 * Sets the on/off drawable; on devices older than Lollipop it also sets a 20dp left inset,
	 * converted to pixels by GeoUtils.dpToPx, and zeroes the other three paddings.
	 */
	private void setButtonBackground(View v, int res) {
		v.setBackgroundResource(res);
		int d = (int) GeoUtils.dpToPx(ActivityMenuOption.this, 20.0F);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			v.setPadding(d, 0, 0, 0);
	}

	/**
	 * Opens the sound chooser. allocSound selects which setting and label the chosen id updates:
	 * false for the order sound, true for the allocation sound.
	 */
	private void showValuePicker(final Boolean allocSound) {
		DialogUtils.showSoundSelect(ActivityMenuOption.this, allocSound, new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... result) {
				if (result != null) {
					// Only a single-element result is applied; null or any other length leaves the
					// setting unchanged.
					if (result.length == 1) {
						// Unboxes the result to int, so a non-Integer element would throw
						// ClassCastException inside the callback.
						int soundId = (int) result[0];
						if (!allocSound) {
							soundText.setText(AppState.preferences.getSoundName(soundId));
							settings.setOrderSoundId(soundId);
						} else {
							allocSoundText.setText(AppState.preferences.getSoundName(soundId));
							settings.setAllocOrderSoundId(soundId);
						}
					}
				}
			}
		});
	}

	/**
	 * Maps the checked radio in either group to use type 0 or 1; ids of other buttons are ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (settings == null) return;

		if (group == vibrationGroup) {
			if (checkedId == vibrationRadio1.getId())
				settings.setOrderVibrationUseType(0);
			else if (checkedId == vibrationRadio2.getId())
				settings.setOrderVibrationUseType(1);
		} else if (group == soundGroup) {
			if (checkedId == soundRadio1.getId())
				settings.setOrderSoundUseType(0);
			else if (checkedId == soundRadio2.getId())
				settings.setOrderSoundUseType(1);
		}
	}

	/**
	 * One handler serves every clickable control, dispatching on view id. Each toggle branch flips
	 * the flag through its setter, then reads the field back to choose the drawable, so the button
	 * shows whatever the setter stored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == soundChoiceLayout.getId()) {
			showValuePicker(false);
		} else if (v.getId() == allocSoundChoiceLayout.getId()) {
			showValuePicker(true);
		} else if (v.getId() == vibrationButton.getId()) {
			settings.setOrderVibration(!settings.orderVibration);
			if (settings.orderVibration) {
				// vibrate(1000) gives a one-second sample vibration as feedback when vibration is
				// turned on.
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(1000);
				setButtonBackground(vibrationButton, R.drawable.button_setting_on_bg);
			} else
				setButtonBackground(vibrationButton, R.drawable.button_setting_off_bg);
		} else if (v.getId() == soundButton.getId()) {
			settings.setOrderSound(!settings.orderSound);
			if (settings.orderSound) {
				soundChoiceLayout.setVisibility(View.VISIBLE);
				setButtonBackground(soundButton, R.drawable.button_setting_on_bg);
			} else {
				soundChoiceLayout.setVisibility(View.GONE);
				setButtonBackground(soundButton, R.drawable.button_setting_off_bg);
			}
		} else if (v.getId() == allocSoundButton.getId()) {
			settings.setAllocOrderSound(!settings.allocOrderSound);
			if (settings.allocOrderSound) {
				allocSoundChoiceLayout.setVisibility(View.VISIBLE);
				setButtonBackground(allocSoundButton, R.drawable.button_setting_on_bg);
			} else {
				allocSoundChoiceLayout.setVisibility(View.GONE);
				setButtonBackground(allocSoundButton, R.drawable.button_setting_off_bg);
			}
		} else if (v.getId() == backgroundOrderViewButton.getId()) {
			settings.setBackgroundOrderView(!settings.backgroundOrderView);
			if (settings.backgroundOrderView) {
                // When getCapital() returns 1, a short notice is shown, but the option stays
                // enabled. The same check is repeated in the two order-list branches below.
                if (HelpManager.getInstance().getCapital() == 1) {
                    Toast.makeText(
                            getApplicationContext(),
                            "수도권은 아직 지원되지 않습니다.",
                            Toast.LENGTH_SHORT).show();
                }
				setButtonBackground(backgroundOrderViewButton, R.drawable.button_setting_on_bg);
			} else {
				setButtonBackground(backgroundOrderViewButton, R.drawable.button_setting_off_bg);
			}
		} else if (v.getId() == orderlistOrderViewButton.getId()) {
			settings.setOrderlistOrderView(!settings.orderlistOrderView);
			if (settings.orderlistOrderView) {
                if (HelpManager.getInstance().getCapital() == 1) {
                    Toast.makeText(
                            getApplicationContext(),
                            "수도권은 아직 지원되지 않습니다.",
                            Toast.LENGTH_SHORT).show();
                }
				setButtonBackground(orderlistOrderViewButton, R.drawable.button_setting_on_bg);
			} else {
				setButtonBackground(orderlistOrderViewButton, R.drawable.button_setting_off_bg);
			}
		} else if (v.getId() == orderlistDirectAllocateButton.getId()) {
			settings.setOrderlistDirectAllocate(!settings.orderlistDirectAllocate);
			if (settings.orderlistDirectAllocate) {
                if (HelpManager.getInstance().getCapital() == 1) {
                    Toast.makeText(
                            getApplicationContext(),
                            "수도권은 아직 지원되지 않습니다.",
                            Toast.LENGTH_SHORT).show();
                }
				setButtonBackground(orderlistDirectAllocateButton, R.drawable.button_setting_on_bg);
			} else {
				setButtonBackground(orderlistDirectAllocateButton, R.drawable.button_setting_off_bg);
			}
		} else if (v.getId() == nfcShuttleButton.getId()) {
			// The flag is flipped before saveVibrationAsync runs, so the background task sends the
			// new value.
			settings.setNfcShuttle(!settings.nfcShuttle);
			if (settings.nfcShuttle) {
				setButtonBackground(nfcShuttleButton, R.drawable.button_setting_on_bg);
			} else {
				setButtonBackground(nfcShuttleButton, R.drawable.button_setting_off_bg);
			}
			saveVibrationAsync();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 부모 뷰를 바꾸지 않고 Xml 레이아웃 파일을 코드로 생성
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and then added to bodyLayout, inherited from BaseMenuActivity,
		// so the layout's own root parameters are not applied against a parent.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_menu_option, null);
		bodyLayout.addView(layout);
		setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

		// 상단 Fragment를 변경
		settingFragment = new TopFragment();
		// Replaces the top bar; onResume later switches it to back mode and sets the title.
		showTopFragment(settingFragment);

		// 조건에 따라 주문목록 관련 항목을 표시하거나 숨긴다.
		RelativeLayout orderlistOrderViewLayout = (RelativeLayout) this.findViewById(R.id.rlOrder1);
		LinearLayout orderlistOrderViewLine = (LinearLayout) this.findViewById(R.id.llOrder1);
		RelativeLayout orderlistDirectAllocateLayout = (RelativeLayout) this.findViewById(R.id.rlOrder2);
		LinearLayout orderlistDirectAllocateLine = (LinearLayout) this.findViewById(R.id.llOrder2);

		// The order-list rows stay visible only when resetLogin succeeds and the "OrderList"
		// preference is true (it defaults to true). If resetLogin fails, both rows are hidden. If
		// it throws, the rows keep whatever visibility the layout file gives them.
		try {
			boolean result = HelpManager.getInstance().resetLogin();
			if (result) {
				if (PrefsHelper.getBooleanPref(this, "OrderList", true)) {
					orderlistOrderViewLayout.setVisibility(RelativeLayout.VISIBLE);
					orderlistOrderViewLine.setVisibility(LinearLayout.VISIBLE);
					orderlistDirectAllocateLayout.setVisibility(RelativeLayout.VISIBLE);
					orderlistDirectAllocateLine.setVisibility(LinearLayout.VISIBLE);
				} else {
					orderlistOrderViewLayout.setVisibility(RelativeLayout.GONE);
					orderlistOrderViewLine.setVisibility(LinearLayout.GONE);
					orderlistDirectAllocateLayout.setVisibility(RelativeLayout.GONE);
					orderlistDirectAllocateLine.setVisibility(LinearLayout.GONE);
				}
			} else {
				orderlistOrderViewLayout.setVisibility(RelativeLayout.GONE);
				orderlistOrderViewLine.setVisibility(LinearLayout.GONE);
				orderlistDirectAllocateLayout.setVisibility(RelativeLayout.GONE);
				orderlistDirectAllocateLine.setVisibility(LinearLayout.GONE);
			}
		} catch (Exception ex) {
			AppLog.logException(ex);
		}

		// Several container views found here are local only and are not used further in this
		// method.
		RelativeLayout orderShowTimeLayout = (RelativeLayout) this.findViewById(R.id.rlOrderShowTime);
		orderShowTimeView = (TextView) this.findViewById(R.id.txtOrderShowTime);

		LinearLayout vibrationLayout = (LinearLayout) this.findViewById(R.id.llVibration);
		vibrationButton = (Button) this.findViewById(R.id.btnVibration);
		LinearLayout vibrationSelectLayout = (LinearLayout) this.findViewById(R.id.llVibrationSelect);
		vibrationGroup = (RadioGroup) this.findViewById(R.id.rgVibration);
		vibrationRadio1 = (RadioButton) this.findViewById(R.id.radioVib1);
		vibrationRadio2 = (RadioButton) this.findViewById(R.id.radioVib2);

		LinearLayout soundLayout = (LinearLayout) this.findViewById(R.id.llSound);
		soundButton = (Button) this.findViewById(R.id.btnSound);
		soundChoiceLayout = (RelativeLayout) this.findViewById(R.id.rlSoundChoice);
		soundText = (TextView) this.findViewById(R.id.txtSound);
		LinearLayout soundSelectLayout = (LinearLayout) this.findViewById(R.id.llSoundSelect);
		soundGroup = (RadioGroup) this.findViewById(R.id.rgSound);
		soundRadio1 = (RadioButton) this.findViewById(R.id.radioSound1);
		soundRadio2 = (RadioButton) this.findViewById(R.id.radioSound2);

		LinearLayout allocSoundLayout = (LinearLayout) this.findViewById(R.id.llAllocOrderSound);
		allocSoundButton = (Button) this.findViewById(R.id.btnAllocOrderSound);
		allocSoundChoiceLayout = (RelativeLayout) this.findViewById(R.id.rlAllocOrderSoundChoice);
		allocSoundText = (TextView) this.findViewById(R.id.txtAllocOrderSound);

		// The order-list buttons are looked up and get listeners even when their rows are hidden,
		// so the click handler never sees a null field.
		backgroundOrderViewButton = (Button) findViewById(R.id.btnBackgroundOrderView);
		orderlistOrderViewButton = (Button) findViewById(R.id.btnOrderlistOrderView);
		orderlistDirectAllocateButton = (Button) findViewById(R.id.btnOrderlistDirectAllocate);
		nfcShuttleButton = (Button) findViewById(R.id.btnNFCShuttle);

		vibrationButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		allocSoundButton.setOnClickListener(this);
		backgroundOrderViewButton.setOnClickListener(this);
		orderlistOrderViewButton.setOnClickListener(this);
		orderlistDirectAllocateButton.setOnClickListener(this);
		nfcShuttleButton.setOnClickListener(this);
		// Listeners are registered before onResume runs, so the setChecked calls in
		// updateSettingViews go through onCheckedChanged.
		vibrationGroup.setOnCheckedChangeListener(this);
		soundGroup.setOnCheckedChangeListener(this);
		soundChoiceLayout.setOnClickListener(this);
		allocSoundChoiceLayout.setOnClickListener(this);
	}

	/**
	 * Refreshes the top bar and all controls on every return to the screen, before the superclass
	 * resume.
	 */
	@Override
	protected void onResume() {
		settingFragment.setBackMode(true);
		settingFragment.showTitle(false, getString(R.string.lnb_setting));

		pendingFlag.booleanValue();

		updateSettingViews();

		super.onResume();
	}
}
