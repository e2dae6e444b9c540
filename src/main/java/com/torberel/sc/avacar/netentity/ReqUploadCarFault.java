/*
 * Carries a car status report made up of a status code, type, time and vin, with a getter and
 * setter for each.
 */
package com.torberel.sc.avacar.netentity;

public class ReqUploadCarFault {

    /**
     * statusCode : null
     * statusTime : null
     * statusType : null
     * vin : null
     */

    private String statusCode;
    private String statusTime;
    private String statusType;
    private String vin;

    /**
     * The constructor takes type before time, while the fields declare time before type. All four
     * are strings, so a swapped call still compiles and stores the values in the wrong fields.
     */
    public ReqUploadCarFault(String statusCode, String statusType, String statusTime, String vin) {
        this.statusCode = statusCode;
        this.statusType = statusType;
        this.statusTime = statusTime;
        this.vin = vin;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getVin() {
        return vin;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
