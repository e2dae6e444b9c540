/*
 * Carries out the Honer operations against the HonorApi Retrofit service from the shared client.
 * Each method runs its request on the io scheduler, switches to the Android main thread, and
 * splits the reply by isSuccess. A success goes to onSuccess, any other reply goes to onResult or
 * onFailure, and a signalled error goes to onError. Every dispatch is skipped when the callback is
 * null, but the request is still sent.
 */
package com.torberel.sc.avacar.honer.impl;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.honer.HonerAllCallback;
import com.torberel.sc.avacar.honer.HonerApi;
import com.torberel.sc.avacar.honer.HonerDetailCallback;
import com.torberel.sc.avacar.net.api.HonorApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;

public class HonerApiImpl implements HonerApi {
    @Override
    public void getAllHoner(HonerAllCallback callback) {
        // The full list is loaded through the service method getHonorDetail, which takes no
        // arguments.
        RetrofitClient.getInstance().createService(HonorApi.class)
                .getHonorDetail()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void getHonerDetail(String code, String deviceId, HonerDetailCallback callback) {
        // Both code and deviceId are passed unchanged to getHonorMilestones.
        RetrofitClient.getInstance().createService(HonorApi.class)
                .getHonorMilestones(code, deviceId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }

    @Override
    public void readHoner(HonerReadReq req, SimpleCallback callback) {
        // Marking as read calls cleanHonorHints, and the reply body is not passed on:
        // SimpleCallback only gets a no-argument onSuccess.
        RetrofitClient.getInstance().createService(HonorApi.class)
                .cleanHonorHints(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        // The failed response is still handed over whole, so the caller can read
                        // why it failed.
                        if (callback != null) callback.onFailure(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }
}
