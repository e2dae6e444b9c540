/*
 * Carries the mobile, auth code and new password for a forgotten-password request, as public
 * fields filled by the constructor.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 忘记密码请求实体类
 */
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
