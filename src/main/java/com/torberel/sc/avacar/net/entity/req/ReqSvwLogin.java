/*
 * Holds a username and password in package-private fields set only through the constructor.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqSvwLogin {
    String username;
    String password;

    public ReqSvwLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
