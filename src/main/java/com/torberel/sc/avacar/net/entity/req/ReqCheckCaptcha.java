/*
 * Holds a mobile number and an SMS code fixed at construction, with no setters or getters.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqCheckCaptcha {
    private String mobile;
    private String smsCode;

    public ReqCheckCaptcha(String mobile, String smsCode) {
        this.mobile = mobile;
        this.smsCode = smsCode;
    }
}
