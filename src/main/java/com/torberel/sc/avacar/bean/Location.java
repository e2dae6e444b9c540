/*
 * A single shared holder, reached through getInstance, for the latest longitude and latitude;
 * setLocation overwrites both together and logs them.
 */
package com.torberel.sc.avacar.bean;

import com.torberel.sc.avacar.ui.log.Logger;

/**
 * 当前定位信息
 */
public class Location {

    private double mLongitude;
    private double mLatitude;
    /**
     * Created when the class loads; both coordinates read 0.0 until setLocation is first called.
     */
    private static final Location mLocation = new Location();

    private Location(){

    }

    public static Location getInstance(){
        return mLocation;
    }
    public void setLocation(double longitude,double latitude){
        mLongitude = longitude;
        mLatitude = latitude;
        Logger.info("经度："+mLongitude+",纬度："+ mLatitude);
    }

    public double getmLatitude() {
        return this.mLatitude;
    }

    public double getmLongitude() {
        return this.mLongitude;
    }
}
