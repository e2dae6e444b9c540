/*
 * Callback for an API call: gets either the parsed response or the error that stopped the call.
 */
package com.torberel.sc.avacar.ui;

import com.torberel.sc.avacar.net.entity.BaseResp;

public interface ApiCallback {
    void onSuccess(BaseResp result);
    void onFailure(Throwable throwable);
}
