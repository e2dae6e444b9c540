/*
 * Extends BaseResp with a data object holding a vehicle model ID and name. Data is a non-static
 * inner class, so creating one needs an enclosing instance.
 */
package com.torberel.sc.avacar.net.entity.req;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class ReqCarMode extends BaseResp {
    public Data data;

    public class Data {
        public String vehicleModel;//车型ID
        public String vehicleName;//车型名称
    }
}
