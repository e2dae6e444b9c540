/*
 * Holds the reply to an unbind request behind getters only, so only Gson sets the fields.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespUnBindOBD extends BaseResp {

    /**
     * data : null
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */

    private String result;
    /**
     * Declared as Object, so a null data stays null, while a JSON object would become a Gson map.
     */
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
