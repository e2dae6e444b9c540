/*
 * Receives the verify-code send response, non-success replies via onResult, or a signalled error.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;

public interface VerifyCodeCallback extends RespCallback {
    void onSuccess(VerifyCodeResp resp);
    void onError(Throwable error);
}
