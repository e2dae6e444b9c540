/*
 * Implements the settings service over Retrofit and RxJava: each method builds a
 * PersonalSettingApi client from the shared RetrofitClient, runs the request on the io scheduler
 * and delivers the outcome on the Android main thread. The response's isSuccess flag picks the
 * callback method. getSettings and pushStat pass successes to their typed loaded method and
 * failures to the inherited onResult, while reportProblem uses SimpleCallback's onSuccess and
 * onFailure. Exceptions from the request reach onError. Every callback use is guarded, so a null
 * callback just drops the result.
 */
package com.torberel.sc.avacar.settings.impl;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.PersonalSettingApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.PushStatReq;
import com.torberel.sc.avacar.net.entity.personal.PushStatResp;
import com.torberel.sc.avacar.net.entity.settings.ReportProblemReq;
import com.torberel.sc.avacar.net.entity.settings.SettingsResp;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.settings.PushStatCallback;
import com.torberel.sc.avacar.settings.SettingsCallback;
import com.torberel.sc.avacar.settings.SettingsService;

public class SettingsServiceImpl implements SettingsService {

    @Override
    public void getSettings(final SettingsCallback callback) {
        // The request is issued at subscribe time. subscribeOn moves it off the caller's thread,
        // and observeOn makes both consumers below run on the main thread, so the callback can
        // touch UI.
        RetrofitClient.getInstance().createService(PersonalSettingApi.class)
                .getPersonalSettings()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingsResp>() {
                    @Override
                    public void accept(final SettingsResp result) {

                        // A response that arrived but reports failure is not treated as an error:
                        // it goes to onResult with the whole response so the caller can read it.
                        if (result.isSuccess()) {
                            if (null != callback) {
                                callback.onSettingsLoaded(result);
                            }

                        } else {
                            if (null != callback) {
                                callback.onResult(result);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Reached only for exceptions signalled by the request itself, such as
                        // network failures, not for a server-side failure flag.
                        if (null != callback) {
                            callback.onError(e);
                        }
                    }
                });
    }

    @Override
    public void pushStat(PushStatReq req, final PushStatCallback callback) {
        // Same pattern as getSettings, sending req to updatePushState and reporting success
        // through onPushStatLoaded.
        RetrofitClient.getInstance().createService(PersonalSettingApi.class)
                .updatePushState(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PushStatResp>() {
                    @Override
                    public void accept(final PushStatResp result) {

                        if (result.isSuccess()) {
                            if (null != callback) {
                                callback.onPushStatLoaded(result);
                            }

                        } else {
                            if (null != callback) {
                                callback.onResult(result);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (null != callback) {
                            callback.onError(e);
                        }
                    }
                });
    }

    @Override
    public void reportProblem(ReportProblemReq req, final SimpleCallback callback) {
        RetrofitClient.getInstance().createService(PersonalSettingApi.class)
                .reportProblem(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResp>() {
                    @Override
                    public void accept(final CommonResp result) {

                        // Success hands no payload to the caller; on failure the CommonResp is
                        // passed to onFailure.
                        if (result.isSuccess()) {
                            if (null != callback) {
                                callback.onSuccess();
                            }

                        } else {
                            if (null != callback) {
                                callback.onFailure(result);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (null != callback) {
                            callback.onError(e);
                        }
                    }
                });
    }
}
