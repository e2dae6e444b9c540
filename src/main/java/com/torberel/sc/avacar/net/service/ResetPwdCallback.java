/*
 * Receives a reset-password response, non-success replies via onResult, or a signalled error.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.personal.ResetPwdResp;

public interface ResetPwdCallback extends RespCallback {
    void onSuccess(ResetPwdResp resp);
    void onError(Throwable error);
}
