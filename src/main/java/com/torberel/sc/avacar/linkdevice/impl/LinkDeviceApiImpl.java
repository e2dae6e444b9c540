/*
 * Binds an OBD device by sending the request to UserApi.bindObd. Every reply and error is logged
 * under the LINK_DEVICE tag and then passed to the callback on the main thread.
 */
package com.torberel.sc.avacar.linkdevice.impl;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.linkdevice.LinkDeviceApi;
import com.torberel.sc.avacar.net.api.UserApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.util.Logger;

public class LinkDeviceApiImpl implements LinkDeviceApi {
    @Override
    public void bindObd(BindOBDReq req, SimpleCallback callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .bindObd(req)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResp>() {
                    @Override
                    public void accept(CommonResp resp) {
                        // The log line is written before dispatch, so it appears even when the
                        // callback is null or throws.
                        Logger.debug("LINK_DEVICE", "resp: " + resp.isSuccess() + " " + resp.getErrorDesc());
                        if (resp.isSuccess()) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            // A non-success CommonResp goes to onFailure with the full response,
                            // not to onError.
                            if (callback != null) callback.onFailure(resp);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Only the string form of the Throwable goes into the log message, not its
                        // stack trace.
                        Logger.error("LINK_DEVICE", "resp: " + throwable);
                        if (callback != null) callback.onError(throwable);
                    }
                });
    }
}
