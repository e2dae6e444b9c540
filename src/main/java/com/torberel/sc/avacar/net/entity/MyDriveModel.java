package com.torberel.sc.avacar.net.entity;

public class MyDriveModel {
    public String routeid;
    public String mpl;
    public String uid;
    public String file;
    public String deviceId;
    public String endDate;
    public String token;
    public String endTime;
    public String l;
    public String km;
    public String startDate;
    public String startTime;
    public String user;
    public String min;
    public String hspeed;
    public String speedUp;
    public String brake;

    /**
     * Every parameter is a String and the order does not group related values (endDate sits
     * between deviceId and token, startDate comes after km), so swapping two arguments at a call
     * site still compiles and silently stores values in the wrong fields.
     */
    public MyDriveModel(String routeid, String mpl, String uid, String file, String deviceId, String endDate, String token, String endTime, String l, String km, String startDate, String startTime, String user, String min, String hspeed, String speedUp, String brake) {
        this.routeid = routeid;
        this.mpl = mpl;
        this.uid = uid;
        this.file = file;
        this.deviceId = deviceId;
        this.endDate = endDate;
        this.token = token;
        this.endTime = endTime;
        this.l = l;
        this.km = km;
        this.startDate = startDate;
        this.startTime = startTime;
        this.user = user;
        this.min = min;
        this.hspeed = hspeed;
        this.speedUp = speedUp;
        this.brake = brake;
    }
}
