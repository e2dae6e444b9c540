/*
 * Carries the same three mobile and auth-code strings as the normal phone change, plus a captcha
 * key and value pair. All five are set in the constructor.
 */
package com.torberel.sc.avacar.net.entity.personal;

public class ModifyPhoneReq {

    private String newMobile;
    private String oldMobileAuthCode;
    private String newMobileAuthCode;
    /**
     * The captcha key and value have no setters, so they keep their constructed values while the
     * other three may be replaced.
     */
    private String captchaKey;
    private String captchaValue;

    public ModifyPhoneReq(String newMobile, String oldMobileAuthCode, String newMobileAuthCode, String captchaKey, String captchaValue) {
        this.newMobile = newMobile;
        this.oldMobileAuthCode = oldMobileAuthCode;
        this.newMobileAuthCode = newMobileAuthCode;
        this.captchaKey = captchaKey;
        this.captchaValue = captchaValue;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public void setOldMobileAuthCode(String oldMobileAuthCode) {
        this.oldMobileAuthCode = oldMobileAuthCode;
    }

    public void setNewMobileAuthCode(String newMobileAuthCode) {
        this.newMobileAuthCode = newMobileAuthCode;
    }
}
