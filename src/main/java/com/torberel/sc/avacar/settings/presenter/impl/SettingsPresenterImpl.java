/*
 * Connects the settings view to a settings service that the constructor creates, with one request
 * per call. Loaded settings are posted to a Handler before they reach the view. Error and result
 * callbacks call the view at once. For push statistics, only the error and result outcomes reach
 * the view.
 */
package com.torberel.sc.avacar.settings.presenter.impl;

import android.os.Handler;

import com.torberel.sc.avacar.settings.PushStatCallback;
import com.torberel.sc.avacar.settings.SettingsCallback;
import com.torberel.sc.avacar.settings.SettingsService;
import com.torberel.sc.avacar.settings.impl.SettingsServiceImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.personal.PushStatReq;
import com.torberel.sc.avacar.net.entity.personal.PushStatResp;
import com.torberel.sc.avacar.net.entity.settings.SettingsResp;
import com.torberel.sc.avacar.settings.presenter.SettingsPresenter;
import com.torberel.sc.avacar.ui.user.settings.SettingsView;

/**
 * @des: 设置接口实现类
 */
public class SettingsPresenterImpl implements SettingsPresenter {
    private SettingsView view;
    private SettingsService model;

    public SettingsPresenterImpl(SettingsView view) {
        this.view = view;
        this.model = new SettingsServiceImpl();
    }

    @Override
    public void loadSettings() {
        model.getSettings(new SettingsCallback() {
            @Override
            public void onSettingsLoaded(SettingsResp settingsResp) {
                // A new Handler binds to the looper of the thread that builds it, so the view
                // receives the settings later, as a message on that thread's queue.
                new Handler().post(() -> view.onSettingsLoaded(settingsResp));
            }

            @Override
            public void onError(Throwable err) {
                // Called directly, unlike the loaded path, so it runs on whatever thread the
                // service uses for this callback.
                view.onFailure(err);
            }

            @Override
            public void onResult(BaseResp errorInfo) {
                // The service's response object goes to the view as it is, for the view to read
                // its code.
                view.onSuccess(errorInfo);
            }
        });
    }

    @Override
    public void pushStat(PushStatReq req) {
        // Each call sends its own request, and no state is kept between pushStat calls.
        model.pushStat(req, new PushStatCallback() {
            @Override
            public void onPushStatLoaded(PushStatResp pushStatResp) {

            }

            @Override
            public void onError(Throwable err) {
                view.onFailure(err);
            }

            @Override
            public void onResult(BaseResp errorInfo) {
                view.onSuccess(errorInfo);
            }
        });
    }


}
