/*
 * Shows a progress dialog whose image is a frame animation. The animation is started in show and
 * stopped in dismiss, so it runs only while the dialog is up. configureCancel sets back-key and
 * outside-touch cancelling together and can report a cancel through a ResultCallback.
 */
package com.lantevik.LogiHelpV2.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lantevik.LogiHelpV2.R;

public class SpinnerDialog extends Dialog {
    private AnimationDrawable spinner = null;

    public SpinnerDialog(Context context) {
        super(context, R.style.CustomDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);

        ImageView spinnerImage = (ImageView) dialogView.findViewById(R.id.imageSpinner);
        // The cast needs the layout's image drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        spinner = (AnimationDrawable) spinnerImage.getDrawable();

        setContentView(dialogView);
    }

    public void configureCancel(boolean cancelable, final MessageDialog.ResultCallback callback) {
        super.setCancelable(cancelable);
        super.setCanceledOnTouchOutside(cancelable);
        // The listener is registered only when cancelling is allowed and a callback is given; the
        // callback gets no arguments.
        if (cancelable && callback != null) {
            super.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (callback != null) callback.onResult();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (spinner != null) spinner.stop();
        super.dismiss();
    }

    @Override
    public void show() {
        // Starts the frame animation before showing, so the first visible frame is already
        // animating.
        if (spinner != null) spinner.start();
        super.show();
    }

}
