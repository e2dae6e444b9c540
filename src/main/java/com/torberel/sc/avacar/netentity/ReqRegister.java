/*
 * Carries the mobile, auth code, password and nickname for registration. They are set through the
 * constructor in that order and exposed as public fields.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 注册请求实体类
 */
public class ReqRegister {
    public String mobile;
    public String authCode;
    public String password;
    public String nickname;

    public ReqRegister(String mobile, String authCode, String password, String nickname) {
        this.mobile = mobile;
        this.authCode = authCode;
        this.password = password;
        this.nickname = nickname;
    }
}
