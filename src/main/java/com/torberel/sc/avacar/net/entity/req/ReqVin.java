/*
 * Wraps one public vin string set by the constructor.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqVin {
    public String vin;

    public ReqVin(String vin) {
        this.vin = vin;
    }
}
