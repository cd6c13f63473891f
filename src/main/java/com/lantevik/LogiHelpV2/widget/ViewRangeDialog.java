/*
 * Builds and runs a settings dialog for an order view range and three shuttle distances, each
 * shown as a number plus a unit and changed in 100 m or 1 km steps by long-press buttons. The
 * constructor reads the order bounds and current value from the HelpManager singleton and takes
 * the shuttle values from the caller. It also attaches this listener to every button found in the
 * layout and fills the labels. onLongPressed clamps step and shortcut changes and applies them
 * through the set methods, which keep each field and its labels in step. OK writes the order range
 * back and hands the shuttle values to the callback. Shortcut buttons can be rewritten through
 * editShortcut, and their labels are kept in preferences.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.PrefsHelper;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.HelpManager;

public class ViewRangeDialog implements LongPressedButton.OnLongPressListener {

	/**
	 * Context used to build the dialogs and to read strings and shortcut preferences.
	 */
	private Context context = null;
	private MessageDialog dialog = null;
	/**
	 * Receives the come, bell and vib ranges, in that order, when OK is pressed.
	 */
	private MessageDialog.ResultCallback callback = null;

	/**
	 * Bounds of the order range in metres, read once from HelpManager; the step buttons keep
	 * orderRange inside them.
	 */
	private int orderRangeMin;
	private int orderRangeMax;
	/**
	 * Current order range in metres; it starts from HelpManager's value rather than from a
	 * constructor argument.
	 */
	private int orderRange;
	/**
	 * Shuttle distances in metres. The step buttons keep the come range within 1000 to 10000. They
	 * keep bell and vib between 0 and the come range, so lowering the come range drags them down
	 * with it.
	 */
	private int shuttleComeRange;
	private int shuttleBellRange;
	private int shuttleVibRange;

	private LinearLayout orderRangeLayout;

	private TextView orderRangeText;
	private TextView orderRangeUnitText;
	private TextView shuttleComeRangeText;
	private TextView shuttleComeRangeUnitText;
	private TextView shuttleBellRangeText;
	private TextView shuttleBellRangeUnitText;
	private TextView shuttleVibRangeText;
	private TextView shuttleVibRangeUnitText;

	/**
	 * The label text of a shortcut button is both shown and parsed back into a distance, so it
	 * must stay in the form "<number>km" or "<number>m".
	 */
	private Button orderShortcutButton1;
	private Button orderShortcutButton2;
	private Button orderShortcutButton3;
	private Button shuttleComeShortcutButton1;
	private Button shuttleComeShortcutButton2;
	private Button shuttleComeShortcutButton3;

	/**
	 * True while a shortcut-overwrite confirmation is pending; onShortcutLongPressed ignores
	 * shortcut presses until confirm or cancel resets it.
	 */
	private boolean isEditingShortcut = false;

	private TextView distanceLabel;
	private TextView alarmLabel;

	/**
	 * _isAlarm only controls whether the alarm block is visible.
	 */
	public ViewRangeDialog(Context context, int shuttleComeRange, int shuttleBellRange, int shuttleVibRange, boolean _isAlarm, MessageDialog.ResultCallback callback) {
		this.context = context;
		orderRangeMin = HelpManager.getInstance().getMinAllocRange();
		orderRangeMax = HelpManager.getInstance().getMaxAllocRange();
		orderRange = HelpManager.getInstance().getMaxAllocDistance();
		this.shuttleComeRange = shuttleComeRange;
		this.shuttleBellRange = shuttleBellRange;
		this.shuttleVibRange = shuttleVibRange;
		this.callback = callback;

		dialog = new MessageDialog(this.context);
		dialog.setTitle(R.string.dialog_title_setting_view_range);
		dialog.setContentView(R.layout.dialog_setting_view_range);
        dialog.setWidthDp(280.0F);
		dialog.setCancelAction(true, null);
		dialog.showCancelButton(true);

		dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first. Only if a callback was given is the order range
				// persisted and the shuttle values reported; with no callback the order change is
				// not stored.
				dialog.dismiss();
				if (ViewRangeDialog.this.callback != null) {
					HelpManager.getInstance().setMaxAllocDistance(orderRange);
					ViewRangeDialog.this.callback.onResult(ViewRangeDialog.this.shuttleComeRange, ViewRangeDialog.this.shuttleBellRange, ViewRangeDialog.this.shuttleVibRange);
				}
			}
		});
		dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes live only in this object's fields, so cancelling stores and reports
				// nothing.
				dialog.dismiss();
			}
		});

		// The alarm block is optional in the layout; if it is present, it is shown only when
		// _isAlarm is true.
		View alarmLy = dialog.contents.findViewById(R.id.lyAlarm);
		if(alarmLy != null) {
			alarmLy.setVisibility(_isAlarm?View.VISIBLE:View.GONE);
		}

		orderRangeLayout = (LinearLayout)dialog.contents.findViewById(R.id.llOrderRange);
		// When getCapital() returns 1, the order range row is hidden. The order fields are still
		// loaded, and the OK path still writes orderRange back.
		if (HelpManager.getInstance().getCapital() == 1) {
			orderRangeLayout.setVisibility(View.GONE);
		}
		else {
			orderRangeLayout.setVisibility(View.VISIBLE);
		}

		// Each step button is attached only if the layout contains it. Any view with these ids
		// must be a LongPressedButton, because it is cast to register this listener.
		View btnOrderDecViewRangeKM = dialog.contents.findViewById(R.id.btnOrderDecViewRangeKM);
		if(btnOrderDecViewRangeKM != null) {
			((LongPressedButton)btnOrderDecViewRangeKM).setOnLongPressListener(this);
		}
		View btnOrderDecViewRangeM = dialog.contents.findViewById(R.id.btnOrderDecViewRangeM);
		if(btnOrderDecViewRangeM != null) {
			((LongPressedButton)btnOrderDecViewRangeM).setOnLongPressListener(this);
		}
		View btnOrderIncViewRangeKM = dialog.contents.findViewById(R.id.btnOrderIncViewRangeKM);
		if(btnOrderIncViewRangeKM != null) {
			((LongPressedButton)btnOrderIncViewRangeKM).setOnLongPressListener(this);
		}
		View btnOrderIncViewRangeM = dialog.contents.findViewById(R.id.btnOrderIncViewRangeM);
		if(btnOrderIncViewRangeM != null) {
			((LongPressedButton)btnOrderIncViewRangeM).setOnLongPressListener(this);
		}
		orderRangeText = (TextView)dialog.contents.findViewById(R.id.textOrderViewRange);
		orderRangeUnitText = (TextView)dialog.contents.findViewById(R.id.textOrderViewRangeUnit);

		View btnShuttleComeDecViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeDecViewRangeKM);
		if(btnShuttleComeDecViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeDecViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeDecViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeDecViewRangeM);
		if(btnShuttleComeDecViewRangeM != null) {
			((LongPressedButton)btnShuttleComeDecViewRangeM).setOnLongPressListener(this);
		}
		View btnShuttleComeIncViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeIncViewRangeKM);
		if(btnShuttleComeIncViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeIncViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeIncViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeIncViewRangeM);
		if(btnShuttleComeIncViewRangeM != null) {
			((LongPressedButton)btnShuttleComeIncViewRangeM).setOnLongPressListener(this);
		}
		shuttleComeRangeText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeViewRange);
		shuttleComeRangeUnitText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeViewRangeUnit);

		View btnShuttleComeBellDecViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeBellDecViewRangeKM);
		if(btnShuttleComeBellDecViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeBellDecViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeBellDecViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeBellDecViewRangeM);
		if(btnShuttleComeBellDecViewRangeM != null) {
			((LongPressedButton)btnShuttleComeBellDecViewRangeM).setOnLongPressListener(this);
		}
		View btnShuttleComeBellIncViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeBellIncViewRangeKM);
		if(btnShuttleComeBellIncViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeBellIncViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeBellIncViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeBellIncViewRangeM);
		if(btnShuttleComeBellIncViewRangeM != null) {
			((LongPressedButton)btnShuttleComeBellIncViewRangeM).setOnLongPressListener(this);
		}
		shuttleBellRangeText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeBellViewRange);
		shuttleBellRangeUnitText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeBellViewRangeUnit);

		View btnShuttleComeVibDecViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeVibDecViewRangeKM);
		if(btnShuttleComeVibDecViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeVibDecViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeVibDecViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeVibDecViewRangeM);
		if(btnShuttleComeVibDecViewRangeM != null) {
			((LongPressedButton)btnShuttleComeVibDecViewRangeM).setOnLongPressListener(this);
		}
		View btnShuttleComeVibIncViewRangeKM = dialog.contents.findViewById(R.id.btnShuttleComeVibIncViewRangeKM);
		if(btnShuttleComeVibIncViewRangeKM != null) {
			((LongPressedButton)btnShuttleComeVibIncViewRangeKM).setOnLongPressListener(this);
		}
		View btnShuttleComeVibIncViewRangeM = dialog.contents.findViewById(R.id.btnShuttleComeVibIncViewRangeM);
		if(btnShuttleComeVibIncViewRangeM != null) {
			((LongPressedButton)btnShuttleComeVibIncViewRangeM).setOnLongPressListener(this);
		}
		shuttleVibRangeText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeVibViewRange);
		shuttleVibRangeUnitText = (TextView)dialog.contents.findViewById(R.id.textShuttleComeVibViewRangeUnit);

		// The shortcut fields are typed as Button, but the layout must supply LongPressedButton
		// instances, since they are cast to register long presses.
		orderShortcutButton1 = (Button)dialog.contents.findViewById(R.id.btnOrderShortcut1);
		if(orderShortcutButton1 != null) {
			((LongPressedButton)orderShortcutButton1).setOnLongPressListener(this);
		}
		orderShortcutButton2 = (Button)dialog.contents.findViewById(R.id.btnOrderShortcut2);
		if(orderShortcutButton2 != null) {
			((LongPressedButton)orderShortcutButton2).setOnLongPressListener(this);
		}
		orderShortcutButton3 = (Button)dialog.contents.findViewById(R.id.btnOrderShortcut3);
		if(orderShortcutButton3 != null) {
			((LongPressedButton)orderShortcutButton3).setOnLongPressListener(this);
		}
		shuttleComeShortcutButton1 = (Button)dialog.contents.findViewById(R.id.btnShuttleComeShortcut1);
		if(shuttleComeShortcutButton1 != null) {
			((LongPressedButton)shuttleComeShortcutButton1).setOnLongPressListener(this);
		}
		shuttleComeShortcutButton2 = (Button)dialog.contents.findViewById(R.id.btnShuttleComeShortcut2);
		if(shuttleComeShortcutButton2 != null) {
			((LongPressedButton)shuttleComeShortcutButton2).setOnLongPressListener(this);
		}
		shuttleComeShortcutButton3 = (Button)dialog.contents.findViewById(R.id.btnShuttleComeShortcut3);
		if(shuttleComeShortcutButton3 != null) {
			((LongPressedButton)shuttleComeShortcutButton3).setOnLongPressListener(this);
		}
        // formatDistanceParts returns a two-element array, number text then unit text. The order
        // range passes orderRangeMax as its second argument, while the shuttle values pass the
        // fixed upper bound 10000.
        final String[] orderRangeParts = AppUtils.formatDistanceParts(orderRange, orderRangeMax);
        orderRangeText.setText(orderRangeParts[0]);
        orderRangeUnitText.setText(orderRangeParts[1]);
        final String[] shuttleComeRangeParts = AppUtils.formatDistanceParts(shuttleComeRange, 10000);
        shuttleComeRangeText.setText(shuttleComeRangeParts[0]);
        shuttleComeRangeUnitText.setText(shuttleComeRangeParts[1]);
        final String[] shuttleComeBellRangeParts = AppUtils.formatDistanceParts(shuttleBellRange, 10000);
        shuttleBellRangeText.setText(shuttleComeBellRangeParts[0]);
        shuttleBellRangeUnitText.setText(shuttleComeBellRangeParts[1]);
        final String[] shuttleComeVibRangeParts = AppUtils.formatDistanceParts(shuttleVibRange, 10000);
        shuttleVibRangeText.setText(shuttleComeVibRangeParts[0]);
        shuttleVibRangeUnitText.setText(shuttleComeVibRangeParts[1]);

		// Shortcut labels come from preferences, with defaults 2km, 3km and 5km. editShortcut
		// writes to the same keys, so renaming a key here means renaming it there too.
		orderShortcutButton1.setText(PrefsHelper.getStringPref(context, "OrderViewRangeShortcut1", "2km"));
		orderShortcutButton2.setText(PrefsHelper.getStringPref(context, "OrderViewRangeShortcut2", "3km"));
		orderShortcutButton3.setText(PrefsHelper.getStringPref(context, "OrderViewRangeShortcut3", "5km"));
		shuttleComeShortcutButton1.setText(PrefsHelper.getStringPref(context, "ShuttleComeViewRangeShortcut1", "2km"));
		shuttleComeShortcutButton2.setText(PrefsHelper.getStringPref(context, "ShuttleComeViewRangeShortcut2", "3km"));
		shuttleComeShortcutButton3.setText(PrefsHelper.getStringPref(context, "ShuttleComeViewRangeShortcut3", "5km"));

		distanceLabel = (TextView)dialog.contents.findViewById(R.id.tvDistance);
		alarmLabel = (TextView)dialog.contents.findViewById(R.id.tvAlarm);
		// The same getCapital() == 1 test as above selects the alternative label strings.
		if (HelpManager.getInstance().getCapital() == 1) {
			distanceLabel.setText(context.getString(R.string.shuttle_distance_setting_cyclebus));
			alarmLabel.setText(context.getString(R.string.shuttle_access_alarm_setting_cyclebus));
		}
		else {
			distanceLabel.setText(context.getString(R.string.shuttle_distance_setting));
			alarmLabel.setText(context.getString(R.string.shuttle_access_alarm_setting));
		}

		isEditingShortcut = false;
	}

	/**
	 * Each set method updates the field and both of its labels together. editShortcut relies on
	 * this, because it copies the label text rather than the field.
	 */
	private void setOrderRange(int range) {
		orderRange = range;
        final String[] orderRange1Parts = AppUtils.formatDistanceParts(range, orderRangeMax);
        orderRangeText.setText(orderRange1Parts[0]);
        orderRangeUnitText.setText(orderRange1Parts[1]);
	}

	private void setShuttleVibRange(int range) {
		shuttleVibRange = range;
        final String[] shuttleVibRangeParts = AppUtils.formatDistanceParts(range, 10000);
        shuttleVibRangeText.setText(shuttleVibRangeParts[0]);
        shuttleVibRangeUnitText.setText(shuttleVibRangeParts[1]);
	}

	/**
	 * Lowering the come range caps bell and vib at the new value. For example, with come 3000,
	 * bell 2500 and vib 1200, setting 2000 gives bell 2000 and leaves vib at 1200. Raising the
	 * come range changes neither.
	 */
	private void setShuttleComeRange(int range) {
		shuttleComeRange = range;
        final String[] shuttleCome1RangeParts = AppUtils.formatDistanceParts(range, 10000);
        shuttleComeRangeText.setText(shuttleCome1RangeParts[0]);
        shuttleComeRangeUnitText.setText(shuttleCome1RangeParts[1]);
		if (shuttleBellRange > range) {
			setShuttleBellRange(range);
		}
		if (shuttleVibRange > range) {
			setShuttleVibRange(range);
		}
	}

	private void setShuttleBellRange(int range) {
		shuttleBellRange = range;
        final String[] shuttleBellBellRangeParts = AppUtils.formatDistanceParts(range, 10000);
        shuttleBellRangeText.setText(shuttleBellBellRangeParts[0]);
        shuttleBellRangeUnitText.setText(shuttleBellBellRangeParts[1]);
	}

	@Override
	public void onLongPressed(View v) {
		// M buttons step by 100 m and KM buttons by 1000 m, clamped to the range bounds; a clamped
		// value equal to the current one is not reapplied. For example, order 4700 with max 5000
		// and a KM increase gives min(5000, 5700) = 5000, and a second press yields 5000 again and
		// is skipped.
		if(v.getId() == R.id.btnOrderDecViewRangeM){
			int distance = Math.max(orderRangeMin, orderRange - 100);
			if(distance != orderRange) {
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderIncViewRangeM){
			int distance = Math.min(orderRangeMax, orderRange + 100);
			if(distance != orderRange) {
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderDecViewRangeKM){
			int distance = Math.max(orderRangeMin, orderRange - 1000);
			if(distance != orderRange) {
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderIncViewRangeKM){
			int distance = Math.min(orderRangeMax, orderRange + 1000);
			if(distance != orderRange) {
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeDecViewRangeM){
			// The come range does not drop below 1000 m: from 1050, a 100 m decrease gives
			// max(1000, 950) = 1000.
			int distance = Math.max(1000, shuttleComeRange - 100);
			if(distance != shuttleComeRange) {
				setShuttleComeRange(distance);
				// Bell and vib are capped at the new come range here as well as inside
				// setShuttleComeRange.
				distance = Math.min(shuttleComeRange, shuttleBellRange);
				if(distance != shuttleBellRange) {
					setShuttleBellRange(distance);
				}
				distance = Math.min(shuttleComeRange, shuttleVibRange);
				if(distance != shuttleVibRange) {
					setShuttleVibRange(distance);
				}
			}
		} else if(v.getId() == R.id.btnShuttleComeIncViewRangeM){
			// Raising the come range stops at 10000 m and leaves bell and vib as they are.
			int distance = Math.min(10000, shuttleComeRange + 100);
			if(distance != shuttleComeRange) {
				setShuttleComeRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeDecViewRangeKM){
			int distance = Math.max(1000, shuttleComeRange - 1000);
			if(distance != shuttleComeRange) {
				setShuttleComeRange(distance);
				distance = Math.min(shuttleComeRange, shuttleBellRange);
				if(distance != shuttleBellRange) {
					setShuttleBellRange(distance);
				}
				distance = Math.min(shuttleComeRange, shuttleVibRange);
				if(distance != shuttleVibRange) {
					setShuttleVibRange(distance);
				}
			}
		} else if(v.getId() == R.id.btnShuttleComeIncViewRangeKM){
			int distance = Math.min(10000, shuttleComeRange + 1000);
			if(distance != shuttleComeRange) {
				setShuttleComeRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeBellDecViewRangeM){
			// Bell decreases stop at 0 m and increases stop at the current come range. For
			// example, with come 2000 and bell 1500, a KM increase gives min(2000, 2500) = 2000.
			int distance = Math.max(0, shuttleBellRange - 100);
			if(distance != shuttleBellRange) {
				setShuttleBellRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeBellIncViewRangeM){
			int distance = Math.min(shuttleComeRange, shuttleBellRange + 100);
			if(distance != shuttleBellRange) {
				setShuttleBellRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeBellDecViewRangeKM){
			int distance = Math.max(0, shuttleBellRange - 1000);
			if(distance != shuttleBellRange) {
				setShuttleBellRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeBellIncViewRangeKM){
			int distance = Math.min(shuttleComeRange, shuttleBellRange + 1000);
			if(distance != shuttleBellRange) {
				setShuttleBellRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeVibDecViewRangeM){
			// The vib range follows the same limits as bell, 0 up to the come range.
			int distance = Math.max(0, shuttleVibRange - 100);
			if(distance != shuttleVibRange) {
				setShuttleVibRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeVibIncViewRangeM){
			int distance = Math.min(shuttleComeRange, shuttleVibRange + 100);
			if(distance != shuttleVibRange) {
				setShuttleVibRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeVibDecViewRangeKM){
			int distance = Math.max(0, shuttleVibRange - 1000);
			if(distance != shuttleVibRange) {
				setShuttleVibRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeVibIncViewRangeKM){
			int distance = Math.min(shuttleComeRange, shuttleVibRange + 1000);
			if(distance != shuttleVibRange) {
				setShuttleVibRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderShortcut1){
			// Applying a shortcut parses its label. The "km" test must come first, because "km"
			// also contains "m". "1.5km" becomes 1.5f * 1000 = 1500, and "800m" becomes 800.
			String text = (String) orderShortcutButton1.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setOrderRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderShortcut2){
			String text = (String) orderShortcutButton2.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setOrderRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnOrderShortcut3){
			String text = (String) orderShortcutButton3.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setOrderRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setOrderRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut1){
			// Shuttle shortcuts go through setShuttleComeRange, so they also cap bell and vib at
			// the new come distance.
			String text = (String) shuttleComeShortcutButton1.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setShuttleComeRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setShuttleComeRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut2){
			String text = (String) shuttleComeShortcutButton2.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setShuttleComeRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setShuttleComeRange(distance);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut3){
			String text = (String) shuttleComeShortcutButton3.getText();
			if (text.contains("km")) {
				int distance = (int) (Float.parseFloat(text.replace("km", "")) * 1000f);
				setShuttleComeRange(distance);
			} else {
				int distance = Integer.parseInt(text.replace("m", ""));
				setShuttleComeRange(distance);
			}
		}
	}

	@Override
	public void onShortcutLongPressed(View v) {
		// Long presses on shortcut buttons open the overwrite confirmation. Ids 100 to 102 stand
		// for order shortcuts 1 to 3, and 103 to 105 for shuttle shortcuts 1 to 3. Any other
		// button falls through to the normal step handling.
		if(v.getId() == R.id.btnOrderShortcut1){
			if (!isEditingShortcut) {
				editShortcut(100);
			}
		} else if(v.getId() == R.id.btnOrderShortcut2){
			if (!isEditingShortcut) {
				editShortcut(101);
			}
		} else if(v.getId() == R.id.btnOrderShortcut3){
			if (!isEditingShortcut) {
				editShortcut(102);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut1){
			if (!isEditingShortcut) {
				editShortcut(103);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut2){
			if (!isEditingShortcut) {
				editShortcut(104);
			}
		} else if(v.getId() == R.id.btnShuttleComeShortcut3){
			if (!isEditingShortcut) {
				editShortcut(105);
			}
		} else {
			onLongPressed(v);
		}
	}

	// Asks for confirmation, then stores the currently shown range as the given shortcut
	private void editShortcut(final int shortcutId){
		// On confirm, the visible number text and unit text are joined; for example, "3" and "km"
		// give "3km". The result is shown on the chosen button and stored under its preference
		// key, in the form that onLongPressed parses back.
		MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... result) {
				if (shortcutId == 100){
					orderRangeText.getText();
					orderRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)orderRangeText.getText());
					sb.append((CharSequence)orderRangeUnitText.getText());
					orderShortcutButton1.setText(sb.toString());
					PrefsHelper.putStringPref(context, "OrderViewRangeShortcut1", sb.toString());
				}
				else if (shortcutId == 101) {
					orderRangeText.getText();
					orderRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)orderRangeText.getText());
					sb.append((CharSequence)orderRangeUnitText.getText());
					orderShortcutButton2.setText(sb.toString());
					PrefsHelper.putStringPref(context, "OrderViewRangeShortcut2", sb.toString());
				}
				else if (shortcutId == 102) {
					orderRangeText.getText();
					orderRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)orderRangeText.getText());
					sb.append((CharSequence)orderRangeUnitText.getText());
					orderShortcutButton3.setText(sb.toString());
					PrefsHelper.putStringPref(context, "OrderViewRangeShortcut3", sb.toString());
				}
				else if (shortcutId == 103){
					shuttleComeRangeText.getText();
					shuttleComeRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)shuttleComeRangeText.getText());
					sb.append((CharSequence)shuttleComeRangeUnitText.getText());
					shuttleComeShortcutButton1.setText(sb.toString());
					PrefsHelper.putStringPref(context, "ShuttleComeViewRangeShortcut1", sb.toString());
				}
				else if (shortcutId == 104){
					shuttleComeRangeText.getText();
					shuttleComeRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)shuttleComeRangeText.getText());
					sb.append((CharSequence)shuttleComeRangeUnitText.getText());
					shuttleComeShortcutButton2.setText(sb.toString());
					PrefsHelper.putStringPref(context, "ShuttleComeViewRangeShortcut2", sb.toString());
				}
				else if (shortcutId == 105){
					shuttleComeRangeText.getText();
					shuttleComeRangeUnitText.getText();
					StringBuilder sb = new StringBuilder((CharSequence)shuttleComeRangeText.getText());
					sb.append((CharSequence)shuttleComeRangeUnitText.getText());
					shuttleComeShortcutButton3.setText(sb.toString());
					PrefsHelper.putStringPref(context, "ShuttleComeViewRangeShortcut3", sb.toString());
				}
				// Cleared after confirming any id, so the next shortcut long press is accepted
				// again.
				isEditingShortcut = false;
			}
		};

		// Cancel only clears the pending flag; the button label and the stored preference stay
		// unchanged.
		MessageDialog.ResultCallback cancelCallback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... args) {
				isEditingShortcut = false;
			}};
		// The pending flag is set right after the confirmation is requested; the two callbacks
		// above are the only places that clear it.
		DialogUtils.showSimpleDialog(context, context.getString(R.string.dialog_title), context.getString(R.string.shortcut_range_distance), 
				true, true, callback, cancelCallback);
		isEditingShortcut = true;
	}
	
	/**
	 * Shows the dialog built by the constructor; values leave only through the OK callback.
	 */
	public void show() {
		dialog.show();
	}
}
