package com.torberel.sc.avacar.netentity;

/**
 * Unlike BaseResp, elapsedMilliseconds here is an int. data is false when absent.
 */
public class CheckNumUpdataResp {


    /**
     * data : false
     * elapsedMilliseconds : 31
     * errorCode : NULL
     * errorDesc : NULL
     * responseCode : null
     * responseDesc : null
     * success : true
     */

    public boolean data;
    public int elapsedMilliseconds;
    public String errorCode;
    public String errorDesc;
    public String responseCode;
    public String responseDesc;
    public boolean success;
}
