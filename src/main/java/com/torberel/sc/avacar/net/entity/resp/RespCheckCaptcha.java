/*
 * Extends BaseResp with a data object carrying one authCode string. getData returns it, or null if
 * it was never set.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespCheckCaptcha extends BaseResp {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public String authCode;

    }
}
