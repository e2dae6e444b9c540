/*
 * Holds the phone's identifiers and its description as plain fields that are set one at a time.
 * The class has setters only, so code holding the object can fill it but cannot read it back
 * through methods.
 */
package com.torberel.sc.analysis.modle.req;

/**
 * The phone the events come from.
 */
public class DeviceDTO {

    private String deviceId;
    private String deviceOS;
    private String deviceDesc;
    private String deviceBrand;
    private String deviceModel;
    /**
     * deviceType is a primitive int, so if it is never set it reads as 0 rather than null, unlike
     * the String fields.
     */
    private int deviceType;
    private String imei;
    private String imsi;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
