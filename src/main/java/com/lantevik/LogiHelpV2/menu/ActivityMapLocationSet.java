/*
 * Shows a map screen whose behaviour is chosen by boolean Intent extras: a studio location, nearby
 * pickup points to choose from, nearby riders, or an order route with navigation. Positions move
 * between the app and the map as integer micro-degrees, where X is longitude and Y is latitude,
 * each divided by 1,000,000. onCreate reads the extras and asks for the map, and onMapReady
 * centres the camera, wires the listeners and starts the mode's drawing. Server replies arrive on
 * a Handler that is registered with HelpManager in onResume and removed in onDestroy, and they add
 * markers or draw routes. Tracked GPS and compass heading drive a single rotating direction
 * marker.
 */
package com.lantevik.LogiHelpV2.menu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.Point;
import app.codec.PrefsHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.CoordConverter;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.order.OrderMapHelper;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.widget.DialogUtils;
import com.lantevik.LogiHelpV2.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles map readiness, button clicks, marker and info-window taps and camera idle events for the
 * mode chosen at creation.
 */
public class ActivityMapLocationSet extends BaseMenuActivity implements OnMapReadyCallback, View.OnClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener {
	/**
	 * Static, so it is shared by every instance of this screen; onDestroy clears it only while it
	 * still points at this instance's view.
	 */
	private static LinearLayout noticeLayout;
	/**
	 * Static timer that hides the notice; scheduleNoticeHide cancels the previous one before
	 * starting a new one.
	 */
	private static CountDownTimer hideTimer;
	private GoogleMap map;
	private ImageButton exitButton;
	private ImageButton refreshButton;
	private ImageButton myLocButton;
	private ImageButton naviButton;
	private LinearLayout myLocLayout;
	private LinearLayout curLocLayout;
	private LinearLayout studioInfoLayout; 
	private TextView studioNameView;
	private TextView studioLocView;  
	private TextView addressView;
	/**
	 * Route endpoints from the Intent extras, in micro-degrees; a missing extra leaves 0.
	 */
	private int startPosX, startPosY, destPosX, destPosY;
	private String startAddr, destAddr;
	/**
	 * Camera target in degrees, saved on camera idle and read by requestNearby after the delay.
	 */
	private double cameraLng, cameraLat;
	/**
	 * Set by onMarkerClick so that the next camera idle, caused by the map centring on the tapped
	 * marker, does not trigger a nearby request.
	 */
	private boolean markerClicked = false;
	private boolean studioMode = false;
	private boolean pickupMode = false;
	private boolean detailOrderMode = false;
	private boolean nearRiderMode = false;
	private String studioName, studioLoc;
	/**
	 * Studio position in micro-degrees, used to centre the map and place the order marker in
	 * studio mode.
	 */
	private int curPosX, curPosY;
	/**
	 * Route data from the Intent in onMapReady, replaced by the Routes list of each route reply;
	 * drawRoute reads it.
	 */
	private ArrayList<ParamMap> routes;
	/**
	 * Holds at most one marker at a time, because showMyLocation removes the current one before
	 * adding another.
	 */
	private Marker directionMarker = null;
	private ArrayList<AppState.ViaPoint> viaPoints;
	
	/**
	 * Removes the previous direction marker and, if a location is given, adds a new one rotated to
	 * the last compass heading. A null location only removes the marker.
	 */
	private void showMyLocation(Location location)
	{
		if(directionMarker != null) directionMarker.remove();
		if(location != null)
		{
			MarkerOptions option = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));
			option.rotation(heading);
			option.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_gps_direction));
			directionMarker = map.addMarker(option);
		}
	}
	/**
	 * Fades the notice from fully opaque to transparent over one second, then sets it to GONE so
	 * it no longer takes up layout space.
	 */
	private static void hideNotice()
	{
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(1000);
		noticeLayout.startAnimation(animation); 	
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				noticeLayout.setVisibility(View.GONE);				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}	
	/**
	 * Data for a map marker, looked up through markerInfos when its info window is tapped. For
	 * rider markers uid holds the rider number and district is null.
	 */
	class MarkerInfo
	{
		int uid;
		String poiName;
		String district;
		public MarkerInfo(int uid, String poiName, String district) {
			this.uid = uid;
			this.poiName = poiName;
			this.district = district;
		}
	}
	/**
	 * Animates the camera over 1000 ms to zoom 16 at a micro-degree position. For example, X
	 * 127027595 becomes longitude 127.027595.
	 */
	private void moveCamera(int nPosX, int nPosY){
		double longitude = 0;
		double latitude = 0;
		
		longitude = nPosX;
		longitude = longitude / 1000000;
		latitude = nPosY;
		latitude = latitude / 1000000;
		
		// Zero or negative on either axis means no usable position, so a fixed default point is
		// used.
		if(nPosX <= 0 || nPosY <= 0){
			latitude = 37.497929;
			longitude = 127.027595;
		}
		
		LatLng latLng = new LatLng(latitude, longitude);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16), 1000, null);
	}
	private float heading;
	private SensorManager sensorManager;
	/**
	 * Stores the first sensor value as the heading and rotates any direction marker at once, so
	 * the arrow follows the device without waiting for a new GPS fix.
	 */
	SensorEventListener orientationListener = new SensorEventListener(){
		public void onSensorChanged(SensorEvent event) {
			heading = event.values[0];
			if(directionMarker != null)
				directionMarker.setRotation(heading);
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};
	/**
	 * Registered in onResume and unregistered in onPause, so readings only arrive while the screen
	 * is in the foreground.
	 */
	private void startOrientation() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(orientationListener, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 
				SensorManager.SENSOR_DELAY_NORMAL); 
    }
	/**
	 * Restarts the hide countdown. Ticks are ignored, and only onFinish, after the full duration,
	 * fades the notice out.
	 */
	private static void scheduleNoticeHide(long millis) {
		if(hideTimer != null){
			hideTimer.cancel();
		}
		hideTimer = new CountDownTimer(millis, 1000) {
			public void onTick(long millisUntilFinished) {}

			public void onFinish() {
				hideNotice();
			}
		};
		hideTimer.start();
	}
	/**
	 * Both start at 0.0, so the first real location always differs and is drawn.
	 */
	private double lastLat, lastLng;
	/**
	 * Redraws the direction marker only when latitude or longitude has changed, then stores the
	 * new values. A null location throws, and each caller catches and logs that.
	 */
	private void updateLocation(Location location)
	{
		if(lastLat != location.getLatitude() ||
				lastLng != location.getLongitude())
		{
			showMyLocation(location);
		}
		lastLat = location.getLatitude();
		lastLng = location.getLongitude();
	}
	/**
	 * Converts the camera target back to micro-degrees by truncation, so 37.4979291 becomes
	 * 37497929, and sends it as the range for nearby results.
	 */
	private void requestNearby()
	{
		int posX = (int)(cameraLng * 1000000);
		int posY = (int)(cameraLat * 1000000);
		HelpManager.getInstance().sendRangeSetting(posX, posY);
	}
	/**
	 * Handles both the screen's own delayed message 101 and HelpManager messages. Cases that do
	 * not fit the current mode return without acting.
	 */
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		Bundle data;
			int ret, routeType;
			String errMsg;
			Marker marker;
    		
    		switch(msg.what){
    		// Posted from onCameraIdle one second after the camera stops, and it asks for data
    		// around the saved camera target.
    		case 101:
    			try{
    				if(false)
    					throw new UnsupportedEncodingException();
    				if(false)
    					throw new InterruptedException();
    				requestNearby();
    			}
    			catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			break;
    		// Location update carried in the Bundle under the key "location".
    		case 67000:
    			try {
					data = msg.getData();
					if(data == null) return;
					Location location;
					location = data.getParcelable("location");
					updateLocation(location);
				} catch (Exception e) {
					AppLog.logException(e);
				}
    			break;
    		// One pickup point per message. The bFirst flag clears earlier markers, so a new batch
    		// replaces the old one rather than adding to it.
    		case 10002:
    				if(!pickupMode) return ;
    				try{	
    						data = msg.getData();
							String strName = data.getString("strName");
							int nPosX = data.getInt("nPosX");
							int nPosY = data.getInt("nPosY");
							int uid = data.getInt("nUID");
							String strDong = data.getString("strDong");
							if(data.getBoolean("bFirst")) clearMarkers();
							MarkerInfo markerInfo = new MarkerInfo(uid, strName, strDong);
							CoordConverter coordConverter = new CoordConverter();
							Point srcPoint = new Point(nPosX, nPosY);
							// The point is passed to the converter, and its horizontal and
							// vertical fields are then read as micro-degrees of longitude and
							// latitude.
							coordConverter.toTmPoint(srcPoint);
							double longitude = srcPoint.horizontal;
							longitude = longitude / 1000000;
							double latitude = srcPoint.vertical;
							latitude = latitude / 1000000;
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(new LatLng(latitude, longitude));
							markerOptions.title(strName);
							markerOptions.snippet(strDong);
							markerOptions.draggable(false);
							marker = map.addMarker(markerOptions);
							// Stores the marker with its data so that onInfoWindowClick can return
							// the chosen point's uid, name and district.
							markerInfos.put(marker, markerInfo);
						
						// The direction marker is added again after each new marker, so it comes
						// after the latest markers.
						showMyLocation(map.getMyLocation());
    				}
					catch(Exception e){
						AppLog.logException(e);
					}
				
    			break;
    		// One nearby rider per message, shown with the rider icon and no title. As with
    		// pickups, bFirst clears the earlier batch.
    		case 10003:
    			if(!nearRiderMode) return;
    			try{
    				data = msg.getData();
    				int company = data.getInt("nCompany");
    				int riderNo = data.getInt("nRNo");
    				int riderPosX = data.getInt("nPosX");
    				int riderPosY = data.getInt("nPosY");
    				String strName = data.getString("strName");
    				if(data.getBoolean("bFirst")) clearMarkers();
    				MarkerInfo markerInfo = new MarkerInfo(riderNo, strName, null);
					double longitude = riderPosX;
					longitude = longitude / 1000000;
					double latitude = riderPosY;
					latitude = latitude / 1000000;
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation_drivers_ico));
					markerOptions.position(new LatLng(latitude, longitude));
					markerOptions.draggable(false);
					marker = map.addMarker(markerOptions);
					markerInfos.put(marker, markerInfo);
					showMyLocation(map.getMyLocation());
    			} 
					catch(Exception e){
						AppLog.logException(e);
					}
    			break;
    		// Route reply. Ret above 1 dismisses the progress dialog and shows the error message,
    		// and Ret 1 draws the returned route. Any other value leaves the dialog up.
    		case 701: 
    			if(!detailOrderMode) return ;   			
    			data = msg.getData();
    			ret = data.getInt("Ret");
				errMsg = data.getString("ErrorMsg");
				data.getInt("SumKM");
				routes = data.getParcelableArrayList("Routes");
				data.getInt("TotalDistance");
				data.getInt("TotalDistance");
				routeType = data.getInt("SelectRoute");
				if(ret > 1){
					DialogUtils.dismissDialog();
					Toast.makeText(ActivityMapLocationSet.this.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				}	
				else if(ret == 1)
				{
					drawRoute(routeType);
				}
    		}
     	}
	};
	/**
	 * Clears every overlay on the map and the marker lookup table together, so no entry can point
	 * at a removed marker.
	 */
	public void clearMarkers()
	{
		map.clear();
		markerInfos.clear();
	}
	/**
	 * Places the studio marker at the studio position, converting micro-degrees to degrees first.
	 */
	public void showOrderMarker()
	{	
		double longitude = curPosX;
		longitude = longitude / 1000000;
		double latitude = curPosY;	
		latitude = latitude / 1000000;
		OrderMapHelper.createMarker(map, 6, longitude, latitude, studioName);
	}
	/**
	 * Opens the navigation choice dialog. The callback acts only when exactly one result comes
	 * back, and it uses that result as the route type for startNavi.
	 */
	public void showNaviDialog()
	{    	  		
    	MessageDialog.ResultCallback callback = new MessageDialog.ResultCallback() { 
    		@Override
			public void onResult(Object... results) {
    			if(results != null && results.length == 1)
    			{
    				int btnId = (int)results[0];
    				startNavi(btnId);
    			}
			}    		
		}; 
		int dlgResId = 0;
		dlgResId = R.string.dlg_navi_title;
		DialogUtils.showNaviRouteDialog(this, getString(dlgResId), callback);
		
	}
	/**
	 * Shows a progress dialog and requests a route. Type 0 goes from the current location to the
	 * start, type 1 from the current location to the destination, and any other value from start
	 * to destination through the via points. The reply comes back as message 701.
	 */
	private void startNavi(int routeType){
		DialogUtils.showDelayed(this, false, null);
		if(routeType == 0)
		{
    		HelpManager.getInstance().sendRouteRequest(true, 0, 
			AppState.CurrentLocation.getPosX(),
			AppState.CurrentLocation.getPosY(),	
			startPosX, startPosY, null);
		}
		else if(routeType == 1)
		{
    		HelpManager.getInstance().sendRouteRequest(true, 1, 
			AppState.CurrentLocation.getPosX(),
			AppState.CurrentLocation.getPosY(),	
			destPosX, destPosY, null);		
		}
		else
		{
			HelpManager.getInstance().sendRouteRequest(true, 2, 
    			startPosX, startPosY, destPosX, destPosY, viaPoints);
		}
	}
	/**
	 * Dismisses the progress dialog and draws the route of the given type, labelling the
	 * current-location end with the rider position name.
	 */
	public void drawRoute(int routeType)
	{
		DialogUtils.dismissDialog();
		String strRiderPos;
		StringBuilder builder;
		strRiderPos = HelpManager.getInstance().getRiderInfo().getString("RiderPosName");
		builder = new StringBuilder();
		builder.append("내위치 : ");
		builder.append(strRiderPos);
		if(routeType == 0)
		{
			// The marker returned by the helper is stored in directionMarker, so the
			// showMyLocation call at the end removes it and adds the heading marker in its place.
			directionMarker = OrderMapHelper.drawRouteAndCenter(map, 0, 
					AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(),	
					startPosX, startPosY, routes, builder.toString(), startAddr, null); 			
		}
		else if(routeType == 1)
		{
			directionMarker = OrderMapHelper.drawRouteAndCenter(map, 1, 
				AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(),	
				destPosX, destPosY, routes, builder.toString(), destAddr, null); 
		}
		else
		{
			directionMarker = OrderMapHelper.drawRouteAndCenter(map, 2, 
					startPosX, startPosY, destPosX, destPosY, routes, startAddr, destAddr, viaPoints);
		}
		showMyLocation(map.getMyLocation());
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCameraIdle() { 
		//카메라 위치 변경시 마다 근처 마커정보 가져오게 합니다.
		if(detailOrderMode || nearRiderMode || studioMode) return ;
		// This idle comes from a marker tap, so the flag is consumed and nothing is requested.
		if(markerClicked){
			markerClicked = false;
    		return;
		}
		cameraLng = map.getCameraPosition().target.longitude;
		cameraLat = map.getCameraPosition().target.latitude;
		// Nearby data is only requested at zoom 14 or closer, and it is sent with a one-second
		// delay through message 101.
		if(map.getCameraPosition().zoom >= 14 && handler != null)
			handler.sendEmptyMessageDelayed(101, 1000);
	}
	/**
	 * Tells buttons apart by view id. My location re-centres on the current GPS position in rider
	 * mode and on the studio in studio mode, and does nothing in other modes.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == exitButton.getId())
		{
			onBackPressed();					
		}
		else if(v.getId() == naviButton.getId())
		{
			showNaviDialog();	
		} 
		else if(v.getId() == refreshButton.getId())
		{
			HelpManager.getInstance().requestCancelOrders();
			Toast.makeText(this, "인근 기사위치를 갱신하였습니다.", Toast.LENGTH_SHORT).show();
		}
		else if(v.getId() == myLocButton.getId())
		{
			if(nearRiderMode)
				moveCamera(AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY());
			else if(studioMode){
				moveCamera(curPosX, curPosY);
			}
		}	
	}
	/**
	 * Adds the screen layout to the base body, finds the views, reads the mode flags and positions
	 * from the Intent, builds the via-point list and asks for the map asynchronously. Drawing
	 * waits for onMapReady.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout manualLayout = (RelativeLayout) inflater.inflate(R.layout.manual_location_set, null);
		bodyLayout.addView(manualLayout);
		hideTopPanel();
		exitButton = (ImageButton)findViewById(R.id.btnExit);
		curLocLayout = (LinearLayout)findViewById(R.id.llCurLoc);
		refreshButton = (ImageButton)findViewById(R.id.btnRefresh);
		myLocButton = (ImageButton)findViewById(R.id.btnMyLoc);
		naviButton = (ImageButton)findViewById(R.id.btnNavi);
		noticeLayout = (LinearLayout)findViewById(R.id.llNotice);
		myLocLayout = (LinearLayout)findViewById(R.id.llMyLoc);
		addressView = (TextView)findViewById(R.id.tvAddress);
		studioInfoLayout = (LinearLayout)findViewById(R.id.llStudioInfo);
		studioNameView = (TextView)findViewById(R.id.tvStudioName);
		studioLocView = (TextView)findViewById(R.id.tvStudioLoc);
		exitButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		myLocButton.setOnClickListener(this);
		naviButton.setOnClickListener(this);
		studioMode = getIntent().getBooleanExtra("bStudio", false);
		pickupMode = getIntent().getBooleanExtra("bPickup", false);
		nearRiderMode = getIntent().getBooleanExtra("bLnbNearRider", false);
		detailOrderMode = getIntent().getBooleanExtra("bDetailOrder", false);
		startPosX = getIntent().getIntExtra("nStartPosX", 0);
		startPosY = getIntent().getIntExtra("nStartPosY", 0);
		destPosX = getIntent().getIntExtra("nDestPosX", 0);
		destPosY = getIntent().getIntExtra("nDestPosY", 0);
		startAddr = getIntent().getStringExtra("strStart");
		destAddr = getIntent().getStringExtra("strDest");
		curPosX = getIntent().getIntExtra("nPosX", 0);
		curPosY = getIntent().getIntExtra("nPosY", 0);
		studioName = getIntent().getStringExtra("sStudioName");
		studioLoc = getIntent().getStringExtra("sStudioLoc");
		// Via slots 1 to 3 are each added only when their X extra is positive, with Seq fixed to
		// the slot (0, 1 or 2). So if only slot 3 is set, the list has one entry with Seq 2.
		viaPoints = new ArrayList<AppState.ViaPoint>();
		AppState.ViaPoint viaPoint1 = new AppState.ViaPoint(); 
		AppState.ViaPoint viaPoint2 = new AppState.ViaPoint();
		AppState.ViaPoint viaPoint3 = new AppState.ViaPoint();
		int viaPoint_x = getIntent().getIntExtra("nVia1PosX", 0);
		if(viaPoint_x > 0)
		{
			viaPoint1.Seq = 0;
			viaPoint1.PosX = viaPoint_x;
			viaPoint1.PosY = getIntent().getIntExtra("nVia1PosY", 0);
			viaPoint1.ViaName = getIntent().getStringExtra("strVia1");
			viaPoints.add(viaPoint1);
		}
		if((viaPoint_x = getIntent().getIntExtra("nVia2PosX", 0)) > 0)
		{
			viaPoint2.Seq = 1;
			viaPoint2.PosX = viaPoint_x;
			viaPoint2.PosY = getIntent().getIntExtra("nVia2PosY", 0);
			viaPoint2.ViaName = getIntent().getStringExtra("strVia2");
			viaPoints.add(viaPoint2);
		}
		if((viaPoint_x = getIntent().getIntExtra("nVia3PosX", 0)) > 0)
		{
			viaPoint3.Seq = 2;
			viaPoint3.PosX = viaPoint_x;
			viaPoint3.PosY = getIntent().getIntExtra("nVia3PosY", 0);
			viaPoint3.ViaName = getIntent().getStringExtra("strVia3");
			viaPoints.add(viaPoint3);
		}
		try{
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.MapLocationSet);
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }
			String strRiderPos; 
			strRiderPos = HelpManager.getInstance().getRiderInfo().getString("RiderPosName");
			addressView.setText(strRiderPos);
		}catch(Exception e){
			AppLog.logException(e);
		}
	}
	@Override
	protected void onDestroy() {
		HelpManager.getInstance().removeHandler(handler);
		// Another instance may have replaced the static notice view since then. Cleanup runs only
		// when the field still refers to this screen's view, so that instance's timer keeps
		// running.
		if(noticeLayout != null && noticeLayout == findViewById(R.id.llNotice)){
			if(hideTimer != null){
				hideTimer.cancel();
				hideTimer = null;
			}
			noticeLayout.clearAnimation();
			noticeLayout = null;
		}
		super.onDestroy();
	}
	/**
	 * Filled by the pickup and rider handlers and cleared in clearMarkers. Keys are the Marker
	 * objects the map returned.
	 */
	Map<Marker, MarkerInfo> markerInfos = new HashMap<>();
	/**
	 * In pickup mode, returns the tapped marker's uid, name and district with result code 103 and
	 * closes the screen. Other modes ignore the tap.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		LatLng position = marker.getPosition();
		if(pickupMode)
		{	
			MarkerInfo markerInfo = markerInfos.get(marker);
			Intent intent = new Intent();
			intent.putExtra("nUID", markerInfo.uid);
			intent.putExtra("strPoiName", markerInfo.poiName);
			intent.putExtra("strDong", markerInfo.district);
			setResult(103, intent);
			finish();
		}
	}
	/**
	 * Stores the map and clears it, then centres at zoom 16 on the studio or on the current GPS
	 * position, falling back to the default point when the position is not positive. It then wires
	 * the listeners and runs the drawing for each mode flag that is set.
	 */
	@Override		
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
					clearMarkers();
					double longitude, latitude;
					int posX, posY;
					try
					{
							if(studioMode)
							{
								posX = curPosX;
								posY = curPosY;
							}
							else
							{
								posX = AppState.CurrentLocation.getPosX(); //현재 위치를 지도 중심으로 사용합니다.
								posY = AppState.CurrentLocation.getPosY();
							}
								
							longitude = posX;
							longitude = longitude / 1000000;
							latitude = posY;
							latitude = latitude / 1000000;
							
							if(posX <= 0 || posY <= 0){
								latitude = 37.497929;
								longitude = 127.027595;
							}
						
						LatLng latLng = new LatLng(latitude, longitude);
						
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
						map.setOnMarkerClickListener(this);
						map.setOnInfoWindowClickListener(this);
						map.setOnCameraIdleListener(this);
						
						int fineLocation = PackageManager.PERMISSION_GRANTED;
						fineLocation = ContextCompat.checkSelfPermission(AppState.appContext, Manifest.permission.ACCESS_FINE_LOCATION);
						int backgroundLocation = PackageManager.PERMISSION_GRANTED;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
							backgroundLocation = checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
						}
						// the my-location layer may only be enabled once location permission is granted
						if(fineLocation != PackageManager.PERMISSION_DENIED && backgroundLocation != PackageManager.PERMISSION_DENIED){
							map.setMyLocationEnabled(true);
						}
						// The built-in button and compass are hidden, because the screen has its
						// own my-location button and its own heading marker.
						map.getUiSettings().setMyLocationButtonEnabled(false);
						map.getUiSettings().setCompassEnabled(false);
						if(studioMode){
							showOrderMarker();					
							curLocLayout.setVisibility(View.VISIBLE);
							refreshButton.setVisibility(View.GONE);
							studioInfoLayout.setVisibility(View.VISIBLE);
							studioNameView.setText(studioName);
							studioLocView.setText(studioLoc);
						}
						if(detailOrderMode){
		        			naviButton.setVisibility(View.VISIBLE);
		        			routes = getIntent().getParcelableArrayListExtra("routes");
		        			// Resets the saved navigation route preference to 0 before the first
		        			// draw, which uses route type 0 from the current location to the
		        			// start.
		        			PrefsHelper.putIntPref(AppState.appContext, "ShowNaviRoute", 0);
							drawRoute(0);
						}
						if(nearRiderMode)
						{
							curLocLayout.setVisibility(View.VISIBLE);
		        			noticeLayout.setVisibility(View.VISIBLE);
		        			myLocLayout.setVisibility(View.VISIBLE);	
		        			HelpManager.getInstance().requestCancelOrders();
		        			// The notice shown above fades out after three seconds unless the
		        			// timer is restarted.
		        			scheduleNoticeHide(3000);
						}
						// Draws the direction marker from the last known GPS fix straight away,
						// without waiting for the next location message.
						updateLocation(HelpManager.getInstance().getGpsManager().getLastLocation());
					}
					catch(Exception e){
						AppLog.logException(e);
					}
	}
	/**
	 * Returning false keeps the map's default tap handling, which centres on the marker and opens
	 * its info window, and that move is why the flag is set.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		markerClicked = true;  
		return false;
	}
    /**
     * Registers the handler for HelpManager messages and starts the compass listener each time the
     * screen comes to the front.
     */
    @Override
	protected void onResume() {
		HelpManager.getInstance().addHandler(handler);
		super.onResume();
		startOrientation();
	}
	/**
	 * Stops compass updates while the screen is not in the foreground; the handler stays
	 * registered until onDestroy.
	 */
	@Override
	protected void onPause() {
		if(sensorManager != null)
			sensorManager.unregisterListener(orientationListener);
		super.onPause();
	}
	
}
