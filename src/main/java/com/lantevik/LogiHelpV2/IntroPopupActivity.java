/*
 * Shows a popup for a personal order, but only when the launching intent has notiPersonalOrder set
 * to true. Otherwise it forwards straight to LoginActivity and closes. In the popup, the start and
 * destination texts and an optional message come from intent extras. The order sound and vibration
 * play once, according to the global AppState.orderSettings. onResume sizes the course rows,
 * divider margins and window width from the system font scale. OK opens LoginActivity with
 * notiPersonalOrder false; Cancel just closes.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.codec.AppLog;

import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.OrderSettings;
import com.lantevik.LogiHelpV2.widget.AutoResizeTextView;

public class IntroPopupActivity extends Activity implements View.OnClickListener {

	private TextView mentView;
	private LinearLayout mentLayout;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout startRow;
	private LinearLayout destRow;
	private LinearLayout dividerRow;
	
	@Override
	public void onClick(View v) {
		if (v.getId() == okButton.getId()) {				   //예 버튼 처리
		       // Opens login with the clear-top, single-top and new-task flags, then finishes the
		       // popup so it does not stay under login.
		       Intent intent = new Intent(IntroPopupActivity.this, LoginActivity.class);
		       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		       intent.putExtra("notiPersonalOrder", false);
		       startActivity(intent);
		       finish();
		} 
		
		else if (v.getId() == cancelButton.getId()) {		   //아니오 버튼 처리
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		boolean bShowPOBidMessage = intent.getBooleanExtra("notiPersonalOrder", false);
		String sStartPo = intent.getStringExtra("startPO");
		String sDestPo = intent.getStringExtra("destPO");
		String sMent = intent.getStringExtra("sMent");
		// On this path no layout is set. Because finish() is called inside onCreate, Android goes
		// to onDestroy without running onResume, so the row views used there are never touched
		// while null.
		if (!bShowPOBidMessage) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
		    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(loginIntent);
		    finish();
			return;
        }
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro_popup);
        
        // The layout must declare these views as AutoResizeTextView, or the casts throw
        // ClassCastException.
        TextView startTv = (AutoResizeTextView)findViewById(R.id.tvPersonalOrderStart);
        TextView destTv = (AutoResizeTextView)findViewById(R.id.tvPersonalOrderDest);
        
        startRow = (LinearLayout)findViewById(R.id.ll_course_start);
        destRow = (LinearLayout)findViewById(R.id.ll_course_dest);
        dividerRow = (LinearLayout)findViewById(R.id.ll_course_divider);
        
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        
        mentLayout = (LinearLayout) findViewById(R.id.ll_ment);
        mentView = (TextView)findViewById(R.id.tvMent);
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
 
        // A missing start or destination extra leaves the layout's own text in place.
        if (sStartPo != null) {
        	startTv.setText(sStartPo);
        }

        if (sDestPo != null) {
        	destTv.setText(sDestPo);
        }
        
        // The message row is made visible only for a non-empty message; otherwise its visibility
        // stays as the layout sets it.
        if (sMent != null && sMent.length() > 0) {
        	mentLayout.setVisibility(View.VISIBLE);
        	mentView.setText(sMent);
        }
        
		// Sound and vibration failures are logged and swallowed, so the popup still shows.
		try {
    		if (AppState.orderSettings != null) {
    			OrderSettings settings = AppState.orderSettings;
        		if (settings.orderSound) {
        			AppState.preferences.playSound(settings.allocOrderSoundId);
        		}
        		
	        	// vibrate takes milliseconds, so 1000*1 is one second.
	        	Vibrator vibrator = (Vibrator) AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE);
	        	if (settings.orderVibration) {
		        	vibrator.vibrate(1000*1);
	        	}
        	}
        } catch (Exception e) {
        	String s = "ShowPersonalOrderDlg  exception  e=" + e;
            AppLog.logException(e);
        }
	}
	
	@Override
	protected void onResume() {
		
		float fontScale = getResources().getConfiguration().fontScale;
		
		// Buckets by font scale: below 1.0 gives 21 dp rows, 1.0 to below 1.2 gives 25, 1.2 to
		// below 1.4 gives 29, and 1.4 and up gives 33 dp with divider margins cut from 8 to 5 dp.
		// For example, fontScale 1.15 gives 25 dp rows.
		final int rowHeight, dividerTopMargin, dividerBottomMargin;
		if (fontScale < 1.0f) {
			rowHeight = 21;
			dividerTopMargin = 8;
			dividerBottomMargin = 8;
		}
		else if (fontScale < 1.2) {
			rowHeight = 25;
			dividerTopMargin = 8;
			dividerBottomMargin = 8;
		}
		else if (fontScale < 1.4) {
			rowHeight = 29;
			dividerTopMargin = 8;
			dividerBottomMargin = 8;
		}
		else {
			rowHeight = 33;
			dividerTopMargin = 5;
			dividerBottomMargin = 5;
		}
		LinearLayout.LayoutParams startLp = (LinearLayout.LayoutParams) startRow.getLayoutParams();
		// applyDimension multiplies dp by display density and the cast truncates: 25 dp at density
		// 2.0 is 50 px, and 29 dp at density 1.5 is 43.5, cut to 43 px.
		startLp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight, getResources().getDisplayMetrics());
		startRow.setLayoutParams(startLp);
		
		LinearLayout.LayoutParams destLp = (LinearLayout.LayoutParams) destRow.getLayoutParams();
		destLp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight, getResources().getDisplayMetrics());
		destRow.setLayoutParams(destLp);
		
		LinearLayout.LayoutParams dividerLp = (LinearLayout.LayoutParams) dividerRow.getLayoutParams();
		// Only the divider's top and bottom margins change; its height stays as the layout defines
		// it.
		dividerLp.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerTopMargin, getResources().getDisplayMetrics());
		dividerLp.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerBottomMargin, getResources().getDisplayMetrics());
		dividerRow.setLayoutParams(dividerLp);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    // Copies the current window attributes first so that setting them back changes only the
	    // width; 270 dp is 540 px at density 2.0.
	    params.copyFrom(getWindow().getAttributes());
	    params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, getResources().getDisplayMetrics());
	    getWindow().setAttributes(params);
		
		super.onResume();
	}

}
