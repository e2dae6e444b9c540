package com.torberel.sc.analysis.modle.resp;

/**
 * The collection server's answer: success, or a code such as E0002 or E0003.
 */
public class BaseResp {

    private boolean success;
    private String code;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
