/*
 * Extends BaseResp with a nested data object that carries one authCode string. getData returns
 * null when no data was set.
 */
package com.torberel.sc.avacar.net.entity.personal;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class CheckVerifyCodeResp extends BaseResp {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public String authCode;

    }
}
