/*
 * Sends a forgotten-password reset through the personal API and reports the outcome to the captcha
 * view: a plain result to onSuccess, a parsed reset response as onResetSuccess, a thrown error to
 * onFailure.
 */
package com.torberel.sc.avacar.personal.contract.impl;

import android.os.Handler;

import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.ResetPwdCallback;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqForgetPwd;
import com.torberel.sc.avacar.net.entity.personal.ResetPwdResp;
import com.torberel.sc.avacar.personal.contract.ResetPwdContract;
import com.torberel.sc.avacar.ui.user.personalcenter.CaptchaView;

public class ResetPwdPresenter implements ResetPwdContract {

    /**
     * Held strongly and called without null checks from every callback.
     */
    private CaptchaView view;
    private PersonalApi model;

    public ResetPwdPresenter(CaptchaView view) {
        this.view = view;
        this.model = new PersonalApiImpl();
    }

    @Override
    public void resetPassword(ReqForgetPwd req) {

        // The ResetPwdResp content is not passed on; the view only learns that the reset
        // succeeded.
        model.resetPassword(req, new ResetPwdCallback() {

            @Override
            public void onResult(BaseResp baseResp) {

                view.onSuccess(baseResp);
            }

            @Override
            public void onSuccess(ResetPwdResp resetPwdResp) {

                // Success is posted through a Handler on the callback thread's Looper before the
                // view is told; failures and errors reach the view directly.
                new Handler().post(() -> view.onResetSuccess());
            }

            @Override
            public void onError(Throwable throwable) {

                view.onFailure(throwable);
            }
        });
    }
}
