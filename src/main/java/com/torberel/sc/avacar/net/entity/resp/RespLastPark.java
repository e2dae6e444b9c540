package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * The last parking place stored on the server (park/lastPark).
 */
public class RespLastPark extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String lat;
        private String lon;
        /** Milliseconds since the epoch, as text. */
        private String stopTime;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getStopTime() {
            return stopTime;
        }
    }
}
