/*
 * Runs an AMap location client that reports fixes every two seconds, keeps the last accepted fix
 * and notifies registered callbacks on each one. Fixes with an error code, an accuracy above 50 or
 * coordinates of 0,0 are not kept. When a hands-free partner is connected but the OBD Bluetooth
 * link is not, the GPS speed is turned into km/h and fed to ContinuousDataReader as a vehicle
 * speed reading. reconfigure must run before startTracking or stopTracking, because only it
 * creates the client.
 */
package com.torberel.sc.avacar.connectivity.tracking;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.bean.Location;
import com.torberel.sc.avacar.connectivity.HandsFreeManager;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.obd.ObdParameters.SpeedSignal;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationTracker {
    private static final String logTag = LocationTracker.class.getSimpleName();
    public static final String tag = LocationTracker.class.getSimpleName();
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    //声明LocationManager对象
    private LocationManager locationManager;

    // Listeners
    private List<LocationCallback> listeners;
    //Location
    private android.location.Location lastLocation;

    public static LocationTracker instance = new LocationTracker();
    /**
     * Whether tracking has been started; reconfigure reads it to decide whether to start the new
     * client.
     */
    private AtomicBoolean started;

    /**
     * The constructor is public, so instances besides the shared one can exist, each with its own
     * client and state.
     */
    public LocationTracker() {
        listeners = new ArrayList<>();
        started = new AtomicBoolean(false);
    }

    /**
     * reconfigure
     */
    public void reconfigure () {
        // The old client is stopped and destroyed before a new one replaces it, so it no longer
        // delivers fixes to the shared listener.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        createClient();
        // Sets high accuracy again on the option createClient already applied, then applies it
        // once more.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
        // Restarts only if tracking was on, so calling this while stopped leaves the new client
        // idle.
        if (started.get()) {
            locationClient.startLocation();
        }
    }

    /**
     * 创建定位对象
     */
    private void createClient() {
        // Each call makes a fresh client with a fresh option, wired to the same listener object.
        locationClient = new AMapLocationClient(MyApplication.instance);
        locationOption = createOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 定位参数设置
     *
     * @return 设置参数
     */
    private AMapLocationClientOption createOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        // A 10 second network timeout and, below, a 2 second interval with repeated rather than
        // one-shot fixes.
        option.setHttpTimeOut(10 * 1000);

        // 2秒
        option.setInterval(2 * 1000);
        option.setNeedAddress(false);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        // setLocationProtocol is static, so HTTP applies to every client in the process, not only
        // this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);

        return option;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Stored for every non-null callback, failed ones included.
                LocationState.getInstance().setState(aMapLocation.getGpsAccuracyStatus()); //存储定位状态
                //判断是否成功定位
                if (aMapLocation.getErrorCode() == 0) {
                    float accuracy = aMapLocation.getAccuracy();
                    // Coordinates are published before the accuracy and 0,0 checks, so Location
                    // may hold fixes that never reach lastLocation.
                    Location.getInstance().setLocation(aMapLocation.getLongitude(),aMapLocation.getLatitude());
                    Logger.debug(logTag, "onLocationChanged: Accuracy: " + accuracy + " LAT: " + aMapLocation.getLatitude() + " LON: " + aMapLocation.getLongitude() + " SPEED: " + aMapLocation.getSpeed());
                    // A fix with an accuracy above 50 metres is dropped: no stored fix, no
                    // callbacks, no speed reading.
                    if(aMapLocation.getAccuracy() > 50){
                        Logger.verbose(logTag,"-------------------------------------  aMapLocation.getAccuracy() > 50  ----------------------------------");
                        return;
                    }
                    if (aMapLocation.getLongitude() == 0 && aMapLocation.getLatitude() == 0) {
                        return;
                    }
                    lastLocation = aMapLocation;
                    // The time is replaced with the device clock, so getValidLocation measures age
                    // from receipt.
                    lastLocation.setTime(System.currentTimeMillis());
                    for (LocationCallback listener : listeners) {
                        listener.onUpdate();
                    }
                    // GPS speed stands in for vehicle speed only while the partner device is
                    // connected and OBD Bluetooth is not.
                    if (HandsFreeManager.getInstance().isPartnerDeviceConnected() && !ObdConnectionManager.INSTANCE.isBluetoothConnected()) {
                        ElementDataObject elementDataObject = new ElementDataObject(SpeedSignal.SELF.getValue());
                        // getSpeed is in m/s and times 3.6 gives km/h, floored: 12.5 m/s gives
                        // 45.0, and 0.2 m/s gives 0.0, which can trigger the zero-speed reads.
                        Double speed = Math.floor(lastLocation.getSpeed() * 3.6);
                        int speedUrl = SpeedSignal.VEHICLE_SPEED.getValue();
                        Logger.debug(logTag, "onLocationChanged: speed: " + speed + " speedUrl: " + speedUrl);
                        elementDataObject.addElement(new TypedDataElement(elementDataObject.getUrl(),
                                speedUrl, speed, 7, 0, ""));
                        // onData is synchronized, so this callback waits here while another
                        // reading is being handled.
                        ContinuousDataReader.instance.onData(elementDataObject);
                    }
                } else {
                    //定位失败时，记录错误码
                    Logger.info(logTag, "location.getErrorCode() != 0 " + aMapLocation.getErrorCode());
                }
            } else {
                Logger.info(logTag, "Location error loc is null");
            }
        }
    };

    public interface LocationCallback {
        void onUpdate();
    }

    /**
     * Starts the client and sends the tracking event only when not already started; repeated calls
     * do nothing.
     */
    public void startTracking() {
        Logger.debug(tag, "startTracking");
        if (locationManager == null) {
            locationManager = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        }

        if (!started.get()) {
            started.set(true);
            locationClient.startLocation();

            EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground?"9":"13", 9, "obd_bind_10", null);
        }
    }

    /**
     * Stops the client whether or not it was started and clears started, so a later reconfigure
     * will not restart it.
     */
    public void stopTracking() {
        Logger.debug(tag, "stopTracking");
        if (locationManager == null) {
            locationManager = (LocationManager) MyApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        }
        started.set(false);
        locationClient.stopLocation();
    }

    /**
     * Also false while locationManager is still null, before startTracking or stopTracking; a
     * false result discards lastLocation.
     */
    public boolean isGpsEnabled() {
        if (locationManager != null && locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            lastLocation = null;
            return false;
        }
    }

    public android.location.Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Returns the last fix only while GPS is on, a fix exists, it is not 0,0 and it is at most
     * three minutes old.
     */
    public android.location.Location getValidLocation() {
        if (!isGpsEnabled()) {
            return null;
        }
        if (lastLocation == null) {
            return null;
        }
        if (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
            return null;
        }
        // a fix older than three minutes is no longer valid
        boolean isPositionUpTate = Math.abs(System.currentTimeMillis() - lastLocation.getTime()) <= 3 * 60 *
                1000;
        // A fix received 179 seconds ago is returned and one received 181 seconds ago gives null;
        // Math.abs also accepts a time up to three minutes ahead of now.
        return isPositionUpTate ? lastLocation : null;
    }
}
