/*
 * Carries the outcome of a rank data request: whether it succeeded and a failure message.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.model;

public class EventBusGetRankDataSucceess {
    boolean success;
    String failedMsg;

    public EventBusGetRankDataSucceess(boolean success, String failedMsg) {
        this.success = success;
        this.failedMsg = failedMsg;
    }
}
