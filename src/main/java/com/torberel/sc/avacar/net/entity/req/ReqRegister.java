/*
 * Groups the mobile number, auth code, password and nickname in public fields assigned by the
 * constructor. No value is checked.
 */
package com.torberel.sc.avacar.net.entity.req;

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
