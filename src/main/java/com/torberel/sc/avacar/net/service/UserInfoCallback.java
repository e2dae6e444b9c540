/*
 * Receives the user info response, non-success replies via onResult, or a signalled error.
 */
package com.torberel.sc.avacar.net.service;

import com.torberel.sc.avacar.callback.RespCallback;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;

public interface UserInfoCallback extends RespCallback {
    void onSuccess(UserInfoResp resp);
    void onError(Throwable error);
}
