/*
 * Receives a sign response or an error; it has no onResult.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.net.entity.resp.ResSign;

public interface SignCallback {
    void onSuccess(ResSign msg);
    void onError(Throwable throwable);
}
