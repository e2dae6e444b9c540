/*
 * Receives a verify-code check response, non-success replies through onResult, or a signalled
 * error.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;

public interface CheckVerifyCodeCallback extends RespCallback {
    void onSuccess(CheckVerifyCodeResp resp);
    void onError(Throwable error);
}
