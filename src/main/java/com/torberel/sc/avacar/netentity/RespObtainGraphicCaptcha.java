/*
 * Exposes a read-only data object holding the captcha and captchaKey strings. There are no setters
 * or assignments in this class, so both stay null unless written reflectively.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
/**
 * 说明：获取图象验证码返回实体类
 **/

public class RespObtainGraphicCaptcha extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String captcha;
        private String captchaKey;

        public String getCaptcha() {
            return captcha;
        }

        public String getCaptchaKey() {
            return captchaKey;
        }
    }
}
