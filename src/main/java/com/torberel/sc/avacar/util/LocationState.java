/*
 * Holds one process-wide instance with an integer state that callers set and read. It also checks
 * through the system LocationManager whether the GPS provider is turned on.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.location.LocationManager;

import com.torberel.sc.avacar.MyApplication;

public class LocationState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private static final LocationState INSTANCE = new LocationState();

    private LocationState() {
        init();
    }

    public static LocationState getInstance() {
        return INSTANCE;
    }

    private void init() {

    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated as GPS being off.
        if (null != locationManager) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }
}
