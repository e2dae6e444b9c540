/*
 * Holds an account details reply. data is one object of profile and points fields, all public
 * Strings that Gson fills by matching key names.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespSvwAccMsg extends BaseResp {

    /**
     * data : {"email":"","name":"","gender":"M","userId":"","phone":"","mobile":"","userName":"","joinTime":"2012-08-07 00:00:00","namePinYIn":"","frogIntegral":"24800","totalIntegral":"59031","gradIntegral":"52.0","oldLaveIntegral":"6475","laveIntegral":"6390","memberNumber":"","memberLevel":"银轻蛙"}
     * result : SUCCESS
     * resultCode : 10000
     * resultMessage : 操作完成
     */


    public DataBean data;

    public static class DataBean{
        /**
         * email :
         * name :
         * gender : M
         * userId :
         * phone :
         * mobile :
         * userName :
         * joinTime : 2012-08-07 00:00:00
         * namePinYIn :
         * frogIntegral : 24800
         * totalIntegral : 59031
         * gradIntegral : 52.0
         * oldLaveIntegral : 6475
         * laveIntegral : 6390
         * memberNumber :
         * memberLevel : 银轻蛙
         */

        public String email;
        public String name;
        public String gender;
        public String userId;
        public String phone;
        public String mobile;
        public String userName;
        /**
         * joinTime is kept as text such as 2012-08-07 00:00:00, not as a Date, so callers parse it
         * themselves.
         */
        public String joinTime;
        public String namePinYIn;
        /**
         * The points values stay strings and mix forms: the sample gives 24800 but gradIntegral
         * 52.0. Parse them with Double.parseDouble, since Integer.parseInt throws on the decimal
         * point.
         */
        public String frogIntegral;
        public String totalIntegral;
        public String gradIntegral;
        public String oldLaveIntegral;
        public String laveIntegral;
        public String memberNumber;
        public String memberLevel;
    }
}
