package com.torberel.sc.avacar.settings;

import com.torberel.sc.avacar.net.entity.personal.PushStatReq;
import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;
import com.torberel.sc.avacar.callback.SimpleCallback;

/**
 * Results come back only through the callback; SettingsServiceImpl skips the callback entirely
 * when it is null.
 */
public interface SettingsService {

    /**
     * 查询个人中心设置信息
     * @param callback
     */
    void getSettings(SettingsCallback callback);

    /**
     * 更新个人中心设置信息
     * @param req
     * @param callback
     */
    void pushStat(PushStatReq req, PushStatCallback callback);

    /**
     * 上报问题
     * @param req
     * @param callback
     */
    void reportProblem(ReportProblemReq req, SimpleCallback callback);
}
