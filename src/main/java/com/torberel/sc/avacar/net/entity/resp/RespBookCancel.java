package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * The maintenance API's answer: result, code and message on top of BaseResp.
 */
public class RespBookCancel extends BaseResp {

    private String result;
    private String resultCode;
    private String resultMessage;

    public String getResultCode() {
        return resultCode;
    }
}
