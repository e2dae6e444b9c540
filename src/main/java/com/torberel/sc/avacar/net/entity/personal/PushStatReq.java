/*
 * Wraps one string flag for the push-message preference, with a getter and a setter.
 */
package com.torberel.sc.avacar.net.entity.personal;

public class PushStatReq {

    /**
     * 是否接受消息推送：0->否，1->是
     */

    private String isPushMsg;

    /**
     * Any string is accepted; nothing restricts it to the two documented values.
     */
    public PushStatReq(String isPushMsg) {
        this.isPushMsg = isPushMsg;
    }

    public String getIsPushMsg() {
        return isPushMsg;
    }

    public void setIsPushMsg(String isPushMsg) {
        this.isPushMsg = isPushMsg;
    }
}
