/*
 * Receives a graphic-code response on success, any non-success reply through onResult, or a
 * signalled error.
 */
package com.torberel.sc.avacar.account;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;

public interface GraphicCodeCallback extends RespCallback {
    void onSuccess(GraphicCodeResp resp);
    void onError(Throwable error);
}
