/*
 * Shows an HTML information text and three consent items (photo, personal data, consignment), plus
 * an all-agree box and a next button. Each consent item has a checkbox, a clickable row and a fold
 * toggle for its detail text. onCreate binds the views, sends every click to onClick and copies
 * the rider options from the launching intent into fields. onClick changes checkbox states and
 * label colors, then calls updateAllAgreeState, which sets allRequiredChecked and the all-agree
 * box from the three items. The next button goes on only when that flag is true, passing the same
 * extras to the reservation screen and closing this one.
 */
package com.lantevik.LogiHelpV2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lantevik.LogiHelpV2.data.HelpManager;

/**
 * 라이더 사진 촬영 예약 전의 동의 화면을 처리한다.
 */
public class RiderPictureAgreeActivity extends BaseDrawerActivity implements View.OnClickListener
{
    /**
     * Rider options read from the launching intent in onCreate and passed unchanged to the
     * reservation screen under the same keys; a missing int extra becomes 0 and a missing boolean
     * becomes false.
     */
    private int working = 0;
    private String riderName;
    private int costumeStyle;
    private int callType;
    private boolean upsoFeeEnabled;
    private boolean cardEnabled;
    private boolean stickEnabled;
    private boolean afterPayEnabled;
    private boolean tranEnabled;
    private boolean allowTranOrder;

    private TextView informationText;

    /**
     * Each consent item has a row layout and a CheckBox that both toggle it, and a label whose
     * color follows the checked state. It also has a fold layout whose caption switches while its
     * spread layout is shown or hidden.
     */
    private LinearLayout photoAgreeCheckLayout;
    private CheckBox photoAgreeCheck;
    private TextView photoAgreeText;
    private LinearLayout photoFoldLayout;
    private TextView photoFoldText;
    private LinearLayout photoSpreadLayout;

    private LinearLayout personalAgreeCheckLayout;
    private CheckBox personalAgreeCheck;
    private TextView personalAgreeText;
    private LinearLayout personalFoldLayout;
    private TextView personalFoldText;
    private LinearLayout personalSpreadLayout;

    private LinearLayout consignmentCheckLayout;
    private CheckBox consignmentAgreeCheck;
    private TextView consignmentAgreeText;
    private LinearLayout consignmentFoldLayout;
    private TextView consignmentFoldText;
    private LinearLayout consignmentSpreadLayout;

    private LinearLayout allAgreeLayout;
    private CheckBox allAgreeCheck;
    private TextView allAgreeText;

    private LinearLayout nextLayout;

    /**
     * Set only by updateAllAgreeState at the end of each onClick and read by onNextClicked; it
     * starts false, matching the three boxes unchecked in onCreate.
     */
    private Boolean allRequiredChecked = false;
    /**
     * Fold flags start false, so the first click on a fold layout takes the else branch, shows the
     * detail layout, sets the 접기 caption and flips the flag to true; the next click hides it
     * again.
     */
    private Boolean photoFolded = false;
    private Boolean personalFolded = false;
    private Boolean consignmentFolded = false;

    /**
     * Gives true only when all three item boxes are checked and copies that onto the all-agree
     * box, so unchecking any one item also unchecks all-agree; e.g. photo and personal checked
     * with consignment unchecked gives false.
     */
    private void updateAllAgreeState() {
        allRequiredChecked = false;
        // 모두 체크되어 있는 경우 전체 동의를 체크되도록 설정한다.
        if( photoAgreeCheck.isChecked() && personalAgreeCheck.isChecked() && consignmentAgreeCheck.isChecked() ) {
            allRequiredChecked = true;
        }
        if( allRequiredChecked ) {
            allAgreeCheck.setChecked(allRequiredChecked);
            allAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
        } else {
            allAgreeCheck.setChecked(allRequiredChecked);
            allAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
        }
    }


    /**
     * Handler passed to HelpManager.removeHandler in onDestroy; its switch has no cases, so any
     * message it receives does nothing.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
            }
        }
    };

    /**
     * 필수 동의 항목이 모두 체크된 경우에만 다음 단계로 진행한다.
     */
    private void onNextClicked() {

        // The flag reflects the last updateAllAgreeState call, and every checkbox change made
        // through onClick is followed by one, so it matches the boxes when next is pressed.
        if( !allRequiredChecked ) {
            Toast.makeText(getApplicationContext(), getString (R.string.agree_option_error), Toast.LENGTH_SHORT).show();
            return;
        }

        goToReservation();
    }

    private void goToReservation() {
        // Keys match those read in onCreate, so the reservation screen receives the options
        // exactly as they arrived here.
        Intent intent = new Intent(RiderPictureAgreeActivity.this, RiderPictureReservationActivity.class);
        intent.putExtra("bWorking", working);
        intent.putExtra("strName", riderName);
        intent.putExtra("nCostumeStyle", costumeStyle);
        intent.putExtra("nCallType", callType);
        intent.putExtra("bEnableUpsoFee", upsoFeeEnabled);
        intent.putExtra("bEnableCard", cardEnabled);
        intent.putExtra("bEnableTran", tranEnabled);
        intent.putExtra("bEnableStick", stickEnabled);
        intent.putExtra("bEnableAfterPay", afterPayEnabled);
        intent.putExtra("bAllowTranOrder", allowTranOrder);
        // CLEAR_TOP with SINGLE_TOP delivers this intent to a reservation activity already on the
        // back stack instead of stacking a new copy above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Finishing removes the consent screen, so going back from the reservation screen does not
        // return here; the fade transition set right after finish applies to this close.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * 전체 동의 또는 전체 동의 해제를 진행한다.
     *
     * @param checked 동의 여부
     */
    private void setAllAgree(Boolean checked) {
        // Sets all four boxes, including all-agree itself; updateAllAgreeState, which onClick
        // calls afterwards, then recomputes the same value from the three items.
        photoAgreeCheck.setChecked(checked);
        personalAgreeCheck.setChecked(checked);
        consignmentAgreeCheck.setChecked(checked);
        allAgreeCheck.setChecked(checked);

        // Checked labels use order_start_dest_textcolor and unchecked ones use
        // dlg_rider_memo_info, the same pairing onClick uses per item; the all-agree label keeps
        // order_start_dest_textcolor in both cases.
        if( checked ) {
            photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            allAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
        } else {
            photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            allAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking a row layout does not change its CheckBox, so row branches toggle it by hand.
        // Clicks on the CheckBox arrive after it has already toggled itself, so those branches
        // only recolor the label from its new state.
        if( v.getId() == photoAgreeCheckLayout.getId() ) {
            if( photoAgreeCheck.isChecked() ) {
                photoAgreeCheck.setChecked(false);
                photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            } else {
                photoAgreeCheck.setChecked(true);
                photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            }
        } else if( v.getId() == photoAgreeCheck.getId() ) {
            if( photoAgreeCheck.isChecked() ) {
                photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            } else {
                photoAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            }
        } else if( v.getId() == photoFoldLayout.getId() ) {
            if( photoFolded ) {
                photoFoldText.setText("자세히");
                photoSpreadLayout.setVisibility(LinearLayout.GONE);
            } else {
                photoFoldText.setText("접기");
                photoSpreadLayout.setVisibility(LinearLayout.VISIBLE);
            }
            photoFolded = !photoFolded;
        } else if( v.getId() == personalAgreeCheckLayout.getId()  ) {
            if( personalAgreeCheck.isChecked() ) {
                personalAgreeCheck.setChecked(false);
                personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            } else {
                personalAgreeCheck.setChecked(true);
                personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            }
        } else if( v.getId() == personalAgreeCheck.getId() ) {
            if( personalAgreeCheck.isChecked() ) {
                personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            } else {
                personalAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            }
        } else if( v.getId() == personalFoldLayout.getId() ) {
            if( personalFolded ) {
                personalFoldText.setText("자세히");
                personalSpreadLayout.setVisibility(LinearLayout.GONE);
            } else {
                personalFoldText.setText("접기");
                personalSpreadLayout.setVisibility(LinearLayout.VISIBLE);
            }
            personalFolded = !personalFolded;
        } else if( v.getId() == consignmentCheckLayout.getId() ) {
            if( consignmentAgreeCheck.isChecked() ) {
                consignmentAgreeCheck.setChecked(false);
                consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            } else {
                consignmentAgreeCheck.setChecked(true);
                consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            }
        } else if( v.getId() == consignmentAgreeCheck.getId() ) {
            if( consignmentAgreeCheck.isChecked() ) {
                consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.order_start_dest_textcolor) );
            } else {
                consignmentAgreeText.setTextColor(ContextCompat.getColor(this, R.color.dlg_rider_memo_info) );
            }
        } else if( v.getId() == consignmentFoldLayout.getId() ) {
            if( consignmentFolded ) {
                consignmentFoldText.setText("자세히");
                consignmentSpreadLayout.setVisibility(LinearLayout.GONE);
            } else {
                consignmentFoldText.setText("접기");
                consignmentSpreadLayout.setVisibility(LinearLayout.VISIBLE);
            }
            consignmentFolded = !consignmentFolded;
        } else if( v.getId() == allAgreeLayout.getId() ) {
            if( allAgreeCheck.isChecked() ) {
                setAllAgree(false);
            } else {
                setAllAgree(true);
            }
        } else if( v.getId() == allAgreeCheck.getId() ) {
            if( allAgreeCheck.isChecked() ) {
                setAllAgree(true);
            } else {
                setAllAgree(false);
            }
        } else if( v.getId() == consignmentFoldLayout.getId() ) {

        } else if( v.getId() == nextLayout.getId() ) {
            // Even when this finishes the activity, control still falls through to
            // updateAllAgreeState below.
            onNextClicked();
        }

        // Runs after every branch, so allRequiredChecked and the all-agree box always agree with
        // the three items whatever was clicked.
        updateAllAgreeState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riderpicture_agree);

        informationText = (TextView)findViewById(R.id.tvInformation);
        photoAgreeCheckLayout = (LinearLayout)findViewById(R.id.llPhotoAgreeCheck);
        photoAgreeCheck = (CheckBox)findViewById(R.id.cbPhotoAgree);
        photoAgreeText = (TextView)findViewById(R.id.tvPhotoAgree);
        photoFoldLayout = (LinearLayout)findViewById(R.id.llPhotoAgreeFold);
        photoFoldText = (TextView)findViewById(R.id.tvPhotoAgreeFold);
        photoSpreadLayout = (LinearLayout)findViewById(R.id.llPhotoAgreeSpread);
        personalAgreeCheckLayout = (LinearLayout)findViewById(R.id.llPersonalAgreeCheck);
        personalAgreeCheck = (CheckBox)findViewById(R.id.cbPersonalAgree);
        personalAgreeText = (TextView)findViewById(R.id.tvPersonalAgree);
        personalFoldLayout = (LinearLayout)findViewById(R.id.llPersonalAgreeFold);
        personalFoldText = (TextView)findViewById(R.id.tvPersonalAgreeFold);
        personalSpreadLayout = (LinearLayout)findViewById(R.id.llPersonalAgreeSpread);
        consignmentCheckLayout = (LinearLayout)findViewById(R.id.llConsignmentAgreeCheck);
        consignmentAgreeCheck = (CheckBox)findViewById(R.id.cbConsignmentAgree);
        consignmentAgreeText = (TextView)findViewById(R.id.tvConsignmentAgree);
        consignmentFoldLayout = (LinearLayout)findViewById(R.id.llConsignmentAgreeFold);
        consignmentFoldText = (TextView)findViewById(R.id.tvConsignmentAgreeFold);
        consignmentSpreadLayout = (LinearLayout)findViewById(R.id.llConsignmentAgreeSpread);
        allAgreeLayout = (LinearLayout)findViewById(R.id.llAllAgree);
        allAgreeCheck = (CheckBox)findViewById(R.id.cbAllAgree);
        allAgreeText = (TextView)findViewById(R.id.tvAllAgree);
        nextLayout = (LinearLayout)findViewById(R.id.llnext);

        // The string resource is parsed as HTML so its markup shows as styled text.
        informationText.setText(Html.fromHtml(getString(R.string.rider_picture_information)));
        // All three items start unchecked, matching the false initial value of allRequiredChecked.
        photoAgreeCheck.setChecked(false);
        personalAgreeCheck.setChecked(false);
        consignmentAgreeCheck.setChecked(false);

        // Each row layout and its CheckBox are both registered, because onClick handles them
        // differently: a manual toggle for the row, an already-toggled state for the box.
        photoAgreeCheckLayout.setOnClickListener(this);
        photoAgreeCheck.setOnClickListener(this);
        photoFoldLayout.setOnClickListener(this);
        personalAgreeCheckLayout.setOnClickListener(this);
        personalAgreeCheck.setOnClickListener(this);
        personalFoldLayout.setOnClickListener(this);
        consignmentCheckLayout.setOnClickListener(this);
        consignmentAgreeCheck.setOnClickListener(this);
        consignmentFoldLayout.setOnClickListener(this);
        allAgreeLayout.setOnClickListener(this);
        allAgreeCheck.setOnClickListener(this);
        nextLayout.setOnClickListener(this);

        Intent intent = getIntent();
        working = intent.getIntExtra("bWorking", 0);
        riderName = intent.getStringExtra("strName");
        costumeStyle = intent.getIntExtra("nCostumeStyle", 0);
        callType = intent.getIntExtra("nCallType", 0);
        upsoFeeEnabled = intent.getBooleanExtra("bEnableUpsoFee", false);
        cardEnabled = intent.getBooleanExtra("bEnableCard", false);
        stickEnabled = intent.getBooleanExtra("bEnableStick", false);
        afterPayEnabled = intent.getBooleanExtra("bEnableAfterPay", false);
        tranEnabled = intent.getBooleanExtra("bEnableTran", false);
        allowTranOrder = intent.getBooleanExtra("bAllowTranOrder", false);


    }

    @Override
    protected void onDestroy() {
        // Unregisters messageHandler from the shared HelpManager instance before the base class
        // tears down.
        HelpManager.getInstance().removeHandler(messageHandler);

        super.onDestroy();
    }

    @Override
    protected String provideTitle() {
        // Returns a fixed class-name string to BaseDrawerActivity; RiderPictureStudioListActivity
        // returns the same string.
        return "com.lantevik.LogiHelpV2.RiderPictureRegiActivity";
    }
}
