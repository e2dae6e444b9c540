/*
 * Login body with only the mobile and password; the captcha variant adds two more fields.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqLogin {

    private String mobile;
    private String password;

    public ReqLogin(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
