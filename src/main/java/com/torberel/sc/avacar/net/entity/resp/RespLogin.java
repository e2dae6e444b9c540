/*
 * Holds status fields, an elapsed time, and a data object with device, user and vehicle details
 * plus a token. The class does not extend BaseResp.
 */
package com.torberel.sc.avacar.net.entity.resp;

public class RespLogin {

    public String errorCode;
    public String errorDesc;
    public boolean success;
    public String responseCode;
    public String responseDesc;
    public int elapsedMilliseconds;
    public DataBean data;

    /**
     * DataBean and TokenData are non-static inner classes, so creating either needs an enclosing
     * instance.
     */
    public class DataBean {

        public String mac;
        public String pin;
        public String mobile;
        public String nickname;
        public String vin;
        public String vehicleImg;
        public String userIcon;
        /**
         * This field's type comes from RespRegister.DataBean. It is a separate class from the
         * TokenData nested below.
         */
        public RespRegister.DataBean.TokenData token;

        public String flag;

        public class TokenData {
            public String accessToken;
            public String refreshToken;
            public String accessTokenForWeb;
            public long accessTokenExprTime;//访问token过期时间,毫秒
            public long refreshTokenExprTime;//更新token过期时间,毫秒
            public long accessTokenForWebExprTime;
        }
    }
}
