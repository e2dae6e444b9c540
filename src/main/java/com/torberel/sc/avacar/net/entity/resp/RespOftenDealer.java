/*
 * Unlike the dealer lists, data here is a single DealerDataBean, and it is null when none is
 * returned.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * The user's usual dealer (dealer/often).
 */
public class RespOftenDealer extends BaseResp {

    private DealerDataBean data;

    public DealerDataBean getData() {
        return data;
    }
}
