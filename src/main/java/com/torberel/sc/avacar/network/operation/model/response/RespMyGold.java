/*
 * Gson target with three nesting levels that each use a key named data. The outer data carries
 * balance, expend and income, its inner data carries the paging counters, and that object's data
 * array holds the change entries.
 */
package com.torberel.sc.avacar.network.operation.model.response;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespMyGold extends BaseResp{

    public DataBeanXX data;

    /**
     * Because the key names repeat, the path to the entry list is resp.data.data.data, and any
     * level can be null when its key is missing.
     */
    public static class DataBeanXX {
        public int balance;
        public DataBeanX data;
        public int expend;
        public int income;

        public static class DataBeanX {
            public int total;
            public int pageNum;
            public int pageSize;
            public List<DataBean> data;

            public static class DataBean {
                /**
                 * These fields are plain ints, so a missing key reads as 0. signInNum is boxed
                 * instead, so its absence stays visible as null.
                 */
                public int changeNum;
                public long changeTime;
                public int changeType;
                public int goldType;
                // null when the entry is not a sign-in reward
                public Integer signInNum;
            }
        }
    }
}
