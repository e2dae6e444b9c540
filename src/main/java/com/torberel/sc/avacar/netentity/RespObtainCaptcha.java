/*
 * Exposes a read-only data object holding captchaImg. Nothing in this class assigns either field,
 * so both stay null unless written reflectively.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
/**
 * 说明：获取验证码返回实体类
 **/

public class RespObtainCaptcha extends BaseResp {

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
