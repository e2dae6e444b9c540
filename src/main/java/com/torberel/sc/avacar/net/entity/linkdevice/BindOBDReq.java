/*
 * Holds a pin, vin and mobile string from the constructor. Setters can later replace pin and vin,
 * but mobile keeps its constructed value.
 */
package com.torberel.sc.avacar.net.entity.linkdevice;

public class BindOBDReq {
    private String pin;
    private String vin;
    private String mobile;//用户手机号

    public BindOBDReq(String pin, String vin, String mobile) {
        this.pin = pin;
        this.vin = vin;
        this.mobile = mobile;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
