/*
 * Delivers a response as a BaseResp; the shown implementations call it only for non-success
 * replies.
 */
package com.torberel.sc.avacar.callback;

import com.torberel.sc.avacar.net.entity.BaseResp;

public interface RespCallback {
    void onResult(BaseResp resp);
}
