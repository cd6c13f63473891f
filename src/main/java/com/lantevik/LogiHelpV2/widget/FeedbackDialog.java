/*
 * Wraps a MessageDialog holding a memo field for good or bad feedback. The constructor chooses the
 * icon and heading by type and raises the soft keyboard, but show() must still be called. Both
 * buttons go to one click handler. It hides the keyboard, calls the submit callback with the memo
 * text (OK) or the cancel callback (Cancel), then dismisses.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState;

public class FeedbackDialog implements View.OnClickListener {
    private MessageDialog.ResultCallback submitCallback = null;
    private MessageDialog.ResultCallback cancelCallback = null;

    private MessageDialog dialog = null;
    private Context context = null;
    private EditText memoInput = null;

    private ImageView icon = null;
    private TextView titleView = null;


    /**
     * 1 selects the good icon and heading; every other value selects the bad ones.
     */
    private int type = 1;

    public FeedbackDialog(Context context, String title, int type, MessageDialog.ResultCallback confirmCallback, MessageDialog.ResultCallback cancelCallback) {
        this.context = context;
        this.submitCallback = confirmCallback;
        this.cancelCallback = cancelCallback;
        this.type = type;

        dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setContentView(R.layout.dialog_feedbackmemo);
        // Back-press cancel gets a null callback, so cancelCallback is not called on that path;
        // only the Cancel button reaches it.
        dialog.setCancelAction(true, null);

        dialog.showCancelButton(true);
        dialog.setOkText(context.getString(R.string.transfer));
        dialog.setWidthDp(280.f);

        // These lookups rely on setContentView above having put the memo layout into
        // dialog.contents; moving them earlier would return null.
        icon = (ImageView) dialog.contents.findViewById(R.id.ivIcon);
        titleView = (TextView) dialog.contents.findViewById(R.id.tvTitle);

        if(type == 1){
            icon.setBackgroundResource(R.drawable.feedback_good_ico);
            titleView.setText(context.getString(R.string.feedback_dlg_title_good));
        } else {
            icon.setBackgroundResource(R.drawable.feedback_bad_ico);
            titleView.setText(context.getString(R.string.feedback_dlg_title_bad));
        }

        memoInput = (EditText) dialog.contents.findViewById(R.id.edtMemo);
        memoInput.requestFocus();

        // The keyboard is forced open here at construction time, before the dialog is shown.
        showKeyboard();

        dialog.getCancelButton().setOnClickListener(this);
        dialog.getOkButton().setOnClickListener(this);
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
    }

    public void show() {
        dialog.show();
    }

    public void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) AppState.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Buttons are compared by identity; any view other than the OK button is treated as
        // Cancel.
        if (v == dialog.getOkButton()) {
            if (submitCallback != null) {
                String memo = memoInput.getText().toString();
                // The memo is passed as the single argument and may be an empty string.
                submitCallback.onResult(memo);
            }
        } else {
            if (cancelCallback != null) cancelCallback.onResult();
        }
        dialog.dismiss();
    }
}
