/*
 * Adds to ApiCallback the hook called once a new nickname is saved.
 */
package com.torberel.sc.avacar.ui.user.personalcenter;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface NickNameView extends ApiCallback {

    /**
     * 设置修改完成保存
     */
    void onNickNameSaved();
}
