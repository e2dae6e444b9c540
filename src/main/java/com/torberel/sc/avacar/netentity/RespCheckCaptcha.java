/*
 * Extends BaseResp with a data object whose only field, authCode, is public and also reachable
 * through getData.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
/**
 * 说明：校验验证码返回实体类
 **/

public class RespCheckCaptcha extends BaseResp {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String authCode;
    }
}
