/*
 * Presenter for a captcha verification view that passes each request to an AccountApi and routes
 * the callback back to the view. Both calls share one routing: typed success data goes to a view
 * display method, a Throwable to view.onFailure, and a BaseResp to view.onSuccess. Unlike the
 * presenters that post through a Handler, this one calls the view directly on whatever thread the
 * api invokes the callback.
 */
package com.torberel.sc.avacar.account.impl2;

import com.torberel.sc.avacar.account.AccountApi;
import com.torberel.sc.avacar.account.CheckVerifyCallback;
import com.torberel.sc.avacar.account.GraphicCodeCallback;
import com.torberel.sc.avacar.account.impl.AccountApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;
import com.torberel.sc.avacar.account2.AccountPresenter;
import com.torberel.sc.avacar.ui.user.VerifyCaptchaView;

public class AccountPresenterImpl implements AccountPresenter {
    private AccountApi service;
    private VerifyCaptchaView view;

    public AccountPresenterImpl(VerifyCaptchaView view) {
        // Each presenter creates its own AccountApiImpl; nothing is injected or shared.
        service = new AccountApiImpl();
        this.view = view;
    }

    @Override
    public void getGraphicCode(String account) {
        service.getGraphicCode(account, new GraphicCodeCallback() {
            @Override
            public void onSuccess(GraphicCodeResp resp) {
                view.showGraphicCode(resp);
            }

            @Override
            public void onError(Throwable t) {
                // onError gets a Throwable and onResult a BaseResp; the view keeps the two paths
                // apart.
                view.onFailure(t);
            }

            @Override
            public void onResult(BaseResp resp) {
                // The BaseResp goes to view.onSuccess unchanged; the presenter does not inspect
                // it.
                view.onSuccess(resp);
            }
        });
    }

    @Override
    public void checkVerifyAndGc(CheckVerifyAndGCReq req) {
        service.checkVerifyAndGc(req, new CheckVerifyCallback() {
            @Override
            public void onSuccess(CheckVerifyAndGCResp resp) {
                view.showCheckResult(resp);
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
