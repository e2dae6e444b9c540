/*
 * Receives the full Honer list response, non-success replies via onResult, or a signalled error.
 */
package com.torberel.sc.avacar.honer;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;

public interface HonerAllCallback extends RespCallback {
    void onSuccess(HonerAllResp resp);
    void onError(Throwable throwable);
}
