/*
 * Drives the phone-change screen: it sends and checks verification codes and saves a new phone
 * number through the personal API, passing each outcome to the phone-edit view. The view is held
 * strongly and every callback calls it without a null check. Only the two code-success callbacks
 * go through a Handler; the two save calls notify the view directly on the thread running the
 * callback.
 */
package com.torberel.sc.avacar.personal.contract.impl;

import android.os.Handler;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.service.CheckVerifyCodeCallback;
import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.VerifyCodeCallback;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqCheckCaptcha;
import com.torberel.sc.avacar.net.entity.personal.CheckVerifyCodeResp;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneNormalReq;
import com.torberel.sc.avacar.net.entity.personal.ModifyPhoneReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeReq;
import com.torberel.sc.avacar.net.entity.personal.VerifyCodeResp;
import com.torberel.sc.avacar.personal.contract.PhoneVerifyContract;
import com.torberel.sc.avacar.ui.user.personalcenter.PhoneEditView;

/**
 * 功    能：获取验证码接口
 */
public class PhoneVerifyPresenter implements PhoneVerifyContract {

    /**
     * Strong reference set once in the constructor; it stays reachable as long as this presenter
     * is.
     */
    private PhoneEditView view;
    private PersonalApi model;

    public PhoneVerifyPresenter(PhoneEditView view) {
        this.view = view;
        this.model = new PersonalApiImpl();
    }

    @Override
    public void sendVerifyCode(VerifyCodeReq req) {
        // A transport error on sending is passed to the view through onFailure; the view hears
        // successes, and server failures through onResult.
        model.sendVerifyCode(req, new VerifyCodeCallback() {
            @Override
            public void onSuccess(VerifyCodeResp resp) {

                // new Handler() takes the Looper of the callback's thread and throws if that
                // thread has none; onVerifyCodeSent then runs on a later turn of that Looper,
                // after this callback returns.
                new Handler().post(() -> view.onVerifyCodeSent(resp));
            }

            @Override
            public void onError(Throwable throwable) {
                view.onFailure(throwable);
            }

            @Override
            public void onResult(BaseResp baseResp) {

                view.onSuccess(baseResp);
            }
        });
    }

    @Override
    public void checkVerifyCode(ReqCheckCaptcha req) {
        // Same three-way split as sendVerifyCode: a plain result to onSuccess, a parsed response
        // posted to onCheckCodeSuccess, an error to onFailure.
        model.checkVerifyCode(req, new CheckVerifyCodeCallback() {
            @Override
            public void onResult(BaseResp baseResp) {
                view.onSuccess(baseResp);
            }

            @Override
            public void onSuccess(CheckVerifyCodeResp resp) {
                new Handler().post(() -> view.onCheckCodeSuccess(resp));
            }

            @Override
            public void onError(Throwable throwable) {
                view.onFailure(throwable);
            }
        });
    }

    @Override
    public void modifyPhone(ModifyPhoneReq req) {
        // A failed save response is handed to the view's onSuccess; a successful save calls
        // onPhoneSaved at once, without a Handler.
        model.modifyPhone(req, new SimpleCallback() {
            @Override
            public void onFailure(BaseResp baseResp) {
                view.onSuccess(baseResp);
            }

            @Override
            public void onSuccess() {
                view.onPhoneSaved();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onFailure(throwable);
            }
        });
    }

    @Override
    public void modifyPhoneNormal(ModifyPhoneNormalReq req) {
        // Same routing as modifyPhone, for the ModifyPhoneNormalReq request.
        model.modifyPhoneNormal(req, new SimpleCallback() {
            @Override
            public void onFailure(BaseResp baseResp) {
                view.onSuccess(baseResp);
            }

            @Override
            public void onSuccess() {
                view.onPhoneSaved();
            }

            @Override
            public void onError(Throwable throwable) {
                view.onFailure(throwable);
            }
        });
    }
}
