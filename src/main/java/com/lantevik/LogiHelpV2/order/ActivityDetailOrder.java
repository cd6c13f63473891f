/*
 * Shows the details of one delivery order, lets the rider run a timed wait on it, contact the
 * customer, take a signature and start turn-by-turn guidance. On each resume, loadOrderDetail
 * fetches the order on a background task through the HelpManager singleton, and bindOrderDetail
 * copies it into the views and into the coordinate and status fields the rest of the class reads.
 * Replies from HelpManager come back as messages to the handler registered in onCreate. These
 * include the route result (700), which fits the map, the stored signature (66000), the
 * wait-minute and completion events, and the one-second wait-timer ticks (100). The wait flow is
 * driven by orderStatus: dialogs start or end the wait on the server, applyWaitInfo and
 * requestCompleteOrder update the status and times from the reply, and updateWaitState redraws the
 * panel. The customer-contact methods must call hasCustomerPhone first, because it fills the
 * custPhoneType fields they branch on.
 */
package com.lantevik.LogiHelpV2.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.Point;
import app.codec.PrefsHelper;
import app.net.packet.DataRecord;
import com.lantevik.LogiHelpV2.BaseDrawerActivity;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.CoordConverter;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.ServiceClient;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.OrderRecord;
import com.lantevik.LogiHelpV2.support.AppState.ViaPoint;
import com.lantevik.LogiHelpV2.menu.ActivityMapLocationSet;
import com.lantevik.LogiHelpV2.widget.AutoResizeTextView;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;
import com.lantevik.LogiHelpV2.widget.MySignView;
import com.lantevik.LogiHelpV2.widget.ScrollViewWithMap;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A single onClick method serves every clickable view and tells them apart by view id. The map
 * callback arrives through onMapReady once the map fragment has loaded.
 */
public class ActivityDetailOrder extends BaseDrawerActivity implements OnMapReadyCallback, View.OnClickListener {
	/**
	 * Static, so one timer thread is shared by all instances. updateWaitState stops any existing
	 * thread before it starts a new one, and onDestroy stops it when the screen goes away.
	 */
	private static WaitTimerThread waitTimer = null;
	
	private GoogleMap map;
	private ScrollViewWithMap scrollView;
	private LinearLayout topTitleLayout;
	private LinearLayout topTestOrderLayout;
	private ImageButton companyPhoneButton;
	private TextView companyNameText;
	private TextView companyPhoneText;
	private Button backButton;
	private TextView tNoText;
	private TextView carNumberText;
	private TextView orderDistanceText;
	private TextView orderDistanceUnitText;
	private TextView customerNameText;
	private TextView basicChargeText;
	private TextView calcChargeText;
	private TextView calcSubChargeText;
	private TextView calcChargeDetailText;
	private TextView sumChargeText;
	
	private LinearLayout mapBackLayout;
	private LinearLayout waitLayout;
	private TextView waitTimeText;
	private TextView waitStateText;
	private LinearLayout completeLayout;
	private TextView completeText;
	private LinearLayout cancelLayout;
	private LinearLayout naviLayout;
	/**
	 * Wait status as loaded from the server and updated by the wait replies: 0 means no wait yet,
	 * 1 means waiting with the timer running, and 2 means the wait has ended and the final
	 * duration is shown.
	 */
	private int orderStatus;
	/**
	 * Order state as loaded from the server. onClick only tests it for 35, which blocks starting a
	 * new wait.
	 */
	private int orderState;
	private ImageButton waitToggleButton;
	
	private LinearLayout optionLayout;
	private LinearLayout corpLayout;
	private LinearLayout stickLayout;
	private LinearLayout tranLayout;
	private AutoResizeTextView startText;
	private AutoResizeTextView startPoiText;
	private LinearLayout via1Layout;
	private LinearLayout via2Layout;
	private LinearLayout via3Layout;
	private AutoResizeTextView via1Text;
	private AutoResizeTextView via1PoiText;
	private AutoResizeTextView via2Text;
	private AutoResizeTextView via2PoiText;
	private AutoResizeTextView via3Text;
	private AutoResizeTextView via3PoiText;
	private AutoResizeTextView destText;
	private AutoResizeTextView destPoiText;
	private ArrayList<ParamMap> routes;
	
	private LinearLayout waitButtonLayout;
	private LinearLayout etcLayout;
	private LinearLayout etcShadowLayout;
	private LinearLayout etcLineLayout;
	private TextView etcText;
	private LinearLayout memoLayout;
	private LinearLayout memoShadowLayout;
	private LinearLayout memoLineLayout;
	private TextView memoText;
	private LinearLayout signLayout;
	private LinearLayout callLayout;
	private LinearLayout messageLayout;
	private LinearLayout arrivedMsgLayout;
	
	private MySignView signView;

	private String custPhone;
	private String custPhone2;

	/**
	 * -1, the default intent extra, means no order was given. In that case loadOrderDetail asks
	 * the server for the rider's current order number and stores it here.
	 */
	private int tNo=0;
	private boolean today = false;
	private boolean fromAllocate = false;
	/**
	 * The handler's 66000 case draws the returned signature only while this is true. onResume
	 * resets it so that a late reply does not draw into a closed dialog.
	 */
	private boolean signSaved = false;					// true while the sign dialog is showing
	/**
	 * Both times are replaced with server values in bindOrderDetail, applyWaitInfo and
	 * requestCompleteOrder. The values set here only matter before the first load.
	 */
	private Calendar waitStartTime = Calendar.getInstance();
	private Calendar waitEndTime = Calendar.getInstance();

	/**
	 * Set when the rider picks a wait length in showWaitMinuteDialog. The 20010 message then also
	 * submits the manual wait end with waitMinute.
	 */
	private boolean waitRequested = false;
	/**
	 * Filled from the 35000 message bundle and read later, when 20010 arrives.
	 */
	private int waitMinute = 0;

	/**
	 * Filled on the background thread in loadViaPoints and read on the UI thread in
	 * applyViaPoints, after the task finishes.
	 */
	private ArrayList<ViaPoint> viaPoints;
	private ViaPoint viaPointTemp = null;
	/**
	 * Connected once in onCreate. launchNavigation reads its client to start route guidance or to
	 * get install links.
	 */
	private ServiceClient mapAuthHelper = null;
	
	private OrderSlotFragment slotFragment = new OrderSlotFragment();
	
	
	/**
	 * When true, the complete button reads "close" and only navigates back, so the order is never
	 * completed from this screen.
	 */
	private boolean recommendMode = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detailorder);
		scrollView = (ScrollViewWithMap)findViewById(R.id.svDetailInfoContent);
		topTitleLayout = (LinearLayout)findViewById(R.id.llTopTitle);
		topTestOrderLayout = (LinearLayout)findViewById(R.id.llTopTestOrder);
		
		companyPhoneButton = (ImageButton)findViewById(R.id.btnCompanyPhone);
		companyNameText = (TextView)findViewById(R.id.txtCompanyName);
		companyPhoneText = (TextView)findViewById(R.id.txtCompanyPhone);
		backButton = (Button)findViewById(R.id.btnBack);
		tNoText = (TextView)findViewById(R.id.txtTNo);
		carNumberText = (TextView)findViewById(R.id.txtCarNumber);
		basicChargeText = (TextView)findViewById(R.id.txtBasicCharge);
		calcChargeText = (TextView)findViewById(R.id.txtCalcCharge);
		calcSubChargeText = (TextView)findViewById(R.id.txtCalcSubCharge);
		calcChargeDetailText = (TextView)findViewById(R.id.txtCalcChargeDetail);
		sumChargeText = (TextView)findViewById(R.id.txtSumCharge);
		LinearLayout mapLayout = (LinearLayout)findViewById(R.id.llMap);
		waitButtonLayout = (LinearLayout)findViewById(R.id.llWaitBtn);
		mapBackLayout = (LinearLayout)findViewById(R.id.llMapBack);
		waitLayout = (LinearLayout)findViewById(R.id.llWait);
		waitTimeText = (TextView)findViewById(R.id.txtWaitTime);
		waitStateText = (TextView)findViewById(R.id.txtWaitState);
		customerNameText = (TextView)findViewById(R.id.txtCustomerName);
		completeLayout = (LinearLayout)findViewById(R.id.llComplete);
		completeText = (TextView)findViewById(R.id.txtComplete);
		cancelLayout = (LinearLayout)findViewById(R.id.llCancel);
		naviLayout = (LinearLayout)findViewById(R.id.llNavi);
		waitToggleButton = (ImageButton)findViewById(R.id.imageWaitStartEnd);

		orderDistanceText = (TextView)findViewById(R.id.txtOrderDistance);
		orderDistanceUnitText = (TextView)findViewById(R.id.txtOrderDistanceUnit);
		optionLayout = (LinearLayout)findViewById(R.id.llOption);
		corpLayout = (LinearLayout)findViewById(R.id.llcorp);
		stickLayout = (LinearLayout)findViewById(R.id.llstick);
		tranLayout = (LinearLayout)findViewById(R.id.lltran);
		startText = (AutoResizeTextView)findViewById(R.id.txtStart);
		startPoiText = (AutoResizeTextView)findViewById(R.id.txtStartPoi);
		via1Layout = (LinearLayout)findViewById(R.id.llVia_1);
		LinearLayout llViaPoiText_1 = (LinearLayout)findViewById(R.id.llViaPoi_1);
		via1Text = (AutoResizeTextView)findViewById(R.id.txtVia_1);
		via1PoiText = (AutoResizeTextView)findViewById(R.id.txtViaPoi_1);
		via2Layout = (LinearLayout)findViewById(R.id.llVia_2);
		LinearLayout llViaPoiText_2 = (LinearLayout)findViewById(R.id.llViaPoi_2);
		via2Text = (AutoResizeTextView)findViewById(R.id.txtVia_2);
		via2PoiText = (AutoResizeTextView)findViewById(R.id.txtViaPoi_2);
		via3Layout = (LinearLayout)findViewById(R.id.llVia_3);
		LinearLayout llViaPoiText_3 = (LinearLayout)findViewById(R.id.llViaPoi_3);
		via3Text = (AutoResizeTextView)findViewById(R.id.txtVia_3);
		via3PoiText = (AutoResizeTextView)findViewById(R.id.txtViaPoi_3);
		destText = (AutoResizeTextView)findViewById(R.id.txtDest);
		destPoiText = (AutoResizeTextView)findViewById(R.id.txtDestPoi);
		etcLayout = (LinearLayout)findViewById(R.id.llEtc);
		etcShadowLayout = (LinearLayout)findViewById(R.id.llEtcShadow);
		etcLineLayout = (LinearLayout)findViewById(R.id.llEtcLine);
		etcText = (TextView)findViewById(R.id.txtEtc);
		memoShadowLayout = (LinearLayout)findViewById(R.id.llMemoShadow);
		memoLineLayout = (LinearLayout)findViewById(R.id.llMemoLine);
		memoLayout = (LinearLayout)findViewById(R.id.llMemo);
		memoText = (TextView)findViewById(R.id.txtMemo);

		signLayout = (LinearLayout)findViewById(R.id.llSign);
		callLayout = (LinearLayout)findViewById(R.id.llCall);
		messageLayout = (LinearLayout)findViewById(R.id.llMessage);
		arrivedMsgLayout = (LinearLayout)findViewById(R.id.llArrivedMsg);

		// Every action view routes to this activity's onClick.
		signLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		arrivedMsgLayout.setOnClickListener(this);

		companyPhoneButton.setOnClickListener(this);
		startText.setOnClickListener(this);
		destText.setOnClickListener(this);
		waitButtonLayout.setOnClickListener(this);
		waitToggleButton.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		completeLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		naviLayout.setOnClickListener(this);
		
		// The map loads asynchronously. Until onMapReady runs, map is null, so map calls such as
		// fitMapToRoute depend on it having run first.
		try
		{
			SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapOrderInfo);
			if (mapFragment != null)
				mapFragment.getMapAsync(this);
		}
		catch (Exception ex) {
			AppLog.logException(ex);
		}

		viaPoints = new ArrayList<ViaPoint>();
		// The handler must stay registered while the screen is alive so that HelpManager replies
		// reach it. onDestroy removes it again.
		HelpManager.getInstance().addHandler(handler);

		Intent intent = getIntent();
		tNo = intent.getIntExtra("nTNo", -1); 
		today = intent.getBooleanExtra("bToday", false);
		fromAllocate = intent.getBooleanExtra("bFromAllocate", false);
		recommendMode = intent.getBooleanExtra("bRecommendations", false);
		
		// recommendMode comes from the intent and decides the label of the complete button.
		if (recommendMode) {
			completeText.setText(this.getString(R.string.close));
		}
		else {
			completeText.setText(this.getString(R.string.complete));
		}
		
		// The client is created and connected early so that it has time to finish its connection
		// before the rider taps navigation.
		if (mapAuthHelper == null)
		{
			mapAuthHelper = new ServiceClient(this);
			mapAuthHelper.connect();
		}
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters first so no further messages reach this activity, then stops the ticking
		// thread so it no longer posts 100 messages.
		HelpManager.getInstance().removeHandler(handler);
		if (waitTimer != null) {
			waitTimer.stopTimer();
			waitTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Map coordinates for start, up to three via points and the destination. They are filled by
	 * bindOrderDetail and applyViaPoints and passed on to routing, the map screen and navigation.
	 * They stay 0 until loaded.
	 */
	private int startPosX, startPosY;
	private int via1PosX, via1PosY;
	private int via2PosX, via2PosY;
	private int via3PosX, via3PosY;
	private int destPosX, destPosY;

	private String startName;
	private String destName;
	private String via1Name;
	private String via2Name;
	private String via3Name;


	
	/**
	 * Clears old overlays and turns off scroll and zoom gestures, so the embedded map only
	 * previews the route. Any tap on the map, a marker or an info window opens the full map screen
	 * instead.
	 */
	@Override
	public void onMapReady(GoogleMap map)
	{
		this.map = map;
		this.map.clear();

		this.map.getUiSettings().setScrollGesturesEnabled(false);
		this.map.getUiSettings().setZoomGesturesEnabled(false);

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				openMapLocationSet();
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				openMapLocationSet();
			}
		});

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				openMapLocationSet();
				// Returning false keeps the map's default marker behaviour as well as opening the
				// map screen.
				return false;
			}
		});
	}

	/**
	 * Fits the camera to the route from the current location to the start. It fits once right
	 * away, and again on the next camera change, after which the listener removes itself so later
	 * camera moves are left alone. Called from the 700 route reply, so routes is already set.
	 */
	public void fitMapToRoute()
	{
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				OrderMapHelper.fitRouteBounds(map, 0, AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), startPosX, startPosY, routes);
				map.setOnCameraChangeListener(null);
			}
		});
		OrderMapHelper.fitRouteBounds(map, 0, AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), startPosX, startPosY, routes);
	}

	/**
	 * Redraws the wait panel for status 0, 1 or 2. Status 1 replaces any running timer with a new
	 * one, whose 100 ticks refresh the elapsed time. Status 2 hides the toggle and shows the fixed
	 * span between waitStartTime and waitEndTime. Any other value changes nothing.
	 */
	private void updateWaitState(int state)
	{
		if (state == 0)
		{
			waitLayout.setVisibility(View.GONE);
			mapBackLayout.setVisibility(View.GONE);
		}
		else if (state == 1)
		{
			waitLayout.setVisibility(View.VISIBLE);
			mapBackLayout.setVisibility(View.VISIBLE);
			waitStateText.setText(this.getString(R.string.waiting));
			waitToggleButton.setVisibility(View.VISIBLE);
			if (waitTimer != null)
			{
				waitTimer.stopTimer();
				waitTimer = null;
			}
			waitTimer = new WaitTimerThread();
			waitTimer.start();
		}
		else if (state == 2)
		{
			waitLayout.setVisibility(View.VISIBLE);
			mapBackLayout.setVisibility(View.VISIBLE);
			waitToggleButton.setVisibility(View.GONE);
			waitStateText.setText(this.getString(R.string.orderdetail_wait_complete));

			// If the server gave a start of 10:00:00 and an end of 10:03:25, secondsBetween is
			// expected to yield 205, which shows as 3 minutes 25 seconds.
			int waitSecond = AppUtils.secondsBetween(this.waitStartTime, this.waitEndTime);
			showWaitTime(waitSecond);
		}
	}
	
	/**
	 * Order cancellation only shows a toast and sends nothing to the server.
	 */
	private void showCancelNotReady()
	{
		Toast.makeText(getApplicationContext(), "오더 취소 준비중...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the signature dialog and asks the server for any stored signature of this order.
	 * signSaved is set before the request so that the 66000 reply is drawn into signView. OK
	 * uploads the drawn signature, clear empties the pad, and OK or cancel both clear the flag.
	 * Failures are logged.
	 */
	private void showSignDialog()
	{
		try
		{
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(getString(R.string.sign_title));
			dialog.setIcon(true, ResourcesCompat.getDrawable(getResources(), R.drawable.popup_sign_title_ico, null));
			dialog.setContentView(R.layout.dialog_sign);
			dialog.setWidthDp(320.0f);
			signView = (MySignView)dialog.contents.findViewById(R.id.viewSign);

			TextView tvSignOrderNumber = (TextView)dialog.contents.findViewById(R.id.tvSignOrderNumber);
			TextView tvSignTime = (TextView)dialog.contents.findViewById(R.id.tvSignTime);
			TextView tvSignOrderPrice = (TextView)dialog.contents.findViewById(R.id.tvSignOrderPrice);
			tvSignOrderNumber.setText(String.valueOf(tNo));
			// Stamps the current phone time in hour and minute form.
			tvSignTime.setText(new SimpleDateFormat("HH시 mm분").format(new Date(System.currentTimeMillis())));
			// Reuses the amount already shown as the sum charge and adds the currency suffix.
			tvSignOrderPrice.setText(new StringBuilder(sumChargeText.getText()).append("원").toString());

			signSaved = true;
			HelpManager.getInstance().requestSignImage(tNo);
			dialog.getOkButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					saveSignImage();
					signSaved = false;
					dialog.dismiss();
				}
			});

			dialog.getOptButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					signView.clear();
				}
			});

			dialog.getCancelButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					signSaved = false;
					dialog.dismiss();
				}
			});

			dialog.showCancelButton(true);
			dialog.showOptButton(true);
			dialog.show();
		}
		catch (Exception ex)
		{
			AppLog.logException(ex);
		}
	}
	
	/**
	 * Posts event 20005 with the order number. The handler later reacts to 20010.
	 */
	private void sendOrderComplete()
	{
		Bundle params = new Bundle();
		params.putInt("nTNo", tNo);
		HelpManager.getInstance().postEvent(20005, params);
	}
	
	/**
	 * On confirm, loadOrderState ends the wait on the server and applyWaitInfo shows the result.
	 * Cancelling leaves everything unchanged.
	 */
	private void showEndWaitDialog()
	{
		MessageDialog.ResultCallback onResult = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
				loadOrderState();
			}
		};
		
		MessageDialog.ResultCallback onCancel = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
			}
		};
		
		DialogUtils.showSimpleDialog(this,
				this.getString(R.string.dialog_title),
				"대기를 종료 하시겠습니까?", true, true,
				onResult, onCancel);
	}
	
	/**
	 * Asks whether to start a wait. When a wait already ended, the prompt asks to reset and
	 * restart instead. Confirming calls requestCompleteOrder, which registers the wait start on
	 * the server. Cancelling after an ended wait redraws the ended state, because the button tap
	 * that led here did not redraw it.
	 */
	private void showStartWaitDialog(boolean bAlreadyEnd)
	{
		String dlgText = "대기를 시작하시겠습니까?";
		if (bAlreadyEnd)
			dlgText = "대기가 종료되었습니다.\n\n이전 상태를 초기화 하고 다시 대기를 시작하시겠습니까?";
		
		// Copied into a final local so the anonymous cancel callback can read it.
		final boolean wasEnded = bAlreadyEnd;

		MessageDialog.ResultCallback onResult = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
				requestCompleteOrder();
			}
		};
		
		MessageDialog.ResultCallback onCancel = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
				if (wasEnded)
					updateWaitState(2);
			}
		};
		
		DialogUtils.showSimpleDialog(this,
				this.getString(R.string.dialog_title),
				dlgText, true, true,
				onResult, onCancel);
	}
	
	/**
	 * Fetches the via points of the order in the background and then copies them into the via
	 * fields and labels. Nothing is changed when HelpManager is not ready or the query returns
	 * null.
	 */
	private void loadViaPoints()
	{
		DialogUtils.showDelayed(this, false, null);

		new BackgroundTask<Void, Void>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected Void doInBackground(Void unused) {
				try
				{
					if (HelpManager.getInstance().isReady()) {
						ArrayList<ParamMap> recordList = HelpManager.getInstance().selectOrderVia(tNo, today);
						if (recordList != null)
						{
							// The list is cleared before refilling so that a repeated load does
							// not append duplicates.
							viaPoints.clear();
							for (ParamMap rec : recordList) {
								viaPointTemp = new ViaPoint();
								viaPointTemp.Seq = rec.getInt("Seq");
								viaPointTemp.ViaName = rec.getString("ViaName");
								viaPointTemp.PosX = rec.getInt("PosX");
								viaPointTemp.PosY = rec.getInt("PosY");
								viaPointTemp.Poi = rec.getString("Poi");
								viaPoints.add(viaPointTemp);
							}
						}
					}
				}
				catch (Exception ex)
				{
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {
				DialogUtils.dismissDialog();
				try
				{
					// Runs on the UI thread after the background work, so the label updates are
					// done there.
					applyViaPoints();
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
		}.execute(null);
	}
	
	/**
	 * Formats elapsed seconds as seconds only below a minute, otherwise as minutes and seconds.
	 * For example 59 gives 59 seconds and 125 gives 2 minutes 5 seconds.
	 */
	private void showWaitTime(int waitSecond)
	{
		String timeStr = "";

		if (waitSecond < 60) {
			timeStr = String.format("%d초", waitSecond);
		} else {
			int min = waitSecond / 60;
			int sec = waitSecond % 60;
			timeStr = String.format("%d분 %d초", min, sec);
		}

		waitTimeText.setText(timeStr);
	}
	
	private String custPhoneType;
	private String custPhoneType2;
	
	/**
	 * Besides its boolean result, this method sets custPhoneType and custPhoneType2 to the first
	 * two characters of each number, or null when a number is empty. The callers test those
	 * prefixes next. It returns false with no toast when custPhone is null, and with a toast when
	 * both numbers are empty. For a number starting with 010, the prefix is "01".
	 */
	private boolean hasCustomerPhone()
	{
		custPhoneType = null;
		custPhoneType2 = null;

		if (custPhone == null)
			return false;

		if (custPhone.length() > 0)
			custPhoneType = custPhone.substring(0, 2);

		if (custPhone2.length() > 0)
			custPhoneType2 = custPhone2.substring(0, 2);

		if ((custPhoneType == null) && (custPhoneType2 == null)) {
			Toast.makeText(getApplicationContext(), "고객 전화번호가 등록되어있지 않습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
	
	/**
	 * Hands every known coordinate, name and the last route to the map screen. Via values that
	 * were never loaded are passed as 0 or null.
	 */
	private void openMapLocationSet()
	{
		Intent intent = new Intent(this, ActivityMapLocationSet.class);
		intent.putExtra("bDetailOrder", true);
		intent.putExtra("nStartPosX",startPosX);
		intent.putExtra("nStartPosY",startPosY);
		intent.putExtra("nDestPosX",destPosX);
		intent.putExtra("nDestPosY",destPosY);
	
		intent.putExtra("strStart",startName);
		intent.putExtra("strDest",destName);
		intent.putExtra("nVia1PosX",via1PosX);
		intent.putExtra("nVia1PosY",via1PosY);
		intent.putExtra("strVia1",via1Name);
		intent.putExtra("nVia2PosX",via2PosX);
		intent.putExtra("nVia2PosY",via2PosY);
		intent.putExtra("strVia2",via2Name);
		intent.putExtra("nVia3PosX",via3PosX);
		intent.putExtra("nVia3PosY",via3PosY);
		intent.putExtra("strVia3",via3Name);
		intent.putParcelableArrayListExtra("routes", routes);
		startActivity(intent);
	}
	
	/**
	 * Fetches the order detail in the background and binds it on the UI thread. A null result
	 * shows a generic failure toast, and a negative value in parent field 2 shows the server's
	 * message from parent field 1.
	 */
	private void loadOrderDetail()
	{
		DialogUtils.showDelayed(this, true, null);

		new BackgroundTask<Void, DataRecord>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected DataRecord doInBackground(Void unused)
			{
				try
				{
					if (HelpManager.getInstance().isReady())
					{
						// With no order number from the intent, the rider's current order is
						// looked up first. A result that is still -1 ends the load as a failure.
						if (tNo == -1)
							tNo = HelpManager.getInstance().selectRiderTNo();

						if (tNo == -1)
							return null;

						// The app's version name is sent along with the detail query.
						PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
						return HelpManager.getInstance().selectOrderDetail(tNo, today, fromAllocate, pi.versionName);
					}
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(DataRecord dr) {
				DialogUtils.dismissDialog();
				try
				{
					if (dr == null)
					{
						Toast.makeText(ActivityDetailOrder.this, getString(R.string.call_fail_detail_info), Toast.LENGTH_SHORT).show();
					}
					else if (dr.getParentInt(2) < 0)
					{
						String errorMessage = dr.getParentString(1);
						Toast.makeText(ActivityDetailOrder.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
					else
					{
						ActivityDetailOrder.this.bindOrderDetail(dr);
					}
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
		}.execute(null);
	}
	
	/**
	 * Maps each via point to a slot by its sequence number: Seq 0 goes to via 1, Seq 1 to via 2,
	 * and any other value to via 3. Slots not present in the list keep their old values.
	 */
	private void applyViaPoints()
	{
		if (viaPoints != null)
		{
			for (ViaPoint p : viaPoints)
			{
				if (p.Seq == 0)
				{
					via1PosX = p.PosX;
					via1PosY = p.PosY;
					via1Name = p.ViaName;
					via1PoiText.setText(p.Poi);
				}
				else if (p.Seq == 1)
				{
					via2PosX = p.PosX;
					via2PosY = p.PosY;
					via2Name = p.ViaName;
					via2PoiText.setText(p.Poi);
				}
				else
				{
					via3PosX = p.PosX;
					via3PosY = p.PosY;
					via3Name = p.ViaName;
					via3PoiText.setText(p.Poi);
				}
			}
		}
	}
	
	/**
	 * false asks to end the wait now, and true asks for a wait length in minutes first.
	 */
	private void handleWaitToggle(boolean bOnOff)
	{
		if (!bOnOff)
		{
			showEndWaitDialog();
		}
		else
		{
			showWaitMinuteDialog();
		}
	}

	/**
	 * Ends the wait on the server with updateWaitTimeEnd. The reply, or null on failure, goes to
	 * applyWaitInfo.
	 */
	private void loadOrderState()
	{
		DialogUtils.showDelayed(this, false, null);
		new BackgroundTask<Void, DataRecord>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected DataRecord doInBackground(Void unused)
			{
				try
				{
					if (HelpManager.getInstance().isReady())
					{
						DataRecord dr = HelpManager.getInstance().updateWaitTimeEnd(tNo);
						if (dr != null) {
							return dr;
						}
					}
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(DataRecord dr) {
				DialogUtils.dismissDialog();
				applyWaitInfo(dr);
			}
		}.execute(null);
	}
	
	/**
	 * Ends the wait on the server with the minutes the rider chose, then applies the reply like
	 * loadOrderState does.
	 */
	private void loadWaitOrder(final int waitMinute)
	{
		DialogUtils.showDelayed(this, false, null);

		new BackgroundTask<Void, DataRecord>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected DataRecord doInBackground(Void unused)
			{
				try
				{
					if (HelpManager.getInstance().isReady())
					{
						DataRecord dr = HelpManager.getInstance().updateWaitTimeEndManual(tNo, waitMinute);
						if (dr != null) {
							return dr;
						}
					}
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(DataRecord dr) {
				DialogUtils.dismissDialog();
				applyWaitInfo(dr);
			}
		}.execute(null);
	}

	/**
	 * Parent field 0 equal to 0 means the order does not belong to this rider. Otherwise status
	 * becomes 2, the start and end times come from parent fields 1 and 2, and the panel shows the
	 * final duration. A null record fails inside the try and is only logged.
	 */
	private void applyWaitInfo(DataRecord dr)
	{
		try
		{
			int nRet = dr.getParentInt(0);
			if (nRet == 0)
			{
				DialogUtils.showSimpleDialog(ActivityDetailOrder.this,
						ActivityDetailOrder.this.getString(R.string.ok),
						ActivityDetailOrder.this.getString(R.string.not_your_order), true, false, null, null);
			}
			else
			{
				// Stops the ticking so later 100 messages no longer overwrite the final duration.
				if (waitTimer != null) {
					waitTimer.stopTimer();
				}

				orderStatus = 2;

				String strNow = dr.getParentString(1);
				String strWaitEnd = dr.getParentString(2);

				waitStartTime = AppUtils.parseDateTime(strNow);
				waitEndTime = AppUtils.parseDateTime(strWaitEnd);

				updateWaitState(orderStatus);
			}
		}
		catch (Exception ex) {
			AppLog.logException(ex);
		}
	}
	
	/**
	 * Starts the wait on the server with updateWaitTimeStart. On success it records the
	 * server-minus-phone clock offset, starts the local wait at phone time and switches to status
	 * 1, which starts the timer. Parent field 0 equal to 0 means the order is someone else's.
	 */
	private void requestCompleteOrder()
	{
		DialogUtils.showDelayed(this, false, null);

		new BackgroundTask<Void, DataRecord>() {
			@Override
			protected void onPreExecute() {}

			@Override
			protected DataRecord doInBackground(Void unused)
			{
				try
				{
					if (HelpManager.getInstance().isReady())
					{
						DataRecord dr = HelpManager.getInstance().updateWaitTimeStart(tNo);
						if (dr != null) {
							return dr;
						}
					}
				}
				catch (Exception ex) {
					AppLog.logException(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(DataRecord dr) {
				DialogUtils.dismissDialog();
				try {
					int nRet = dr.getParentInt(0);
					if (nRet == 0) {
						DialogUtils.showSimpleDialog(ActivityDetailOrder.this,
								ActivityDetailOrder.this.getString(R.string.ok),
								ActivityDetailOrder.this.getString(R.string.not_your_order),
								true, false, null, null);
					} else {
						String strNow = dr.getParentString(1);

						Calendar nowServerTime = AppUtils.parseDateTime(strNow);
						Calendar nowPhoneTime = Calendar.getInstance();

						// For example, a server time of 10:00:05 against a phone time of 10:00:00
						// stores 5000 ms. The value is kept in AppState and in preferences, so
						// bindOrderDetail can convert a server start time into phone time even
						// after a restart.
						AppState.timestamp = nowServerTime.getTimeInMillis() - nowPhoneTime.getTimeInMillis();
						PrefsHelper.putLongPref(getApplicationContext(), "DiffTimeWaitOrder", AppState.timestamp);
						waitStartTime = Calendar.getInstance();

						orderStatus = 1;
						updateWaitState(orderStatus);
					}
				} catch (Exception ex) {
					AppLog.logException(ex);
				}
			}
		}.execute(null);
	}
	
	/**
	 * Posts message 100 to the handler about once a second until stopTimer clears running. The
	 * handler runs the updates on the thread that created it.
	 */
	class WaitTimerThread extends Thread {
		public boolean running = true;

		void stopTimer() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				handler.sendEmptyMessage(100);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the SMS composer with the arrival text. It uses the first number whose prefix is 01,
	 * trying custPhone before custPhone2. When neither number qualifies, a toast is shown and no
	 * message is sent.
	 */
	public void sendArrivedSms()
	{
		if (hasCustomerPhone() == false)
			return;

		if (custPhoneType != null)
		{
			String phoneNumber = null;
			if (custPhoneType.equals("01")) {
				phoneNumber = custPhone;
			} else if (custPhoneType2 == null) {
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			} else if (custPhoneType2.equals("01")) {
				phoneNumber = custPhone2;
			} else {
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// This intent type opens the messaging app with the body and address pre-filled, and
			// the rider sends the message.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", this.getString(R.string.detail_order_arrived_alarm_to_customer));
			sendIntent.putExtra("address", phoneNumber);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Same number selection as sendArrivedSms, but pre-fills a general message to the customer.
	 */
	public void sendMessageToCustomer()
	{
		if (hasCustomerPhone() == false)
			return;

		if (custPhoneType != null)
		{
			String phoneNumber = null;
			if (custPhoneType.equals("01")) {
				phoneNumber = custPhone;
			} else if (custPhoneType2 == null) {
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			} else if (custPhoneType2.equals("01")) {
				phoneNumber = custPhone2;
			} else {
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", this.getString(R.string.detail_order_message_to_customer));
			sendIntent.putExtra("address", phoneNumber);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Lets the rider pick a wait length. The chosen string is parsed to minutes and posted as
	 * event 35000. The handler stores it in waitMinute and posts completion, and the later 20010
	 * reply submits the manual wait end because waitRequested is set.
	 */
	public void showWaitMinuteDialog()
	{
		MessageDialog.ResultCallback onResult = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
				// Only a single result is accepted, and anything else is ignored.
				if (results != null && results.length == 1) {
					String strMin = (String) results[0];
					Bundle param = new Bundle();
					param.putInt("nWaitMinute", Integer.parseInt(strMin));
					waitRequested = true;
					HelpManager.getInstance().postEvent(35000, param);
				}
			}
		};

		MessageDialog.ResultCallback onCancel = new MessageDialog.ResultCallback() {
			@Override
			public void onResult(Object... results) {
			}
		};

		DialogUtils.showPopupChoice(this, getString(R.string.wait_dlg_setting), onResult, onCancel);
	}

	/**
	 * Copies the detail record into the views and fields by column index: text columns by
	 * getColumnString, and numbers and dates by the typed getters. Any exception is logged and the
	 * partly bound screen stays as it is. The method returns true in both cases.
	 */
	public boolean bindOrderDetail(DataRecord record)
	{
		try
		{
			// Each reload starts the view at the top.
			scrollView.smoothScrollTo(0, 0);

			int nRet = record.getParentInt(0);
			String strComment = record.getParentString(1);

			OrderRecord order = new OrderRecord();
			String comName = record.getColumnString(0);
			String comPhone = record.getColumnString(1);
			order.nTNo = record.getInt(2);
			order.strStart = record.getColumnString(3);
			order.strDest = record.getColumnString(4);
			record.getColumnName(5);

			order.strVia1 = record.getColumnString(6);
			order.strVia2 = record.getColumnString(7);
			order.strVia3 = record.getColumnString(8);
			String etcCustPhone = record.getColumnString(9);
			String etcCustPhone2 = record.getColumnString(10);
			order.nPayType = record.getInt(11);

			// The byte is masked to 0..255 before the test, so a negative byte such as -1 counts
			// as 255 and sets the flag.
			int nCarStick = record.getByte(12) & 0x000000ff;
			order.bCarStick = (nCarStick > 0);

			int nCorper = record.getInt(13);
			order.bCorp = (nCorper > 0);

			order.nDistance = record.getInt(14);
			String Etc = record.getColumnString(15);
			String CustomerName = record.getColumnString(16);
			String CarNumber = record.getColumnString(18);
			int Fee = record.getInt(19);
			int EtcPay = record.getInt(20);

			// The start coordinates go into both the order record and the fields used for routing
			// and the map screen.
			order.nPosX = startPosX = record.getInt(21);
			order.nPosY = startPosY = record.getInt(22);

			// Only the low 8 bits decide the flag, so for example 256 reads as 0 and the flag
			// stays off.
			int nTran = record.getInt(23) & 0x000000ff;
			order.bTran = (nTran > 0);
			order.nAfterPayType = record.getInt(24);
			record.getColumnString(25);

			orderStatus = record.getInt(26);
			// 만일 상태가 '대기중'이면 대기시작 시간에 차이를 보정한다
			waitStartTime = record.getCalendar(27);
			// While waiting, the start time from the server is moved into phone time by
			// subtracting the stored offset. For example, a server start of 10:00:05 with an
			// offset of 5000 ms becomes 10:00:00. With no saved offset, the preference default of
			// 0 leaves it unchanged.
			if (orderStatus == 1) {
				Calendar savedStartTime = record.getCalendar(27);
				if (AppState.timestamp == null) {
					AppState.timestamp = PrefsHelper.getLongPref(getApplicationContext(), "DiffTimeWaitOrder", 0L);
				}
				Long savedStartTime_mm = savedStartTime.getTimeInMillis() - AppState.timestamp;
				waitStartTime.setTimeInMillis(savedStartTime_mm);
			}

			order.nState = orderState = record.getInt(28);
			waitEndTime = record.getCalendar(29);
			order.strStartPoi = record.getColumnString(30);
			order.strStartPoiDetail = record.getColumnString(31);
			order.strDestPoi = record.getColumnString(32);
			order.strDestPoiDetail = record.getColumnString(33);

			destPosX = record.getInt(34);
			destPosY = record.getInt(35);
			record.getColumnName(36);
			String Memo = record.getColumnString(36);

			// 1 switches the header to the test-order banner, and any other value shows the normal
			// title.
			int nTest = record.getInt(37);

			if (nTest == 1) {
				topTitleLayout.setVisibility(View.GONE);
				topTestOrderLayout.setVisibility(View.VISIBLE);
			}
			else {
				topTitleLayout.setVisibility(View.VISIBLE);
				topTestOrderLayout.setVisibility(View.GONE);
			}

			startName = order.strStart;
			destName = order.strDest;

			int nLen = 0;

			nLen = String.valueOf(order.nTNo).length();
			if (nLen != 0) {
				tNoText.setText(String.valueOf(order.nTNo));
			}
			companyNameText.setText(comName);
			nLen = comPhone.length();
			if (nLen != 0) {
				companyPhoneText.setText(comPhone);
			}

			String distance = "";
			// The distance is scaled by 100 before formatting and choosing the unit, so a stored
			// 35 is passed as 3500.
			distance = AppUtils.formatKilometers(order.nDistance * 100);
			if (distance.length() != 0) {
				orderDistanceText.setText(distance);
				orderDistanceUnitText.setText(AppUtils.distanceUnit(order.nDistance * 100));
			}

			if (CarNumber.length() != 0) {
				carNumberText.setText(CarNumber);
			}

			// With large system font scaling, these header texts get fixed smaller sizes.
			if (AppState.appContext.getResources().getConfiguration().fontScale > 1.3) {
				tNoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				companyPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				orderDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				carNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}

			startText.setText(startName);

			String poiPlusPoiDetail = AppUtils.joinLines(order.strStartPoi, order.strStartPoiDetail);
			startPoiText.setText(poiPlusPoiDetail);

			destText.setText(destName);
			poiPlusPoiDetail = AppUtils.joinLines(order.strDestPoi, order.strDestPoiDetail);
			destPoiText.setText(poiPlusPoiDetail);

			// The option row is shown when at least one of the corporate, stick or transfer flags
			// is set.
			boolean bShowOpButton = false;
			if (order.bCorp) {
				corpLayout.setVisibility(View.VISIBLE);
				bShowOpButton = true;
			} else
				corpLayout.setVisibility(View.GONE);

			if (order.bCarStick) {
				stickLayout.setVisibility(View.VISIBLE);
				bShowOpButton = true;
			} else
				stickLayout.setVisibility(View.GONE);

			if (order.bTran) {
				tranLayout.setVisibility(View.VISIBLE);
				bShowOpButton = true;
			} else
				tranLayout.setVisibility(View.GONE);

			if (bShowOpButton == true)
				optionLayout.setVisibility(View.VISIBLE);
			else
				optionLayout.setVisibility(View.GONE);

			if (!Etc.isEmpty()) {
				etcText.setText(Etc);
				etcLayout.setVisibility(View.VISIBLE);
			} else
				etcLayout.setVisibility(View.GONE);

			// Separators between the note boxes: with both extra text and a memo, the extra box
			// ends with a line. With only a memo, or with no memo, the extra box keeps its shadow.
			if (!Memo.isEmpty()) {
				memoText.setText(Memo);
				memoLayout.setVisibility(View.VISIBLE);

				if (!Etc.isEmpty())
				{
					etcLineLayout.setVisibility(View.VISIBLE);
					etcShadowLayout.setVisibility(View.GONE);
				}
				else
				{
					etcLineLayout.setVisibility(View.GONE);
					etcShadowLayout.setVisibility(View.VISIBLE);
				}
			} else {
				memoLayout.setVisibility(View.GONE);
				etcShadowLayout.setVisibility(View.VISIBLE);
			}

			// When the option row is visible, the boxes that have text switch from shadow to line.
			if (bShowOpButton == true) {
				if (!Etc.isEmpty())
				{
					etcLineLayout.setVisibility(View.VISIBLE);
					etcShadowLayout.setVisibility(View.GONE);
				}
				if (!Memo.isEmpty())
				{
					memoLineLayout.setVisibility(View.VISIBLE);
					memoShadowLayout.setVisibility(View.GONE);
				}
			}

			// Via labels are filled at once from the order strings, while via coordinates and POI
			// texts arrive later from loadViaPoints. With no via points, the via views are not
			// touched.
			int viaCt = OrderMapHelper.getViaCount(order);
			if (viaCt > 0)
			{
				loadViaPoints();

				if (!order.strVia1.isEmpty()) {
					via1Text.setText(order.strVia1);
					via1Layout.setVisibility(View.VISIBLE);
				} else
					via1Layout.setVisibility(View.GONE);

				if (!order.strVia2.isEmpty()) {
					via2Text.setText(order.strVia2);
					via2Layout.setVisibility(View.VISIBLE);
				} else
					via2Layout.setVisibility(View.GONE);

				if (!order.strVia3.isEmpty()) {
					via3Text.setText(order.strVia3);
					via3Layout.setVisibility(View.VISIBLE);
				} else
					via3Layout.setVisibility(View.GONE);
			}

			// Fee is the total and EtcPay is the deferred or mileage part, and the cash part is
			// Fee minus EtcPay. For example, Fee 15000 and EtcPay 5000 give a cash part of 10000.
			// The sum text always shows that difference, while the pay-type text below picks which
			// parts to show.
			String nFeeStr = "";
			String nCashFeeStr = "";
			String ncarStickStr = "";
			nFeeStr = AppUtils.formatThousands(Fee);
			nCashFeeStr = AppUtils.formatThousands(EtcPay);
			ncarStickStr = AppUtils.formatThousands(Fee - EtcPay);

			basicChargeText.setText(nFeeStr);

			StringBuilder calcBuilder = new StringBuilder();			
			StringBuilder calcSubBuilder = new StringBuilder();
			StringBuilder calcDetailBuilder = new StringBuilder();

			// 결제 방법에 따라 다르게 화면에 뿌린다! 텍스트! 천원단위 구분
			if (order.nPayType == 0) {
				// 현금
				calcBuilder.append("현금 ").append(nFeeStr).append("원 입니다.");
				calcDetailBuilder.append(nFeeStr).append("원 현금입니다.");
			} else if (order.nPayType == 1) {
				// 혼합
				calcBuilder.append("현금 ").append(ncarStickStr).append("원");
				calcSubBuilder.append("후불 ").append(nCashFeeStr).append("원");
				calcDetailBuilder.append(ncarStickStr).append("원은 현금으로, ").append(nCashFeeStr).append("원은 후불입니다.");
			} else if (order.nPayType == 2) {
				// 마일리지
				calcBuilder.append("현금 ").append(ncarStickStr).append("원");
				calcSubBuilder.append("마일리지 ").append(nCashFeeStr).append("원");
				calcDetailBuilder.append(ncarStickStr).append("원은 현금으로, ").append(nCashFeeStr).append("원은 마일리지 입니다.");
			}

			calcChargeText.setText(calcBuilder.toString());
			calcSubChargeText.setText(calcSubBuilder.toString());
			calcChargeDetailText.setText(calcDetailBuilder.toString());
			sumChargeText.setText(ncarStickStr);

			// The second charge line only appears for pay types 1 and 2, which fill it.
			if (calcSubBuilder.toString().isEmpty())
				calcSubChargeText.setVisibility(View.GONE);
			else
				calcSubChargeText.setVisibility(View.VISIBLE);
			
			if (CustomerName.length() != 0)
				customerNameText.setText(CustomerName);

			// These formatted numbers feed hasCustomerPhone and the call and SMS actions.
			custPhone = AppUtils.formatPhoneNumber(etcCustPhone);
			custPhone2 = AppUtils.formatPhoneNumber(etcCustPhone2);

			Calendar nowTime = Calendar.getInstance();
			int waitSecond = AppUtils.secondsBetween(waitStartTime, nowTime);

			// Redraws the wait panel for the loaded status. Status 1 restarts the timer from the
			// corrected start time.
			updateWaitState(orderStatus);

			// Asks for a route from the current location to the start. The reply comes back as
			// message 700, which fits the map.
			HelpManager.getInstance().sendRouteRequest(false, 0, AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), startPosX, startPosY, null);

			return true;
		}
		catch (Exception ex) {
			AppLog.logException(ex);
		}
		return true;
	}
	
	/**
	 * Starts route guidance to the destination when a usable map app is found. On one carrier's
	 * network, the carrier app must be installed to count. On other networks that check is treated
	 * as passed, and a second map app is checked on every network. Otherwise a dialog offers to
	 * open the client's first install link.
	 */
	public void launchNavigation() {

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String networkCompanyName = telephonyManager.getNetworkOperatorName();

		PackageManager pm = this.getPackageManager();

		boolean skMapInstalled;
		if (networkCompanyName.equals("SKTelecom")) {
			skMapInstalled = false;
			try {
				// getApplicationInfo throws when the package is missing, so reaching the next line
				// means it is installed.
				pm.getApplicationInfo("com.skt.skaf.l001mtm091".toLowerCase(), PackageManager.GET_META_DATA);
				skMapInstalled = true;
			}
			catch (Exception ex)
			{

			}
		} else {
			// other carriers do not need the carrier map app
			skMapInstalled = true;
		}

		boolean tmapInstalled = false;
		try {
			pm.getApplicationInfo("com.skt.tmap.ku".toLowerCase(), PackageManager.GET_META_DATA);
			tmapInstalled = true;
		}
		catch (Exception e)
		{

		}

		boolean anyMapInstalled = tmapInstalled || skMapInstalled;

		if (anyMapInstalled) {
			// start navigation and show on tmap
			CoordConverter coordConverter = new CoordConverter();
			Point destComplex = new Point(destPosX, destPosY);
			// Converts the destination in place before reading its components.
			coordConverter.toTmPoint(destComplex);

			// Components are in millionths of a degree, so for example 127000000 becomes 127.0.
			float lon = (float) ((double) destComplex.horizontal / 1000000);
			float lat = (float) ((double) destComplex.vertical / 1000000);

			// A false return from the guidance call is reported as authentication still in
			// progress.
			if (mapAuthHelper.getClient().startRouteGuide(destText.getText().toString(), lon, lat) == false) {
				Toast.makeText(this, "T map 인증 중입니다...", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			String url = null;
			// The link stays null when the client has no list. The confirm button then only shows
			// a toast.
			if (mapAuthHelper.getClient().getInstallUrls() != null) url = mapAuthHelper.getClient().getInstallUrls().get(0);
			final String finalUrl = url;

			// notify not installed
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("티맵이 설치되어 있지않습니다. 설치하시겠습니까?")
					.setCancelable(true)
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					})
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent installIntent = new Intent(Intent.ACTION_VIEW);
							if (finalUrl == null)
							{
								Toast.makeText(getApplicationContext(), "다운로드 경로를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
								return;
							}
							installIntent.setData(Uri.parse(finalUrl));
							startActivity(installIntent);
						}
					});
			builder.create().show();
		}

	}

	/*********************************************************************
	 * FUNCTION: saveSignImage
	 * DESCRIPTION: 
	 * 	Upload the image of the customer signature to the
	 *  server application.
	 * PARAMETERS:
	 *  None.
	 *********************************************************************/
	void saveSignImage()
	{
		// Set caching of the sign bitmap to be enabled
		signView.setDrawingCacheEnabled(true);
		
		// Build the bitmap cache from our sign surface
		signView.buildDrawingCache();
		
		// Get the bitmap cache
		Bitmap signBitmap = signView.getDrawingCache();
		
		// Resize the bitmap to be a convenient size for upload
		int reqWidth = 300;
		// The bitmap is scaled to 300 by 300 with filtering, whatever the size of the pad, so the
		// aspect ratio can change.
		int reqHeight = 300;
		
		signBitmap = Bitmap.createScaledBitmap(signBitmap, reqWidth, reqHeight, true);
		
		// Create a byte array output stream to write the bitmap data
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		// Compress the bitmap to the byte array output stream
	    signBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
	    
	    // Convert to byte array
	    byte[] byteArray = outputStream.toByteArray();
	    
	    // Turn off drawing cache
	    signView.setDrawingCacheEnabled(false);
	    
	    // The JPEG bytes and their length are sent to the server for this order number.
	    HelpManager.getInstance().uploadSignImage(tNo, byteArray, byteArray.length);
	}
	
	
	/**
	 * For request 104 with RESULT_OK, asks whether to close. Confirming finishes the screen and
	 * posts event 501. Other results and requests only pass to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 104) {
			if (resultCode != RESULT_OK)
				return;
			try {
				// 팝업 메세지 생성하고 창 닫게 하기.
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle("확인");
				b.setMessage("오더가 성공적으로 완료되었습니다.\r\n창을 닫으시겠습니까?");
				b.setPositiveButton("확인",  new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						HelpManager.getInstance().postEvent(501, null);
					}
				});
				b.setNegativeButton("취소",  new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.show();
			} catch(Exception ex) {
				AppLog.logException(ex);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * The wait button first checks orderState 35: if the wait has ended it shows the result,
	 * otherwise it shows a complete-order notice, and no new wait can start. Otherwise, status 0
	 * asks to start, status 1 shows the running wait, and status 2 asks to reset and restart.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == waitButtonLayout.getId()) {
			if (orderState == 35) {
				if (orderStatus == 2) {
					// 대기 상태를 보여 준다.
					updateWaitState(orderStatus);
				} else {
					DialogUtils.showSimpleDialog(this, this.getString(R.string.ok),
							this.getString(R.string.complete_order), true, false, null, null);
				}
				return;
			}

			if (orderStatus == 0) {
				showStartWaitDialog(false);
			} else if (orderStatus == 1) {
				updateWaitState(orderStatus);
			} else if (orderStatus == 2) {
				showStartWaitDialog(true);
			}
		}

		else if (v.getId() == waitToggleButton.getId()) {
			handleWaitToggle(false);
		}

		else if (v.getId() == completeLayout.getId()) {
			// While waiting (status 1), completing first asks for a wait length. That choice leads
			// to the completion post through the 35000 message. Without a wait, completion is
			// posted directly.
			if (recommendMode) {
				onBackPressed();
			} else {
				if (orderStatus == 1) {
					handleWaitToggle(true);
					return;
				}
				sendOrderComplete();
			}
		}

		else if (v.getId() == cancelLayout.getId()) {
			showCancelNotReady();
		}

		else if (v.getId() == naviLayout.getId()) {
			launchNavigation();
		}

		else if (v.getId() == backButton.getId()) {
			super.onBackPressed();
		}

		else if (v.getId() == companyPhoneButton.getId()) {
			String phoneNumber = companyPhoneText.getText().toString();
			AppUtils.callPhone(this, phoneNumber);
		}

		else if (v.getId() == signLayout.getId()) {
			showSignDialog();
		}

		else if (v.getId() == callLayout.getId()) {
			callCustomer();
		}

		else if (v.getId() == messageLayout.getId()) {
			sendMessageToCustomer();
		}

		else if (v.getId() == arrivedMsgLayout.getId()) {
			sendArrivedSms();
		}

		else if (v.getId() == startText.getId()) {
			// start address click does nothing
		}

		else if (v.getId() == destText.getId()) {
			// destination address click does nothing
		}
	}

	/**
	 * Each resume clears the signature flag, requests the route again if the start is known, and
	 * reloads the order. The reload sends another route request once it binds.
	 */
	@Override
	protected void onResume() {
		signSaved = false;

		if (startPosX != 0 && startPosY != 0) {
			HelpManager.getInstance().sendRouteRequest(false, 0, AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), startPosX, startPosY, null);
		}
		loadOrderDetail();

		super.onResume();
	}

	/**
	 * The class name is returned as the title string.
	 */
	@Override
	protected String provideTitle() {
		return "com.lantevik.LogiHelpV2.order.ActivityDetailOrder";
	}


	/**
	 * Dials the first number whose prefix is 01, trying custPhone before custPhone2. Otherwise it
	 * shows an invalid-number toast.
	 */
	public void callCustomer() {
		if (hasCustomerPhone() == false)
			return;
		
		if (custPhoneType != null)
		{
			if (custPhoneType.equals("01"))
				AppUtils.callPhone(this, custPhone);
			else if (custPhoneType2 == null)
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			else if (custPhoneType2.equals("01"))
				AppUtils.callPhone(this, custPhone2);
			else
				Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			
			return;
		}
		else
		{
			Toast.makeText(getApplicationContext(), "고객 전화번호가 유효하지 않습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Created on the UI thread while the activity is built, so its messages run there, including
	 * those posted from the timer thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Completion reply: if a manual wait was chosen, the wait end is submitted with
				// waitMinute. Then event 506 is posted, a toast confirms, and the screen goes
				// back.
				case 20010:
					if (waitRequested) {
						loadWaitOrder(waitMinute);
					}
					
					int nProcResult = 506;
					HelpManager.getInstance().postEvent(nProcResult, null);

					Toast.makeText(getApplicationContext(), "오더가 정상적으로 종료되었습니다.", Toast.LENGTH_SHORT).show();
					onBackPressed();
					break;

				// Sent after the rider picks a wait length. The minutes are stored before
				// completion is posted, so the 20010 reply can use them.
				case 35000:
					Bundle params = msg.getData();
					waitMinute = params.getInt("nWaitMinute");
					sendOrderComplete();
					break;
					
				// The stored signature reply is only used while the sign dialog is open. It is
				// scaled to the current size of the pad before it is set.
				case 66000:
					byte[] signBytes = msg.getData().getByteArray("strImage");
					if (signSaved) {
						if (signBytes == null || signBytes.length == 0)
							Toast.makeText(ActivityDetailOrder.this, ActivityDetailOrder.this.getString(R.string.error_reading_sign), Toast.LENGTH_SHORT).show();
						else {
							// Set the sign image bitmap to the signature view component
							Bitmap bm = AppUtils.bytesToBitmap(signBytes);
							bm = Bitmap.createScaledBitmap(bm, signView.getWidth(), signView.getHeight(), true);
							signView.setBitmap(bm);
						}
					}
					break;

				// Route reply: routes is kept for the map and the map screen. Result 1 fits the
				// camera, results above 1 show the server message, and 0 does nothing.
				case 700:
					Bundle myBundle = msg.getData();
					int ret = myBundle.getInt("Ret");
					String Message = myBundle.getString("ErrorMsg");
					int SumKM = myBundle.getInt("SumKM");
					routes = myBundle.getParcelableArrayList("Routes");
					int TotalDistance = myBundle.getInt("TotalDistance");
					int TotalTime = myBundle.getInt("TotalDistance");
					if (ret > 1) {
						Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
					} else if (ret == 0) {
					} else if (ret == 1) {
						fitMapToRoute();
					}
					break;
					
				case 100:
					// sent once per second by the wait timer
					Calendar now = Calendar.getInstance();
					// A result of -1 leaves the last shown time in place.
					int waitSecond = AppUtils.secondsBetween(waitStartTime, now);
					if (waitSecond == -1) {

					} else {
						showWaitTime(waitSecond);
					}

				default:
					break;
			}
		}
	};
}
