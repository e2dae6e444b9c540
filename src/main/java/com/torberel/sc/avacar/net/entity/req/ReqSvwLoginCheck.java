/*
 * Holds mobile, SMS code, auth code and uuid strings in package-private fields. All four are
 * assigned at construction, and there are no setters.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqSvwLoginCheck {
    String mobile;
    String smsCode;
    String authCode;
    String uuid;

    public ReqSvwLoginCheck(String mobile, String smsCode, String authCode, String uuid) {
        this.mobile = mobile;
        this.smsCode = smsCode;
        this.authCode = authCode;
        this.uuid = uuid;
    }
}
