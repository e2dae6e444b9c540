/*
 * Fetches social data through SocialApi.initSocial with RxJava: the request runs on the io
 * scheduler and results arrive on the Android main thread. A response whose isSuccess is true goes
 * to onSocialLoaded, any other response goes to the inherited onResult, and thrown errors go to
 * onError. All three are skipped when the callback is null.
 */
package com.torberel.sc.avacar.social.impl;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.SocialApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.social.SocialResp;
import com.torberel.sc.avacar.social.SocialCallback;
import com.torberel.sc.avacar.social.SocialService;

public class SocialServiceImpl implements SocialService {

    @Override
    public void getSocial(final SocialCallback callback) {
        RetrofitClient.getInstance().createService(SocialApi.class)
                .initSocial()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SocialResp>() {
                    @Override
                    public void accept(final SocialResp result) {

                        // Failure responses still count as delivered data, so they bypass onError
                        // and reach onResult with the full response.
                        if (result.isSuccess()) {
                            if (null != callback) {
                                callback.onSocialLoaded(result);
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
}
