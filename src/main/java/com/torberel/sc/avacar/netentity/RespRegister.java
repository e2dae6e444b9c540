/*
 * Gson target for a registration reply, with public fields filled by key name. data holds the user
 * strings, plus a nested token object carrying token strings and their long time values.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
public class RespRegister extends BaseResp {

    public DataBean data;
    public String result;
    public String resultCode;
    public String resultMessage;


    /**
     * DataBean and TokenData are non-static inner classes, so each instance is tied to an
     * enclosing instance. Code that creates one directly needs that outer object, for example
     * outer.new DataBean().
     */
    public class DataBean {
        public String nickname;
        public String mobile;
        public String vin;
        public String userIcon;
        public String flag;
        public String pin;
        public TokenData token;

        public class TokenData{

            public String refreshToken;
            /**
             * These are long fields, so values beyond int range fit, and a missing key leaves 0.
             */
            public long accessTokenExprTime;
            public String accessToken;
            public long refreshTokenExprTime;
            public String accessTokenForWeb;
            public long accessTokenForWebExprTime;
        }


    }
}
