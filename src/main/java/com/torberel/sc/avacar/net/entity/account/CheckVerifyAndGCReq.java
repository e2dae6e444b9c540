package com.torberel.sc.avacar.net.entity.account;

public class CheckVerifyAndGCReq {

    private String mobile;
    private String smsCode;
    private String captchaKey;
    private String captchaValue;
    private String type;

    /**
     * type is not a parameter, so it stays null after this constructor.
     */
    public CheckVerifyAndGCReq(String mobile, String smsCode, String captchaKey, String captchaValue) {
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.captchaKey = captchaKey;
        this.captchaValue = captchaValue;
    }

}
