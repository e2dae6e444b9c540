package com.torberel.sc.avacar.table.greendao.model;

/**
 * 最后停车点表: the user's last parking place, one row per user (the user id is the key, so a
 * new place replaces the old one).
 */
public class LastPark {

    private String userId;
    private double lat;
    private double lon;
    /** Milliseconds since the epoch. */
    private long stopTime;
    /** 0 not yet uploaded, 1 uploaded. */
    private int uploadFlag;

    public LastPark(String userId, double lat, double lon, long stopTime, int uploadFlag) {
        this.userId = userId;
        this.lat = lat;
        this.lon = lon;
        this.stopTime = stopTime;
        this.uploadFlag = uploadFlag;
    }

    public LastPark() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
