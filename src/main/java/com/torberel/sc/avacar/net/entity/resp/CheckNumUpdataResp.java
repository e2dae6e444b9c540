/*
 * Holds the same status fields as the other responses plus an elapsed time, with data as a single
 * boolean.
 */
package com.torberel.sc.avacar.net.entity.resp;

public class CheckNumUpdataResp {

    public String errorCode;
    public String errorDesc;
    public boolean success;
    public String responseCode;
    public String responseDesc;
    public int elapsedMilliseconds;
    public boolean data;

}
