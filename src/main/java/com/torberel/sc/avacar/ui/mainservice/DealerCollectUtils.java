/*
 * Sends collect and cancel requests for a dealer through ServiceApi and keeps the collected dealer
 * as JSON in SecurePrefs under the key "myDealer_v2", which loadCollectedDealer reads back.
 * Requests run on the IO scheduler and results reach the callbacks on the main thread. Both
 * network methods write the same key, so at most one dealer is cached: a successful collect
 * overwrites it and a successful cancel blanks it.
 */
package com.torberel.sc.avacar.ui.mainservice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.resp.RespMyDealers;
import com.torberel.sc.avacar.util.SecurePrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DealerCollectUtils {
    /**
     * A null dataBean returns at once, with no request and no callback.
     */
    public static void collectDealer(RespMyDealers.DataBean dataBean, ResultCallback callback) {
        if (dataBean == null) return;
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .collectDealer(dataBean.code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(toggleResp -> {
                    // With no callback the response is dropped before the success branch, so the
                    // cache is written only when a callback was passed.
                    if (callback == null || toggleResp == null)return;
                    if (toggleResp.isSuccess()) {
                        // The flag is set on the caller's own object before it is serialized, so
                        // both the stored JSON and the caller see collect as true.
                        dataBean.collect = true;
                        SecurePrefs.putSecureString(MyApplication.getAppContext(), "myDealer_v2", new Gson().toJson(dataBean));
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }, throwable -> {
                    if (callback != null) callback.onResult(false);
                });
    }

    public static void cancelCollectDealer(RespMyDealers.DataBean dataBean, ResultCallback callback) {
        if (dataBean == null) return;
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .cancelDealer(dataBean.code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(toggleResp -> {
                    if (callback == null || toggleResp == null)return;
                    if (toggleResp.isSuccess()) {
                        // An empty string, not a removed key, marks that no dealer is collected.
                        SecurePrefs.putSecureString(MyApplication.getAppContext(), "myDealer_v2", "");
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }, throwable -> {
                    if (callback != null) callback.onResult(false);
                });
    }

    public static void loadCollectedDealer(DealerCallback callback) {
        String jsonString = SecurePrefs.getSecureString(MyApplication.getAppContext(), "myDealer_v2");
        // TextUtils.isEmpty is true for both null and the "" written by cancelCollectDealer, and
        // in either case the callback gets null.
        if (TextUtils.isEmpty(jsonString)) {
            if (callback != null) callback.onResult(null);
        } else {
            RespMyDealers.DataBean dataBean = new Gson().fromJson(jsonString, RespMyDealers.DataBean.class);
            if (callback != null) callback.onResult(dataBean);
        }
    }

    public interface DealerCallback {
        void onResult(RespMyDealers.DataBean dealer);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
