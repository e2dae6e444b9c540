/*
 * Wraps only a mobile number; the setter lets one instance be reused for another number.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 请求验证码请求实体类
 */
public class ReqObtainCaptcha {
    private String mobile;

    public ReqObtainCaptcha(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
