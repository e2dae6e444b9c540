/*
 * Holds a mobile number, a type code, and a captcha key and value, all fixed at construction.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqCheckGraphicCaptcha {
    private String mobile;
    private String type;//(type可选值：1->更换手机号、4->忘记密码)
    private String captchaKey;
    private String captchaValue;

    /**
     * The type string is stored unchecked, so values other than 1 and 4 pass through unchanged.
     */
    public ReqCheckGraphicCaptcha(String mobile, String type, String captchaKey, String captchaValue) {
        this.mobile = mobile;
        this.type = type;
        this.captchaKey = captchaKey;
        this.captchaValue = captchaValue;
    }
}
