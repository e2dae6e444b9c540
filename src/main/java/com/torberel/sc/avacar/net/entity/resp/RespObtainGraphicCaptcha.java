/*
 * Extends BaseResp with a private data object that exposes a captcha string and its captchaKey
 * through getters. getData returns null when no data was set, so check it before reading either
 * value.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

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
