/*
 * Tracks the device position from the GPS and network providers and reports a coordinate pair to
 * HelpManager. PositionListener keeps the best fix according to isBetterLocation, stores it as
 * integer microdegrees, notifies HelpManager handlers and calls pushLocation. pushLocation picks
 * the pair to report from sendType, either the tracked fix for type 0 or a fixed pair for types 1
 * to 3, and sends it on a BackgroundTask under HelpManager's lock. pollTask pushes again every
 * second whenever no send has been recorded in the last ten seconds. startUpdates starts the
 * tracking; stopUpdates cancels the poll and clears the state.
 */
package com.lantevik.LogiHelpV2.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import app.codec.AppLog;
import app.codec.PrefsHelper;
import com.lantevik.LogiHelpV2.support.AppState;

public class LocationTracker {
    private Context context = null;
    private LocationManager locationManager = null;
    private LocationListener listener = null;
    private Location lastLocation = null;

    /**
     * The last accepted fix in microdegrees (degrees × 1e6, truncated toward zero); 0 means no
     * fix.
     */
    private int fallbackLon = 0;
    private int fallbackLat = 0;
    /**
     * The coordinates most recently chosen by pushLocation; getPosX and getPosY return these.
     */
    private volatile int serverLon = 0;
    private volatile int serverLat = 0;

    /**
     * sendType is read from the OptionLBSSendType preference at construction. lastSendTime is
     * written by the background send and read by pollTask.
     */
    private volatile int sendType = 0;
    private volatile long lastSendTime = 0;
    private Object lock = null;

    /**
     * Bound to the Looper of the thread that constructs the tracker; pollTask runs there.
     */
    private Handler handler = new Handler();

    private Runnable pollTask = new Runnable() {
        public void run() {
            // Example: a send 3 s ago skips the push, while a send 10 s or more ago, or none at
            // all (0), triggers it. The task re-posts itself every 1000 ms until stopUpdates
            // removes it.
            if (LocationTracker.this.lastSendTime == 0 || Math.abs(System.currentTimeMillis() - LocationTracker.this.lastSendTime) >= 10000) {
                LocationTracker.this.pushLocation();
            }
            LocationTracker.this.handler.postDelayed(LocationTracker.this.pollTask, 1000);
        }
    };

    private class PositionListener implements LocationListener {
        public void onLocationChanged(Location location) {
            // Only fixes that isBetterLocation accepts replace lastLocation and go out to the
            // HelpManager handlers, with the fix under the "location" key.
            if (LocationTracker.this.isBetterLocation(location, LocationTracker.this.lastLocation)) {
                LocationTracker.this.lastLocation = location;
                LocationTracker.this.fallbackLon = (int)(LocationTracker.this.lastLocation.getLongitude() * 1000000.0d);
                LocationTracker.this.fallbackLat = (int)(LocationTracker.this.lastLocation.getLatitude() * 1000000.0d);

                Bundle bundle = new Bundle();
                bundle.putParcelable("location", LocationTracker.this.lastLocation);
                HelpManager.getInstance().notifyHandlers(67000, bundle);
                LocationTracker.this.pushLocation();
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle bundle) {
        }
    }

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.lock = new Object();
        this.sendType = PrefsHelper.getIntPref(context, "OptionLBSSendType", 0);
    }

    /**
     * Accepts when there is no previous fix or the new one is over two minutes newer, and rejects
     * it when over two minutes older. Otherwise better accuracy wins, and a newer fix with no
     * worse accuracy wins. A newer but worse fix wins only from the same provider and at most 200
     * m worse. Example: 30 s newer, same provider, accuracy 50 vs 20 gives a difference of 30, so
     * true; 250 vs 20 gives 230, so false.
     */
    private boolean isBetterLocation(Location location, Location previous) {
        if (previous == null) {
            return true;
        }
        long time_diff = location.getTime() - previous.getTime();
        boolean time_diff_over = time_diff > 120000;
        boolean time_diff_under = time_diff < -120000;
        boolean time_changed = time_diff > 0;
        if (time_diff_over) {
            return true;
        }
        if (time_diff_under) {
            return false;
        }
        // Truncation to int means an accuracy change under 1 m counts as no change.
        int accuracy_diff = (int) (location.getAccuracy() - previous.getAccuracy());
        boolean accuracy_decreased = accuracy_diff > 0;
        boolean accuracy_increased = accuracy_diff < 0;
        boolean accuracy_over = accuracy_diff > 200;
        boolean same_provider = sameProvider(location.getProvider(), previous.getProvider());
        if (accuracy_increased) {
            return true;
        }
        if (time_changed && !accuracy_decreased) {
            return true;
        }
        if (!time_changed || accuracy_over || !same_provider) {
            return false;
        }
        return true;
    }

    /**
     * Null-safe equality in which two nulls match.
     */
    private boolean sameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    public int getServerLon() {
        return this.serverLon;
    }

    public int getServerLat() {
        return this.serverLat;
    }

    public int getPosX() {
        return getServerLon();
    }

    public int getPosY() {
        return getServerLat();
    }

    public int getSendType() {
        // Collapses every nonzero type to 2, the same mapping pushLocation uses for its requests.
        return this.sendType == 0 ? 0 : 2;
    }

    public boolean isLocationEnabled() {
        LocationManager manager = this.locationManager;
        if (manager == null) {
            return false;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    public boolean hasFallbackLocation() {
        // Needs both coordinates nonzero, so a fix exactly on the equator or the prime meridian
        // counts as none.
        return (this.fallbackLon == 0 || this.fallbackLat == 0) ? false : true;
    }

    /**
     * Synchronized so that callers choose coordinates one at a time; the network requests run
     * later on the background task.
     */
    public synchronized void pushLocation() {
        int type = this.sendType;
        if (type == 0) {
            this.serverLon = this.fallbackLon;
            this.serverLat = this.fallbackLat;
        }
        else if (type == 1) {
            this.serverLon = 129032855;
            this.serverLat = 35094547;
        }
        else if (type == 2) {
            this.serverLon = 129080888;
            this.serverLat = 35204094;
        }
        else if (type == 3) {
            this.serverLon = 127048909;
            this.serverLat = 37504734;
        }
        else {
            this.serverLon = 0;
            this.serverLat = 0;
        }


        final int sendLon = this.serverLon;
        final int sendLat = this.serverLat;
        new BackgroundTask<Void, Void>() {
            protected void onPreExecute() {
            }

            // The values are captured when pushLocation runs, so a later pushLocation cannot
            // change them. The HelpManager lock serialises this with other HelpManager users.
            protected Void doInBackground(Void params) {
                synchronized (HelpManager.getInstance().getLock()) {
                    if (HelpManager.getInstance().isReady()) {
                        if (sendLon == 0 || sendLat == 0) {
                            return null;
                        }
                        // Both requests get 0 for type 0 and 2 for any other type. lastSendTime
                        // moves only when HelpManager is ready and both coordinates are nonzero;
                        // otherwise pollTask tries again within a second.
                        HelpManager.getInstance().requestNearPoi(sendLon, sendLat, type == 0 ? 0 : 2);
                        HelpManager.getInstance().sendOrderSetting(sendLon, sendLat, type != 0 ? 2 : 0);
                        LocationTracker.this.lastSendTime = System.currentTimeMillis();
                    }
                    return null;
                }
            }

            protected void onPostExecute(Void result) {
            }
        }.execute(null);
    }

    /**
     * Takes effect at once by pushing the coordinates for the new type; the preference itself is
     * not written here.
     */
    public void setSendType(int sendType) {
        this.sendType = sendType;
        pushLocation();
    }

    public void startUpdates() {
        // Does nothing unless fine location and, on API 29 and above, background location are
        // granted.
        int finePermission = ContextCompat.checkSelfPermission(AppState.appContext, "android.permission.ACCESS_FINE_LOCATION");
        // Below API 29 there is no background permission, so it counts as granted.
        int backgroundPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? this.context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") : PackageManager.PERMISSION_GRANTED;
        if (finePermission != PackageManager.PERMISSION_DENIED && backgroundPermission != PackageManager.PERMISSION_DENIED) {
            // Removes any earlier listener and queued poll so that calling this twice leaves no
            // duplicates.
            stopUpdates();
            synchronized (this.lock) {
                try {

                    this.listener = new PositionListener();
                    this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 10.0f, this.listener);
                    this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    Location lastKnownLocation = null;
                    // A failure with the network provider is logged and skipped, so GPS tracking
                    // still starts.
                    try {
                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 10.0f, this.listener);
                        lastKnownLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                        AppLog.logException(e);
                    }
                    // Seeds lastLocation with the better of the two last-known fixes, which may
                    // both be null.
                    if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, this.lastLocation)) {
                        this.lastLocation = lastKnownLocation;
                    }
                    if (this.lastLocation != null) {
                        this.fallbackLon = (int) (this.lastLocation.getLongitude() * 1000000.0d);
                        this.fallbackLat = (int) (this.lastLocation.getLatitude() * 1000000.0d);
                    }
                    this.serverLon = 0;
                    this.serverLat = 0;
                    // Resetting lastSendTime to 0 makes the first poll, one second later, push at
                    // once.
                    this.lastSendTime = 0;

                    this.handler.postDelayed(pollTask, 1000 );
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }
    }

    /**
     * Needs the same permissions as startUpdates. The poll is removed in either case, but the
     * listener and the tracked and reported state are cleared only if a listener was registered.
     */
    public void stopUpdates() {
        int finePermission = ContextCompat.checkSelfPermission(AppState.appContext, "android.permission.ACCESS_FINE_LOCATION");
        int backgroundPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? this.context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") : PackageManager.PERMISSION_GRANTED;
        if (finePermission != PackageManager.PERMISSION_DENIED && backgroundPermission != PackageManager.PERMISSION_DENIED) {
            synchronized (this.lock){
                this.handler.removeCallbacks(this.pollTask);
                if(this.listener != null) {
                    locationManager.removeUpdates(this.listener);
                    this.listener = null;
                    fallbackLon = 0;
                    fallbackLat = 0;
                    this.lastLocation = null;
                    this.serverLon = 0;
                    this.serverLat = 0;
                    this.lastSendTime = 0;
                }
            }
        }
    }
}
