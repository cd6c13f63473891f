/*
 * Shows one shuttle from the intent on a Google map, together with the rider's own position and
 * the shuttle's stations, under a header with the shuttle's details. Once the map is ready,
 * onMapReady places the markers and, for shuttle type 1, the fixed route polylines. It then starts
 * a one-second Timer whose task fetches fresh data through HelpManager, merges it into the shared
 * shuttle map and posts refreshMarkers to the main thread. Tapping a marker draws helper lines to
 * related markers and opens an info window with distances; tapping the map clears them. The timer
 * runs only between onMapReady or onResume and onPause or onDestroy.
 */
package com.lantevik.LogiHelpV2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.ParamMap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.StationKeys;
import com.lantevik.LogiHelpV2.support.StationRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own map (ready, marker and map clicks) and to the header's call and route
 * buttons, so every callback routes back into this one activity's state.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback, OnMarkerClickListener, OnMapClickListener, OnClickListener {
	
	private ImageView typeIcon;
	private TextView numberText;
	private TextView routeText;
	private TextView driverNameText;
	private TextView driverPhoneText;
	private View captionLayout;
	private TextView captionText;
	private TextView detailCaptionText;
	private View routeButtonLayout;
	
	/**
	 * Set once in onCreate from the intent extra, then updated in place by RefreshTask through
	 * merge, so every reader sees the latest values without the reference changing.
	 */
	private ParamMap shuttle = null;
	
	private GoogleMap map = null;				// 실제 지도.
	private boolean mapReady = false;			// 지도가 사용 가능할 때만 타이머가 돈다.
	/**
	 * The timer thread holds this while it calls findShuttle and merges. The main thread holds it
	 * in refreshMarkers, onMapReady and both click handlers, so a merge never lands halfway
	 * through a redraw.
	 */
	private Object lock = new Object();			// 지도 갱신과 타이머 작업 사이의 동기화.
		
	/**
	 * Each constant's title is written into its marker's title in onMapReady, and fromTitle
	 * reverses that mapping in the click handler and the info window adapter.
	 */
	private enum MarkerType {
		MyLocation("MyLocation"),
		Bus("Bus"),
		Start("StartStation"),
		Dest("DestStation"),
		NextDest("NextDestStation"),
		Near("NearStation");
		
		private String title="";
		MarkerType(String str) {
			this.title = str;
		}
		
		/**
		 * Compares each constant's title against the argument, so a null or unknown title simply
		 * falls through to the null result.
		 */
		public static MarkerType fromTitle(String str) {
			if(MyLocation.title.equals(str)) return MyLocation;
			if(Bus.title.equals(str)) return Bus;
			if(Start.title.equals(str)) return Start;
			if(Dest.title.equals(str)) return Dest;
			if(NextDest.title.equals(str)) return NextDest;
			if(Near.title.equals(str)) return Near;
			
			return null;
		}		
	}
	
	/**
	 * Filled only in onMapReady. For shuttle type 1 it holds MyLocation, Start, Dest, NextDest and
	 * Bus; for any other type it holds MyLocation, Near and Bus.
	 */
	private HashMap<MarkerType, Marker> markers = new HashMap<MarkerType, Marker>();
	/**
	 * Helper lines for the selected marker. Index 0 and onward must follow the same order in
	 * onMarkerClick, which creates them, and refreshMarkers, which moves them.
	 */
	private ArrayList<Polyline> routeLines = new ArrayList<Polyline>();
	/**
	 * Only used for shuttle type 1: index 0 runs Start to Dest and index 1 runs Dest to NextDest.
	 * These lines stay drawn regardless of selection.
	 */
	private ArrayList<Polyline> busRouteLines = new ArrayList<Polyline>();
	
	/**
	 * Null means nothing is selected; Start may be stored but never gets helper lines.
	 */
	private MarkerType selectedMarkerType = null;
	private Timer refreshTimer = null;
	private RefreshTask refreshTask = null;
	
	private class RefreshTask extends TimerTask { 
		
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the task.
		 * startRefreshTimer runs from onMapReady or onResume on the main thread, so refreshMarkers
		 * runs there too.
		 */
		private Handler handler = new Handler(); 
		private Runnable refreshRunnable = new Runnable() {
			@Override
			public void run() {
				refreshMarkers();				
			}
		};
		
		@Override
		public boolean cancel() {
			handler.removeCallbacks(refreshRunnable);
			return super.cancel();
		}
		
		@Override
		public void run() { 
			try {
				// The fetch and merge run on the Timer's background thread. A redraw is posted
				// only when findShuttle found the shuttle, so a null result leaves the map as it
				// was.
				synchronized (lock) {
					ParamMap refreshShuttle = HelpManager.getInstance().findShuttle(shuttle.getInt("SuttleCompany"), shuttle.getInt("SuttleRNo"));
					if (refreshShuttle != null) {
						shuttle.merge(refreshShuttle);
						handler.post(refreshRunnable);
					}
				}
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
		}
	}


	// 타이머 시작.
	// findShuttle()을 이용해 정기적으로 버스 정보를 갱신하도록 함.
	private void startRefreshTimer() {
		// The null check makes repeated calls harmless, for example onResume arriving after
		// onMapReady already started the timer.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTask = new RefreshTask();
			// The first run comes 1000 ms after scheduling and then repeats 1000 ms after each
			// previous run.
			refreshTimer.schedule(refreshTask, 1000, 1000);
		}
	}

    
    // 타이머 중지.
    private void stopRefreshTimer() {
		if (refreshTimer != null) {
    		// The task is cancelled first so its own cancel clears queued Handler posts, then the
    		// Timer thread is shut down; both are nulled so startRefreshTimer can build fresh
    		// ones.
    		refreshTask.cancel();
    		refreshTask = null;
    		refreshTimer.cancel();
    		refreshTimer = null;
		}
    }

    // findShuttle()을 이용해 받아온 버스위치 정보로 지도를 갱신함.
    private void refreshMarkers() {
    	try {
    		synchronized (lock) {
    			// The header text is refreshed from the merged shuttle before any marker moves.
    			updateViews();

    			ParamMap rider = HelpManager.getInstance().getRiderInfo();
    			Marker m = markers.get(MarkerType.MyLocation);
    			// Positions are stored as integers scaled by 1,000,000, Y as latitude and X as
    			// longitude. For example, 37566535 / 1000000f gives about 37.566535 degrees.
    			m.setPosition(new LatLng(rider.getInt("RiderPosY")/1000000f, rider.getInt("RiderPosX")/1000000f));
    			
    			// These marker lookups assume onMapReady created the same set for the same
    			// ShuttleType. A missing marker makes m null, and the exception ends this refresh
    			// in the catch below.
    			if (shuttle.getInt("ShuttleType") == 1) {
    				m = markers.get(MarkerType.Start);
    				m.setPosition(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Start))/1000000f, 
    										 shuttle.getInt(StationKeys.getPosXKey(StationRole.Start))/1000000f));
    				m = markers.get(MarkerType.Dest);
    				m.setPosition(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Dest))/1000000f, 
    						 				 shuttle.getInt(StationKeys.getPosXKey(StationRole.Dest))/1000000f));
    				m = markers.get(MarkerType.NextDest);
    				m.setPosition(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.NextDest))/1000000f, 
    						 				 shuttle.getInt(StationKeys.getPosXKey(StationRole.NextDest))/1000000f));
    			} else {
    				m = markers.get(MarkerType.Near);
    				m.setPosition(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Near))/1000000f, 
    						 				 shuttle.getInt(StationKeys.getPosXKey(StationRole.Near))/1000000f));
    			}
    			
    			m = markers.get(MarkerType.Bus);
    			m.setPosition(new LatLng(shuttle.getInt("ShuttlePosY")/1000000f, shuttle.getInt("ShuttlePosX")/1000000f));

    			// Bus routes
    			if (shuttle.getInt("ShuttleType") == 1) {
    				// Redraws both fixed segments from the markers just moved, so the route
    				// follows updated station positions.
    				if(busRouteLines.size() == 2){
	    				Polyline line = busRouteLines.get(0);
	    				line.setPoints(Arrays.asList(
	    						   markers.get(MarkerType.Start).getPosition(), 
    							   markers.get(MarkerType.Dest).getPosition()));
	    				
	    				line = busRouteLines.get(1);
	    				line.setPoints(Arrays.asList(
	    						   markers.get(MarkerType.Dest).getPosition(), 
    							   markers.get(MarkerType.NextDest).getPosition()));
    				}
    			}
    			
    			// Start has no helper lines, so it is skipped here just as onMarkerClick skips it.
    			if (selectedMarkerType != null && selectedMarkerType != MarkerType.Start) {
    				// Each case below rewrites the same index-to-target pairs that onMarkerClick
    				// created for that marker type. Only the endpoints move, and no lines are
    				// added or removed.
    				if (routeLines.size() > 0) {
    					m = markers.get(selectedMarkerType);
    					Polyline line = null;
    					switch (selectedMarkerType) {
	    					case MyLocation:
	    						line = routeLines.get(0);
	    						line.setPoints(Arrays.asList(
	    								   m.getPosition(), 
	    								   markers.get(MarkerType.Bus).getPosition()));
	    						
	    						if(shuttle.getInt("ShuttleType") == 1) {
	    							line = routeLines.get(1);
	    							line.setPoints(Arrays.asList(
	    									m.getPosition(), 
	 										markers.get(MarkerType.Dest).getPosition()));
	    							line = routeLines.get(2);
	    							line.setPoints(Arrays.asList(
	    									m.getPosition(), 
	 										markers.get(MarkerType.NextDest).getPosition()));
	    						} else {
	    							line = routeLines.get(1);
	    							line.setPoints(Arrays.asList(
	    									m.getPosition(), 
	    									markers.get(MarkerType.Near).getPosition()));
	    						}
	    						break;
	    					case Bus:
	    						line = routeLines.get(0);
	    						line.setPoints(Arrays.asList(
	    								m.getPosition(), 
	    								markers.get(MarkerType.MyLocation).getPosition()));
	    						
	    						MarkerType mt;
	    						if (this.shuttle.getInt("ShuttleType") == 1)
	    							mt = MarkerType.Dest;
	    						else
	    							mt = MarkerType.Near;
	    						
	    						line = routeLines.get(1);
	    						line.setPoints(Arrays.asList(
    									m.getPosition(), 
    									markers.get(mt).getPosition()));	    						
	    						break;
	    					case Dest:
	    						line = routeLines.get(0);
	    						line.setPoints(Arrays.asList(
	    								   m.getPosition(), 
	    								   markers.get(MarkerType.Bus).getPosition()));
	    						
	    						line = routeLines.get(1);
	    						line.setPoints(Arrays.asList(
	    								m.getPosition(), 
	    								markers.get(MarkerType.MyLocation).getPosition()));
	    						
	    						line = routeLines.get(2);
	    						line.setPoints(Arrays.asList(
	    								m.getPosition(), 
	    								markers.get(MarkerType.NextDest).getPosition()));	    						
	    						break;
	    					case NextDest:
	    						line = routeLines.get(0);
	    						line.setPoints(Arrays.asList(
	    								   m.getPosition(), 
	    								   markers.get(MarkerType.MyLocation).getPosition()));
	    						
	    						line = routeLines.get(1);
	    						line.setPoints(Arrays.asList(
	    								m.getPosition(), 
	    								markers.get(MarkerType.Dest).getPosition()));
	    						
	    						break;
	    					case Near:
	    						line = routeLines.get(0);
	    						line.setPoints(Arrays.asList(
	    								   m.getPosition(), 
	    								   markers.get(MarkerType.Bus).getPosition()));
	    						
	    						line = routeLines.get(1);
	    						line.setPoints(Arrays.asList(
	    								m.getPosition(), 
	    								markers.get(MarkerType.MyLocation).getPosition()));
	    						
	    						break;
	    					default:
	    						break;
    					}
    				}
    				
    				// The info window is a snapshot, so showing it again makes getInfoWindow
    				// rebuild it with the freshly merged distances.
    				m.showInfoWindow();
    			}
    		}
    	} catch (Exception ex) {
    		AppLog.logException(ex);
    	}
    }

    private void updateViews() {
    	
    	// Also guards the call from onCreate when the intent carried no shuttle.
    	if(shuttle == null) return;
    	
    	numberText.setText(this.shuttle.getString("ShuttleNumber"));
		int type = this.shuttle.getInt("ShuttleType");
		// Only types 1 to 3 are handled; any other value leaves the icon and route views as the
		// layout or last update left them.
		switch (type) {
			case 3:
				this.typeIcon.setImageResource(R.drawable.detailview_support_icon);
				this.routeText.setVisibility(View.GONE);
				this.routeButtonLayout.setVisibility(View.GONE);
				break;
			case 2:
				this.typeIcon.setImageResource(R.drawable.detailview_active_icon);
				this.routeText.setVisibility(View.GONE);
				this.routeButtonLayout.setVisibility(View.GONE);
				break;
			case 1:
				this.typeIcon.setImageResource(R.drawable.detailview_line_icon);
				this.routeText.setVisibility(View.VISIBLE);
				this.routeText.setText(this.shuttle.getString("ShuttleRouteName"));
				this.routeButtonLayout.setVisibility(View.VISIBLE);
				break;
		}

		this.driverNameText.setText(this.shuttle.getString("ShuttleDriverName"));
		this.driverPhoneText.setText(GeoUtils.formatPhoneNumber(this.shuttle.getString("ShuttleDriverPhone")));

		String caption = this.shuttle.getString("ShuttleCaption");
		String detailCaption = this.shuttle.getString("ShuttleDetailEtc");
		
		// The caption block shows when at least one of the two strings is non-empty. Inside it,
		// each text view is shown or hidden on its own, so a lone detail caption shows without an
		// empty caption line.
		if ((caption != null && caption.length() > 0) || (detailCaption != null && detailCaption.length() > 0)) {
			this.captionLayout.setVisibility(View.VISIBLE);
		
			if (caption != null && caption.length() > 0) { 
				this.captionText.setVisibility(View.VISIBLE); 
				this.captionText.setText(caption);
			} else {
				this.captionText.setVisibility(View.GONE);
			}
			
			if (detailCaption != null && detailCaption.length() > 0) { 
				this.detailCaptionText.setVisibility(View.VISIBLE);
				this.detailCaptionText.setText(detailCaption);
			} else {
				this.detailCaptionText.setVisibility(View.GONE);
			}
		} else {
			this.captionLayout.setVisibility(View.GONE);
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.keepScreenOn(this);
		
		setContentView(R.layout.activity_map);

		try {
			// Read under the same "CDATA" key that onClick uses to pass the shuttle on to
			// RouteActivity.
			this.shuttle = this.getIntent().getParcelableExtra("CDATA");

			this.typeIcon = (ImageView)this.findViewById(R.id.imageType);
			this.numberText = (TextView)this.findViewById(R.id.textNumber);
			this.routeText = (TextView)this.findViewById(R.id.textRoute);
			this.driverNameText = (TextView)this.findViewById(R.id.textDriverName);
			this.driverPhoneText = (TextView)this.findViewById(R.id.textDriverPhone);
			
			this.captionLayout = this.findViewById(R.id.lyCaption);
			this.captionText = (TextView)this.findViewById(R.id.textCaption);
			this.detailCaptionText = (TextView)this.findViewById(R.id.textDetailCaption);

			View callButton = this.findViewById(R.id.btnDriverCall);
			if (callButton != null) callButton.setOnClickListener(this);
			
			this.routeButtonLayout = this.findViewById(R.id.lyTotalRoute);
			
			View routeButton = this.findViewById(R.id.btnTotalRoute);
			if (routeButton != null) routeButton.setOnClickListener(this);
			
			SupportMapFragment mapFragment =
				(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
			// The map loads asynchronously; markers, listeners and the refresh timer are only set
			// up later in onMapReady.
			if (mapFragment != null) mapFragment.getMapAsync(this);
			
			// Fills the header right away, before the map is ready.
			updateViews();			
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}
	
	// 각종 버튼 클릭 처리.
	@Override
	public void onClick(View view) {
		try {
	    	if (view.getId() == R.id.btnDriverCall) {
				// The call is skipped when the driver phone is null or empty.
				String phoneNumber = this.shuttle.getString("ShuttleDriverPhone");
				if (phoneNumber != null && phoneNumber.length() > 0) {
					AppUtils.callPhone(this, phoneNumber);
				}
	    	} else if (view.getId() == R.id.btnTotalRoute) {
	    		// The current, possibly already refreshed, shuttle is passed on under the same
	    		// key.
	    		Intent intent = new Intent(this, RouteActivity.class);
	    		intent.putExtra("CDATA", shuttle);
	    		startActivity(intent);
	    	}
		}catch(Exception ex) {
			AppLog.logException(ex);
		}
	}

	@Override
	protected void onDestroy() {
    	stopRefreshTimer();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops background fetching while the activity is not in the foreground.
		stopRefreshTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts the timer only after onMapReady has built the markers that refreshMarkers
		// moves. On the first resume the map is usually not ready, and onMapReady starts the timer
		// itself.
		if (mapReady) startRefreshTimer();

		super.onResume();
	}

	// 정보창 표시.
	private class MarkerInfoAdapter implements InfoWindowAdapter {
		/**
		 * One view is inflated once and returned for every marker; getInfoWindow empties and
		 * refills it each time it is called.
		 */
		private View infoView;
		private TextView nameText;
		private ViewGroup infoContainer;

		@SuppressLint("InflateParams")
		MarkerInfoAdapter() {
			// Inflating without a parent is intended, because the map renders the returned view
			// itself.
			infoView = getLayoutInflater().inflate(R.layout.marker_window, null);
			nameText = (TextView)infoView.findViewById(R.id.textPosName);
			infoContainer = (ViewGroup)infoView.findViewById(R.id.lyInfo);
		}

		@SuppressLint("InflateParams")
		private View createItemView() {
			View itemView = getLayoutInflater().inflate(R.layout.marker_window_item, null);
			// The divider is hidden on the first item, since the container is still empty, and
			// shown on every later item.
			itemView.findViewById(R.id.viewLine).setVisibility(
					(infoContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE));
			return itemView;
		}
		
		// 버스 정보창.
		private void fillBusWindow() {
			View infoItem;
			Resources res = getResources();
			
			infoContainer.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);

			// A full-shuttle badge is added only when ShuttleIsFull is set, so it always comes
			// first when present.
			if (shuttle.getBoolean("ShuttleIsFull")) {
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_full_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_full_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText("만차");				
				this.infoContainer.addView(infoItem);
			}

			// Only type 1 shuttles have a line direction text to show.
			if (shuttle.getInt("ShuttleType") == 1) {
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_direction_icon);
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_line_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(shuttle.getString("ShuttleUpDownLine"));					
				this.infoContainer.addView(infoItem);
			}

			// ShuttleDistance comes precomputed in the shuttle data and is shown with the
			// my-location icon.
			infoItem = createItemView();
			((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_mylocation_icon); 
			((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
			((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(shuttle.getInt("ShuttleDistance")));				
			this.infoContainer.addView(infoItem);

			if (shuttle.getInt("ShuttleType") == 1) {
				int posX = shuttle.getInt("ShuttlePosX");
				int posY = shuttle.getInt("ShuttlePosY");
				
				// GeoUtils.distanceBetween takes X then Y for each point, the reverse of the Y, X
				// order used for LatLng.
				int distance = GeoUtils.distanceBetween(posX, posY,
						shuttle.getInt(StationKeys.getPosXKey(StationRole.Dest)), 
						shuttle.getInt(StationKeys.getPosYKey(StationRole.Dest)));
				
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station2_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(distance));
				this.infoContainer.addView(infoItem);
			} else {
				int posX = shuttle.getInt("ShuttlePosX");
				int posY = shuttle.getInt("ShuttlePosY");
				
				int distance = GeoUtils.distanceBetween(posX, posY,
						shuttle.getInt(StationKeys.getPosXKey(StationRole.Near)), 
						shuttle.getInt(StationKeys.getPosYKey(StationRole.Near)));
				
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(distance));
				this.infoContainer.addView(infoItem);				
			}
		}

		// 본인 위치 정보창. 관련 거리들이 표시됨.
		private void fillMyLocationWindow() {
			View infoItem;
			Resources res = getResources();

			infoContainer.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			// The rider's own position name comes from HelpManager's rider info, not from the
			// shuttle.
			nameText.setText(HelpManager.getInstance().getRiderInfo().getString("RiderPosName"));

			infoItem = createItemView();
			((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_bus_icon); 
			((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
			((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(shuttle.getInt("ShuttleDistance")));				
			this.infoContainer.addView(infoItem);
			
			if (shuttle.getInt("ShuttleType") == 1) {
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station2_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(
						shuttle.getInt(StationKeys.getDistanceKey(StationRole.Dest))));
				this.infoContainer.addView(infoItem);

				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station3_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(
						shuttle.getInt(StationKeys.getDistanceKey(StationRole.NextDest))));
				this.infoContainer.addView(infoItem);
			} else {
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(
						shuttle.getInt(StationKeys.getDistanceKey(StationRole.Near))));				
				this.infoContainer.addView(infoItem);
			}
		}

		// 도착, 다음도착, 가까운 정류장 정보창.
		private void fillStationWindow(StationRole station) {
			View infoItem;
			Resources res = getResources();
			
			infoContainer.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(shuttle.getString(StationKeys.getNameKey(station)));

			int posX = shuttle.getInt(StationKeys.getPosXKey(station));
			int posY = shuttle.getInt(StationKeys.getPosYKey(station));
			
			// NextDest shows no bus distance; the Dest and Near stations do.
			if (station != StationRole.NextDest) {
				int distance = GeoUtils.distanceBetween(posX, posY, shuttle.getInt("ShuttlePosX"), shuttle.getInt("ShuttlePosY"));				
				infoItem = createItemView();
				((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_bus_icon); 
				((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
				((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(distance));		
				this.infoContainer.addView(infoItem);
			}

			infoItem = createItemView();
			((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_mylocation_icon); 
			((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
			((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(shuttle.getInt(StationKeys.getDistanceKey(station))));
			this.infoContainer.addView(infoItem);

			// For type 1, Dest shows its distance to NextDest and NextDest shows its distance back
			// to Dest; Near gets no third row.
			if (shuttle.getInt("ShuttleType") == 1) {
				if (station == StationRole.Dest) {
					int distance = GeoUtils.distanceBetween(posX, posY, 
							shuttle.getInt(StationKeys.getPosXKey(StationRole.NextDest)), 
							shuttle.getInt(StationKeys.getPosYKey(StationRole.NextDest))); 
					infoItem = createItemView();
					((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station3_icon); 
					((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
					((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(distance));
					this.infoContainer.addView(infoItem);
				} else if (station == StationRole.NextDest) {
					int distance = GeoUtils.distanceBetween(posX, posY, 
							shuttle.getInt(StationKeys.getPosXKey(StationRole.Dest)), 
							shuttle.getInt(StationKeys.getPosYKey(StationRole.Dest)));
					infoItem = createItemView();
					((ImageView)infoItem.findViewById(R.id.imageInfo)).setImageResource(R.drawable.detailview_info_station2_icon); 
					((TextView)infoItem.findViewById(R.id.textInfo)).setTextColor(res.getColor(R.color.marker_window_info_distance_text));
					((TextView)infoItem.findViewById(R.id.textInfo)).setText(GeoUtils.formatMeters(distance));
					this.infoContainer.addView(infoItem);
				}
			}
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here means only getInfoWindow's full custom view is used.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			try {
				// Clears items from the previous marker so rows never pile up across taps or
				// refreshes.
				infoContainer.removeAllViews();
				switch (MarkerType.fromTitle(marker.getTitle())) {
				case MyLocation: fillMyLocationWindow(); break;
				case Bus: fillBusWindow(); break;
				case Dest: fillStationWindow(StationRole.Dest); break;
				case NextDest: fillStationWindow(StationRole.NextDest); break;
				case Near: fillStationWindow(StationRole.Near); break;
				// The Start marker shows only its station name, with the distance rows hidden.
				case Start: 
					infoContainer.setVisibility(View.GONE);
					nameText.setVisibility(View.VISIBLE);
					nameText.setText(shuttle.getString(StationKeys.getNameKey(StationRole.Start)));
					break;
				}
			} catch (Exception ex) {
				AppLog.logException(ex);
			}
			
			return infoView;
		}		
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			synchronized (lock) {
				// Kept so the layout listener and onMarkerClick can draw on the map outside this
				// callback.
				this.map = googleMap;
				
				// 지도 초기화.
				googleMap.clear();
				
				// googleMap.clear() has already removed every drawn marker and line, so these
				// lists only drop their stale references.
				this.markers.clear();
				
				// 기존 라인 있으면 초기화.
				this.routeLines.clear();
				
				// 위치 권한이 없으면 내 위치 표시를 끈다.
				int fineLocPerm = ContextCompat.checkSelfPermission(AppState.appContext, Manifest.permission.ACCESS_FINE_LOCATION);
				int bgLocPerm = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? 
						checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) : PackageManager.PERMISSION_GRANTED;
				// My-location display is turned off when fine location is denied, or when
				// background location is denied on Android Q and later; below Q the background
				// check counts as granted.
				if(fineLocPerm == PackageManager.PERMISSION_DENIED || bgLocPerm == PackageManager.PERMISSION_DENIED) {
					googleMap.setMyLocationEnabled(false);
				}
				
				// Zoom controls stay on, while the compass, my-location button and map toolbar are
				// hidden.
				UiSettings uiSettings = googleMap.getUiSettings();
				uiSettings.setZoomControlsEnabled(true);
				uiSettings.setCompassEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setMapToolbarEnabled(false);

				ParamMap rider = HelpManager.getInstance().getRiderInfo();
				
				// 지도에 본인 위치 표시.
				MarkerType mt = MarkerType.MyLocation;
				Marker m = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(rider.getInt("RiderPosY")/1000000f, rider.getInt("RiderPosX")/1000000f))
						.title(mt.title)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_marker)));
				this.markers.put(mt, m);				

				// The marker set chosen here must match what refreshMarkers and onMarkerClick
				// expect for the same ShuttleType.
				if (shuttle.getInt("ShuttleType") == 1) {
					// 지도에 버스 노선 메시지의 출발지 표시.
					mt = MarkerType.Start;
					m = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Start))/1000000f, 
												 shuttle.getInt(StationKeys.getPosXKey(StationRole.Start))/1000000f))
							.title(mt.title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_station01_marker)));
					this.markers.put(mt, m);
	
					// 지도에 버스 노선 메시지의 도착지 표시.
					mt = MarkerType.Dest;
					m = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Dest))/1000000f, 
									 			 shuttle.getInt(StationKeys.getPosXKey(StationRole.Dest))/1000000f))
							.title(mt.title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_station02_marker)));
					this.markers.put(mt, m);
	
					// 지도에 버스 노선 메시지의 다음 도착지 표시.
					mt = MarkerType.NextDest;
					m = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.NextDest))/1000000f, 
									 			 shuttle.getInt(StationKeys.getPosXKey(StationRole.NextDest))/1000000f))
							.title(mt.title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_station03_marker)));
					this.markers.put(mt, m);
				} else {
					// 지도에 버스 노선 메시지의 가까운 정류장 표시.
					mt = MarkerType.Near;
					m = googleMap.addMarker(new MarkerOptions()
							.position(new LatLng(shuttle.getInt(StationKeys.getPosYKey(StationRole.Near))/1000000f, 
													shuttle.getInt(StationKeys.getPosXKey(StationRole.Near))/1000000f))
							.title(mt.title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_station_marker)));
					this.markers.put(mt, m);
				}
				
				// 버스 표시.
				mt = MarkerType.Bus;
				m = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(shuttle.getInt("ShuttlePosY")/1000000f, shuttle.getInt("ShuttlePosX")/1000000f))
						.title(mt.title)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus_icon))
						.anchor(0.5f, 0.5f));
				this.markers.put(mt, m);

				// These lines are removed explicitly before new ones are added, so a repeat
				// onMapReady cannot leave stale references behind.
				if(busRouteLines.size() > 0) {
					for(Polyline p : busRouteLines) {
						p.remove();
					}
					busRouteLines.clear();
				}
				if (this.shuttle.getInt("ShuttleType") == 1) {
					Resources res = this.getResources();
					int color = res.getColor(R.color.route_polyline);
					float width = res.getDimension(R.dimen.route_polyline);
					PolylineOptions poly = new PolylineOptions()
											.add(markers.get(MarkerType.Start).getPosition())
											.add(markers.get(MarkerType.Dest).getPosition());
					// Both segments are built from the marker positions that were just placed, so
					// the Start, Dest and NextDest markers must already exist.
					busRouteLines.add(googleMap.addPolyline(poly.color(color).width(width).zIndex(0)));
					
					poly = new PolylineOptions()
																.add(markers.get(MarkerType.Dest).getPosition())
																.add(markers.get(MarkerType.NextDest).getPosition());
					busRouteLines.add(googleMap.addPolyline(poly.color(color).width(width).zIndex(0)));
				}
				
	
				// 클릭 이벤트 설정...
				googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
				// Marker and map taps drive the selection logic in onMarkerClick and onMapClick.
				googleMap.setOnMarkerClickListener(this);
				googleMap.setOnMapClickListener(this);
	
				// Fitting the camera to bounds needs the map view to have a size, so the fit waits
				// for the first layout pass.
				final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
				if (mapView.getViewTreeObserver().isAlive()) {
					mapView.getViewTreeObserver().addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout() {
									try {
										// The listener removes itself only after fitting, so the
										// camera is fitted once to all markers present at that
										// layout.
										if (markers.size() > 0) {								 
											LatLngBounds.Builder builder = new LatLngBounds.Builder();
				
											for (Map.Entry<MarkerType, Marker> e : markers.entrySet())
											{
												builder.include(e.getValue().getPosition());
											}
					
											LatLngBounds bounds = builder.build();
											// removeGlobalOnLayoutListener is the older name for
											// removal before Jelly Bean; later versions use
											// removeOnGlobalLayoutListener.
											if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
												mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
											} else {
												mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
											}
											// The 100 is padding in pixels kept between the bounds
											// and the map edges.
											map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
										}
									} catch (Exception ex) {
										AppLog.logException(ex);
									}
								}
							});
				}
	
				// 타이머 시작.
				startRefreshTimer();
				// Set last, so onResume starts the timer only once the markers, lines and
				// listeners above are in place.
				mapReady = true;
			}
		} catch(Exception ex) {
			AppLog.logException(ex);			
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		try	{
			synchronized (lock) {
				// Clearing the selection also stops refreshMarkers from moving lines or reopening
				// an info window.
				selectedMarkerType = null;
				if (this.routeLines.size() > 0) {
					for(Polyline p : routeLines) {
						if(p != null) p.remove();
					}
					
					routeLines.clear();
				}
			}
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			synchronized (lock) {
				MarkerType mt = MarkerType.fromTitle(marker.getTitle());
				// An unknown marker returns true, which consumes the tap. Start returns false, so
				// the default behaviour still opens its info window, but no lines are drawn.
				if (mt == null || mt == MarkerType.Start) {
					selectedMarkerType = mt;
					
					for(Polyline p : routeLines) {
						if(p != null) p.remove();
					}
					
					this.routeLines.clear();
					return mt == null;
				}
				
				// Tapping the already selected marker keeps its existing lines and lets the
				// default behaviour reopen the window.
				if (selectedMarkerType != null && selectedMarkerType == mt) {
					return false;
				}
				
				selectedMarkerType = mt;
				if(routeLines.size() > 0) {
					for(Polyline p : routeLines) {
						if(p != null) p.remove();
					}
					routeLines.clear();
				}
				
				Resources res = this.getResources();
				int color = res.getColor(R.color.polyline);
				float width = res.getDimension(R.dimen.polyline);
				PolylineOptions poly = null;
				
				// Each case adds lines from the tapped marker in a fixed index order, which the
				// matching case in refreshMarkers relies on. For example, Dest gives 0 to Bus, 1
				// to MyLocation and 2 to NextDest.
				switch(mt) {
					case Bus:
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.MyLocation).getPosition());
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						
						MarkerType busTarget;
						if (shuttle.getInt("ShuttleType") == 1)
							busTarget = MarkerType.Dest;
						else busTarget = MarkerType.Near;
							
						
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(busTarget).getPosition());
								
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));						
						
						break;
					case MyLocation:						
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.Bus).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));

						if(shuttle.getInt("ShuttleType") == 1) {
							poly = new PolylineOptions().add(markers.get(mt).getPosition())
									.add(markers.get(MarkerType.Dest).getPosition());						

							routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));

							poly = new PolylineOptions().add(markers.get(mt).getPosition())
									.add(markers.get(MarkerType.NextDest).getPosition());						

							routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));

						} else {
							poly = new PolylineOptions().add(markers.get(mt).getPosition())
									.add(markers.get(MarkerType.Near).getPosition());						

							routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						}
						break;
					case Dest:
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
						.add(markers.get(MarkerType.Bus).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.MyLocation).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));

						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.NextDest).getPosition());						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						break;
					case NextDest:
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.MyLocation).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.Dest).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						
						break;
					case Near:
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.Bus).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						poly = new PolylineOptions().add(markers.get(mt).getPosition())
								.add(markers.get(MarkerType.MyLocation).getPosition());						
						
						routeLines.add(map.addPolyline(poly.color(color).width(width).zIndex(0)));
						
						break;						
				}

				
			}
		} catch(Exception ex) {
			AppLog.logException(ex);
		}
		
		// Returning false lets the map do its default tap handling, moving the camera to the
		// marker and opening its info window.
		return false;
	}
}
