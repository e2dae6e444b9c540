package com.torberel.sc.avacar.netentity;

/**
 * 校验是否有弹窗返回实体类
 */
public class CheckDialogResp {


    /**
     * data : {"diaId":20,"diaName":"权益变更推送20","diaType":3,"diaCreater":null,"diaModifier":null,"diaStatus":1,"diaVisits":null,"diaCreateTime":null,"diaUpdateTime":null,"diaPicUrl":"https://static.example/images/sample.png","diaUrl":"https://static.example/html/activity.html"}
     * elapsedMilliseconds : 13
     * errorCode : NULL
     * errorDesc : NULL
     * responseCode : null
     * responseDesc : null
     * success : true
     */

    public DataBean data;
    /**
     * Fields are public and have no accessors.
     */
    public String errorCode;
    public String errorDesc;
    public String responseCode;
    public String responseDesc;
    public boolean success;

    /**
     * The sample only shows null for the creator, modifier, visit and time fields, so they are
     * typed Object. The int fields stay 0 when absent.
     */
    public static class DataBean {
        /**
         * diaId : 20
         * diaName : 权益变更推送20
         * diaType : 3
         * diaCreater : null
         * diaModifier : null
         * diaStatus : 1
         * diaVisits : null
         * diaCreateTime : null
         * diaUpdateTime : null
         * diaPicUrl : https://static.example/images/sample.png
         * diaUrl : https://static.example/html/activity.html
         */

        public int diaId;
        public String diaName;
        public int diaType;
        public Object diaCreater;
        public Object diaModifier;
        public int diaStatus;
        public Object diaVisits;
        public Object diaCreateTime;
        public Object diaUpdateTime;
        public String diaPicUrl;
        public String diaUrl;
    }
}
