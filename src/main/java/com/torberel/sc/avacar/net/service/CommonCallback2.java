/*
 * Receives a successful CommonResp, a non-success reply via onResult, or an error.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.CommonResp;

public interface CommonCallback2 extends RespCallback{
    void onSuccess(CommonResp resp);
    void onError(Throwable error);
}
