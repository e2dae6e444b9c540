/*
 * Declares loading the settings data and sending a push statistics request.
 */
package com.torberel.sc.avacar.settings.presenter;

import com.torberel.sc.avacar.net.entity.personal.PushStatReq;

/**
 * @des: 设置接口类
 */
public interface SettingsPresenter {
    void loadSettings();
    void pushStat(PushStatReq req);
}
