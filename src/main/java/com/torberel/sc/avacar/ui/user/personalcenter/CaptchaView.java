package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.ui.ApiCallback;

/**
 * Extends ApiCallback with a single hook for opening a permission page.
 */
public interface CaptchaView extends ApiCallback {
    void openMeizuPermissionPage();
}
