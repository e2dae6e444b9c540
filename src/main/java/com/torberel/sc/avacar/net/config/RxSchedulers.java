/*
 * Supplies a reusable transformer that subscribes upstream on RxJava's IO scheduler and delivers
 * results on the Android main thread.
 */
package com.torberel.sc.avacar.net.config;

import io.reactivex.ObservableTransformer;

public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {

        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
