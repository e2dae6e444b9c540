/*
 * Holds the common status fields of a server reply: a success flag, error and response
 * code/description pairs, and the elapsed time. HotSpotResp extends it to add its data.
 */
package com.torberel.sc.avacar.net.entity;

public class BaseResp {
    /**
     * errorCode : NULL
     * errorDesc : NULL
     * success : true
     */

    private String errorCode;
    private String errorDesc;
    private boolean success;
    private String responseCode;
    private String responseDesc;
    /**
     * This field is a primitive, so it reads 0 when the reply omits it; success likewise defaults
     * to false.
     */
    private long elapsedMilliseconds;

    public long getElapsedMilliseconds() {
        return elapsedMilliseconds;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setElapsedMilliseconds(long elapsedMilliseconds) {
        this.elapsedMilliseconds = elapsedMilliseconds;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Only the error pair is printed, so success, the response pair and the timing never show
        // up in log output.
        return "errorCode: "+errorCode + " errorDesc: "+errorDesc;
    }
}
