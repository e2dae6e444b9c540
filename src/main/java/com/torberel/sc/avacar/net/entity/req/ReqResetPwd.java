/*
 * Pairs an old and a new password in public fields set by the constructor. Nothing checks that the
 * two differ.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqResetPwd {
    public String oldPassword;
    public String newPassword;

    public ReqResetPwd(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
