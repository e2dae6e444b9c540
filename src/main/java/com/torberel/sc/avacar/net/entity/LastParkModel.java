package com.torberel.sc.avacar.net.entity;

/**
 * Public mutable fields. lng and lat are boxed Doubles, so either can be null.
 */
public class LastParkModel {
    public String km;
    public Double lng;
    public Double lat;
    public String user;
    public String time;
    public String date;

    public LastParkModel(String km, Double lng, Double lat, String user, String time, String date) {
        this.km = km;
        this.lng = lng;
        this.lat = lat;
        this.user = user;
        this.time = time;
        this.date = date;
    }
}
