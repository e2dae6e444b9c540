/*
 * Groups a mobile number, an auth code and a new password in public fields. The constructor sets
 * them, and they stay freely writable afterwards.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqForgetPwd {
    public String mobile;
    public String authCode;
    public String newPassword;

    public ReqForgetPwd(String mobile, String authCode, String newPassword) {
        this.mobile = mobile;
        this.authCode = authCode;
        this.newPassword = newPassword;
    }
}
