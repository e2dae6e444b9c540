/*
 * Describes one dealer: code, name, image, phone, address, position and distance, plus two boolean
 * switches. It is Serializable, so it can travel inside a Bundle or Intent extra. It can be filled
 * either field by field through setters or in one constructor call.
 */
package com.torberel.sc.avacar.net.entity.resp;

import java.io.Serializable;

public class DealerDataBean implements Serializable {
    /**
     * address : 示例路1号
     * code : SQB0000
     * distance : 0.84
     * image : http://static.example/images/dealer.jpg
     * lat : 31.261018
     * lon : 121.58439
     * name : 示例经销商
     * tel : 4000000000
     */

    private String address;
    /**
     * Distance, lat and lon are all strings, as in the sample, so a value like 0.84 stays text
     * here and callers must parse it before doing any math.
     */
    private String code;
    private String distance;
    private String image;
    private String lat;
    private String lon;
    private String name;
    private String tel;
    /**
     * Both switches default to false when the no-arg constructor is used and no setter is called.
     */
    private boolean appointSwitch;
    private boolean oftenSwitch;

    public DealerDataBean() {
    }

    /**
     * The arguments do not follow field order: lon comes before lat, and address and distance come
     * last. Swapping lon and lat compiles without error, since both are strings.
     */
    public DealerDataBean(String code, String name, String image, String tel, String lon, String lat, String address, String distance, boolean appointSwitch, boolean oftenSwitch) {
        this.code = code;
        this.name = name;
        this.image = image;
        this.tel = tel;
        this.lon = lon;
        this.lat = lat;
        this.address = address;
        this.distance = distance;
        this.appointSwitch = appointSwitch;
        this.oftenSwitch = oftenSwitch;
    }

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public String getDistance() {
        return distance;
    }

    public String getImage() {
        return image;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public boolean isAppointSwitch() {
        return appointSwitch;
    }

    public boolean isOftenSwitch() {
        return oftenSwitch;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppointSwitch(boolean appointSwitch) {
        this.appointSwitch = appointSwitch;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOftenSwitch(boolean oftenSwitch) {
        this.oftenSwitch = oftenSwitch;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public String toString() {
        // Prints fields in the constructor's argument order, which makes it easier to compare a
        // logged object with the call that built it.
        return "DealerDataBean{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", tel='" + tel + '\'' +
                ", lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                ", address='" + address + '\'' +
                ", distance='" + distance + '\'' +
                ", appointSwitch=" + appointSwitch +
                ", oftenSwitch=" + oftenSwitch +
                '}';
    }
}
