/*
 * Wraps one mobile string, set in the constructor and replaceable through its setter.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqObtainCaptcha {
    private String mobile;

    public ReqObtainCaptcha(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
