/*
 * Extends BaseResp with a data object holding a summary, an image URL, a long createTime and an
 * int id.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespGetActivityMsg extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public String summary;
        public String imageUrl;
        public long createTime;
        public int id;

    }
}
