package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * Dealers sorted by distance from the position asked with.
 */
public class RespRescue extends BaseResp {

    private List<DealerDataBean> data;

    public List<DealerDataBean> getData() {
        return data;
    }
}
