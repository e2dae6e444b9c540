package com.torberel.sc.avacar.net.entity.account;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class CheckVerifyAndGCResp extends BaseResp {

    public DataBean data;

    /**
     * Returns null when data was never assigned; check before reading authCode.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String authCode;
    }
}
