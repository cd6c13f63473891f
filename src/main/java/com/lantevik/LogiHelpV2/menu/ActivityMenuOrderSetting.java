/*
 * Shows the order option screen: five radio groups and three check rows are loaded from
 * PrefsHelper preferences in onCreate, edited by the user, and written back when the confirm row
 * is tapped. On confirm, onClick turns each group's checked button into its child index and each
 * check box into 0 or 1, then stores them under the same keys onCreate read. All of these values
 * except OrderList are then passed to HelpManager.sendOrderOptions, and the activity finishes.
 * Loading and saving must stay symmetric, so a stored int or boolean picks the same button that
 * produced it. A handler is registered with HelpManager in onCreate and removed in onDestroy.
 */
package com.lantevik.LogiHelpV2.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.HelpManager;

/**
 * Acts as its own listener for the confirm row's click and for check changes in all five radio
 * groups.
 */
public class ActivityMenuOrderSetting extends BaseMenuActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private LinearLayout completeLayout;  // 확인버튼
    private TopFragment menuFragment = null;
    private RadioGroup dressGroup;        // 예우
    private RadioButton dressOption1;
    private RadioButton dressOption2;
    private RadioButton dressOption3;
    private RadioGroup callGroup;         // 콜방향
    private RadioButton callOption1;
    private RadioButton callOption2;
    private RadioButton callOption3;
    private RadioGroup businessGroup;     // 사업자
    private RadioButton businessOption1;
    private RadioButton businessOption2;
    private RadioGroup cardGroup;         // 카드
    private RadioButton cardOption1;
    private RadioButton cardOption2;
    private RadioGroup orderListGroup;    // 일괄배차
    private RadioButton orderListOption1;
    private RadioButton orderListOption2;
    private ImageView transferImage;
    private LinearLayout stickLayout;     // 스틱
    private CheckBox stickCheck;
    private TextView stickText;
    private LinearLayout afterPayLayout;  // 사후결제
    private CheckBox afterPaymentCheck;
    private TextView afterPaymentText;
    private LinearLayout transferLayout;  // 배차이관
    private CheckBox transferCheck;
    private TextView transferText;
    /**
     * Passed to HelpManager.addHandler in onCreate and to removeHandler in onDestroy, so those two
     * calls must stay paired.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int nNum = msg.what;
        }
    };

    // 생성자 함수
    public ActivityMenuOrderSetting() {
        super();
    }

    // 초기화를 진행한다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the activity content view
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached to bodyLayout from BaseMenuActivity; the
        // findViewById lookups below only find these views after this addView.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_menu_order_setting, null);
        bodyLayout.addView(layout);

        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.sign_line2));

        // Show the top fragment menu.
        menuFragment = new TopFragment();
        // Kept in a field because onResume sets the back mode and title on it each time the screen
        // returns to the foreground.
        showTopFragment(menuFragment);

        LinearLayout meetCallLine = (LinearLayout) findViewById(R.id.llOrderLine);
        LinearLayout meetCall = (LinearLayout) findViewById(R.id.llOrder);
        // The llOrder row and its separator llOrderLine are shown only when
        // HelpManager.getInstance().resetLogin() returns true; otherwise both are set to GONE and
        // take no space.
        if (HelpManager.getInstance().resetLogin()) {
            meetCall.setVisibility(View.VISIBLE);
            meetCallLine.setVisibility(View.VISIBLE);
        } else {
            meetCall.setVisibility(View.GONE);
            meetCallLine.setVisibility(View.GONE);
        }

        // Initialize controls.
        transferImage = (ImageView) findViewById(R.id.iv_transfer);

        dressGroup = (RadioGroup) findViewById(R.id.radiogroup_dress);  //예우
        dressOption1 = (RadioButton) findViewById(R.id.radio_dress_1);
        dressOption2 = (RadioButton) findViewById(R.id.radio_dress_2);
        dressOption3 = (RadioButton) findViewById(R.id.radio_dress_3);

        callGroup = (RadioGroup) findViewById(R.id.radiogroup_call);    //콜방향
        callOption1 = (RadioButton) findViewById(R.id.radio_call_1);
        callOption2 = (RadioButton) findViewById(R.id.radio_call_2);
        callOption3 = (RadioButton) findViewById(R.id.radio_call_3);

        businessGroup = (RadioGroup) findViewById(R.id.radiogroup_business);  //사업자호출
        businessOption1 = (RadioButton) findViewById(R.id.radio_business_1);
        businessOption2 = (RadioButton) findViewById(R.id.radio_business_2);

        cardGroup = (RadioGroup) findViewById(R.id.radiogroup_card);        //카드호출
        cardOption1 = (RadioButton) findViewById(R.id.radio_card_1);
        cardOption2 = (RadioButton) findViewById(R.id.radio_card_2);

        orderListGroup = (RadioGroup) findViewById(R.id.radiogroup_orderlist); //일괄배차
        orderListOption1 = (RadioButton) findViewById(R.id.radio_orderlist_1);
        orderListOption2 = (RadioButton) findViewById(R.id.radio_orderlist_2);

        stickLayout = (LinearLayout) findViewById(R.id.ll_stick);           //건너뛰기
        stickCheck = (CheckBox) findViewById(R.id.cb_stick);
        stickText = (TextView) findViewById(R.id.tv_stick);

        afterPayLayout = (LinearLayout) findViewById(R.id.ll_afterpay);      // 사후결제
        afterPaymentCheck = (CheckBox) findViewById(R.id.cb_afterpay);
        afterPaymentText = (TextView) findViewById(R.id.tv_afterpay);

        transferLayout = (LinearLayout) findViewById(R.id.ll_transfer);     // 배차이관
        transferCheck = (CheckBox) findViewById(R.id.cb_transfer);
        transferText = (TextView) findViewById(R.id.tv_transfer);

        completeLayout = (LinearLayout) findViewById(R.id.llWorking_check_complete);  // 확인버튼

        // 배차설정정보를 읽어들인다.
        int nOrderDress = PrefsHelper.getIntPref(getApplicationContext(), "OrderDress", 0);
        // Defaults apply when a key has never been saved: index 0 for both int options, and false
        // for every boolean except OrderList, which defaults to true so the second order-list
        // button starts checked.
        int nOrderCallType = PrefsHelper.getIntPref(getApplicationContext(), "OrderCallType", 0);
        boolean bIsOrderBusiness = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderBusiness", false);
        boolean bIsOrderCard = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderCard", false);
        boolean bIsOrderList = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderList", true);
        boolean bIsOrderStick = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderStick", false);
        boolean bIsOrderAfterPayment = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderAfterPayment", false);
        boolean bIsOrderTransfer = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderTransfer", false);
        // OrderCompanyTransfer is only read by this screen, never written; it picks the transfer
        // icon and decides whether the transfer row appears.
        boolean bIsOrderCompanyTransfer = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderCompanyTransfer", false);

        if (bIsOrderCompanyTransfer) {
            transferImage.setImageResource(R.drawable.first_report_consign_on);
        } else {
            transferImage.setImageResource(R.drawable.first_report_consign_off);
            // With the row hidden the user cannot toggle transferCheck, so onClick saves
            // OrderTransfer exactly as it was loaded.
            transferLayout.setVisibility(View.GONE);
        }

        // Stored values 0, 1 and 2 check the first, second and third button; any other value, such
        // as 5, falls back to the first. Example: OrderDress 2 checks dressOption3, whose child
        // index 2 is saved back unchanged on confirm.
        if (nOrderDress == 0)
            dressGroup.check(dressOption1.getId());
        else if (nOrderDress == 1)
            dressGroup.check(dressOption2.getId());
        else if (nOrderDress == 2)
            dressGroup.check(dressOption3.getId());
        else
            dressGroup.check(dressOption1.getId());

        // Same mapping as the dress group: 1 checks callOption2, and anything outside 0 to 2
        // checks callOption1.
        if (nOrderCallType == 0)
            callGroup.check(callOption1.getId());
        else if (nOrderCallType == 1)
            callGroup.check(callOption2.getId());
        else if (nOrderCallType == 2)
            callGroup.check(callOption3.getId());
        else
            callGroup.check(callOption1.getId());

        // Booleans map false to the first button and true to the second, mirroring onClick, which
        // stores true only for child index 1.
        if (!bIsOrderBusiness)
            businessGroup.check(businessOption1.getId());
        else
            businessGroup.check(businessOption2.getId());

        if (!bIsOrderCard)
            cardGroup.check(cardOption1.getId());
        else
            cardGroup.check(cardOption2.getId());

        if (!bIsOrderList)
            orderListGroup.check(orderListOption1.getId());
        else
            orderListGroup.check(orderListOption2.getId());

        // Set order item.
        if (!bIsOrderStick) {
            // Checked rows use order_start_dest_textcolor and unchecked rows use
            // dlg_not_agree_textcolor; the click listeners below keep this pairing when the state
            // changes.
            stickCheck.setChecked(false);
            stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
        } else {
            stickCheck.setChecked(true);
            stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
        }
        if (!bIsOrderAfterPayment) {
            afterPaymentCheck.setChecked(false);
            afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
        } else {
            afterPaymentCheck.setChecked(true);
            afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
        }
        if (!bIsOrderTransfer) {
            transferCheck.setChecked(false);
            transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
        } else {
            transferCheck.setChecked(true);
            transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
        }

        // 건너뛰기 버튼 선택이벤트
        stickCheck.setOnClickListener(new View.OnClickListener() {
            // A tap on the check box has already flipped its state by the time this runs, so the
            // listener only recolors the label to match.
            public void onClick(View v) {
                if (stickCheck.isChecked())
                    stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                else
                    stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
            }
        });

        // 건너뛰기 클릭 이벤트
        stickLayout.setOnClickListener(new View.OnClickListener() {
            // Taps on the row outside the check box land here, so this listener flips the box
            // itself and then recolors; the after-payment and transfer rows below follow the same
            // two-listener pattern.
            public void onClick(View v) {
                if (stickCheck.isChecked()) {
                    stickCheck.setChecked(false);
                    stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
                } else {
                    stickCheck.setChecked(true);
                    stickText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                }
            }
        });

        // 사후결제 버튼 선택이벤트
        afterPaymentCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (afterPaymentCheck.isChecked())
                    afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                else
                    afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
            }
        });

        // 사후결제 클릭이벤트
        afterPayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (afterPaymentCheck.isChecked()) {
                    afterPaymentCheck.setChecked(false);
                    afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
                } else {
                    afterPaymentCheck.setChecked(true);
                    afterPaymentText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                }
            }
        });

        // 배차이관 버튼 선택이벤트
        transferCheck.setOnClickListener(new View.OnClickListener() {
            // Same recolor-only handling as the stick box, for the transfer row when it is
            // visible.
            public void onClick(View v) {
                if (transferCheck.isChecked())
                    transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                else
                    transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
            }
        });

        // 배차이관 클릭이벤트
        transferLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (transferCheck.isChecked()) {
                    transferCheck.setChecked(false);
                    transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
                } else {
                    transferCheck.setChecked(true);
                    transferText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
                }
            }
        });

        // 설정완료에 대한 항목을 설정한다.
        completeLayout.setOnClickListener(this);

        // Set radio groups.
        dressGroup.setOnCheckedChangeListener(this);
        // These listeners, like the dress group's just above, are set only after the initial
        // check() calls, so those programmatic selections are not reported to onCheckedChanged.
        callGroup.setOnCheckedChangeListener(this);
        businessGroup.setOnCheckedChangeListener(this);
        cardGroup.setOnCheckedChangeListener(this);
        orderListGroup.setOnCheckedChangeListener(this);

        // Attach to the message handler.
        HelpManager.getInstance().addHandler(messageHandler);
    }

    // Radiogroup 체크이벤트처리
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    // 설정완료에 대한 클릭이벤트처리
    @Override
    public void onClick(View v) {
        // Each group gets a checked button in onCreate, and tapping a radio button only moves that
        // selection, so each lookup below finds a button inside its group.
        if (v.getId() == R.id.llWorking_check_complete) {
            // Radio group button for dress
            int nIdx = dressGroup.getCheckedRadioButtonId();
            View rb = dressGroup.findViewById(nIdx);
            // indexOfChild gives the button's position among the group's children, which equals
            // the stored value only while the buttons are the group's direct children in option
            // order. For example, a checked dressOption2 yields 1 and is stored as OrderDress 1.
            int nOrderDress = dressGroup.indexOfChild(rb);

            // Radio group button for 콜방향
            nIdx = callGroup.getCheckedRadioButtonId();
            rb = callGroup.findViewById(nIdx);
            int nOrderCallType = callGroup.indexOfChild(rb);

            // Radio group button for 사업자호출
            nIdx = businessGroup.getCheckedRadioButtonId();
            rb = businessGroup.findViewById(nIdx);
            // In a two-button group index 1 means the second button and is saved as true; index 0
            // is saved as false.
            int nOrderBusiness = businessGroup.indexOfChild(rb);

            // Radio group button for 카드
            nIdx = cardGroup.getCheckedRadioButtonId();
            rb = cardGroup.findViewById(nIdx);
            int nOrderCard = cardGroup.indexOfChild(rb);

            // Radio group button for 일괄배차
            nIdx = orderListGroup.getCheckedRadioButtonId();
            rb = orderListGroup.findViewById(nIdx);
            int nOrderList = orderListGroup.indexOfChild(rb);

            // CheckBox for 스틱, 사후결제, 이관
            int nOrderStick = stickCheck.isChecked() ? 1 : 0;
            // Check boxes become 1 or 0 so they can be passed as ints to sendOrderOptions, while
            // the preferences keep them as booleans.
            int nOrderAfterPayment = afterPaymentCheck.isChecked() ? 1 : 0;
            int nOrderTransfer = transferCheck.isChecked() ? 1 : 0;

            // 설정자료를 저장한다.
            PrefsHelper.putIntPref(getApplicationContext(), "OrderDress", nOrderDress);
            PrefsHelper.putIntPref(getApplicationContext(), "OrderCallType", nOrderCallType);
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderBusiness", nOrderBusiness == 1);
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderCard", nOrderCard == 1);
            // OrderList is saved here but is not among the values passed to sendOrderOptions.
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderList", nOrderList == 1);
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderTransfer", nOrderTransfer == 1);
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderStick", nOrderStick == 1);
            // After this last write the same ints go to HelpManager.sendOrderOptions after a
            // leading constant 1, and finish() then closes the screen.
            PrefsHelper.putBooleanPref(getApplicationContext(), "OrderAfterPayment", nOrderAfterPayment == 1);

            // 자료를 전송한다.
            HelpManager.getInstance().sendOrderOptions(1, nOrderDress, nOrderCallType, nOrderBusiness, nOrderCard, nOrderTransfer, nOrderStick, nOrderAfterPayment);

            // 이전화면으로 되돌아간다.
            finish();
        }
    }

    // 해제
    @Override
    protected void onDestroy() {
        // Undoes the addHandler from onCreate before the activity is torn down.
        HelpManager.getInstance().removeHandler(messageHandler);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // menuFragment is created in onCreate, which runs before onResume, so it is set here; the
        // back mode and title are applied again on every resume.
        menuFragment.setBackMode(true);
        menuFragment.showTitle(false, getString(R.string.lnb_order_setting));

        super.onResume();
    }
}
