/*
 * Registers a shuttle boarding card by reading it over NFC and checking it with the server.
 * NfcHelper is set up with foreground dispatch, and scan and result events come back through
 * messageHandler, which HelpManager notifies with codes 900 and 901. Each scanned number is
 * checked on a BackgroundTask. Two matching scans enable the register button. At start,
 * loadCardInfo reads the account cache and picks one of three view states: 0 shows a registered
 * card with delete, 1 is own-card entry, and 2 is entry for another rider when an "smsAuthID"
 * extra is present. A second mode, viewMode 1, slides up a boarding-info panel where any scan only
 * shows a test result.
 */
package com.lantevik.LogiHelpV2.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.PersonalAgreeActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.TopFragment;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.NfcHelper;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

public class ActivityMenuShuttleCardRegister extends BaseMenuActivity implements View.OnClickListener {

	private TopFragment menuFragment = null;
	private NfcHelper nfcHelper = null;

	private Dialog dialog = null;

	/**
	 * The first scan of a sequence; secondCardNumber is overwritten by every later scan, so
	 * comparisons are always against this first value until a failure or updateViewState clears
	 * both.
	 */
	private String firstCardNumber = null;
	private String secondCardNumber = null;
	/**
	 * Only ever goes from 0 to 1, on the first scan; it is set back to 0 wherever the card-number
	 * fields are cleared.
	 */
	private int scanCount = 0;

	private LinearLayout llCardNickName = null;
	private TextView tvNickName = null;
	private EditText editCardNickName = null;
	private ImageView imgCardState = null;
	private TextView tvCardId = null;
	private TextView tvMent = null;
	private TextView tvMent2 = null;
	private LinearLayout llCardInfo = null;
	private Button btnDeleteCard = null;
	private Button btnInsertCard = null;
	private Button btnOtherPersonCard = null;
	private Button btnBoardingInfo = null;
	
	private LinearLayout llCardRegisterOtherRider = null;
	private TextView tvMent3 = null;	
	
	private LinearLayout llShuttleBoardingInfo = null;
	private ImageView imgMotion = null;
	private ImageView imgCardTestResult = null;
	private TextView tvCardTestResult = null;
	private LinearLayout llCardTest = null;	

	/**
	 * The nickname typed at registration time, used in the success dialog; nickName below comes
	 * from the account cache instead, and is shown in state 0 and required by deleteCard.
	 */
	private String nickNameText = null;
	private String nickName = null;
	/**
	 * companyCode and rNo stay -1 until loadCardInfo gets a cache entry, and deleteCard refuses to
	 * run while either is -1.
	 */
	private int companyCode = -1;
	private int rNo = -1;

	/**
	 * Nonzero selects the other-rider server calls, view state 2 and registerAuthCard; it is set
	 * back to 0 after a successful other-rider registration, so the reload lands in state 0 or 1.
	 */
	private int smsAuthId = 0;
	/**
	 * 0 is the register view and 1 the boarding-info panel; only the animation listeners change
	 * it, and they do so when their animation ends.
	 */
	private int viewMode = 0;
    
    private Animation dropDownAnimation;
    private Animation riseUpAnimation;
	private AnimationDrawable nfcAnimation = null;

	/**
	 * Holds the state last passed to updateViewState; while it is 0, late check results are
	 * dropped and leaving the screen notifies handlers with code 902.
	 */
	private int cardState = 0;
	private Long registerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Inflated with no parent, then added to the bodyLayout that BaseMenuActivity provides.
		RelativeLayout v = (RelativeLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_menu_shuttle_card_register, null);

		// Body 레이아웃에 메뉴(content) 레이아웃 추가
		bodyLayout.addView(v);
		this.setBodyBackgroundColor(ContextCompat.getColor(this, R.color.dlg_contents_bg));

		// Top 메뉴 띄우기
		menuFragment = new TopFragment();
		showTopFragment(menuFragment);

		// NFC 헬퍼가 없으면 새로 생성
		nfcHelper = HelpManager.getInstance().getNfcHelper();
		if(nfcHelper == null){
			nfcHelper = new NfcHelper(getApplication());
		}

		// NFC 초기화
		nfcHelper.init(this);
		// 메시지 핸들러 추가
		HelpManager.getInstance().addHandler(messageHandler);
		// 버튼 이벤트리스너 등록
		LinearLayout llCardRegister = (LinearLayout) findViewById(R.id.llCardRegister);
		llCardNickName = (LinearLayout) findViewById(R.id.llCardNickName);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		editCardNickName = (EditText) findViewById(R.id.editCardNickName);
		imgCardState = (ImageView) findViewById(R.id.imgCardState);
		tvCardId = (TextView) findViewById(R.id.tvCardId);
		tvMent = (TextView) findViewById(R.id.tvMent);
		tvMent2 = (TextView) findViewById(R.id.tvMent2);
		btnDeleteCard = (Button) findViewById(R.id.btnDeleteCard);
		llCardInfo = (LinearLayout) findViewById(R.id.llCardInfo);
		btnInsertCard = (Button) findViewById(R.id.btnInsertCard);
		tvMent3 = (TextView) findViewById(R.id.tvMent3);		
		llCardRegisterOtherRider = (LinearLayout) findViewById(R.id.llcardRegisterOtherRider);
		llCardTest = (LinearLayout) findViewById(R.id.llcardTest);
		btnOtherPersonCard = (Button) findViewById(R.id.btnOtherPersonCard);
		btnBoardingInfo = (Button) findViewById(R.id.btnBoardingInfo);
		llShuttleBoardingInfo = (LinearLayout) findViewById(R.id.llShuttleBoardingInfo);
		imgMotion = (ImageView) findViewById(R.id.imgMotion);
		// The layout's image must be an AnimationDrawable, or this cast throws during onCreate.
		nfcAnimation = (AnimationDrawable) imgMotion.getDrawable();
		imgCardTestResult = (ImageView) findViewById(R.id.imgCardTestResult);
		tvCardTestResult = (TextView) findViewById(R.id.tvCardTestResult);
		btnDeleteCard.setOnClickListener(this);
		btnInsertCard.setOnClickListener(this);
		btnOtherPersonCard.setOnClickListener(this);
		btnBoardingInfo.setOnClickListener(this);
		
		nickName = null;
		companyCode = -1;
		rNo = -1;
		
		smsAuthId = getIntent().getIntExtra("smsAuthID", 0);
		viewMode = 0;
		firstCardNumber = null;
		scanCount = 0;
		// Starts at 1 so scan results are handled before loadCardInfo finishes and sets the real
		// state.
		cardState = 1;
		// Runs asynchronously behind a waiting dialog; the view state is applied only in its
		// onPostExecute.
		loadCardInfo();
		
		llCardTest.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// A dialog left open from checkNfcState is dismissed so it does not outlive the paused
		// window.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		// Foreground dispatch must be turned off while paused; onResume turns it back on through
		// checkNfcState.
		nfcHelper.disableForegroundDispatch();
		super.onPause();
	}

	@Override
	protected void onResume() {
		menuFragment.setBackMode(true);
		menuFragment.showTitle(false, getString(R.string.lnb_daeri_shuttle_card_register_cyclebus));
		// Runs on every resume, so returning from the NFC settings screen re-enables dispatch
		// without restarting.
		checkNfcState();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// With foreground dispatch on, tag intents arrive here rather than through a new activity,
		// and NfcHelper processes them.
		nfcHelper.handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		
		if(nfcAnimation != null){
			nfcAnimation.stop();
		}
		HelpManager.getInstance().removeHandler(messageHandler);
		super.onDestroy();
	}
	
    @Override
	public void onBackPressed() {
    	
    	// In the boarding-info panel, back closes the panel instead of leaving; viewMode goes back
    	// to 0 only when the drop-down animation ends.
    	if(viewMode == 1){
    		if(nfcAnimation != null){
    			nfcAnimation.stop();
    		}
    		
    		hideBoardingInfo();
    	}else{
    		
    		// Code 902 is broadcast only when leaving from the registered-card view.
    		if(cardState == 0){
    			HelpManager.getInstance().notifyHandlers(902, null);
    		}
    		
    		super.onBackPressed();
    	}
	}
	
	/**
	 * Handles three cases. With no NFC hardware, it shows an information-only dialog. With NFC
	 * turned off, it offers the settings screen. Otherwise it re-initialises NfcHelper and enables
	 * foreground dispatch. The dialog is kept in the dialog field so onPause can dismiss it.
	 */
	private void checkNfcState() {
		try {
			if (!nfcHelper.isNfcAvailable()) { // NFC 지원 여부 판별
				AppLog.info("NfcAdapter is null");
				dialog = DialogUtils.showDialogById(this, R.string.dialog_title, R.string.dialog_message_donot_allow_nfc,  false, false, new MessageDialog.ResultCallback() {
					@Override
					public void onResult(Object... arg) {
					}
				}, null);

			} else if (!nfcHelper.isNfcEnabled()) { // NFC 설정유도
				AppLog.info("NfcAdapter is disable");
				dialog = DialogUtils.showDialogById(this, R.string.dialog_title, R.string.dialog_message_disable_nfc,  false, false, new MessageDialog.ResultCallback() {
					@Override
					public void onResult(Object... arg) {
						try {
							// ACTION_NFC_SETTINGS exists from API 16; because the test is strictly
							// greater, API 16 itself also opens the wireless settings.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
								startActivity(new Intent( Settings.ACTION_NFC_SETTINGS));
							} else {
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						} catch (Exception e) {
							AppLog.logException(e);
						}
					}
				}, null);
			} else {
				nfcHelper.init(this);
				nfcHelper.enableForegroundDispatch(this);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Created on the thread that builds the activity, normally the main thread, so the view
	 * updates in handleMessage run on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 900: {
					 Bundle bundle = msg.getData();

					  if (bundle == null) return;

					  int iInfo = bundle.getInt("INT");
					  String sInfo = bundle.getString("STRING");

					  // INT 100 carries an error text in STRING; INT 101 needs a CDATA parcel but
					  // still shows only STRING.
					  if (iInfo == 100)
					  {
						  if (sInfo == null || sInfo.length() <= 0) return;
						  showCardResult(false, sInfo, false); 
					  }
					  else if (iInfo == 101)
					  {
						  ParamMap cdata = bundle.getParcelable("CDATA");
						  if (cdata == null) return;
						  showCardResult(false, sInfo, false);
					  }
					break;
				}
				case 901: {
					Bundle bundle = msg.getData();
					if (bundle == null) return;
					// In the boarding-info panel a scan counts as a passed test whatever the card
					// number is.
					if(viewMode == 1){
						showNfcTestResult();
					}else{
						// Example: scan A stores first=A and scanCount=1. A second scan of A sets
						// second=A, and the check then compares A with A.
						if(scanCount == 0){
							firstCardNumber = bundle.getString("cardNumber");
							scanCount++;
							checkCardNumber(firstCardNumber);
						}else{
							secondCardNumber = bundle.getString("cardNumber");
							checkCardNumber(secondCardNumber);
						}
					}
					break;
				}
				}
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	};
	
	private void startNfcTestAnimation(){
		
		imgMotion.setImageResource(R.drawable.shuttle_card_motion);
		nfcAnimation = (AnimationDrawable) imgMotion.getDrawable();
		if(nfcAnimation != null){
			nfcAnimation.start();
		}
		
		
		imgCardTestResult.setBackgroundResource(R.drawable.card_nfctest_notice_ico);
		tvCardTestResult.setText(getString(R.string.shuttle_card_test_init_ment));
		tvCardTestResult.setTextColor(ContextCompat.getColor(this, R.color.sign_order_pay));
	}
	
	
	private void showNfcTestResult(){
		if(nfcAnimation != null){
			nfcAnimation.stop();
		}
		
		imgMotion.setImageResource(R.drawable.shuttle_card_motion_08);   
		imgCardTestResult.setBackgroundResource(R.drawable.card_nfctest_ok_img);
		tvCardTestResult.setText(getString(R.string.shuttle_card_test_result_ment));
		tvCardTestResult.setTextColor(ContextCompat.getColor(this, R.color.black));
	}
	
	/**
	 * Asks the server whether the card may be registered, using the other-rider variant when
	 * smsAuthId is set. An empty or null result counts as success, and any other text is shown as
	 * the error.
	 */
	private void checkCardNumber(final String cardNumber){
		
		new BackgroundTask<Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void a) {
				try {
					if (HelpManager.getInstance().isReady()) {
						if(smsAuthId != 0){
							return HelpManager.getInstance().checkRfidCardOtherRider(cardNumber, smsAuthId);
						}else{
							return HelpManager.getInstance().checkRfidCard(cardNumber);
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String resultMsg) {
				// The screen may have switched to the registered-card state while the request ran,
				// so the result is discarded.
				if(cardState == 0){
					return;
				}
				
				if(resultMsg != null && resultMsg.length() > 0){
					showCardResult(false, resultMsg, false);
				}else{
					// A stored second number means this is the confirming scan. Example: after one
					// scan it calls (true, null, false) and asks for a rescan; after the second
					// scan it calls (true, null, true) and compares the two numbers.
					if(scanCount > 0 && secondCardNumber != null && secondCardNumber.length() > 0){
						showCardResult(true, null, true);
					}else{
						showCardResult(true, null, false);
					}
				}
			}
		}.execute(null);
	}
	  
	/**
	 * Does nothing outside the register view. On success after two scans it compares the numbers.
	 * On success after one scan it asks for a rescan. On error it shows errMsg and clears the scan
	 * sequence.
	 */
	private void showCardResult(boolean isSuccess, String errMsg, boolean isTwoResult){
		
		if(viewMode != 0){
			return;
		}
		
		if(isSuccess){
			if(isTwoResult){
				// Only an exact match of both scans enables the register button.
				if(firstCardNumber.equals(secondCardNumber)){
					imgCardState.setBackgroundResource(R.drawable.card_ok_ico);
					imgCardState.setVisibility(View.VISIBLE);
					tvCardId.setText(secondCardNumber);
					tvCardId.setVisibility(View.VISIBLE);
					
					tvMent.setText(Html.fromHtml(getString(R.string.shuttle_card_register_possible)));
					tvMent.setTextColor(ContextCompat.getColor(this, R.color.black));
					tvMent.setVisibility(View.VISIBLE);
					tvMent2.setText(getString(R.string.shuttle_card_register_possible_support_ment));
					tvMent2.setVisibility(View.VISIBLE);
					
					btnInsertCard.setEnabled(true);
				}else{

					imgCardState.setBackgroundResource(R.drawable.card_error_ico);
					imgCardState.setVisibility(View.VISIBLE);
					tvCardId.setVisibility(View.GONE);
					tvMent.setText(getString(R.string.shuttle_card_register_error_card));
					tvMent.setTextColor(ContextCompat.getColor(this, R.color.sign_order_pay));
					tvMent.setVisibility(View.VISIBLE);
					tvMent2.setVisibility(View.GONE);
					btnInsertCard.setEnabled(false);
					
					// Clearing here makes the next scan a new first scan again.
					scanCount = 0;
					firstCardNumber = null;
					secondCardNumber = null;
				}
			}else{
				// A valid first scan shows the number but keeps the register button disabled until
				// a matching second scan.
				imgCardState.setBackgroundResource(R.drawable.card_ok_ico);
				imgCardState.setVisibility(View.VISIBLE);
				tvCardId.setText(firstCardNumber);
				tvCardId.setVisibility(View.VISIBLE);
				tvMent.setText(getString(R.string.shuttle_card_register_retry_card));
				tvMent.setTextColor(ContextCompat.getColor(this, R.color.sign_order_pay));
				tvMent.setVisibility(View.VISIBLE);
				tvMent2.setVisibility(View.GONE);
				btnInsertCard.setEnabled(false);
				
				showRetryDialog();
			}
		}else{
			imgCardState.setBackgroundResource(R.drawable.card_error_ico);
			imgCardState.setVisibility(View.VISIBLE);
			tvCardId.setVisibility(View.GONE);
			tvMent.setText(errMsg);
			tvMent.setTextColor(ContextCompat.getColor(this, R.color.sign_order_pay));
			tvMent.setVisibility(View.VISIBLE);
			tvMent2.setVisibility(View.GONE);
			btnInsertCard.setEnabled(false);
			
			// Any error restarts the sequence, so a bad card cannot be paired with a later good
			// scan.
			scanCount = 0;
			firstCardNumber = null;
			secondCardNumber = null;
		}
	}
	
	/**
	 * Ignored while the boarding-info panel is shown. Otherwise it always clears the scan sequence
	 * before applying the layout for state 0, 1 or 2.
	 */
	private void updateViewState(int state){
		
		if(viewMode != 0){
			return;
		}
		
		scanCount = 0;
		firstCardNumber = null;
		secondCardNumber = null;
		
		cardState = state;
		
		// 플레그 분기후 뷰 설정
		if(state == 0){
			llCardNickName.setVisibility(View.GONE);
			editCardNickName.setText("");
			imgCardState.setVisibility(View.GONE);
			tvCardId.setVisibility(View.GONE);
			tvMent.setText(nickName);
			tvMent.setVisibility(View.VISIBLE);
			tvMent2.setVisibility(View.GONE);
			btnDeleteCard.setVisibility(View.VISIBLE);
			llCardInfo.setVisibility(View.VISIBLE);
			btnInsertCard.setVisibility(View.GONE);
			tvMent3.setText(getString(R.string.shuttle_card_ment_registered_card_cyclebus));
			tvMent3.setVisibility(View.VISIBLE);
			
			llCardRegisterOtherRider.setVisibility(View.VISIBLE);
		}else if(state == 1){
			tvNickName.setText("카드 별명 입력");
			llCardNickName.setVisibility(View.VISIBLE);
			editCardNickName.setText("");
			
			imgCardState.setVisibility(View.GONE);
			tvCardId.setVisibility(View.GONE);
			tvMent.setText(Html.fromHtml(getString(R.string.shuttle_card_register_ment)));
			tvMent.setVisibility(View.VISIBLE);
			tvMent2.setVisibility(View.GONE);
			btnDeleteCard.setVisibility(View.GONE);
			llCardInfo.setVisibility(View.GONE);
			btnInsertCard.setEnabled(false);
			btnInsertCard.setVisibility(View.VISIBLE);
			tvMent3.setText(getString(R.string.shuttle_card_ment_not_registered_card));
			tvMent3.setVisibility(View.VISIBLE);
			llCardRegisterOtherRider.setVisibility(View.VISIBLE);
		}else if(state == 2){
			tvNickName.setText("타인 카드 별명 입력");
			llCardNickName.setVisibility(View.VISIBLE);
			editCardNickName.setText("");
			
			imgCardState.setVisibility(View.GONE);
			tvCardId.setVisibility(View.GONE);
			tvMent.setText(Html.fromHtml(getString(R.string.shuttle_card_register_ment)));
			tvMent.setVisibility(View.VISIBLE);
			tvMent2.setVisibility(View.GONE);
			btnDeleteCard.setVisibility(View.GONE);
			llCardInfo.setVisibility(View.GONE);
			btnInsertCard.setEnabled(false);
			btnInsertCard.setVisibility(View.VISIBLE);
			tvMent3.setText(getString(R.string.shuttle_card_ment_not_registered_card));
			tvMent3.setVisibility(View.VISIBLE);
			llCardRegisterOtherRider.setVisibility(View.GONE);
		}
	}
	

	
	/**
	 * Called from async callbacks, so it skips showing a dialog once the activity is finishing.
	 */
	private void showRetryDialog(){
		try{
			if(!isFinishing()){
				MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() {
					@Override
					public void onResult(Object... args) {
					}
				};
				DialogUtils.showDialogWithLayout(this, getString(R.string.dialog_title), getString(R.string.shuttle_card_register_retry_card), 
						false, 22, R.color.sign_order_pay, false, false, callback, null);		
			}
		}catch(Exception e){
			AppLog.logException(e);
		}
	}
	
	/**
	 * Pressing OK reloads the card info, which moves the screen to the state that matches the new
	 * registration.
	 */
	private void showRegisteredDialog(boolean isTypeOtherRider){
		
		StringBuilder message = new StringBuilder();
		message.append("\'"+nickNameText+"\' 탑승카드가 등록 되었습니다.");
		message.append("\n\n");
		message.append("※ 등록하신 카드는 항상 소지하시고, 순환차량 승하차시 단말기에 찍어 주시기 바랍니다.");
		
		MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... args) {
				loadCardInfo();
			}
		};
		
		String title = getString(R.string.dialog_title_shuttle_card_register_cyclebus);
		if(isTypeOtherRider){
			title = getString(R.string.dialog_title_shuttle_card_register_other_rider_cyclebus);
		}
		
		DialogUtils.showDialog(this, title, message.toString(), false, false, callback, null);	
	}
	
	/**
	 * Needs the nickname, company code and number loaded by loadCardInfo. On successful deletion
	 * it switches to state 1 so a new card can be scanned.
	 */
	private void deleteCard(){

		if(nickName == null || nickName.length() == 0){
			Toast.makeText(getApplicationContext(), "선택하신 카드정보 오류입니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(companyCode == -1 || rNo == -1){
			Toast.makeText(getApplicationContext(), "선택하신 카드정보 오류입니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		DialogUtils.showDelayed(ActivityMenuShuttleCardRegister.this, false, null);
		new BackgroundTask<Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void a) {
				try {
					if (HelpManager.getInstance().isReady()) {
						return HelpManager.getInstance().deleteRfidCard(companyCode, rNo);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				DialogUtils.dismissDialog();
				
				if(!isSuccess){
					Toast.makeText(getApplicationContext(), "오류로 인해 삭제되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "삭제 되었습니다.", Toast.LENGTH_SHORT).show();
					updateViewState(1);
				}
			}
		}.execute(null);
	
		
	}
	  
	/**
	 * Checks the same conditions that enabled the register button, then sends only firstCardNumber
	 * and the typed nickname. An empty server reply means registered.
	 */
	private void registerCard(){
		
		if(firstCardNumber == null || firstCardNumber.length() == 0){
			Toast.makeText(getApplicationContext(), "카드번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(editCardNickName.getText() == null || editCardNickName.getText().length() == 0){
			Toast.makeText(getApplicationContext(), "카드 별명을 입력해 주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(secondCardNumber == null || secondCardNumber.length() == 0){
			Toast.makeText(getApplicationContext(), "카드번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!firstCardNumber.equals(secondCardNumber)){
			Toast.makeText(getApplicationContext(), "카드번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Captured on the UI thread before the task starts, so the background thread reads a fixed
		// string rather than the EditText.
		nickNameText = editCardNickName.getText().toString();
		
		DialogUtils.showDelayed(ActivityMenuShuttleCardRegister.this, false, null);
		new BackgroundTask<Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void a) {
				try {
					if (HelpManager.getInstance().isReady()) {
						return HelpManager.getInstance().insertRfidCard(firstCardNumber, nickNameText);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String resultMsg) {
				DialogUtils.dismissDialog();
				
				if(resultMsg != null && resultMsg.length() > 0){
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
				}else{
					showRegisteredDialog(false);
				}
			}
		}.execute(null);	
	}
	
	/**
	 * Registers a card for another rider under smsAuthId. Unlike registerCard, it checks only the
	 * first scan before sending.
	 */
	private void registerAuthCard(){
		
		if(firstCardNumber == null || firstCardNumber.length() == 0){
			Toast.makeText(getApplicationContext(), "카드번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(editCardNickName.getText() == null || editCardNickName.getText().length() == 0){
			Toast.makeText(getApplicationContext(), "카드 별명을 입력해 주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(smsAuthId == 0){
			Toast.makeText(getApplicationContext(), "문자 인증번호가 유효하지 않습니다. 재인증 해주세요.", Toast.LENGTH_SHORT).show();
		}
		
		nickNameText = editCardNickName.getText().toString();
		
		DialogUtils.showDelayed(ActivityMenuShuttleCardRegister.this, false, null);
		new BackgroundTask<Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void a) {
				try {
					if (HelpManager.getInstance().isReady()) {
						return HelpManager.getInstance().insertRfidCardOtherRider(firstCardNumber, nickNameText, smsAuthId);
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String resultMsg) {
				DialogUtils.dismissDialog();
				
				if(resultMsg != null && resultMsg.length() > 0){
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
				}else{
					// Clearing it before showRegisteredDialog means the reload triggered from the
					// dialog picks state 0 or 1 instead of 2.
					smsAuthId = 0;
					showRegisteredDialog(true);
				}
			}
		}.execute(null);	
	}
	
	/**
	 * Picks the view state from the account cache. With a cache entry and no smsAuthId, the state
	 * is 0. With no entry and no smsAuthId, it is 1. Whenever smsAuthId is nonzero, it is 2, even
	 * if a card is cached.
	 */
	private void loadCardInfo(){
		
		DialogUtils.showDelayed(ActivityMenuShuttleCardRegister.this, false, null);
		new BackgroundTask<Void, ParamMap>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ParamMap doInBackground(Void a) {
				try {
					if (HelpManager.getInstance().isReady()) {
						return HelpManager.getInstance().getAccountCache();
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(ParamMap registerEntity) {
				DialogUtils.dismissDialog();
				
				// 플레그 분기후 뷰 설정
				int stat = 2;
				if(registerEntity != null){
					// These fields are filled even in state 2, so a later deleteCard could use
					// them.
					registerId = registerEntity.getLong("sRegister");
					nickName = registerEntity.getString("sNickName");
					companyCode = registerEntity.getInt("nCompany");
					rNo = registerEntity.getInt("nRNo");
					if(smsAuthId == 0){
						stat = 0;
					}
				}else if(smsAuthId == 0){
					stat = 1;
				}
				updateViewState(stat);
			}
		}.execute(null);
	}
	
	/**
	 * viewMode becomes 1 only when the rise-up animation ends; a scan during the animation still
	 * goes through the register flow.
	 */
	private void showBoardingInfo(){

		riseUpAnimation = AnimationUtils.loadAnimation(AppState.appContext, R.anim.riseup);
		riseUpAnimation.setAnimationListener(new BoardingInfoAnimationListener());
		llShuttleBoardingInfo.startAnimation(riseUpAnimation);
	}
	
	private void hideBoardingInfo(){
		dropDownAnimation = AnimationUtils.loadAnimation(AppState.appContext, R.anim.dropdown);
		dropDownAnimation.setAnimationListener(new CardRegisterAnimationListener());
		llShuttleBoardingInfo.startAnimation(dropDownAnimation);
	}

	/**
	 * When the rise-up ends, it switches the title, enters boarding-info mode and starts the
	 * waiting animation for a test scan.
	 */
	public class BoardingInfoAnimationListener implements Animation.AnimationListener{     
	    @Override
	    public void onAnimationEnd(Animation animation) {
	    	menuFragment.showTitle(false, getString(R.string.lnb_daeri_shuttle_boarding_info));
	    	viewMode = 1;
	    	startNfcTestAnimation();
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {

	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	    	llShuttleBoardingInfo.setVisibility(View.VISIBLE);     
	    }
	}
	
	/**
	 * When the drop-down ends, it restores the register title and mode and hides the panel.
	 */
	public class CardRegisterAnimationListener implements Animation.AnimationListener{     
	    @Override
	    public void onAnimationEnd(Animation animation) {
	    	menuFragment.showTitle(false, getString(R.string.lnb_daeri_shuttle_card_register_cyclebus));
	    	viewMode = 0;
	    	llShuttleBoardingInfo.setVisibility(View.GONE); 
	    }

	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationStart(Animation animation) {
	    }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnDeleteCard){
			deleteCard();
		}else if(v.getId() == R.id.btnInsertCard){
			// Which registration runs depends only on whether an SMS auth id was passed in.
			if(smsAuthId == 0){
				registerCard();
			}else{
				registerAuthCard();
			}
		}else if(v.getId() == R.id.btnOtherPersonCard){
			openPersonalAgreeForOtherRider();
		}else if(v.getId() == R.id.btnBoardingInfo){
			showBoardingInfo();
		}
	}
	
	/**
	 * 타인카드 등록 시도(개인정보 동의 화면)
	 */
	private void openPersonalAgreeForOtherRider(){
		
		// The flags clear any screens above an existing agreement screen, and this activity
		// finishes, so the other-rider flow returns through a new launch carrying smsAuthID.
		Intent intent = new Intent(this, PersonalAgreeActivity.class);  
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("fromShuttleCardRegi", 1);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
}
