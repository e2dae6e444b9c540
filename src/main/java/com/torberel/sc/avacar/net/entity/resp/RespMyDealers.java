/*
 * Extends BaseResp with a list of dealer entries. Each entry has location, contact, code, image
 * and distance strings plus three boolean flags, and the outer class and DataBean are both
 * Serializable.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.io.Serializable;
import java.util.List;

public class RespMyDealers extends BaseResp implements Serializable {

    public List<DataBean> data;

    public static class DataBean implements Serializable{

        public boolean oftenSwitch;
        /**
         * lat, lon and distance are strings, so numeric use needs parsing.
         */
        public String lat;
        public String lon;
        public String name;
        public String tel;
        public String address;
        public String code;
        public String image;
        public boolean appointSwitch;
        public String distance;
        public boolean collect;
    }
}
