/*
 * Holds a list of dealer records in public fields, each with contact, location, image and flag
 * values.
 */
package com.torberel.sc.avacar.netentity;


import com.torberel.sc.avacar.net.entity.BaseResp;
import java.io.Serializable;
import java.util.List;

public class RespMyDealers  extends BaseResp implements Serializable {

    public List<DataBean> data;

    /**
     * Implements Serializable so that Java serialization of the outer object can also write every
     * element of data.
     */
    public static class DataBean implements Serializable {
        public String address;
        public String code;
        public boolean collect;
        public String distance;
        public String image;
        public String lat;
        public String lon;
        public String name;
        public boolean oftenSwitch;
        public String tel;
        public boolean appointSwitch;

    }
}
