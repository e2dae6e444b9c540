/*
 * Holds error and response codes, a success flag, and a nested data object that describes one
 * dialog by id, name, URLs, status and type. The class does not extend BaseResp.
 */
package com.torberel.sc.avacar.net.entity.resp;

public class CheckDialogResp {

    public String errorCode;
    public String errorDesc;
    public boolean success;
    public String responseCode;
    public String responseDesc;
    public DataBean data;

    public static class DataBean {

        public int diaId;
        public String diaName;
        public String diaUrl;
        public String diaPicUrl;
        public int diaStatus;
        public int diaType;
        /**
         * These five fields are typed Object, so their runtime type depends on whatever fills
         * them.
         */
        public Object diaCreater;
        public Object diaModifier;
        public Object diaUpdateTime;
        public Object diaCreateTime;
        public Object diaVisits;
    }
}
