/*
 * Pairs a pin with a vin for a bind request; both fields have setters but no getters.
 */
package com.torberel.sc.avacar.netentity;

public class ReqBindOBD {
    /**
     * pin : null
     * vin : null
     */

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
