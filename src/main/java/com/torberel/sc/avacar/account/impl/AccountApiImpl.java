/*
 * Runs the two account-verification requests through a Retrofit service built from the shared
 * client and reports each result on the Android main thread. Both calls take one path: the request
 * runs on the io scheduler, a successful reply goes to onSuccess, any other reply goes to
 * onResult, and an error the Observable signals goes to onError. When the callback is null the
 * request is still sent and only the dispatch is skipped.
 */
package com.torberel.sc.avacar.account.impl;

import com.torberel.sc.avacar.account.AccountApi;
import com.torberel.sc.avacar.account.CheckVerifyCallback;
import com.torberel.sc.avacar.account.GraphicCodeCallback;
import com.torberel.sc.avacar.net.api.AccountVerifyApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;

public class AccountApiImpl implements AccountApi {

    @Override
    public void getGraphicCode(String mobile, GraphicCodeCallback callback) {
        // A service proxy is created on every call from the shared client instance, and this class
        // keeps no fields of its own.
        RetrofitClient.getInstance().createService(AccountVerifyApi.class)
                .getGraphicCode(mobile)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // isSuccess picks the branch, so a well-formed reply that reports failure
                    // reaches onResult rather than onError.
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
    public void checkVerifyAndGc(CheckVerifyAndGCReq req, CheckVerifyCallback callback) {
        RetrofitClient.getInstance().createService(AccountVerifyApi.class)
                .verifySmsCode(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess()) {
                        if (callback != null) callback.onSuccess(resp);
                    }  else {
                        if (callback != null) callback.onResult(resp);
                    }
                }, e -> {
                    if (callback != null) callback.onError(e);
                });
    }
}
