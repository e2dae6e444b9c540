/*
 * Callback contract for a settings screen, adding the loaded settings response to ApiCallback.
 */
package com.torberel.sc.avacar.ui.user.settings;

import com.torberel.sc.avacar.net.entity.settings.SettingsResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface SettingsView extends ApiCallback {
    void onSettingsLoaded(SettingsResp response);
}
