/*
 * Shows an editable memo for one rider inside a MessageDialog and reports the result through two
 * callbacks. The constructor builds the dialog, focuses the memo field, forces the soft keyboard
 * open and starts a background load of the stored memo for riderId, which fills the field when it
 * finishes. Either button goes through onClick, which hides the keyboard, calls the matching
 * callback and dismisses the dialog. Callers still need to call show(), since the constructor only
 * builds the dialog and starts the load.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;

import app.codec.AppLog;

public class RiderMemoDialog implements View.OnClickListener {
	private Context context;
	private EditText memoEdit;

	private MessageDialog dialog;

	private MessageDialog.ResultCallback confirmListener;
	private MessageDialog.ResultCallback cancelListener;
	private int riderId = -1;

	public RiderMemoDialog(Context context, String title, int riderId, MessageDialog.ResultCallback confirmListener, MessageDialog.ResultCallback cancelListener) {
		this.context = context;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		this.riderId = riderId;

		dialog = new MessageDialog(context);
		dialog.setTitle(title);
		dialog.setIcon(true, ResourcesCompat.getDrawable(context.getResources(), R.drawable.popup_message_ico, null));

		dialog.setContentView(R.layout.dialog_ridermemo);

		dialog.setCancelAction(true, null);
		dialog.showCancelButton(true);
		dialog.setOkText(context.getString(R.string.transfer));

		// The lookup comes after setContentView so that the field from the dialog_ridermemo layout
		// can be found.
		memoEdit = (EditText) dialog.contents.findViewById(R.id.edtMemo);

		memoEdit.requestFocus();
		showKeyboard();

		// Both buttons share this listener, and onClick tells them apart by reference.
		dialog.getCancelButton().setOnClickListener(this);
		dialog.getOkButton().setOnClickListener(this);

		loadMemo();
	}

	private void loadMemo() {
		// This progress dialog is closed in onPostExecute once the memo has been fetched.
		DialogUtils.showDelayed(context, false, null);

		new BackgroundTask<Void, String>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void input) {
				try {
					// A null memo and an exception both end in a null result, and that null is
					// passed to setText.
					String memo = HelpManager.getInstance().selectMemoForOrder(riderId);
					if (memo != null) {
						return memo;
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String memo) {
				DialogUtils.dismissDialog();

				memoEdit.setText(memo);
			}
		}.execute((Void) null);
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why onClick
		// calls hideKeyboard before dismissing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void show() {
		dialog.show();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();

		// Any view other than the OK button is treated as cancel; only OK passes the edited text.
		if (v == dialog.getOkButton()) {
			if (confirmListener != null) {
				String memo = memoEdit.getText().toString();
				confirmListener.onResult(memo);
			}
		} else {
			if (cancelListener != null) {
				cancelListener.onResult();
			}
		}

		dialog.dismiss();
	}
}
