/*
 * Extends BaseResp with three nested levels. The first holds balance, income and expend totals,
 * the second a page with pageNum, total and pageSize, and the third the list of gold change
 * records.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

public class RespMyGold extends BaseResp {

    public DataBeanXX data;

    public static class DataBeanXX {

        public int balance;
        public int income;
        public int expend;
        public DataBeanX data;

        public static class DataBeanX {

            public int pageNum;
            public int total;
            public int pageSize;
            public List<DataBean> data;

            public static class DataBean {

                public long changeTime;
                public int changeNum;
                public int changeType;
                /**
                 * signInNum is a boxed Integer, unlike the other int fields, so it may be null.
                 */
                public Integer signInNum;
                public int goldType;
            }
        }
    }
}
