/*
 * Receives the push-state update result: the successful response, or the thrown error.
 */
package com.torberel.sc.avacar.settings;

import com.torberel.sc.avacar.net.entity.personal.PushStatResp;
import com.torberel.sc.avacar.callback.RespCallback;

public interface PushStatCallback extends RespCallback {

    void onPushStatLoaded(PushStatResp resp);
    void onError(Throwable e);
}
