/*
 * Pairs a type code with a log string. TYPE_WEBTOKEN_LOG supplies one ready-made type value.
 */
package com.torberel.sc.avacar.net.entity.req;

public class ReqUpLoadLog {
    /**
     *  1：WebToken已经发送至车机日志
     */
    public static final String TYPE_WEBTOKEN_LOG = "1";

    String type;
    String log;

    public ReqUpLoadLog(String type, String log) {
        this.type = type;
        this.log = log;
    }

    /**
     * The no-argument constructor leaves both type and log null.
     */
    public ReqUpLoadLog() {
    }


}
