/*
 * Lets the user pick one of four send types laid out across two RadioGroups, and makes them act as
 * one group. When one group gets a check, the other is cleared. The constructor pre-checks the
 * button that matches the incoming sendType (0 to 3) before attaching listeners. OK reports the
 * current sendType through the callback, and Cancel only dismisses.
 */
package com.lantevik.LogiHelpV2.widget;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.lantevik.LogiHelpV2.R;

public class LocationSendDialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private MessageDialog dialog = null;
    private RadioGroup primaryGroup = null;
    private RadioGroup secondaryGroup = null;
    private MessageDialog.ResultCallback callback = null;
    /**
     * Button ID currently chosen across both groups, used to drop repeated change events for the
     * same button.
     */
    private int checkedId = 0;
    private int sendType = 0;

    public LocationSendDialog(Context context, int sendType, MessageDialog.ResultCallback callback) {
        this.sendType = sendType;
        this.callback = callback;

        dialog = new MessageDialog(context);
        dialog.setTitle("현재위치 설정");
        dialog.setContentView(R.layout.dialog_lbs_send_type);
        dialog.setCancelAction(true, null);
        dialog.showCancelButton(true);

        dialog.getOkButton().setOnClickListener(this);
        dialog.getCancelButton().setOnClickListener(this);
        primaryGroup = (RadioGroup) dialog.contents.findViewById(R.id.radioGroup01);
        secondaryGroup = (RadioGroup) dialog.contents.findViewById(R.id.radioGroup02);

        // A sendType outside 0 to 3 leaves both groups as the layout defines them, with checkedId
        // 0.
        switch (sendType) {
            case 0:
                checkedId = R.id.rbtnMyLocation;
                primaryGroup.check(R.id.rbtnMyLocation);
                secondaryGroup.clearCheck();
                break;
            case 1:
                checkedId = R.id.rbtnLocation01;
                primaryGroup.check(R.id.rbtnLocation01);
                secondaryGroup.clearCheck();
                break;
            case 2:
                checkedId = R.id.rbtnLocation02;
                primaryGroup.clearCheck();
                secondaryGroup.check(R.id.rbtnLocation02);
                break;
            case 3:
                checkedId = R.id.rbtnLocation03;
                primaryGroup.clearCheck();
                secondaryGroup.check(R.id.rbtnLocation03);
                break;
        }

        // Attached after the initial checks so that setup does not run the handler.
        primaryGroup.setOnCheckedChangeListener(this);
        secondaryGroup.setOnCheckedChangeListener(this);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int newCheckedId) {
        // clearCheck on the other group calls back with -1, and the re-check at the end calls back
        // with the same ID, so both stop here. Example: from type 0, tapping rbtnLocation02 clears
        // the primary group (event -1 ignored), sets sendType 2 and checkedId.
        if (newCheckedId <= 0 || newCheckedId == checkedId) return;
        switch (newCheckedId) {
            case R.id.rbtnMyLocation:
                secondaryGroup.clearCheck();
                sendType = 0;
                break;
            case R.id.rbtnLocation01:
                secondaryGroup.clearCheck();
                sendType = 1;
                break;
            case R.id.rbtnLocation02:
                primaryGroup.clearCheck();
                sendType = 2;
                break;
            case R.id.rbtnLocation03:
                primaryGroup.clearCheck();
                sendType = 3;
                break;
        }
        checkedId = newCheckedId;
        // Re-asserts the check in the group that fired; the nested callback returns early because
        // the ID now equals checkedId.
        group.check(newCheckedId);
    }

    @Override
    public void onClick(View v) {
        if (v == dialog.getOkButton()) {
            if (callback != null) callback.onResult(sendType);
        }

        // Both buttons dismiss; only OK reports, passing sendType boxed as an Integer.
        dialog.dismiss();
    }

}
