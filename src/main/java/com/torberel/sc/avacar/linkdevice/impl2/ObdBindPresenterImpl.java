/*
 * Binds an OBD device by sending a BindOBDReq through its own LinkDeviceApi. It then tells a
 * LinkPinListener the outcome and records one obd_bind_08 tracking event for each outcome.
 */
package com.torberel.sc.avacar.linkdevice.impl2;

import android.content.Context;
import android.os.Handler;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.linkdevice.LinkDeviceApi;
import com.torberel.sc.avacar.linkdevice.impl.LinkDeviceApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.linkdevice.BindOBDReq;
import com.torberel.sc.avacar.linkdevice2.ObdBindPresenter;
import com.torberel.sc.avacar.ui.linkdevice.LinkPinListener;

import java.util.HashMap;
import java.util.Map;

public class ObdBindPresenterImpl implements ObdBindPresenter {
    private LinkDeviceApi service;
    private Context context;
    private LinkPinListener view;

    public ObdBindPresenterImpl(Context context, String token, LinkPinListener listener) {
        this.context = context;
        this.view = listener;
        this.service = new LinkDeviceApiImpl();
    }


    @Override
    public void bindObd(BindOBDReq req) {

        service.bindObd(req, new SimpleCallback() {
            @Override
            public void onSuccess() {
                // Only success is posted through a Handler, so the calling thread needs a Looper;
                // the failure paths call the listener directly.
                new Handler().post(() -> view.onInputComplete());

                Map<String, String> extra = new HashMap<>();
                extra.put("result", "0");
                // The result extra is "0" here and "1008" on both failure paths. The first
                // argument depends on MyApplication's foreground flag, as read when the callback
                // runs.
                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13", 9, "obd_bind_08", extra);
            }

            @Override
            public void onFailure(BaseResp resp) {
                // A BaseResp failure goes to the listener's onSuccess and a Throwable to its
                // onFailure; each is reported before the event is tracked.
                view.onSuccess(resp);

                Map<String, String> extra = new HashMap<>();
                extra.put("result", "1008");
                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13", 9, "obd_bind_08", extra);
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);

                Map<String, String> extra = new HashMap<>();
                extra.put("result", "1008");
                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13", 9, "obd_bind_08", extra);
            }
        });
    }

}
