/*
 * Plain Gson target for a token reply. Its public fields are filled by matching JSON keys, and
 * data carries accessToken and accessTokenExprTime.
 */
package com.torberel.sc.avacar.netentity;

public class  RespRefushToken {

    public String responseCode;
    public String responseDesc;
    public String errorCode;
    public String errorDesc;
    public boolean success;
    public int elapsedMilliseconds;
    public DataBean data;

    public static class DataBean{
        public String accessToken;
        public int accessTokenExprTime;
    }
}
