/*
 * Passes a problem report to a settings service that the constructor creates, and relays each
 * service callback to the view given there. Nothing is cached between calls, so each call makes
 * one independent request, and the view gets whichever outcome the service reports.
 */
package com.torberel.sc.avacar.settings.presenter.impl;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.settings.SettingsService;
import com.torberel.sc.avacar.settings.impl.SettingsServiceImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;
import com.torberel.sc.avacar.settings.presenter.ReportProblemPresenter;
import com.torberel.sc.avacar.ui.user.settings.ReportProblemView;

/**
 * @des: 问题反馈接口实现
 */
public class ReportProblemPresenterImpl implements ReportProblemPresenter {
    private ReportProblemView view;
    private SettingsService model;

    public ReportProblemPresenterImpl(ReportProblemView view) {
        this.view = view;
        this.model = new SettingsServiceImpl();
    }


    @Override
    public void reportProblem(ReportProblemReq reportReq) {
        // A new callback is built per call, so overlapping submissions each report back to the
        // same view on their own.
        model.reportProblem(reportReq, new SimpleCallback() {
            @Override
            public void onFailure(BaseResp errorInfo) {
                view.onSuccess(errorInfo);
            }

            @Override
            public void onSuccess() {
                // This is the only path that calls onSubmitSuccess, so the view can take it as the
                // one sign that the report was accepted.
                view.onSubmitSuccess();
            }

            @Override
            public void onError(Throwable err) {
                // Thrown errors reach the view unchanged, with no response body.
                view.onFailure(err);
            }
        });
    }
}
