/*
 * The nested DataBean carries the plate number and vehicle type as text. data stays null when
 * absent, so callers must check it before reading either value.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * The car's stored details (GET vehicle).
 */
public class RespQueryCarMsg extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String plateNumber;
        private String vehicleType;

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getVehicleType() {
            return vehicleType;
        }
    }
}
