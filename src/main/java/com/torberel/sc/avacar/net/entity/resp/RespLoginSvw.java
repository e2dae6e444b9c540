/*
 * Extends BaseResp with a data object made of three boolean flags, a CRM account record, and a
 * login domain record that wraps user, vehicle and token details. Every nested class is static, so
 * none needs an enclosing instance.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespLoginSvw extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public boolean userIsBrandNew;
        public boolean bind;
        public boolean crmLoginSuccess;
        public CrmAcctInfoBean crmAcctInfo;
        public LoginDomainBean loginDomain;

        public static class CrmAcctInfoBean {

            public String userName;
            /**
             * The integral fields are strings, so any arithmetic on them needs parsing first.
             */
            public String laveIntegral;
            public String name;
            public String gender;
            public String email;
            public String uuid;
            public String phone;
            public String authCode;
            public String totalIntegral;
            public String memberNumber;
            public String gradIntegral;
            public String namePinYin;
            public String joinTime;
            public String frogIntegral;
            public String oldLaveIntegral;
            public String mobile;
            public String memberLevel;
        }

        public static class LoginDomainBean {

            public String flag;
            public String mac;
            public String pin;
            /**
             * mobile is a boxed Long here, unlike the String mobile in the account record. It may
             * be null, and it cannot keep a leading zero or a plus sign.
             */
            public Long mobile;
            public String nickname;
            public String vin;
            public String vehicleImg;
            public String userIcon;
            public TokenBean token;

            public static class TokenBean {

                public String accessToken;
                public String refreshToken;
                public String accessTokenForWeb;
                /**
                 * The expiry times are boxed Longs and may be null, so unboxing them without a
                 * check throws NullPointerException.
                 */
                public Long accessTokenExprTime;
                public Long refreshTokenExprTime;
                public Long accessTokenForWebExprTime;
            }
        }
    }
}
