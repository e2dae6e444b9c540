/*
 * Wraps the two network calls of the identity check. Each call builds a ServiceApi request, runs
 * it on the io scheduler and delivers the reply or error to the caller's callback on the Android
 * main thread. The callbacks are its only output, so callers react there and never get a return
 * value.
 */
package com.torberel.sc.avacar.ui.li.svwhome.chekidentity;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqSvwLoginCheck;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;
import com.torberel.sc.avacar.net.entity.resp.RespObtainCaptcha;

public class IdentityModel {
    /**
     * The request constructor takes brandCode before uuid, unlike this method's parameters. A null
     * callback means the result is silently dropped.
     */
    public void login(String account, String password, String uuid, String brandCode, LoginCallback loginCallback) {
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .checkSvwLogin(new ReqSvwLoginCheck(account, password, brandCode, uuid))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (loginCallback != null) loginCallback.onLoginSuccess(resp);
                }, error -> {
                 if (loginCallback != null) loginCallback.onLoginError(error);
                });
    }

    /**
     * The phone and use code are passed straight to the captcha endpoint; a null callback drops
     * the result.
     */
    public void fetchCaptcha(String phone, int useCode, CaptchaCallback captchaCallback) {
        RetrofitClient.getInstance().createService(ServiceApi.class)
                .getCaptcha(phone, useCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(captcha -> {
                    if (captchaCallback != null) captchaCallback.onCaptchaSuccess(captcha);
                }, error -> {
                    // Only the throwable's message reaches the caller, and that message may be
                    // null.
                    if (captchaCallback != null) captchaCallback.onCaptchaError(error.getMessage());
                });
    }

    public interface LoginCallback {
        void onLoginSuccess(RespLoginSvw resp);
        void onLoginError(Throwable error);
    }
    public interface CaptchaCallback {
        void onCaptchaSuccess(RespObtainCaptcha captcha);
        void onCaptchaError(String message);
    }
}
