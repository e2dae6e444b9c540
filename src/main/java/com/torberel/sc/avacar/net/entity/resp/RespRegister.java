/*
 * Holds a login reply. Its data object nests the user's profile strings and a token group, and
 * each level is read through public fields once Gson fills them.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * 成功登录接口
 */
public class RespRegister extends BaseResp {

    /**
     * data : {"flag": "auth_code or pwd", "pin":"10000","token":{"accessToken":"<ACCESS_TOKEN>","accessTokenForWeb":"","accessTokenExprTime":1509441508,"accessTokenForWebExprTime":0,"refreshToken":"","refreshTokenExprTime":0}}
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : result
     */


    public DataBean data;
    public String result;
    public String resultCode;
    public String resultMessage;

    public class DataBean{
        public String flag;
        public String pin;
        public String vin;
        public String mobile;
        public String nickname;
        public String userIcon;
        public TokenData token;

        /**
         * The expiry times are long, so values beyond int range parse without overflow. Any expiry
         * key missing from the reply reads back as 0.
         */
        public class TokenData{
            public String accessToken;
            public long accessTokenExprTime; // 秒
            public String accessTokenForWeb;
            public long accessTokenForWebExprTime;
            public String refreshToken;
            public long refreshTokenExprTime;
        }
    }
}
