/*
 * Shows a map of nearby riders with the device's own position drawn as a rotating arrow. In
 * onResume the fragment registers locationHandler with HelpManager, sets a fallback camera once
 * the map is ready and starts the orientation sensor. Messages then draw rider markers (code
 * 10003) or move the camera to a new location (code 67000). googleMap, myLocationMarker and
 * azimuth are shared by the handler, the sensor listener and moveCameraTo, so handler messages
 * need onMapReady to have set googleMap first. The title text blinks for the fragment's lifetime,
 * and its wording switches on HelpManager.getCapital().
 */
package com.lantevik.LogiHelpV2.order;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.app.fragment.BaseFragment;
import com.lantevik.LogiHelpV2.app.fragment.FragmentInfo;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.FragmentRegistry;

import java.util.HashMap;
import java.util.Map;

import app.codec.AppLog;

public class NearRiderFragment extends BaseFragment {
    private static final FragmentInfo screenType = FragmentRegistry.nearRiderTab;

    private MapView mapView = null;
    private GoogleMap googleMap;

    /**
     * Latest compass heading in degrees from the orientation sensor, applied as the rotation of
     * myLocationMarker.
     */
    private float azimuth;
    private SensorManager sensorManager;
    /**
     * The single own-position marker, replaced on each update instead of added alongside the
     * previous one.
     */
    private Marker myLocationMarker;

    private LinearLayout titleLayout;
    private TextView orderWaitText1, orderWaitText2, orderWaitText3;
    /**
     * False for three seconds after each resume (see delayCameraAnimation), so the first camera
     * moves jump and zoom rather than pan.
     */
    private boolean cameraAnimationEnabled = false;

    /**
     * Runs on the thread whose looper created the fragment, so marker and camera calls below
     * happen there. The outer catch is a second guard around the per-case catches.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 10003:{
                        try {
                            Bundle bundle = msg.getData();
                            bundle.getInt("nCompany");
                            int nRNo = bundle.getInt("nRNo");  			// 라이더 번호
                            int nPosX = bundle.getInt("nPosX");  			// X 위치
                            int nPosY = bundle.getInt("nPosY");  			// Y 위치
                            String strName = bundle.getString("strName"); 	// 이름
                            // When bFirst is set, every old marker is wiped before this one is
                            // drawn, so a batch of riders replaces the previous batch instead of
                            // piling up.
                            boolean bFirst = bundle.getBoolean("bFirst"); 	// 첫번째 라이더 이면 기존 마커 삭제

                            if (bFirst) {
                                clearMap();
                            }
                            // 라이더 정보
                            RiderInfo rInfo = new RiderInfo(nRNo, strName, null);

                            // 구글 맵에는 소수점 포멧이므로, 보정
                            double LATITUDE = ((double)nPosX) / 1000000.f;
                            // Positions arrive as integers scaled by one million, e.g. 37497929 /
                            // 1000000 gives 37.497929. The int is cast to double first, so the
                            // division is done in double.
                            double LONGITUDE = ((double)nPosY) / 1000000.f;

                            MarkerOptions options = new MarkerOptions();
                            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation_drivers_ico));
                            // LatLng takes latitude first, so nPosY becomes the marker's latitude
                            // and nPosX its longitude. onMapReady maps the stored position the
                            // same way.
                            options.position(new LatLng(LONGITUDE, LATITUDE));
                            options.draggable(false);
                            // Relies on googleMap having been set in onMapReady; before that this
                            // throws and the inner catch only logs it.
                            Marker marker = googleMap.addMarker(options);
                            markerInfo.put(marker, rInfo);

                            // Redraws the own-position arrow after each rider so it stays current,
                            // using the map's my-location fix, which may be null and then leaves
                            // no arrow.
                            updateLocationMarker(googleMap.getMyLocation());
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                    } break;

                    case 67000: {
                        try {
                            Bundle bundle = msg.getData();
                            // A message without data is dropped silently.
                            if (bundle == null) return;
                            Location location = bundle.getParcelable("location");
                            moveCameraTo(location);
                        } catch (Exception e) {
                            AppLog.logException(e);
                        }
                    } break;
                }
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    };

    /**
     * Links each drawn rider marker to its rider data; clearMap empties it together with the map
     * so no stale marker keys remain.
     */
    Map<Marker, RiderInfo> markerInfo = new HashMap<>();

    class RiderInfo {

        public RiderInfo(int nRNo, String strName, String strExtra) {
        }
    }

    /**
     * Removes the previous arrow before anything else, so a null location clears the arrow and
     * leaves none on the map.
     */
    private void updateLocationMarker(Location location) {
        if (myLocationMarker != null) myLocationMarker.remove();
        if (location == null) return;
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_gps_direction));
        markerOptions.rotation(azimuth);
        myLocationMarker = googleMap.addMarker(markerOptions);
    }

    private void registerOrientationSensor() {
        try {
            // The listener is registered here on each resume and unregistered in onPause, so
            // headings only arrive while the fragment is visible. A failure is printed and the
            // arrow keeps its last rotation.
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(orientationListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    SensorEventListener orientationListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        public void onSensorChanged(SensorEvent event) {
            // For the orientation sensor, values[0] is the azimuth in degrees, 0 to 360, and it is
            // pushed straight to the live marker without rebuilding it.
            azimuth = event.values[0];
            if (myLocationMarker != null) myLocationMarker.setRotation(azimuth);
        }
    };

    /**
     * Last camera target; both start at 0.0, so the first real location always redraws the arrow.
     */
    private double lastLatitude;
    private double lastLongitude;
    private void moveCameraTo(Location location) {
        CameraUpdate cameraUpdate = null;
        try {
            // The arrow is rebuilt only when the position changes, e.g. a repeat of the same
            // coordinates only moves the camera.
            if (lastLatitude != location.getLatitude() || lastLongitude != location.getLongitude()) {
                updateLocationMarker(location);
            }
            lastLatitude = location.getLatitude();
            lastLongitude = location.getLongitude();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // During the three-second window after resume the camera jumps and sets zoom 18. After
            // that it pans smoothly and keeps whatever zoom the user chose.
            if (cameraAnimationEnabled == false) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                googleMap.moveCamera(cameraUpdate);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                googleMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public FragmentInfo getFragmentInfo() {
	    return screenType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_near_rider, container, false);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs its lifecycle methods forwarded by hand: onCreate here, then onResume,
        // onPause, onLowMemory and onDestroy in the matching callbacks below.
        mapView.onCreate(savedInstanceState);

        titleLayout = (LinearLayout) view.findViewById(R.id.llTitle);
        orderWaitText1 = (TextView) view.findViewById(R.id.tvOrderWait1);
        orderWaitText2 = (TextView) view.findViewById(R.id.tvOrderWait2);
        orderWaitText3 = (TextView) view.findViewById(R.id.tvOrderWait3);

		mapView.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The blink loop starts once per created view and then restarts itself from its own
        // listeners.
        startBlinkAnimation();

		return view;
	}

    @Override
    public void onDestroy(){
        // The handler is removed only here, not in onPause, so messages keep reaching the fragment
        // while it is paused. Each onResume calls addHandler again.
        HelpManager.getInstance().removeHandler(locationHandler);
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
        if (sensorManager != null) sensorManager.unregisterListener(orientationListener);
    }

    @Override
    public void onResume() {
        // A capital value of 1 hides the first text and shows only the second and third. Any other
        // value shows all three with the default wording.
        if (HelpManager.getInstance().getCapital() == 1) {
            orderWaitText2.setText("현재위치");
            orderWaitText3.setText("입니다.");
            orderWaitText1.setVisibility(View.GONE);
            orderWaitText2.setVisibility(View.VISIBLE);
            orderWaitText3.setVisibility(View.VISIBLE);
        } else {
            orderWaitText1.setText("오더");
            orderWaitText2.setText("대기중");
            orderWaitText3.setText("입니다.");
            orderWaitText1.setVisibility(View.VISIBLE);
            orderWaitText2.setVisibility(View.VISIBLE);
            orderWaitText3.setVisibility(View.VISIBLE);
        }

        HelpManager.getInstance().addHandler(locationHandler);

        delayCameraAnimation();

        // MapView 초기화
        try {
            // The map object arrives asynchronously, so googleMap stays null until this callback
            // runs.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        NearRiderFragment.this.googleMap = googleMap;
                        // Clearing on every ready callback drops riders drawn before a pause; the
                        // new list is requested at the end of this callback.
                        clearMap();

                        double LongitudePos, LatitudePos;
                        int nPosX, nPosY;
                        nPosX = AppState.CurrentLocation.getPosX();
                        nPosY = AppState.CurrentLocation.getPosY();
                        LongitudePos = ((double)nPosX) / 1000000.f;
                        LatitudePos = ((double)nPosY) / 1000000.f;

                        // If either stored coordinate is zero or negative, a fixed fallback
                        // position is used for the first camera target.
                        if (nPosX <= 0 || nPosY <= 0) {
                            LongitudePos = 127.027595;
                            LatitudePos = 37.497929;
                        }

                        LatLng cameraPosition = new LatLng(LatitudePos, LongitudePos);
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cameraPosition, 18);
                        googleMap.moveCamera(update);

                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        // The my-location layer is enabled only when fine location is granted and,
                        // from Android Q on, background location is granted too; otherwise the map
                        // shows no blue dot.
                        boolean fineDenied = (ContextCompat.checkSelfPermission(AppState.appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED);
                        boolean backgroundDenied = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            backgroundDenied = (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED);
                        if (!fineDenied && !backgroundDenied) {
                            googleMap.setMyLocationEnabled(true);
                        }

                        // Sent only after the map and its camera are set up, so any markers drawn
                        // from the reply have a map to land on.
                        HelpManager.getInstance().requestCancelOrders();
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                }
            });
        } catch(Exception e) {
            AppLog.logException(e);
        }

        super.onResume();
        mapView.onResume();

        // Registered after the map setup so rotation updates have a marker to turn once a location
        // arrives.
        registerOrientationSensor();
    }

    /**
     * googleMap.clear also removes myLocationMarker from the map, though the field still holds
     * that removed marker until the next updateLocationMarker. Needs googleMap to be non-null.
     */
    public void clearMap() {
        googleMap.clear();
        markerInfo.clear();
    }

    // 3초간 카메라 이동을 멈춘다.
    public void delayCameraAnimation() {
        cameraAnimationEnabled = false;
        // Each call posts its own runnable, so after a quick pause and resume an earlier runnable
        // can turn animation on before the newest three seconds have passed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraAnimationEnabled = true;
            }
        }, 3 * 1000);
    }

    /**
     * Fades the title out over 1.5 s with an accelerating curve, then in over 1 s. The two
     * listeners start each other, giving an endless 2.5 s cycle.
     */
    public void startBlinkAnimation() {
        // 깜빡임 애니메이션
        final Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);

        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1500);

        titleLayout.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                titleLayout.startAnimation(fadeIn);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                // Refreshing the wording at every fade lets a change in HelpManager.getCapital()
                // show up within one blink cycle without a resume.
                if (HelpManager.getInstance().getCapital() == 1) {
                    orderWaitText2.setText("현재위치");
                    orderWaitText3.setText("입니다.");
                    orderWaitText1.setVisibility(View.GONE);
                    orderWaitText2.setVisibility(View.VISIBLE);
                    orderWaitText3.setVisibility(View.VISIBLE);
                } else {
                    orderWaitText1.setText("오더");
                    orderWaitText2.setText("대기중");
                    orderWaitText3.setText("입니다.");
                    orderWaitText1.setVisibility(View.VISIBLE);
                    orderWaitText2.setVisibility(View.VISIBLE);
                    orderWaitText3.setVisibility(View.VISIBLE);
                }
            }

        });

        // 반복 애니메이션
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                titleLayout.startAnimation(fadeOut);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                if (HelpManager.getInstance().getCapital() == 1) {
                    orderWaitText2.setText("현재위치");
                    orderWaitText3.setText("입니다.");
                    orderWaitText1.setVisibility(View.GONE);
                    orderWaitText2.setVisibility(View.VISIBLE);
                    orderWaitText3.setVisibility(View.VISIBLE);
                } else {
                    orderWaitText1.setText("오더");
                    orderWaitText2.setText("대기중");
                    orderWaitText3.setText("입니다.");
                    orderWaitText1.setVisibility(View.VISIBLE);
                    orderWaitText2.setVisibility(View.VISIBLE);
                    orderWaitText3.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
