/*
 * Receives the check outcome: a successful response, a non-success reply via the inherited
 * onResult, or an error.
 */
package com.torberel.sc.avacar.account;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;

public interface CheckVerifyCallback extends RespCallback {
    void onSuccess(CheckVerifyAndGCResp resp);
    void onError(Throwable error);

}
