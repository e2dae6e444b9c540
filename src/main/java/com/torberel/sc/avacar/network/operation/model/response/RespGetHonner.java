/*
 * Gson target whose data field is a bare int, so the body's data key must be a number. A missing
 * key leaves 0.
 */
package com.torberel.sc.avacar.network.operation.model.response;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class RespGetHonner extends BaseResp{

    public int data;
}
