package com.torberel.sc.avacar.net.entity.personal;

/**
 * The number and the SMS code type that users/smsCode is asked with.
 */
public class VerifyCodeReq {

    public String mobile;
    public int type;

    public VerifyCodeReq(String mobile, int type) {
        this.mobile = mobile;
        this.type = type;
    }
}
