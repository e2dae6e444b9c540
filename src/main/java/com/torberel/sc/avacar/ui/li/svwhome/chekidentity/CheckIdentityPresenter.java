/*
 * Drives the identity check screen by asking the model for an SMS captcha or a login-and-bind
 * request and turning each reply into calls on the view. Replies arrive on the main thread through
 * the model's callbacks. The view is held only through a weak reference so a pending request does
 * not keep the screen alive. A successful bound login copies the profile and tokens into
 * SessionStore and sends a log entry. A 60-second timer is reused across captcha requests, and
 * release() must be called when the screen is destroyed so the timer stops and late login replies
 * are ignored.
 */
package com.torberel.sc.avacar.ui.li.svwhome.chekidentity;

import android.os.CountDownTimer;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;
import com.torberel.sc.avacar.net.entity.resp.RespObtainCaptcha;
import com.torberel.sc.avacar.util.SessionStore;

import java.lang.ref.WeakReference;

public class CheckIdentityPresenter {
    /**
     * Weak so a pending network reply does not hold the activity; the login callbacks check it for
     * null before use.
     */
    public WeakReference<CheckIdentityView> viewRef;
    /**
     * Set by release(); timer ticks and login callbacks check it and do nothing once the screen is
     * gone.
     */
    private boolean isDestroyed;
    /**
     * Created on the first successful captcha request and reused by later ones.
     */
    private CountDownTimer countDownTimer;
    private IdentityModel model;

    CheckIdentityPresenter(CheckIdentityView view) {
        viewRef = new WeakReference<>(view);
        model = new IdentityModel();
    }

    public void release() {
        isDestroyed = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Disables the captcha button and shows loading before the request so it cannot be sent twice;
     * the button comes back on only after a refusal or an error, while on success the countdown
     * keeps it off.
     */
    public void requestCaptcha() {
        viewRef.get().setCaptchaEnabled(false);
        viewRef.get().showLoading();
        // Sends the trimmed account with use code 4; both callback paths hide the loading
        // indicator.
        model.fetchCaptcha(viewRef.get().getAccount(), 4, new IdentityModel.CaptchaCallback() {
            @Override
            public void onCaptchaSuccess(RespObtainCaptcha captcha) {
                // The call itself succeeded, but the server can still refuse; a refusal shows its
                // error code and re-enables the button.
                if (captcha.isSuccess()) {
                    startCountdown();
                } else {
                    viewRef.get().showError(captcha.getErrorCode());
                    viewRef.get().setCaptchaEnabled(true);
                }
                viewRef.get().hideLoading();
            }

            @Override
            public void onCaptchaError(String message) {
                viewRef.get().hideLoading();
                viewRef.get().setCaptchaEnabled(true);
                viewRef.get().showMessage(message);
            }
        });
    }

    private void startCountdown() {
        if (countDownTimer == null) {
            // The timer runs 60000 ms with a 1000 ms step, and each tick passes whole seconds
            // left, e.g. 42500 ms gives 42; onFinish passes 0 so the view restores the button.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isDestroyed) {
                        viewRef.get().updateCaptchaCountdown((int) (millisUntilFinished / 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (!isDestroyed) {
                        viewRef.get().updateCaptchaCountdown(0);
                    }
                }
            };
        }
        countDownTimer.start();
        // Disabling again after start keeps the button off until the countdown reaches 0 and the
        // view re-enables it.
        viewRef.get().setCaptchaEnabled(false);
    }

    /**
     * Reads the credentials from the view at call time and locks the login button until a reply or
     * error unlocks it; uuid and authCode go to the model as its uuid and brandCode.
     */
    public void login(String uuid, String authCode) {
        String account = viewRef.get().getAccount();
        String password = viewRef.get().getPassword();
        viewRef.get().showLoading();
        viewRef.get().setLoginEnabled(false);

        model.login(account, password, uuid, authCode, new IdentityModel.LoginCallback() {
            @Override
            public void onLoginSuccess(RespLoginSvw resp) {
                // Drops the reply if release() has run or the view has been collected, so no UI is
                // touched after the screen closes.
                if (isDestroyed || viewRef.get() == null) return;
                viewRef.get().hideLoading();
                viewRef.get().setLoginEnabled(true);

                // A missing body or missing login data is treated as an error: the error code is
                // shown when a response exists, and no result dialog appears.
                if (resp == null || resp.data == null || resp.data.loginDomain == null) {
                    if (resp != null) viewRef.get().showError(resp.getErrorCode());
                    return;
                }

                // With no token the result is failure; a token with bind set saves the session and
                // reports success with the brand-new flag; a token without bind reports failure
                // and saves nothing.
                if (resp.data.loginDomain.token == null) {
                    viewRef.get().showLoginResult(false, false);
                } else if (resp.data.bind) {
                    saveLoginInfo(resp);
                    viewRef.get().showLoginResult(true, resp.data.userIsBrandNew);
                } else {
                    viewRef.get().showLoginResult(false, false);
                }
            }

            @Override
            public void onLoginError(Throwable error) {
                if (isDestroyed || viewRef.get() == null) return;
                viewRef.get().hideLoading();
                viewRef.get().setLoginEnabled(true);
                viewRef.get().showError(error);
            }
        });
    }

    /**
     * Copies the profile fields into SessionStore, then the token fields only when a token object
     * is present.
     */
    private void saveLoginInfo(RespLoginSvw resp) {
        if (resp == null || resp.data == null) return;
        RespLoginSvw.DataBean.LoginDomainBean loginDomain = resp.data.loginDomain;
        if (loginDomain == null) return;

        SessionStore.setPhone(String.valueOf(loginDomain.mobile));
        SessionStore.setUserId(loginDomain.flag);
        SessionStore.setNickname(loginDomain.nickname);
        SessionStore.setUserIcon(loginDomain.userIcon);
        SessionStore.setPin(loginDomain.pin);
        SessionStore.setVin(loginDomain.vin);
        SessionStore.setVehicleImg(loginDomain.vehicleImg);
        SessionStore.setObdMac(loginDomain.mac);

        if (loginDomain.token != null) {
            // The log upload is started before the tokens are stored, and its result is never
            // waited on.
            uploadWebToken(loginDomain.token.accessTokenForWeb);
            SessionStore.setWebToken(loginDomain.token.accessTokenForWeb);
            SessionStore.setToken(loginDomain.token.accessToken);
            SessionStore.setRefreshToken(loginDomain.token.refreshToken);
            SessionStore.setExpireTime(loginDomain.token.refreshTokenExprTime);
        }
    }
    /**
     * Fire-and-forget: the reply and any error are both discarded, so a failed upload never
     * affects the login.
     */
    private void uploadWebToken(String accessTokenForWeb) {
        // The token value itself is masked in the uploaded log
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .uploadLog(new ReqUpLoadLog("1", "安卓--车友汇登陆成功webToken：" + (accessTokenForWeb == null ? "null" : "***")))
                .compose(RxSchedulers.<BaseResp>applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResp) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
