package com.torberel.sc.avacar.net.entity;

/**
 * A response whose data is a single string (a flag such as "true", or a name).
 */
public class CommonResp extends BaseResp {

    private String data;

    public String getData() {
        return data;
    }
}
