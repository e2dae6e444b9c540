/*
 * Receives a successful CommonResp or an error. onResult is restated here but remains the same
 * abstract method from RespCallback.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;

public interface CommonRespCallback extends RespCallback {
    void onSuccess(CommonResp resp);
    void onError(Throwable error);
    @Override
    void onResult(BaseResp resp);
}
