/*
 * Extends BaseResp with a private data object whose one captchaImg string is reached through
 * getData and then getCaptchaImg. getData returns null if no data was set.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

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
