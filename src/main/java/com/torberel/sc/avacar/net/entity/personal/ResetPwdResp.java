/*
 * Extends BaseResp with a nested data object of jumpTo, token and userId strings. getData returns
 * that object, or null if it was never set.
 */
package com.torberel.sc.avacar.net.entity.personal;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class ResetPwdResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String jumpTo;
        private String token;
        private String userId;


    }
}
