package com.torberel.sc.avacar.net.entity.req;

/**
 * A login that also carries the graphic captcha the server asked for.
 */
public class ReqGCLogin {

    private String mobile;
    private String password;
    private String captchaKey;
    private String captchaValue;

    public ReqGCLogin(String mobile, String password, String captchaKey, String captchaValue) {
        this.mobile = mobile;
        this.password = password;
        this.captchaKey = captchaKey;
        this.captchaValue = captchaValue;
    }
}
