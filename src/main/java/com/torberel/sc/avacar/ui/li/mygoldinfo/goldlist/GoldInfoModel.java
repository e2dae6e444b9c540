/*
 * Fetches gold detail records through the GoldApi Retrofit service as an RxJava stream. The
 * request runs on the IO scheduler, and the result is delivered on the Android main thread, so
 * callers can touch views. Both methods issue the identical call and serve as separate entry
 * points for the first page and for later pages. An error is reported as the string form of its
 * cause if it has one, otherwise of the error itself.
 */
package com.torberel.sc.avacar.ui.li.mygoldinfo.goldlist;

import com.torberel.sc.avacar.net.api.GoldApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;

public class GoldInfoModel {
    public void requestGoldInfo(ReqGetUserGoldInfo request, final GoldInfoCallback callback) {
        RetrofitClient.getInstance().
                createService(GoldApi.class)
                .getGoldDetail(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(gold -> {
                    // With a null callback, the result is silently dropped.
                    if (callback != null)
                        callback.onSuccess(gold);
                }, e -> {
                    // When the error wraps a cause, the cause's toString() is reported instead,
                    // usually its class name and message.
                    if (callback != null)
                        callback.onFailure(String.valueOf(e.getCause() != null ? e.getCause() : e));
                });
    }

    public void requestMoreGoldInfo(ReqGetUserGoldInfo request, final GoldInfoCallback callback) {
        RetrofitClient.getInstance().
                createService(GoldApi.class)
                .getGoldDetail(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(gold -> {
                    if (callback != null)
                        callback.onSuccess(gold);
                }, e -> {
                    if (callback != null)
                        callback.onFailure(String.valueOf(e.getCause() != null ? e.getCause() : e));
                });
    }

    /**
     * This interface is package-private and is implemented by anonymous classes in
     * GoldInfoPresenterImpl.
     */
    interface GoldInfoCallback {
        void onSuccess(RespMyGold myGold);

        void onFailure(String errMsg);
    }
}
