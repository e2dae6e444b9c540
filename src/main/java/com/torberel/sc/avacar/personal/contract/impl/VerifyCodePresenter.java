/*
 * Handles the two captcha steps for the verify-code view: requesting a code and checking the code
 * the user entered, each through the personal API. Parsed responses are posted through a Handler
 * created on the callback thread, which must therefore have a Looper; plain results and errors
 * reach the view at once.
 */
package com.torberel.sc.avacar.personal.contract.impl;

import android.os.Handler;

import com.torberel.sc.avacar.net.service.CheckVerifyCodeCallback;
import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.VerifyCodeCallback;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.personal.contract.VerifyCodeContract;
import com.torberel.sc.avacar.ui.user.personalcenter.VerifyCodeView;

/**
 * 功    能：获取验证码接口
 */
public class VerifyCodePresenter implements VerifyCodeContract {



    /**
     * Strong reference; callbacks call it without null checks.
     */
    private VerifyCodeView view;
    private PersonalApi model;

    public VerifyCodePresenter(VerifyCodeView view) {
        this.view =view;
        this.model = new PersonalApiImpl();
    }

    @Override
    public void sendVerifyCode(VerifyCodeReq req) {

        // Successes, onResult failures and network errors on sending are all passed to the view.
        model.sendVerifyCode(req, new VerifyCodeCallback() {
            @Override
            public void onSuccess(VerifyCodeResp verifyCodeResp) {

                new Handler().post(() -> view.onVerifyCodeResult(verifyCodeResp));
            }

            @Override
            public void onError(Throwable e) {
                view.onFailure(e);
            }

            @Override
            public void onResult(BaseResp baseResp) {

                view.onSuccess(baseResp);
            }
        });
    }

    @Override
    public void checkVerifyCode(ReqCheckCaptcha req) {
        // Mirrors sendVerifyCode: plain result to onSuccess, parsed response posted to
        // onCheckVerifyCodeResult, error to onFailure.
        model.checkVerifyCode(req, new CheckVerifyCodeCallback() {
            @Override
            public void onResult(BaseResp baseResp) {
                view.onSuccess(baseResp);
            }

            @Override
            public void onSuccess(CheckVerifyCodeResp resp) {
                new Handler().post(()->view.onCheckVerifyCodeResult(resp));
            }

            @Override
            public void onError(Throwable throwable) {
                view.onFailure(throwable);
            }
        });
    }
}
