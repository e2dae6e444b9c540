package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.ui.ApiCallback;

/**
 * Extends ApiCallback with the hook for a password that was reset.
 */
public interface CaptchaView extends ApiCallback {
    void onResetSuccess();
}
