package com.torberel.sc.avacar.linkdevice.impl;

import b.a.d.d_2;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.linkdevice.LinkDeviceApi;
import com.torberel.sc.avacar.net.api.UserApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.util.Logger;

/**
 * Binds through the user service and reports success, a non-success response or a thrown error.
 */
public class LinkDeviceApiImpl implements LinkDeviceApi {
    @Override
    public void bindObd(BindOBDReq req, SimpleCallback callback) {
        RetrofitClient.getInstance().createService(UserApi.class)
                .bindObd(req)
                .b(b.a.g.a_2.b())
                .a(b.a.a.b.a_2.a())
                .a(new d_2<CommonResp>() {
                    @Override
                    public void a(CommonResp resp) {
                        // The outcome is logged before dispatch, so it is recorded even when the
                        // callback is null.
                        Logger.debug("LINK_DEVICE", "resp: " + resp.isSuccess() + " " + resp.getErrorDesc());
                        if (resp.isSuccess()) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onFailure(resp);
                        }
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        // The error is logged before dispatch, so it is recorded even when the
                        // callback is null.
                        Logger.error("LINK_DEVICE", "resp: " + throwable);
                        if (callback != null) callback.onError(throwable);
                    }
                });
    }
}
