/*
 * Holds the mobile, type, captcha key and captcha value of a check request. All four are set once,
 * in the constructor, and the class has no setters.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 检测验证码请求实体类
 */
public class ReqCheckGraphicCaptcha {

    private String mobile;
    private String type;
    private String captchaKey;
    private String captchaValue;

    public ReqCheckGraphicCaptcha(String mobile, String type, String captchaKey, String captchaValue) {
        this.mobile = mobile;
        this.type = type;
        this.captchaKey = captchaKey;
        this.captchaValue = captchaValue;
    }

}
