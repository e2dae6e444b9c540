/*
 * Holds result, resultCode, resultMessage and an untyped data object in private fields that only
 * getters expose. The class does not extend BaseResp.
 */
package com.torberel.sc.avacar.net.entity.resp;

public class RespBindOBD {
    private String result;
    private Object data;
    private String resultCode;
    private String resultMessage;

    public String getResult() {
        return result;
    }

    public Object getData() {
        return data;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
