/*
 * Holds one trip point as plain mutable fields, which LatLngMsgDao reads and writes through the
 * constructor and setters.
 */
package com.torberel.sc.avacar.table.greendao.model;

/**
 * 轨迹点表: one GPS point of a trip.
 */
public class LatLngMsg {

    /**
     * A null id lets LatLngMsgDao insert the point with a fresh row id, which it then writes back
     * here.
     */
    private Long id;
    /**
     * May be null, since the TRIP_ID column allows it.
     */
    private String tripId;
    private double lat;
    private double lng;
    /** Milliseconds since the epoch; 0 when the point came without a time. */
    private long time;
    private double speed;

    /**
     * Argument order matches the column order LatLngMsgDao reads from a cursor.
     */
    public LatLngMsg(Long id, String tripId, double lat, double lng, long time, double speed) {
        this.id = id;
        this.tripId = tripId;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.speed = speed;
    }

    /**
     * Sets only the position: id and tripId stay null, and time and speed stay 0.
     */
    public LatLngMsg(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public LatLngMsg() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
