/*
 * Holds three strings set together in the constructor: a new mobile and one auth code each for the
 * old and the new mobile. Each has its own setter, so any one can be replaced on its own.
 */
package com.torberel.sc.avacar.net.entity.personal;

public class ModifyPhoneNormalReq {

    private String newMobile;
    private String oldMobileAuthCode;
    private String newMobileAuthCode;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public ModifyPhoneNormalReq(String newMobile, String oldMobileAuthCode, String newMobileAuthCode) {
        this.newMobile = newMobile;
        this.oldMobileAuthCode = oldMobileAuthCode;
        this.newMobileAuthCode = newMobileAuthCode;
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
