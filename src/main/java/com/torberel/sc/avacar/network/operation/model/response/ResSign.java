/*
 * Gson target whose data object holds three int counters, flag, gold and num, each 0 when its key
 * is missing.
 */
package com.torberel.sc.avacar.network.operation.model.response;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class ResSign extends BaseResp{

    public DataBean data;

    public static class DataBean {
        public int flag;
        public int gold;
        public int num;
    }
}
