package com.torberel.sc.avacar.net.entity.account;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class GraphicCodeResp  extends BaseResp{

    /**
     * data : {"captcha":"ynrm","captchaKey":"sizzling"}
     */

    private DataBean data;

    public DataBean getData() {
        return data;
    }




    public static class DataBean {
        /**
         * captcha : ynrm
         * captchaKey : sizzling
         */

        private String captcha;
        /**
         * The class never assigns these fields itself, so they stay null unless something outside
         * it fills them.
         */
        private String captchaKey;

        public String getCaptcha() {
            return captcha;
        }

        public String getCaptchaKey() {
            return captchaKey;
        }


    }
}
