/*
 * Extends BaseResp with a nested data object that holds one captchaImg string. getData returns
 * null if no data was set, so chaining getCaptchaImg onto it without a check would throw
 * NullPointerException.
 */
package com.torberel.sc.avacar.net.entity.personal;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class VerifyCodeResp extends BaseResp {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String captchaImg;

        public String getCaptchaImg() {
            return captchaImg;
        }
    }
}
