/*
 * Extends BaseResp with one int data field, which stays 0 if never set.
 */
package com.torberel.sc.avacar.net.entity.resp;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespGetHonner extends BaseResp {

    public int data;
}
