/*
 * Fetches the full honer summary through a HonerApi it creates itself and delivers the outcome to
 * a HonerAllView. The response goes to showHonerAll, a Throwable to onFailure, and a BaseResp to
 * onSuccess.
 */
package com.torberel.sc.avacar.honer.impl2;

import android.os.Handler;

import com.torberel.sc.avacar.honer.HonerAllCallback;
import com.torberel.sc.avacar.honer.HonerApi;
import com.torberel.sc.avacar.honer.impl.HonerApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.honer2.HonerAllPresenter;
import com.torberel.sc.avacar.ui.honer.HonerAllView;

public class HonerAllPresenterImpl implements HonerAllPresenter {
    private HonerApi service;
    private HonerAllView view;

    public HonerAllPresenterImpl(HonerAllView view) {
        this.view = view;
        service = new HonerApiImpl();
    }

    @Override
    public void loadHonerAll() {
        service.getAllHoner(new HonerAllCallback() {
            @Override
            public void onSuccess(HonerAllResp resp) {
                // Only success is posted through a new Handler, which binds to the calling
                // thread's Looper, so that thread needs one; the error paths call the view
                // directly.
                new Handler().post(() -> view.showHonerAll(resp));
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);
            }

            @Override
            public void onResult(BaseResp resp) {
                view.onSuccess(resp);
            }
        });
    }
}
