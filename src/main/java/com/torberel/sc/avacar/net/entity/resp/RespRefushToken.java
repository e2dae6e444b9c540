/*
 * Holds a token refresh reply in public fields that Gson fills directly. The new token and its
 * expiry sit in data.
 */
package com.torberel.sc.avacar.net.entity.resp;

public class RespRefushToken {

    /**
     * data : {"accessToken":"<ACCESS_TOKEN>","accessTokenExprTime":1510824562}
     * success : true
     * errorCode : 10000
     * errorDesc : result
     */


    public String responseCode;
    public String responseDesc;
    public boolean success;
    public int elapsedMilliseconds;

    public String errorCode;
    public String errorDesc;
    public DataBean data;

    public static class DataBean {
        /**
         * accessToken : <ACCESS_TOKEN>
         * accessTokenExprTime : 1510824562
         */

        public String accessToken;
        public int accessTokenExprTime;
    }

    @Override
    public String toString() {
        // data has no toString, so it prints as a class name and hash code, or as null when
        // absent.
        return success + " " + errorCode + " " + errorDesc + " " + data;
    }
}
