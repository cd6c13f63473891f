/*
 * Lets the user request phone verification. A button click shows a wait dialog, calls
 * HelpManager.selectHelpInfo on a BackgroundTask and reads the returned map. An empty "STRING"
 * entry counts as success: the "INT" value becomes the auth id handed to CertiCheckActivity.
 * Otherwise the message is shown as a toast. Back asks for confirmation before closing this screen
 * and any LoginActivity.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.codec.GeoUtils;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog.ResultCallback;

public class CertiReqActivity extends Activity implements View.OnClickListener {
	private Button sendAuthButton;			// 인증요청
	private EditText phoneInput;
	private TextView messageTitleView;
	/**
	 * Holds 0 until a successful response stores the "INT" entry here; openCertiCheck reads it, so
	 * it must be set before that call.
	 */
	private int smsAuthId = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, but only while it still points at this instance.
	 */
	public static Activity currentInstance;
	
	private void openCertiCheck() {
		Intent intent = new Intent(CertiReqActivity.this, CertiCheckActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    Bundle extras = new Bundle();
	    // The key is spelled "smsAuthID" with a capital ID, and the receiving screen must read the
	    // same spelling.
	    extras.putInt("smsAuthID", smsAuthId);
	    intent.putExtras(extras);
	    
	    startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	    
	}
	
	private void requestSmsAuth() {
		DialogUtils.showDelayed(this, false, null);
		
		new BackgroundTask<Void, ParamMap>() {
			@Override
			protected ParamMap doInBackground(Void params) {
				return HelpManager.getInstance().selectHelpInfo();
			}
			
			@Override
			protected void onPostExecute(ParamMap map) {
				DialogUtils.dismissDialog();
				if (map != null) {					
					String errorMsg = map.getString("STRING");
					// A null or empty message means success; any other text is treated as failure
					// even when "INT" is present.
					if (errorMsg == null || errorMsg.length()<=0){
						smsAuthId = map.getInt("INT");
						openCertiCheck();
					}
					else{
						// Removes the substring built as phone number + "/" + device token before
						// showing the text, so a message "fail P/T" becomes "fail ".
						errorMsg = errorMsg.replace(HelpManager.getInstance().getPhoneNumber()+"/" + HelpManager.getInstance().getDeviceToken(), "");
						DialogUtils.showCenteredToast(CertiReqActivity.this, String.format("휴대폰 인증 요청 실패\n(%s)", errorMsg));
					}
				} else {
					// A null map means no response came back, and the toast says so.
					DialogUtils.showCenteredToast(CertiReqActivity.this, "휴대폰 인증 요청에 대한 응답이 없습니다.");
				}
			}
			
			@Override
			protected void onPreExecute() { }			
		}.execute(null);		
	}

	
	@Override
    public void onBackPressed() {
		// Only the OK path has a callback: it stops HelpManager timers and finishes this screen
		// and LoginActivity if one is registered.
		ResultCallback okCallback = new ResultCallback() {
			@Override
			public void onResult(Object... args) {
				HelpManager.getInstance().stopTimers();
				CertiReqActivity.this.finish();
				if (LoginActivity.currentActivity != null) {
					LoginActivity.currentActivity.finish();
				}
			}
		};
	        			
		DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.finish), true, true, okCallback, null);
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.btnSendSMSAuth) {
    		requestSmsAuth();
    	} 
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certi_req);
                
        phoneInput = (EditText)findViewById(R.id.editPhoneNumber);
        sendAuthButton = (Button)findViewById(R.id.btnSendSMSAuth);
		messageTitleView = (TextView)findViewById(R.id.tvSubTitle); 
		
		messageTitleView.setText(Html.fromHtml(getString(R.string.personally_certinumber_input_title)));
		        
        sendAuthButton.setOnClickListener(this);
        currentInstance = this;
    }
	@Override
    protected void onDestroy() {		
        // Guard so that destroying an older instance does not clear a newer one that has already
        // replaced the static reference.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
	
	@Override
	protected void onResume() {
		// Runs on every resume, so anything typed into the field is replaced by the stored number
		// as formatted by GeoUtils.
		phoneInput.setText(GeoUtils.formatPhoneNumber(HelpManager.getInstance().getPhoneNumber()));
		super.onResume();
	}
}
