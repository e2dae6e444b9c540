/*
 * Holds a login result in public fields without extending BaseResp. These cover timing, response
 * and error codes, a success flag, and a DataBean with user and vehicle details plus a token.
 */
package com.torberel.sc.avacar.netentity;

public class RespLogin {

    public int elapsedMilliseconds;
    public String responseCode;
    public String responseDesc;
    public String errorCode;
    public String errorDesc;
    public DataBean data;
    public boolean success;

    /**
     * A non-static inner class, so each instance needs an enclosing RespLogin; the same holds for
     * TokenData within DataBean.
     */
    public class DataBean {

        public String mobile;
        public String nickname;
        public String flag;
        public String vin;
        public String userIcon;
        public String pin;
        public String vehicleImg;
        public String mac;
        public RespRegister.DataBean.TokenData token;


        public class TokenData {
            public String accessToken;
            public String refreshToken;
            public long accessTokenExprTime;
            public long refreshTokenExprTime;
            public String accessTokenForWeb;
            public long accessTokenForWebExprTime;
        }
    }
}
