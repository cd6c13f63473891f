/*
 * Completes SMS phone verification: a code typed by the user or read from an incoming SMS is sent,
 * together with the phone number and SMS auth id taken from the launching intent, to
 * HelpManager.updateSmsForOtherRider on a background task. An empty reply counts as success and
 * returns to ActivityMenuShuttleCardRegister with the auth id, while back navigation returns there
 * with id 0. Each onResume shows a notice layout that fades out after 3 seconds and restarts a
 * 60-second countdown. The SMS receiver is registered in onCreate and unregistered in onDestroy,
 * where both timers are also cancelled.
 */
package com.lantevik.LogiHelpV2.menu;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;

public class ActivityShuttleCardCertCheck extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {

	private Button topMenuButton;
	/**
	 * Static so that the static hideCertiLayout and the hide timer callback can reach it; it
	 * therefore points at the layout of the most recently created instance.
	 */
	private static LinearLayout certiLayout;
	private EditText authNumberEdit;
	private TextView countDownView;
	private Button updateAuthButton;
	private Button resendAuthButton;
	
	private CountDownTimer authTimer;
	
	/**
	 * Id of the pending SMS auth request, read from the launching intent and replaced by
	 * requestResendAuth; goToRegister passes it on to the register screen.
	 */
	private int smsAuthId = 0;
	private String phoneNumber = "";
	private String authNumber = "";
	private SmsReceiver smsReceiver = null;
	/**
	 * Static and shared by all instances, so starting a new hide timer cancels one an earlier
	 * instance left running.
	 */
	private static CountDownTimer hideTimer;
	
	/**
	 * Fades the notice from fully opaque to invisible over 1000 ms on an accelerating curve, and
	 * only sets it GONE when the animation ends, so the layout keeps its space during the fade.
	 */
	static private void hideCertiLayout(){
	    Animation animation     = new AlphaAnimation(1.0f, 0.0f);
	    
	    animation.setInterpolator(new AccelerateInterpolator());
	    animation.setDuration(1000);
	    
	    certiLayout.startAnimation(animation);
	     
	    animation.setAnimationListener(new Animation.AnimationListener() 
	    {
	        @Override 
	        public void onAnimationStart(Animation animation){}
	        
	        @Override 
	        public void onAnimationRepeat(Animation animation){}
	                                               
	        @Override
	        public void onAnimationEnd(Animation animation){
	        	certiLayout.setVisibility(View.GONE); 
	        }
	    });
	}
	
	private void goToRegister(){
		Intent intent = new Intent(this, ActivityMenuShuttleCardRegister.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing register screen to the front and drops the
		// screens above it instead of stacking a new copy; the auth id rides along as smsAuthID.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("smsAuthID", smsAuthId);
		startActivity(intent);
		this.finish();
		
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * The null check stops a second call from registering a second receiver; unregisterSmsReceiver
	 * resets the field so the pair can be repeated.
	 */
	private void registerSmsReceiver(){
		if(smsReceiver == null){
			smsReceiver = new SmsReceiver();
			IntentFilter filter  = new IntentFilter();
			filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			
			this.registerReceiver(smsReceiver, filter);
		}
	}
	
	/**
	 * Calls HelpManager.selectHelpInfo off the main thread; a non-empty "STRING" value is shown as
	 * a failure message, otherwise the "INT" value replaces smsAuthId.
	 */
	private void requestResendAuth(){
		DialogUtils.showDelayed(this, false, null);
		BackgroundTask<Void, ParamMap> backgroundTask = new BackgroundTask<Void, ParamMap>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected ParamMap doInBackground(Void param) {
 				return HelpManager.getInstance().selectHelpInfo();
			}

			@Override
			protected void onPostExecute(ParamMap result) {
				DialogUtils.dismissDialog();
				if (result != null) {
					String error = result.getString("STRING");
					
					if(error != null && error.length() > 0){
						// Removes "phoneNumber/deviceToken" from the server text before showing it.
						String err = error.replace(HelpManager.getInstance().getPhoneNumber() + "/" + HelpManager.getInstance().getDeviceToken(), "");
						String errMsg = String.format("휴대폰 인증 요청 실패\n(%s)", err);
						DialogUtils.showCenteredToast(ActivityShuttleCardCertCheck.this, errMsg);
					}else{
						smsAuthId = result.getInt("INT");
					}
				} else {
					DialogUtils.showCenteredToast(ActivityShuttleCardCertCheck.this, "휴대폰 인증 요청에 대한 응답이 없습니다.");
				}
			}
		};
		backgroundTask.execute(null);
	}
	
	private class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())){
			    	Bundle bundle = intent.getExtras();
			    	// Each SMS arrives as one or more PDU byte arrays under "pdus", and a long
			    	// message is split across several of them.
			    	Object messages[] = (Object[])bundle.get("pdus");
			    	SmsMessage smsMessages[] = new SmsMessage[messages.length];
			    	for (int n = 0; n < messages.length; n++) {
			        	smsMessages[n] = SmsMessage.createFromPdu((byte[])messages[n]);
			        	String messageText = smsMessages[n].getMessageBody().toString();
			        	if(messageText != null && messageText.length() > 0){
			        		// The first part whose body gives a non-empty result from
			        		// AppUtils.extractDigits is taken as the code: it is written into the
			        		// field with the cursor moved to its end and checked right away, and
			        		// the break skips any later parts.
			        		String authText = AppUtils.extractDigits(messageText);
				        	if(authText != null && authText.length() > 0){
				        		authNumber = authText;
				        		authNumberEdit.setText(authText);
				        		authNumberEdit.setSelection(authNumberEdit.getText().length());
				        		
				        		if(authNumber != null && authNumber.length() > 0){
									requestAuthCheck();
								}
				        		break;
				        	}
			        	} 
			    	}
			    }
			}catch(Exception e){
				AppLog.logException(e);
			}
		}
	}
	
	/**
	 * Replaces any running hide timer; ticks do nothing and only onFinish acts, so
	 * startHideTimer(3000) starts the fade 3 seconds after the call.
	 */
	static private void startHideTimer(long millis){
		if(hideTimer != null){
			hideTimer.cancel();
		}
		hideTimer = new CountDownTimer(millis, 1000) {
			public void onTick(long millisUntilFinished){
				
			}
			public void onFinish(){
				hideCertiLayout();
			}
		};
		hideTimer.start();
	}
	
	private void unregisterSmsReceiver(){
		if(smsReceiver != null){
			this.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Zeroed before goToRegister so the register screen receives smsAuthID 0 rather than the
		// pending id.
		smsAuthId = 0;
		goToRegister();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpdateDeviceAuth:
			authNumber = authNumberEdit.getText().toString();
			if(authNumber != null && authNumber.length() > 0){
				requestAuthCheck();
			}
			break;
		case R.id.btnSendSMSAuthAgain:
			requestResendAuth();
			break;
		case R.id.btnTopMenuBtn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certi_check);
		topMenuButton = (Button) findViewById(R.id.btnTopMenuBtn);
		certiLayout = (LinearLayout) findViewById(R.id.llCertiNumberNoti);
		authNumberEdit = (EditText) findViewById(R.id.editAuthNumber);
		countDownView = (TextView) findViewById(R.id.tvCountDownAuth);
		updateAuthButton = (Button) findViewById(R.id.btnUpdateDeviceAuth);
		resendAuthButton = (Button) findViewById(R.id.btnSendSMSAuthAgain);
		
		topMenuButton.setOnClickListener(this);
		updateAuthButton.setOnClickListener(this);
		resendAuthButton.setOnClickListener(this);
		
		Intent intent = getIntent(); 
		smsAuthId = intent.getIntExtra("smsAuthID", 0);
		phoneNumber = intent.getStringExtra("mPhoneNumber"); 
		registerSmsReceiver();
	}
	
	@Override
	protected void onDestroy() {
		if(authTimer != null){
			authTimer.cancel();
		}
		if(hideTimer != null){
			hideTimer.cancel();
		}
		unregisterSmsReceiver();
		// Clears the static reference only if it still belongs to this instance, so when an older
		// instance is destroyed a newer instance's layout is left alone.
		if(certiLayout != null && certiLayout.getContext() == this){
			certiLayout.clearAnimation();
			certiLayout = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to the screen shows the notice again and restarts
		// both the 3-second hide timer and the 60-second code countdown.
		certiLayout.setVisibility(View.VISIBLE);
		startHideTimer(3000);
		startCountDown();
		super.onResume();
	}
	
	/**
	 * On the keyboard Done action, hides the keyboard and checks the entered text if it is not
	 * empty; any other action returns false so default handling goes on.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			authNumber = v.getText().toString();
			if(authNumber != null && authNumber.length() > 0){
				requestAuthCheck();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The background step returns null when HelpManager is not ready or throws, and that is
	 * reported as no response; an empty string means success, and any other text is shown as the
	 * error message.
	 */
	private void requestAuthCheck(){
		DialogUtils.showDelayed(this, false, null);
		BackgroundTask<Void, String> backgroundTask = new BackgroundTask<Void, String>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected String doInBackground(Void param) {
				try{
					if (HelpManager.getInstance().isReady()){
						return HelpManager.getInstance().updateSmsForOtherRider(phoneNumber, authNumber, smsAuthId);
					}
				}catch(Exception e){
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtils.dismissDialog();
				if (result != null) {
					// an empty result means the check succeeded
					if(result != null && result.length() > 0){
						String err = result.replace(HelpManager.getInstance().getPhoneNumber() + "/" + HelpManager.getInstance().getDeviceToken(), "");
						Toast.makeText(ActivityShuttleCardCertCheck.this, String.format("%s", err), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(ActivityShuttleCardCertCheck.this, "휴대폰 인증 성공하였습니다.", Toast.LENGTH_LONG).show();
						// goToRegister passes the current smsAuthId and finishes this screen.
						goToRegister();
					}
				} else {
					DialogUtils.showCenteredToast(ActivityShuttleCardCertCheck.this, "휴대폰 인증 업데이트에 대한 응답이 없습니다.");
				}
			}
		};
		backgroundTask.execute(null);
	}
	
	void startCountDown(){
		if(authTimer != null){
			authTimer.cancel();
		}
		// Counts 60000 ms in 1000 ms steps, and the label shows whole seconds left, e.g. 42500 ms
		// remaining shows 42초; at the end it shows 0초 and clears the typed code.
		authTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished){
				countDownView.setText(millisUntilFinished/1000 + "초");
			}
			public void onFinish(){
				countDownView.setText("0초");
				authNumberEdit.setText(null);
			}
		};
		authTimer.start();
	}
}
