/*
 * Consent screen with four items: service use, personal data, unique ID and alarm. Each has a row,
 * a checkbox, a label and a fold row that shows or hides a body loaded from
 * HelpManager.selectNotice. Every click goes through onClick, which changes the clicked item and
 * then calls updateAllAgreeState to recompute the shared allChecked flag from the four checkboxes.
 * The next row proceeds only when allChecked is true: to CertiReqActivity normally, or, after a
 * confirm dialog, to ActivityShuttleCardCertiReq when the intent extra fromShuttleCardRegi is 1.
 * That extra also decides whether the top button shows and where back leads.
 */
package com.lantevik.LogiHelpV2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.menu.ActivityMenuShuttleCardRegister;
import com.lantevik.LogiHelpV2.menu.ActivityShuttleCardCertiReq;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog.ResultCallback;

public class PersonalAgreeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Visible only when fromShuttleCardRegi is 1; its click runs onBackPressed.
	 */
	private Button topMenuButton;			// 상단 메뉴버튼
	
	private LinearLayout serviceUseRow;
	private CheckBox serviceUseCheck;
	private TextView serviceUseText;
	private LinearLayout serviceUseFoldRow;
	private TextView serviceUseFoldText;
	private LinearLayout serviceUseSpreadRow;
	private TextView serviceUseSpreadText;
	
	private LinearLayout personalAgreeRow;
	private CheckBox personalAgreeCheck;
	private TextView personalAgreeText;
	private LinearLayout personalAgreeFoldRow;
	private TextView personalAgreeFoldText;
	private LinearLayout personalSpreadRow;
	private TextView personalSpreadText;
	
	private LinearLayout uniqueRow;
	private CheckBox uniqueCheck;
	private TextView uniqueText;
	private LinearLayout uniqueFoldRow;
	private TextView uniqueFoldText;
	private LinearLayout uniqueSpreadRow;
	private TextView uniqueSpreadText;
	
	private LinearLayout alarmRow;
	private CheckBox alarmCheck;
	private TextView alarmText;
	private LinearLayout alarmFoldRow;
	private TextView alarmFoldText;
	private LinearLayout alarmSpreadRow;
	private TextView alarmSpreadText;
	
	private LinearLayout allAgreeRow;
	private CheckBox allAgreeCheck;
	private TextView allAgreeText;
	
	private LinearLayout nextRow;
	
	/**
	 * Derived flag written only by updateAllAgreeState and read by proceedToNext, so any change to
	 * the checkboxes must be followed by that method or the next button sees a stale value.
	 */
	private Boolean allChecked = false;
	/**
	 * Fold state of each body; false means the next click on that fold row shows the body.
	 */
	private Boolean serviceUseExpanded = false;
	private Boolean personalAgreeExpanded = false;
	private Boolean uniqueExpanded = false;
	private Boolean alarmExpanded = false;
	
	/**
	 * 1 means the screen came from shuttle card registration; any other value, including the
	 * default 0, follows the normal path.
	 */
	private int shuttleRegiMode = 0;
	
	/**
	 * Computes allChecked as the AND of the four item checkboxes and copies it into the all-agree
	 * box. For example, three ticked with alarm unticked gives false, which also unticks
	 * all-agree.
	 */
	private void updateAllAgreeState() {
		allChecked = false;
		boolean allSet = true;
		allSet &= serviceUseCheck.isChecked();
		allSet &= personalAgreeCheck.isChecked();
		allSet &= uniqueCheck.isChecked();
		allSet &= alarmCheck.isChecked();
		if (allSet) {
			allChecked = true;
		}
		
		if (allChecked) {
			allAgreeCheck.setChecked(allChecked);
			allAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
		} else {
			allAgreeCheck.setChecked(allChecked);
			allAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
		}
	}
	
	/**
	 * Shows a wait dialog, fetches the notices in doInBackground, then closes the dialog and fills
	 * the four body texts in onPostExecute.
	 */
	private void loadNotices() {
		DialogUtils.showDelayed(this, false, null);
		
		new BackgroundTask<Void, ParamMap>() {
			@Override
			protected ParamMap doInBackground(Void params) {
				try {					
					return HelpManager.getInstance().selectNotice();
				} catch (Exception e) {
					AppLog.logException(e);
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(ParamMap map) {
				DialogUtils.dismissDialog();
				
				// With no result, the bodies keep their layout text; the wait dialog has already
				// been dismissed above.
				if (map == null) {
					return;
				}
				
				// strNotice1 to strNotice4 map in order to the service use, personal data, unique
				// ID and alarm bodies.
				serviceUseSpreadText.setText(map.getString("strNotice1"));
				personalSpreadText.setText(map.getString("strNotice2"));
				uniqueSpreadText.setText(map.getString("strNotice3"));
				alarmSpreadText.setText(map.getString("strNotice4"));
			}
			
			@Override
			protected void onPreExecute() { }			
		}.execute(null);
	}
	
	private void proceedToNext() {
		// Shows a toast and stays here until all four items are agreed.
		if (!allChecked) {
			Toast.makeText(getApplicationContext(), getString(R.string.agree_option_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Shuttle mode asks for confirmation first. The cancel callback does nothing, so
		// cancelling leaves the user here with their choices kept.
		if (shuttleRegiMode == 1) {
			ResultCallback okCallback = new ResultCallback() {
				@Override
				public void onResult(Object... args) {
					openShuttleCardCertiReq();
				}
			};
			ResultCallback cancelCallback = new ResultCallback() {
				@Override
				public void onResult(Object... args) {					
				}
			};
			
			DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.shuttle_card_register_other_rider_notice), true, true, okCallback, cancelCallback);
		}
		else {
			openCertiReq();
		}
	}
	
	/**
	 * Used by back in shuttle mode: it finishes this screen and slides in from the left, the
	 * reverse of the openShuttleCardCertiReq animation.
	 */
	private void openShuttleCardRegister() {
		Intent intent = new Intent(this, ActivityMenuShuttleCardRegister.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    finish();
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	private void openCertiReq() {
		Intent intent = new Intent(this, CertiReqActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    // Finishing here keeps this screen out of the back stack, so back from the next screen
	    // does not return to it.
	    finish();
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void openShuttleCardCertiReq() {
			Intent intent = new Intent(this, ActivityShuttleCardCertiReq.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    finish();
		    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	/**
	 * Sets all five boxes and their label colors at once. allChecked is not touched here;
	 * updateAllAgreeState recomputes it at the end of onClick.
	 */
	private void setAllChecked(Boolean checked) {
		serviceUseCheck.setChecked(checked);
		personalAgreeCheck.setChecked(checked);
		uniqueCheck.setChecked(checked);
		alarmCheck.setChecked(checked);
		allAgreeCheck.setChecked(checked);
		
		if(checked) {
			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
			allAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
		} else {
			// Unticking greys the four item labels, while the all-agree label keeps the checked
			// color.
			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
			allAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
		}
	}

	@Override
    public void onBackPressed() {
		// In shuttle mode, back returns to shuttle card registration with no dialog. Otherwise a
		// confirm dialog on OK stops HelpManager timers and closes this screen and LoginActivity
		// if one is registered.
		if (shuttleRegiMode == 1) {
			openShuttleCardRegister();
		}
		else {
			ResultCallback okCallback = new ResultCallback() {
				@Override
				public void onResult(Object... args) {
					HelpManager.getInstance().stopTimers();
					PersonalAgreeActivity.this.finish();
					if (LoginActivity.currentActivity != null) {
						LoginActivity.currentActivity.finish();
					}
				}
			};
		        			
			DialogUtils.showSimpleDialog(this, getString(R.string.dialog_title), getString(R.string.finish), true, true, okCallback, null);
		}
    }
    
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.btnTopMenuBtn) {								// 상단의 "이전" 버튼.
    		onBackPressed();
    	} else if (v.getId() == serviceUseRow.getId() ) {					// 서비스 이용약관 확인 				Row 선택시
    		// A click on the row does not reach the checkbox, so the row branch flips the box by
    		// hand and recolors the label to match.
    		if(serviceUseCheck.isChecked() ) {
    			serviceUseCheck.setChecked(false);
    			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    		} else {
    			serviceUseCheck.setChecked(true);
    			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		}
    	} else if (v.getId() == serviceUseCheck.getId()) {					// 서비스 이용약관 확인 				체크시
    		// A CheckBox toggles itself before its click listener runs, so isChecked here is
    		// already the new value and only the label color needs updating.
    		if(serviceUseCheck.isChecked() )
    			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		else
    			serviceUseText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    	} else if (v.getId() == serviceUseFoldRow.getId()) {				// 서비스 이용약관 접기/펼치기  		텍스트 선택시
    		// When collapsed, a click shows the body and switches the label to the collapse text;
    		// when expanded, it hides the body with GONE so no space remains and restores the
    		// view-terms text. The flag flips after either branch.
    		if (serviceUseExpanded) {
    			serviceUseFoldText.setText("약관보기");
    			serviceUseSpreadRow.setVisibility(View.GONE);
    		} else {
    			serviceUseFoldText.setText("접기");
    			serviceUseSpreadRow.setVisibility(View.VISIBLE);
    		}
    		serviceUseExpanded = !serviceUseExpanded;
    	} else if (v.getId() == personalAgreeRow.getId() ) {				// 개인정보 수집/이용 동의 			Row 선택시
    		if(personalAgreeCheck.isChecked() ) {
    			personalAgreeCheck.setChecked(false);
    			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    		} else {
    			personalAgreeCheck.setChecked(true);
    			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		}
    	} else if (v.getId() == personalAgreeCheck.getId()) {				// 개인정보 수집/이용 동의 			체크시
    		if(personalAgreeCheck.isChecked() )
    			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		else
    			personalAgreeText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    	} else if (v.getId() == personalAgreeFoldRow.getId()) { 			// 개인정보 수집/이용 동의 접기/펼치기  	텍스트 선택시
    		// Same fold toggle as the service use item, for the personal data body.
    		if (personalAgreeExpanded) {
    			personalAgreeFoldText.setText("약관보기");
    			personalSpreadRow.setVisibility(View.GONE);
    		} else {
    			personalAgreeFoldText.setText("접기");
    			personalSpreadRow.setVisibility(View.VISIBLE);
    		}
    		personalAgreeExpanded = !personalAgreeExpanded;
    	} else if (v.getId() == uniqueRow.getId() ) { 						// 고유식별번호 처리 동의 	 		Row 선택시
    		if(uniqueCheck.isChecked() ) {
    			uniqueCheck.setChecked(false);
    			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    		} else {
    			uniqueCheck.setChecked(true);
    			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		}
    	} else if (v.getId() == uniqueCheck.getId()) { 						// 고유식별번호 처리 동의 	 		체크시
    		if(uniqueCheck.isChecked() )
    			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		else
    			uniqueText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    	} else if (v.getId() == uniqueFoldRow.getId()) {					// 고유식별번호 처리 동의 접기/펼치기  텍스트 선택시
    		// Same fold toggle, for the unique ID body.
    		if (uniqueExpanded) {
    			uniqueFoldText.setText("약관보기");
    			uniqueSpreadRow.setVisibility(View.GONE);
    		} else {
    			uniqueFoldText.setText("접기");
    			uniqueSpreadRow.setVisibility(View.VISIBLE);
    		}
    		uniqueExpanded = !uniqueExpanded;
    	} else if (v.getId() == alarmRow.getId() ) { 						// 알림 수신 동의 			Row 선택시
    		if(alarmCheck.isChecked() ) {
    			alarmCheck.setChecked(false); 
    			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    		} else {
    			alarmCheck.setChecked(true); 
    			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		}
    	} else if (v.getId() == alarmCheck.getId() ) { 						// 알림 수신 동의 			체크시
    		if(alarmCheck.isChecked() ) {
    			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.order_start_dest_textcolor));
    		} else {
    			alarmText.setTextColor(ContextCompat.getColor(PersonalAgreeActivity.this, R.color.dlg_rider_memo_info));
    		}
    	} else if (v.getId() == alarmFoldRow.getId()) {						// 알림 수신 동의 접기/펼치기  		텍스트 선택시
    		// Same fold toggle, for the alarm body.
    		if (alarmExpanded) {
    			alarmFoldText.setText("약관보기");
    			alarmSpreadRow.setVisibility(View.GONE);
    		} else {
    			alarmFoldText.setText("접기");
    			alarmSpreadRow.setVisibility(View.VISIBLE);
    		}
    		alarmExpanded = !alarmExpanded;
    	} else if (v.getId() == allAgreeRow.getId() ) { 					// 전체 동의 				Row 선택시
    		// The all-agree row works as a toggle: if its box is ticked, everything is cleared;
    		// otherwise everything is ticked.
    		if(allAgreeCheck.isChecked() ) {
    			setAllChecked(false);
    		} else {
    			setAllChecked(true);
    		}
    	} else if (v.getId() == allAgreeCheck.getId() ) { 					// 전체 동의 				체크시
    		// The all-agree box has already toggled itself, so its new state is pushed to the four
    		// items.
    		if(allAgreeCheck.isChecked() ) {
    			setAllChecked(true);
    		} else {
    			setAllChecked(false);
    		}
    	} else if (v.getId() == nextRow.getId() ) {
    		// updateAllAgreeState still runs after this, even when the screen has just been
    		// finished by navigation.
    		proceedToNext();
    	}
		
    	// Runs after every branch, keeping allChecked and the all-agree box in step. For example,
    	// ticking the last unticked item through its row also ticks all-agree.
    	updateAllAgreeState();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_agree);
        
        topMenuButton = (Button)findViewById(R.id.btnTopMenuBtn);		// 상단메뉴 "이전" 버튼
        
        serviceUseRow = (LinearLayout)findViewById(R.id.llServiceUseCheck);
        serviceUseCheck = (CheckBox)findViewById(R.id.cbServiceUse);
        serviceUseText = (TextView)findViewById(R.id.tvServiceUse);
        serviceUseFoldRow = (LinearLayout)findViewById(R.id.llServiceUseFold);
        serviceUseFoldText = (TextView)findViewById(R.id.tvServiceUseFold);
        serviceUseSpreadRow = (LinearLayout)findViewById(R.id.llServiceUseSpread);
        serviceUseSpreadText = (TextView)findViewById(R.id.tvServiceUseSpread);
        
        personalAgreeRow = (LinearLayout)findViewById(R.id.llPersonalAgreeCheck);
        personalAgreeCheck = (CheckBox)findViewById(R.id.cbPersonalAgree);
        personalAgreeText = (TextView)findViewById(R.id.tvPersonalAgree); 
        personalAgreeFoldRow = (LinearLayout)findViewById(R.id.llPersonalAgreeFold); 
        personalAgreeFoldText = (TextView)findViewById(R.id.tvPersonalAgreeFold); 
        personalSpreadRow = (LinearLayout)findViewById(R.id.llPersonalSpread); 
        personalSpreadText = (TextView)findViewById(R.id.tvPersonalSpread); 
        
        uniqueRow = (LinearLayout)findViewById(R.id.llUniqueCheck);
        uniqueCheck = (CheckBox)findViewById(R.id.cbUnique);
        uniqueText = (TextView)findViewById(R.id.tvUnique); 
        uniqueFoldRow = (LinearLayout)findViewById(R.id.llUniqueFold); 
        uniqueFoldText = (TextView)findViewById(R.id.tvUniqueFold); 
        uniqueSpreadRow = (LinearLayout)findViewById(R.id.llUniqueSpread); 
        uniqueSpreadText = (TextView)findViewById(R.id.tvUniqueSpread); 
        
        alarmRow = (LinearLayout)findViewById(R.id.llAlarmCheck);
        alarmCheck = (CheckBox)findViewById(R.id.cbAlarm);
        alarmText = (TextView)findViewById(R.id.tvAlarm); 
        alarmFoldRow = (LinearLayout)findViewById(R.id.llAlarmFold); 
        alarmFoldText = (TextView)findViewById(R.id.tvAlarmFold); 
        alarmSpreadRow = (LinearLayout)findViewById(R.id.llAlarmSpread); 
        alarmSpreadText = (TextView)findViewById(R.id.tvAlarmSpread); 
        
        allAgreeRow = (LinearLayout)findViewById(R.id.llAllAgree);
        allAgreeCheck = (CheckBox)findViewById(R.id.cbAllAgree);
        allAgreeText = (TextView)findViewById(R.id.tvAllAgree);
        
        nextRow = (LinearLayout)findViewById(R.id.llnext);
        
        topMenuButton.setOnClickListener(this);
        
        // Items start unticked, which matches the initial allChecked of false; the all-agree box
        // itself is not reset here.
        serviceUseCheck.setChecked(false);
        personalAgreeCheck.setChecked(false);
        uniqueCheck.setChecked(false);
        alarmCheck.setChecked(false);
        
        // Both each row and its checkbox report to onClick, which tells them apart by view id.
        serviceUseRow.setOnClickListener(this);
        serviceUseCheck.setOnClickListener(this);
        serviceUseFoldRow.setOnClickListener(this);
        personalAgreeRow.setOnClickListener(this);
        personalAgreeCheck.setOnClickListener(this);
        personalAgreeFoldRow.setOnClickListener(this);
        uniqueRow.setOnClickListener(this);
        uniqueCheck.setOnClickListener(this);
        uniqueFoldRow.setOnClickListener(this);
        alarmRow.setOnClickListener(this);
        alarmCheck.setOnClickListener(this);
        alarmFoldRow.setOnClickListener(this);
        allAgreeRow.setOnClickListener(this);
        allAgreeCheck.setOnClickListener(this);
        
        nextRow.setOnClickListener(this);
        
        Intent intent = getIntent();
        // A missing extra gives 0, the normal path with the top button hidden.
        shuttleRegiMode = intent.getIntExtra("fromShuttleCardRegi", 0);
        if (shuttleRegiMode == 1) {
        	topMenuButton.setVisibility(View.VISIBLE);
        }
        else {
        	topMenuButton.setVisibility(View.GONE);
        }
        
        // Started after all views are bound, so the body text views exist when the result arrives.
        loadNotices();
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
