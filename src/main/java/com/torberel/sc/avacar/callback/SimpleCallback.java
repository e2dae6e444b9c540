/*
 * Reports success without data, a failed response, or a thrown error.
 */
package com.torberel.sc.avacar.callback;

import com.torberel.sc.avacar.net.entity.BaseResp;

public interface SimpleCallback {
    void onSuccess();
    void onFailure(BaseResp resp);
    void onError(Throwable e);
}
