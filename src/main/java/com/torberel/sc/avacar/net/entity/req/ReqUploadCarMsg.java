/*
 * Request body holding the car's vin, plate number and name, all fixed at construction with no
 * checks.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqUploadCarMsg {

    private String vin;
    private String plateNumber;
    private String name;

    public ReqUploadCarMsg(String vin, String plateNumber, String name) {
        this.vin = vin;
        this.plateNumber = plateNumber;
        this.name = name;
    }
}
