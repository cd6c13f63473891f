/*
 * Shows a work-check form pre-filled from intent extras: the user's name, costume style, call
 * type, on/off options and a charge. When the complete button is pressed, onClick reads the
 * position of each radio group's checked button and the three checkbox states. It saves them to
 * preferences, sends them through HelpManager.sendOrderOptions and returns to MainActivity,
 * clearing the screens above it. messageHandler is registered with HelpManager in onCreate and
 * removed in onDestroy. A message whose what is 65001 makes the same return to MainActivity. Back
 * either leaves directly or asks for confirmation first, depending on the fromNotice extra.
 */
package com.lantevik.LogiHelpV2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.PrefsHelper;

import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

public class WorkingCheckActivity extends BaseDrawerActivity implements OnClickListener, OnCheckedChangeListener{

	
	private RadioGroup dressGroup;
	private RadioButton dressRadio1;
	private RadioButton dressRadio2;
	private RadioButton dressRadio3;

	private RadioGroup callGroup;
	private RadioButton callRadio1;
	private RadioButton callRadio2;
	private RadioButton callRadio3;

	private RadioButton businessRadio1;
	private RadioButton businessRadio2;
	private RadioGroup businessGroup;

	private RadioButton cardRadio1;
	private RadioButton cardRadio2;
	private RadioGroup cardGroup;

	private RadioGroup orderListGroup;
	private RadioButton orderListRadio1;
	private RadioButton orderListRadio2;

	private CheckBox stickCheck;
	private CheckBox afterPayCheck;
	private CheckBox transferCheck;

	private LinearLayout stickRow;
	private LinearLayout afterPayRow;
	private LinearLayout transferRow;

	private TextView stickLabel;
	private TextView afterPayLabel;
	private TextView transferLabel;

	private TextView titleText;
	private ImageView transferImage;

	private LinearLayout chargeRow;
	private TextView chargeText;
	private LinearLayout completeButton;

	private LinearLayout capitalInfoLayout;
	private LinearLayout detailInfoLayout;

	/**
	 * Copied from the "fromNotice" extra in onCreate. The value 1 lets Back leave without the
	 * confirmation dialog.
	 */
	private int fromNotice = 0;

	@Override
	public void onBackPressed() {
		// In the other case, OK in the dialog also stops HelpManager's timers before the screen
		// finishes.
		if (fromNotice == 1) {
			super.onBackPressed();
		} else {
			MessageDialog.ResultCallback positiveCallback = new MessageDialog.ResultCallback() {
				@Override
				public void onResult(Object... results) {
					// OKの場合は本画面を終了する。
					HelpManager.getInstance().stopTimers();
					finish();
				}

			};

			DialogUtils.showSimpleDialog(WorkingCheckActivity.this, getString(R.string.dialog_title),
					getString(R.string.finish), true, true, positiveCallback, null);
		}
	}

	@Override
	public void onClick(View sender) {
		switch (sender.getId()) {
		case R.id.llWorking_check_complete:
			// indexOfChild gives the button's position among all children of the group, so saved
			// values follow the layout order. For example, if radio_dress_2 is the group's second
			// child, checking it stores 1, which matches nCostumeStyle 1 in onCreate. onCreate
			// always checks a button in every group.
			int dressId = dressGroup.getCheckedRadioButtonId();
			View dressButton = dressGroup.findViewById(dressId);
			int dressIndex = dressGroup.indexOfChild(dressButton);

			int callId = callGroup.getCheckedRadioButtonId();
			View callButton = callGroup.findViewById(callId);
			int callIndex = callGroup.indexOfChild(callButton);

			int businessId = businessGroup.getCheckedRadioButtonId();
			View businessButton = businessGroup.findViewById(businessId);
			int businessIndex = businessGroup.indexOfChild(businessButton);

			int cardId = cardGroup.getCheckedRadioButtonId();
			View cardButton = cardGroup.findViewById(cardId);
			int cardIndex = cardGroup.indexOfChild(cardButton);

			int orderListId = orderListGroup.getCheckedRadioButtonId();
			View orderListButton = orderListGroup.findViewById(orderListId);
			int orderListIndex = orderListGroup.indexOfChild(orderListButton);

			int stickVar = stickCheck.isChecked()? 1 : 0;
			int afterpayVar = afterPayCheck.isChecked()? 1 : 0;
			int tranVar = transferCheck.isChecked()? 1 : 0;

			// The dress and call positions are stored as ints. The other groups store true only
			// for position 1, so the second button means enabled, the same mapping onCreate uses
			// when it restores them.
			PrefsHelper.putIntPref(getApplicationContext(), "OrderDress", dressIndex);
			PrefsHelper.putIntPref(getApplicationContext(), "OrderCallType", callIndex);
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderBusiness", businessIndex == 1? true : false);
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderCard", cardIndex == 1? true : false);
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderList", orderListIndex == 1? true : false);
			// The transfer value is read and saved even when its row was hidden because transfer
			// orders are not allowed.
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderTransfer", tranVar == 1? true : false);
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderStick", stickVar == 1? true : false);
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderAfterPayment", afterpayVar == 1? true : false);

			// The orderList choice goes only to preferences; it is not one of the values passed
			// here.
			HelpManager.getInstance().sendOrderOptions(1, dressIndex, callIndex, businessIndex, cardIndex, tranVar,
					stickVar, afterpayVar);
			

			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and finishes the
			// activities above it, instead of stacking a new copy.
			Intent intent = new Intent(WorkingCheckActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			
			// Called after startActivity and finish so that this switch fades instead of using the
			// default animation.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			break;
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
	}	
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_workingcheck);
	
		LinearLayout layoutOrderLine = (LinearLayout)findViewById(R.id.llOrderLine);
		LinearLayout layoutOrder = (LinearLayout)findViewById(R.id.llOrder);
		
		// The order line and order sections appear only when HelpManager.resetLogin() returns
		// true.
		if (HelpManager.getInstance().resetLogin()) {
			layoutOrderLine.setVisibility(View.VISIBLE);
			layoutOrder.setVisibility(View.VISIBLE);                
		} else {
			layoutOrderLine.setVisibility(View.GONE);
			layoutOrder.setVisibility(View.GONE);
		}
		
		titleText = (TextView) findViewById(R.id.txtTopName);

		capitalInfoLayout = (LinearLayout) findViewById(R.id.ll_capital_info);
		detailInfoLayout = (LinearLayout) findViewById(R.id.llDetailInfoContent);

		transferImage = (ImageView) findViewById(R.id.iv_transfer);
		dressGroup = (RadioGroup) findViewById(R.id.radiogroup_dress);
		dressRadio1 = (RadioButton) findViewById(R.id.radio_dress_1);
		dressRadio2 = (RadioButton) findViewById(R.id.radio_dress_2);
		dressRadio3 = (RadioButton) findViewById(R.id.radio_dress_3);

		callGroup = (RadioGroup) findViewById(R.id.radiogroup_call);
		callRadio1 = (RadioButton) findViewById(R.id.radio_call_1);
		callRadio2 = (RadioButton) findViewById(R.id.radio_call_2);
		callRadio3 = (RadioButton) findViewById(R.id.radio_call_3);

		businessGroup = (RadioGroup) findViewById(R.id.radiogroup_business);
		businessRadio1 = (RadioButton) findViewById(R.id.radio_business_1);
		businessRadio2 = (RadioButton) findViewById(R.id.radio_business_2);

		cardGroup = (RadioGroup) findViewById(R.id.radiogroup_card);
		cardRadio1 = (RadioButton) findViewById(R.id.radio_card_1);
		cardRadio2 = (RadioButton) findViewById(R.id.radio_card_2);

		orderListGroup = (RadioGroup) findViewById(R.id.radiogroup_orderlist);
		orderListRadio1 = (RadioButton) findViewById(R.id.radio_orderlist_1);
		orderListRadio2 = (RadioButton) findViewById(R.id.radio_orderlist_2);

		stickRow = (LinearLayout) findViewById(R.id.ll_stick);
		stickCheck = (CheckBox) findViewById(R.id.cb_stick);
		stickLabel = (TextView) findViewById(R.id.tv_stick);

		afterPayRow = (LinearLayout) findViewById(R.id.ll_afterpay);
		afterPayCheck = (CheckBox) findViewById(R.id.cb_afterpay);
		afterPayLabel = (TextView) findViewById(R.id.tv_afterpay);

		transferRow = (LinearLayout) findViewById(R.id.ll_transfer);
		transferCheck = (CheckBox) findViewById(R.id.cb_transfer);
		transferLabel = (TextView) findViewById(R.id.tv_transfer);

		completeButton = (LinearLayout) findViewById(R.id.llWorking_check_complete);

		chargeRow = (LinearLayout) findViewById(R.id.ll_charge);
		chargeText = (TextView) findViewById(R.id.tv_charge);

		Intent intent;

		try {
			intent = getIntent();

			String strName = intent.getStringExtra("strName");			
			int nCostumeStyle = intent.getIntExtra("nCostumeStyle", 0);
			int nCallType = intent.getIntExtra("nCallType", 0);
			boolean bEnableUpsoFee = intent.getBooleanExtra("bEnableUpsoFee", false);
			boolean bEnableCard = intent.getBooleanExtra("bEnableCard", false);
			boolean bEnableStick = intent.getBooleanExtra("bEnableStick", false);
			boolean bEnableAfterPay = intent.getBooleanExtra("bEnableAfterPay", false);
			boolean bEnableTran = intent.getBooleanExtra("bEnableTran", false);
			boolean bAllowTranOrder = intent.getBooleanExtra("bAllowTranOrder", false);
			int nWorkReportCharge = intent.getIntExtra("nWorkReportCharge", 0);
			// Extras that are missing fall back to 0 or false. Only orderList is restored from
			// preferences, defaulting to true, so a first visit checks the second orderList
			// button.
			fromNotice = intent.getIntExtra("fromNotice", 0);

			boolean bEnableList = PrefsHelper.getBooleanPref(getApplicationContext(), "OrderList", true);

			// Saves the allowance under its own key so other screens can read it; the form does
			// not read it back.
			PrefsHelper.putBooleanPref(getApplicationContext(), "OrderCompanyTransfer", bAllowTranOrder);

			// The "strName" extra must be present. A null name throws here, and the catch below
			// then skips all the remaining setup, including the listeners.
			StringBuilder strNameBuilder = new StringBuilder(strName);
			strNameBuilder.append("님"); 

			titleText.setText(strNameBuilder.toString());

			// When transfer is not allowed, the off image is shown and the whole transfer row is
			// hidden.
			if (bAllowTranOrder) {
				transferImage.setImageResource(R.drawable.first_report_consign_on);
			} else {
				transferImage.setImageResource(R.drawable.first_report_consign_off);
				transferRow.setVisibility(View.GONE);
			}

			// Values outside 0 to 2 fall back to the first button, and the call type below does
			// the same.
			if (nCostumeStyle == 0) {
				dressGroup.check(dressRadio1.getId());
			} else if (nCostumeStyle == 1) {
				dressGroup.check(dressRadio2.getId());
			} else if (nCostumeStyle == 2) {
				dressGroup.check(dressRadio3.getId());
			} else {
				dressGroup.check(dressRadio1.getId());
			}

			if (nCallType == 0) {
				callGroup.check(callRadio1.getId());
			} else if (nCallType == 1) {
				callGroup.check(callRadio2.getId());
			} else if (nCallType == 2) {
				callGroup.check(callRadio3.getId());
			} else {
				callGroup.check(callRadio1.getId());
			}

			if (!bEnableUpsoFee) {
				businessGroup.check(businessRadio1.getId());
			} else {
				businessGroup.check(businessRadio2.getId());
			}

			if (!bEnableCard) {
				cardGroup.check(cardRadio1.getId());
			} else {
				cardGroup.check(cardRadio2.getId());
			}

			if (!bEnableList) {
				orderListGroup.check(orderListRadio1.getId());
			} else {
				orderListGroup.check(orderListRadio2.getId());
			}

			// Each checkbox's label colour tracks its state: order_start_dest_textcolor when
			// checked and dlg_not_agree_textcolor when not. Every listener below keeps that rule.
			if (!bEnableStick) {
				stickCheck.setChecked(false);
				stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
			} else {
				stickCheck.setChecked(true);
				stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
			}

			if (!bEnableAfterPay) {
				afterPayCheck.setChecked(false);
				afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));

			} else {
				afterPayCheck.setChecked(true);
				afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
			}

			if (!bEnableTran) {
				transferCheck.setChecked(false);
				transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));

			} else {
				transferCheck.setChecked(true);
				transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
			}


			// A charge of 0 hides the row, and any other value is shown as a plain number.
			if (nWorkReportCharge != 0) {				
				chargeText.setText(String.valueOf(nWorkReportCharge));
				chargeRow.setVisibility(View.VISIBLE);
			} else {
				chargeRow.setVisibility(View.GONE);		
			}
			
			

			// A click on the checkbox itself has already toggled it, so this listener only
			// recolours the label.
			stickCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stickCheck.isChecked()) {
						stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					} else {
						stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
					}
				}				
			});

			// A tap anywhere on the row toggles the checkbox in code and recolours the label,
			// because the row's click does not pass to the box.
			stickRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (stickCheck.isChecked()) {
						stickCheck.setChecked(false);
						stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));

					} else {
						stickCheck.setChecked(true);
						stickLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					}
				}			
			});

			afterPayCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (afterPayCheck.isChecked()) {
						afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					} else {
						afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
					}
				}				
			});

			afterPayRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (afterPayCheck.isChecked()) {
						afterPayCheck.setChecked(false);
						afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));

					} else {
						afterPayCheck.setChecked(true);
						afterPayLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					}
				}			
			});

			transferCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (transferCheck.isChecked()) {
						transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					} else {
						transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
					}
				}				
			});

			transferRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (transferCheck.isChecked()) {
						transferCheck.setChecked(false);
						transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dlg_not_agree_textcolor));
					} else {
						transferCheck.setChecked(true);
						transferLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.order_start_dest_textcolor));
					}
				}			
			});			
			
			
			// Only the complete button reaches this class's onClick. Radio changes reach
			// onCheckedChanged, which does nothing, so choices are read only when the form is
			// completed.
			completeButton.setOnClickListener(this);			
			
			dressGroup.setOnCheckedChangeListener(this);
			callGroup.setOnCheckedChangeListener(this);
			businessGroup.setOnCheckedChangeListener(this);
			cardGroup.setOnCheckedChangeListener(this);
			orderListGroup.setOnCheckedChangeListener(this);

			// getCapital() returning 1 shows the capital info block in place of the detail block;
			// the two are never visible together.
			if (HelpManager.getInstance().getCapital() == 1) {
				capitalInfoLayout.setVisibility(View.VISIBLE);
				detailInfoLayout.setVisibility(View.GONE);
			} else {
				capitalInfoLayout.setVisibility(View.GONE);
				detailInfoLayout.setVisibility(View.VISIBLE);
			}

			// Registered last, so a failure earlier in setup leaves the handler unregistered.
			HelpManager.getInstance().addHandler(messageHandler);
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters so HelpManager stops sending messages to a destroyed screen.
		HelpManager.getInstance().removeHandler(messageHandler);
		super.onDestroy();
	}
	
	@Override
	protected String provideTitle() {
		return "com.lantevik.LogiHelpV2.WorkingCheckActivity";
	}
	
	
	/**
	 * Built with the activity on the main thread, so HelpManager's messages are handled on the UI
	 * thread and may start activities.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Returns to MainActivity with the same flags and fade as completing the form, but
			// saves and sends nothing.
			if (msg.what == 65001) {
				Intent intent = new Intent(WorkingCheckActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			}
		}
	};	
	
	

}
