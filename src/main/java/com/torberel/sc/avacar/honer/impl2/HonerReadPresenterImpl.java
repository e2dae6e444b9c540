/*
 * Sends a HonerReadReq through its own HonerApi and reports the outcome to a HonerHintsView.
 */
package com.torberel.sc.avacar.honer.impl2;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.honer.HonerApi;
import com.torberel.sc.avacar.honer.impl.HonerApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;
import com.torberel.sc.avacar.honer2.HonerReadPresenter;
import com.torberel.sc.avacar.ui.honer.HonerHintsView;

public class HonerReadPresenterImpl implements HonerReadPresenter {
    private HonerHintsView view;
    private HonerApi service;

    public HonerReadPresenterImpl(HonerHintsView view) {
        this.view = view;
        this.service = new HonerApiImpl();
    }

    @Override
    public void markRead(HonerReadReq req) {
        service.readHoner(req, new SimpleCallback() {
            @Override
            public void onFailure(BaseResp resp) {
                view.onSuccess(resp);
            }

            @Override
            public void onSuccess() {
                // The view's flags are reset only after the request succeeds; neither failure path
                // touches them.
                view.resetFlags();
            }

            @Override
            public void onError(Throwable t) {
                view.onFailure(t);
            }
        });
    }
}
