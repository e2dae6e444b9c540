/*
 * Holds a pin and vin pair set at construction. Either value can be replaced later through its
 * setter, and neither is validated.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqBindOBD {
    private String pin;
    private String vin;

    public ReqBindOBD(String pin, String vin) {
        this.pin = pin;
        this.vin = vin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
