/*
 * Asks for the phone number to verify and requests an SMS code for it: requestCertiNumber calls
 * HelpManager.sendSmsForOtherRider on a background task and, on success, opens
 * ActivityShuttleCardCertCheck with the returned id and the number. Errors and missing replies are
 * shown as centred toasts, and the screen stays open. The top menu button and the back key return
 * to ActivityMenuShuttleCardRegister.
 */
package com.lantevik.LogiHelpV2.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class ActivityShuttleCardCertiReq extends Activity implements View.OnClickListener {
	private Button topMenuButton;
	private TextView subTitleView;
	private EditText phoneNumberEdit;
	private Button sendAuthButton;
	
	private int smsAuthId = 0;
	/**
	 * Set from the edit text before the background task starts, because that task and
	 * goToCertCheck read this field rather than the view.
	 */
	private String phoneNumber = null;
	
	private void goToRegister(){
		Intent intent = new Intent(this, ActivityMenuShuttleCardRegister.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
		
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Hands over smsAuthID and mPhoneNumber, the extras the check screen reads in onCreate, and
	 * slides forward from right to left, the reverse of the back transition.
	 */
	private void goToCertCheck(){
		Intent intent = new Intent(this, ActivityShuttleCardCertCheck.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("smsAuthID", smsAuthId);
		intent.putExtra("mPhoneNumber", phoneNumber);
		startActivity(intent);
		this.finish();
		
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	private void requestCertiNumber(){
		// An empty field shows a short toast and sends nothing.
		if(phoneNumberEdit.getText() != null && phoneNumberEdit.getText().length() != 0){
			phoneNumber = phoneNumberEdit.getText().toString();
			
			DialogUtils.showDelayed(this, false, null);
			BackgroundTask<Void, ParamMap> backgroundTask = new BackgroundTask<Void, ParamMap>() {
				@Override
				protected void onPreExecute() {}

				@Override
				protected ParamMap doInBackground(Void param) {
					try{
						// If HelpManager is not ready, or the call throws, the result is null, and
						// that is reported below as no response.
						if (HelpManager.getInstance().isReady()){
							return HelpManager.getInstance().sendSmsForOtherRider(phoneNumber);
						}
					}catch(Exception e){
						AppLog.logException(e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(ParamMap result) {
					DialogUtils.dismissDialog();
					if (result != null) {
						String error = result.getString("sErrorMent");
						
						// A non-empty "sErrorMent" is a failure, and its text is shown with any
						// "phoneNumber/deviceToken" substring for this device removed.
						if(error != null && error.length() > 0){
							String err = error.replace(HelpManager.getInstance().getPhoneNumber() + "/" + HelpManager.getInstance().getDeviceToken(), "");
							String errMsg = String.format("휴대폰 인증 요청 실패\n(%s)", err);
							DialogUtils.showCenteredToast(ActivityShuttleCardCertiReq.this, errMsg);
						}else{
							// nID must be stored before goToCertCheck, because the intent extras
							// are filled in during that call; the "sRiderInfo" toast is then shown
							// while this screen is already finishing.
							smsAuthId = result.getInt("nID");
							goToCertCheck();
							String riderInfo = result.getString("sRiderInfo");
							DialogUtils.showCenteredToast(ActivityShuttleCardCertiReq.this, riderInfo);
						}
					} else {
						DialogUtils.showCenteredToast(ActivityShuttleCardCertiReq.this, "휴대폰 인증 요청에 대한 응답이 없습니다.");
					}
				}
			};
			backgroundTask.execute(null);
		}else{
			Toast.makeText(getApplicationContext(), "휴대폰 번호를 입력하세요.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		goToRegister();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendSMSAuth:
			requestCertiNumber();
			break;
		case R.id.btnTopMenuBtn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certi_req);
		topMenuButton = (Button) findViewById(R.id.btnTopMenuBtn);
		phoneNumberEdit = (EditText) findViewById(R.id.editPhoneNumber);
		sendAuthButton = (Button) findViewById(R.id.btnSendSMSAuth);
		subTitleView = (TextView) findViewById(R.id.tvSubTitle);
		// The subtitle string resource is parsed as HTML so that its markup formats the text.
		subTitleView.setText(Html.fromHtml(getString(R.string.personally_certinumber_input_title)));
		topMenuButton.setVisibility(View.VISIBLE);
		topMenuButton.setOnClickListener(this);
		sendAuthButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onResume() {
		super.onResume();
	}
}
