/*
 * Extends BaseResp with a data object of four int fields: flag, num, raise and gold.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class ResSign extends BaseResp {

    public DataBean data;

    public static class DataBean {

        public int flag;
        public int num;
        public int raise;
        public int gold;
    }
}
