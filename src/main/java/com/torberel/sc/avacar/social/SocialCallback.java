/*
 * Receives the social data response on success, or the error from the request.
 */
package com.torberel.sc.avacar.social;

import com.torberel.sc.avacar.net.entity.social.SocialResp;
import com.torberel.sc.avacar.callback.RespCallback;

public interface SocialCallback extends RespCallback {

    void onSocialLoaded(SocialResp resp);
    void onError(Throwable e);
}
