/*
 * Holds a mobile number and an SMS code, both fixed at construction, since the class has no
 * setters.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 检测验证码请求实体类
 */
public class ReqCheckCaptcha {
    private String mobile;
    private String smsCode;

    public ReqCheckCaptcha(String mobile, String smsCode) {
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

}
