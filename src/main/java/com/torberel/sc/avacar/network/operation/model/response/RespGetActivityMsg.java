/*
 * Gson target whose data object holds one entry: an int id, a long createTime, and the imageUrl
 * and summary strings, which are null when absent.
 */
package com.torberel.sc.avacar.network.operation.model.response;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespGetActivityMsg extends BaseResp {

    public DataBean data;

    public static class DataBean {
        public int id;
        public long createTime;
        public String imageUrl;
        public String summary;
    }
}
