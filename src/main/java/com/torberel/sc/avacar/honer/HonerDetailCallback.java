/*
 * Receives a Honer detail response, non-success replies via the inherited onResult, or a signalled
 * error.
 */
package com.torberel.sc.avacar.honer;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;

public interface HonerDetailCallback extends RespCallback {
    void onSuccess(HonerDetailResp resp);
    void onError(Throwable throwable);
}
