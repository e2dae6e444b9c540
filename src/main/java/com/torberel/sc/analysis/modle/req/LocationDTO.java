package com.torberel.sc.analysis.modle.req;

/**
 * Where the phone was and on which network type.
 */
public class LocationDTO {

    private double latitude;
    private double longitude;
    private int networkType;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
