/*
 * Holds a heartbeat's type, bind state, time and position. The nested enums supply named int codes
 * for the first two, setdata fills every field in one call, and toString prints all of them on one
 * line.
 */
package com.torberel.sc.avacar.net.entity.req;

public class Reqheartbeat {

    public int type;//取值见 TYPE

    /**
     * Each constant pairs a description with the int code stored in type; for example,
     * TYPE_ONLINE.value is 1.
     */
    public static enum TYPE {
        TYPE_APPOPEN("user open APP", 0),//0-app 双清
        TYPE_ONLINE("user online", 1),//1-设备在线
        TYPE_OTHER("other", -1);//-1-其他情况
        public String des;
        public int value;

        TYPE(String des, int type) {
            this.des = des;
            this.value = type;
        }
    }

    public int isBind;//1-OBD已绑定，0-OBD解绑

    /**
     * Supplies the int codes for isBind: OBD_BIND.value is 1 and OBD_UNBIND.value is 0.
     */
    public static enum OBD_STATE {
        /**
         * OBD已绑定
         */
        OBD_BIND("obd has bind", 1),
        /**
         * OBD未绑定
         */
        OBD_UNBIND("obd is not bind", 0);
        public String des;
        public int value;

        OBD_STATE(String des, int value) {
            this.des = des;
            this.value = value;
        }
    }

    public long beatTime;

    public double lon;
    public double lat;

    /**
     * Leaves every field at zero until setdata is called.
     */
    public Reqheartbeat() {
    }

    /**
     * Takes plain ints rather than enums, so callers pass the .value of TYPE or OBD_STATE. Any
     * other int is stored unchecked.
     */
    public void setdata(int type, int isBind, long beatTime, double lon, double lat) {
        this.type = type;
        this.isBind = isBind;
        this.beatTime = beatTime;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "Reqheartbeat{" +
                "type=" + type +
                ", isBind=" + isBind +
                ", beatTime=" + beatTime +
                ", lon=" + lon +
                ", lat=" + lat +
                '}';
    }
}
