/*
 * Runs a wait-time dialog whose twelve radio buttons sit in two RadioGroups that behave as one:
 * checking a button in one group clears the other. The constructor wires the OK and cancel buttons
 * to onClick and preselects radio1. onCheckedChanged records the chosen id and label and bolds the
 * chosen button. OK passes the label without "분" to the confirm callback, cancel calls the cancel
 * callback, and both then dismiss the dialog.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.res.ResourcesCompat;

import com.lantevik.LogiHelpV2.R;

public class WaitTimeDialogHelper implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private MessageDialog dialog = null;
	private RadioGroup group1 = null;
	private RadioGroup group2 = null;
	/**
	 * The last accepted id; it stops the re-entrant callbacks fired by clearCheck and group.check
	 * from being handled twice.
	 */
	private int checkedId = 0;
	private String selectedText = null;
	private MessageDialog.ResultCallback cancelCallback = null;
	private MessageDialog.ResultCallback confirmCallback = null;

	public WaitTimeDialogHelper(Context context, String title, MessageDialog.ResultCallback okProc, MessageDialog.ResultCallback cancelProc) {
		confirmCallback = okProc;
		cancelCallback = cancelProc;
		dialog = new MessageDialog(context);
		dialog.setTitle(title);
		dialog.setIcon(true, ResourcesCompat.getDrawable(context.getResources(), R.drawable.popup_waiting_ico, null));
		dialog.setContentView(R.layout.dialog_wait_time);
		dialog.setWidthDp(250.0f);
		dialog.setCancelAction(true, null);
		dialog.showCancelButton(true);

		group1 = (RadioGroup) dialog.contents.findViewById(R.id.radiogroup1);
		RadioButton timeRadio1 = (RadioButton) dialog.contents.findViewById(R.id.radio1);
		RadioButton timeRadio2 = (RadioButton) dialog.contents.findViewById(R.id.radio2);
		RadioButton timeRadio3 = (RadioButton) dialog.contents.findViewById(R.id.radio3);
		RadioButton timeRadio4 = (RadioButton) dialog.contents.findViewById(R.id.radio4);
		RadioButton timeRadio5 = (RadioButton) dialog.contents.findViewById(R.id.radio5);
		RadioButton timeRadio6 = (RadioButton) dialog.contents.findViewById(R.id.radio6);
		group2 = (RadioGroup) dialog.contents.findViewById(R.id.radiogroup2);
		RadioButton timeRadio7 = (RadioButton) dialog.contents.findViewById(R.id.radio7);
		RadioButton timeRadio8 = (RadioButton) dialog.contents.findViewById(R.id.radio8);
		RadioButton timeRadio9 = (RadioButton) dialog.contents.findViewById(R.id.radio9);
		RadioButton timeRadio10 = (RadioButton) dialog.contents.findViewById(R.id.radio10);
		RadioButton timeRadio11 = (RadioButton) dialog.contents.findViewById(R.id.radio11);
		RadioButton timeRadio12 = (RadioButton) dialog.contents.findViewById(R.id.radio12);
		dialog.getCancelButton().setOnClickListener(this);
		dialog.getOkButton().setOnClickListener(this);
		group1.setOnCheckedChangeListener(this);
		group2.setOnCheckedChangeListener(this);
		// Setting this before check makes the resulting callback return at the guard, so
		// selectedText stays null until the user picks another button.
		checkedId = R.id.radio1;
		group1.check(R.id.radio1);
		group2.clearCheck();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int key) {
		// clearCheck reports -1, and returning on it keeps the cleared group from undoing the
		// other group's new choice.
		if (key <= 0 || key == checkedId) return;
		if (group == group1) {
			group2.clearCheck();
		} else {
			group1.clearCheck();
		}
		// Only even child indices are treated as RadioButtons, and group1's count bounds both
		// groups, so group2 needs a RadioButton at each of those indices.
		for (int i = 0; i < group1.getChildCount(); i++) {
			if (i % 2 == 0) {
				((RadioButton)group1.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
				((RadioButton)group2.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
			}
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (i % 2 == 0) {
				RadioButton radio = ((RadioButton)group.getChildAt(i));
				if (radio.getId() == key) {
					radio.setTypeface(null, Typeface.BOLD);
					// The cast needs the label to be a plain String.
					selectedText = (String)radio.getText();
					break;
				}
			}
		}
		checkedId = key;
		group.check(key);
	}

	@Override
	public void onClick(View view) {
		if (view == dialog.getOkButton()) {
			if (confirmCallback != null) {
				// With no pick since opening (radio1 preselected), selectedText is null and "5" is
				// sent; otherwise a label "10분" becomes "10".
				if (selectedText == null) selectedText = "5";
				else selectedText = selectedText.replace("분", ""); //10분 -> 10
				confirmCallback.onResult(selectedText);
			}
		} else {
			if (cancelCallback != null) {
				cancelCallback.onResult();
			}
		}
		// Dismisses after either callback, so the dialog closes whichever button was pressed.
		dialog.dismiss();
	}
}
