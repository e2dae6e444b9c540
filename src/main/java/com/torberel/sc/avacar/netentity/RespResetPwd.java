/*
 * Gson target for a password reset reply. data holds the userId, token and jumpTo strings, each
 * null when its key is absent.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
public class RespResetPwd extends BaseResp{

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String userId;
        public String token;
        public String jumpTo;
    }
}
