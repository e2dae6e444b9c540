/*
 * Receives loaded settings on success, or the error raised while fetching them.
 */
package com.torberel.sc.avacar.settings;

import com.torberel.sc.avacar.net.entity.settings.SettingsResp;
import com.torberel.sc.avacar.callback.RespCallback;

public interface SettingsCallback extends RespCallback {

    void onSettingsLoaded(SettingsResp resp);
    void onError(Throwable e);
}
