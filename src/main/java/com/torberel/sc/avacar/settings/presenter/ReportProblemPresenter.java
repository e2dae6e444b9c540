/*
 * Declares one action: submitting a problem report that the caller has built.
 */
package com.torberel.sc.avacar.settings.presenter;

import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;

/**
 * @des: 问题反馈接口类
 */
public interface ReportProblemPresenter {
    void reportProblem(ReportProblemReq reportReq);
}
