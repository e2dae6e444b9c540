/*
 * Holds a fault report made of status code, status type, status time and vin. The constructor sets
 * all four together, and each has its own getter and setter.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqUploadCarFault {
    private String statusCode;//Y 告警状态码(格式xx-xxx-xxx)
    private String statusType;//Y 故障上报 35
    /**
     * The time is a plain string, so nothing here enforces the digit layout shown; callers must
     * format it themselves.
     */
    private String statusTime;//Y 时间 20180918101835
    private String vin;

    /**
     * Arguments are stored as given, without checking the code format or the time layout.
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

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
