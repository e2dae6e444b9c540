package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

import java.util.List;

/**
 * The free booking slots of a dealer on a day, as time texts.
 */
public class RespBookTime extends BaseResp {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
