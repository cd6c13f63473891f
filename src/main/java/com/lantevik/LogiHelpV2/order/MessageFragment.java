/*
 * Shows one message panel with an optional order number and sub-message, and reacts when the user
 * taps it or its button. show2 fills the views and records the action type; any type other than -1
 * starts a countdown whose end notifies handlers with 504 and asks the controller to hide at once.
 * onConfirm cancels that countdown, publishes the slot and order number through HelpManager, then
 * branches on the action type: 1 turns order receiving back on, 3 opens WorkingCheckActivity, and
 * every other type sends 502. The views exist only after onCreateView, so show2 must not run
 * before it, and controller must be set before a countdown can finish.
 */
package com.lantevik.LogiHelpV2.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.WorkingCheckActivity;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.AlarmView;
import app.codec.ParamMap;
import app.codec.PrefsHelper;

public class MessageFragment extends OrderFragment {
	private int orderNumber;
	/**
	 * -1 means show2 starts no countdown; 1 and 3 select the special confirm branches, and 5
	 * suppresses the 505 notification in show2.
	 */
	private int actionType = -1;    // 현재 버튼의 type

	/**
	 * Assigned by OrderPopupController.init and used only when the countdown finishes.
	 */
	public OrderPopupController controller;

	// UI관련
	private RelativeLayout container;
	public LinearLayout orderNumberLayout;
	private LinearLayout subMessageLayout;
	private TextView messageText;
	private TextView orderNumberText;
	private TextView subMessageText;
	private Button confirmButton;
    private AlarmView alarmIcon;
    private CountDownTimer countdownTimer;

    /**
     * nDurationSec becomes milliseconds, so 7 gives a 7000 ms countdown. A TNo of -1 hides the
     * order-number row, and a null or empty strSub hides the sub-message row.
     */
    public void show2(String msg, int TNo, int nType, int nDurationSec, String strSub) {
        this.orderNumber = TNo;
        messageText.setText(msg);

        this.actionType = nType;    // 현재 버튼의 type

        if(this.orderNumber == -1) {
            orderNumberLayout.setVisibility(View.GONE);
        } else {
            orderNumberText.setText(String.valueOf(this.orderNumber));
            orderNumberLayout.setVisibility(View.VISIBLE);
        }

        if ( strSub == null || strSub.length() <= 0) {
            this.subMessageLayout.setVisibility(View.GONE);
        } else {
            this.subMessageLayout.setVisibility(View.VISIBLE);
            this.subMessageText.setText(strSub);
        }

        // Every type except 5 notifies handlers with 505 before any countdown starts.
        if (this.actionType != 5)
            HelpManager.getInstance().notifyHandlers(505, null);

        // With type -1 no new countdown starts, and a countdown that is already running keeps
        // going.
        if (this.actionType != -1) {
            startCountdown(1000 * nDurationSec);
        }
        this.alarmIcon.refresh();
    }

	/**
	 * True only for positive order numbers, so both -1 and 0 count as no order;
	 * OrderPopupController.hideIfActive uses this to decide whether to hide.
	 */
	public boolean hasOrder() {
		return orderNumber > 0;
	}

    /**
     * Cancelling first stops the countdown from later sending 504 and hiding the panel again after
     * the user has already acted.
     */
    private void onConfirm() {
        if(countdownTimer != null) countdownTimer.cancel();
        Bundle b = new Bundle();
        b.putInt("nSlot", getSlot());
        b.putInt("nTNo", this.orderNumber);
        // This first 20003 carries both the slot and the order number, and it is sent for every
        // action type.
        HelpManager.getInstance().notifyHandlers(20003, b);

        // 수락
        if(this.actionType == 1) {
            // For type 1, order sending is re-enabled and the OptionIsOrder preference is set to
            // true, then a second 20003 goes out carrying only the order number.
            HelpManager.getInstance().setDontSendOrder(false);

            PrefsHelper.putBooleanPref(getActivity(), "OptionIsOrder", true);        // 콜수신 토글 on
            Bundle param = new Bundle();
            param.putInt("nTNo", this.orderNumber);
            HelpManager.getInstance().notifyHandlers(20003, param);
            // When getCapital returns 1, a short toast says the capital region is not supported
            // yet; the accept steps above have already run.
            if (HelpManager.getInstance().getCapital() == 1) {
                Toast.makeText(getActivity(), "수도권은 아직 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
        // 출근 확인 화면
        if(this.actionType == 3) {
            // The intent copies the saved order preferences, each defaulting to 0 or false when
            // unset, and adds the rider's LoginName only when rider info exists.
            Intent intent = new Intent(getActivity(), WorkingCheckActivity.class);
            ParamMap rideInfo = HelpManager.getInstance().getRiderInfo();
            if (rideInfo != null) {
                String name = rideInfo.getString("LoginName");
                intent.putExtra("strName", name);
            }
            intent.putExtra("nCostumeStyle", PrefsHelper.getIntPref(getActivity(),       "OrderDress", 0));
            intent.putExtra("nCallType", PrefsHelper.getIntPref(getActivity(),        "OrderCallType", 0));
            intent.putExtra("bEnableUpsoFee", PrefsHelper.getBooleanPref(getActivity(),     "OrderBusiness", false));
            intent.putExtra("bEnableCard", PrefsHelper.getBooleanPref(getActivity(),       "OrderCard", false));
            intent.putExtra("bEnableTran", PrefsHelper.getBooleanPref(getActivity(),       "OrderTransfer", false));
            intent.putExtra("bEnableStick", PrefsHelper.getBooleanPref(getActivity(),      "OrderStick", false));
            intent.putExtra("bEnableAfterPay", PrefsHelper.getBooleanPref(getActivity(),   "OrderAfterPayment", false));
            intent.putExtra("bAllowTranOrder", PrefsHelper.getBooleanPref(getActivity(),   "OrderCompanyTransfer", false));
            intent.putExtra("fromNotice", 1);
            // If a WorkingCheckActivity is already running in the task, the activities above it
            // are cleared and it receives this intent instead of a new instance starting.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Every type other than 3, including 1, notifies handlers with 502.
            HelpManager.getInstance().notifyHandlers(502, null);
        }
        // 504 is sent on every confirm path, after the branch-specific work.
        HelpManager.getInstance().notifyHandlers(504, null);
    }

    /**
     * Cancelling the old timer keeps only one countdown alive. The one-second ticks do nothing;
     * only onFinish has an effect.
     */
    void startCountdown(long milli) {
	    if(countdownTimer != null) countdownTimer.cancel();

        countdownTimer = new CountDownTimer(milli, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                HelpManager.getInstance().notifyHandlers(504, null);
                // Throws if controller was never assigned through OrderPopupController.init.
                controller.requestImmediateHide();
            }
        };
        countdownTimer.start();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_normal_text, container, false);

		this.container = (RelativeLayout) view.findViewById(R.id.rl_container);
		messageText = (TextView) view.findViewById(R.id.txtNormalText);	// 메시지
		confirmButton = (Button) view.findViewById(R.id.btnNormalText);	// ACK 버튼

		this.orderNumberText = (TextView) view.findViewById(R.id.txtOrderNumber);	// 콜번호
		this.orderNumberLayout = (LinearLayout) view.findViewById(R.id.llOrderNumber);

		this.subMessageLayout = (LinearLayout) view.findViewById(R.id.llSubMsg);
		this.subMessageText = (TextView) view.findViewById(R.id.txtSubMsg);

		this.alarmIcon = (AlarmView) view.findViewById(R.id.alarm_icon);

        // Both the whole container and the button confirm, so a tap anywhere on the panel acts
        // like the ACK button.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                onConfirm();
			}
		});
		return view;
	}

	@Override
	public void onViewReady() {
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops a pending onFinish from reaching the controller after this
		// fragment's views are gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public FragmentInfo getListener() {
		return null;
	}
}
