/*
 * Drives the bind-screen login: login reads the credentials from the BindView2, disables the
 * button, shows loading and passes them to LoginRepository, whose callbacks arrive on the main
 * thread. The success callback branches on the response. A successful, bound login with a token
 * stores the session data, logs a masked-token message and opens the main screen. An unbound
 * account goes to the identity check with its mobile, uuid and authCode, and anything else hides
 * loading and reports the error code. The view is held weakly, so each callback reads it again and
 * stops if it has been collected.
 */
package com.torberel.sc.avacar.ui.li.svwhome.login;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.config.RxSchedulers;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqUpLoadLog;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;
import com.torberel.sc.avacar.util.MainThreadUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.ToastUtils;

import java.lang.ref.WeakReference;

public class LoginPresenter {
    /**
     * Weak so a pending request does not keep a closed activity alive; every use must call get()
     * and handle null.
     */
    public WeakReference<BindView2> view;
    private LoginRepository repository;

    public LoginPresenter(BindView2 view) {
        this.view = new WeakReference<>(view);
        repository = new LoginRepository();
    }

    public void login() {
        BindView2 mView = view.get();
        if (mView != null) {
            String account = mView.getAccount();
            String password = mView.getPassword();
            // Disabled while the request runs so repeated taps cannot start parallel logins; both
            // callbacks enable it again.
            mView.setLoginEnabled(false);
            mView.showLoading();

            repository.login(account, password, new LoginRepository.LoginCallback() {
                @Override
                public void onSuccess(RespLoginSvw respLoginSvw) {
                    BindView2 mView = view.get();
                    if (mView == null) {
                        return;
                    }
                    // Enabled again before any branching, so every success path leaves the button
                    // usable.
                    mView.setLoginEnabled(true);
                    if (respLoginSvw != null && respLoginSvw.data != null) {
                        if (respLoginSvw.data.crmLoginSuccess) {
                            if (respLoginSvw.data.crmAcctInfo != null) {
                                // Stored whenever the CRM login succeeds, bound or not;
                                // SvwHomeBindActivity reads it back to prefill the account field
                                // on the next visit.
                                SessionStore.setHomeUserAcc(respLoginSvw.data.crmAcctInfo.userName);
                            }
                            if (respLoginSvw.data.bind) {
                                // Bound but with no loginDomain or token: only the loading
                                // indicator is hidden, with no navigation and no error shown.
                                if (respLoginSvw.data.loginDomain != null && respLoginSvw.data.loginDomain.token != null) {
                                    if (respLoginSvw.data.crmAcctInfo != null) {
                                        saveAcctInfo(respLoginSvw.data.crmAcctInfo);
                                    }
                                    saveLoginInfo(respLoginSvw);
                                    mView.onLoginSuccess();
                                    // keep the loading indicator up while the next screen opens
                                    MainThreadUtil.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mView.hideLoading();
                                        }
                                    }, 1500);
                                } else {
                                    mView.hideLoading();
                                }
                            } else {
                                // Not bound yet: the identity check screen gets the account's
                                // mobile, uuid and authCode; if crmAcctInfo is null the user stays
                                // on this screen.
                                mView.hideLoading();
                                if (respLoginSvw.data.crmAcctInfo != null) {
                                    mView.navigateToCheck(
                                            respLoginSvw.data.crmAcctInfo.mobile,
                                            respLoginSvw.data.crmAcctInfo.uuid,
                                            respLoginSvw.data.crmAcctInfo.authCode);
                                }
                            }
                        } else {
                            mView.hideLoading();
                            // The error code is passed as an Object; the activity acts on it only
                            // if it is a String or a Throwable.
                            mView.showError(respLoginSvw.getErrorCode());
                        }
                    } else {
                        mView.hideLoading();
                        // A null response carries no error code, so only the loading indicator is
                        // cleared.
                        if (respLoginSvw != null) {
                            mView.showError(respLoginSvw.getErrorCode());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    BindView2 mView = view.get();
                    if (mView == null) {
                        return;
                    }
                    // Network or parse failures undo the loading state and re-enable the button,
                    // then go to the view's Throwable handler plus a generic toast.
                    mView.hideLoading();
                    mView.setLoginEnabled(true);
                    mView.showError(throwable);
                    ToastUtils.showToast("登录失败");
                }
            });
        }
    }

    private void saveAcctInfo(RespLoginSvw.DataBean.CrmAcctInfoBean crmAcctInfoBean) {

    }

    /**
     * Copies the loginDomain profile fields into SessionStore; the token fields are written only
     * when a token object is present, and only then is the upload log sent.
     */
    private void saveLoginInfo(RespLoginSvw data) {
        if (data != null && data.data != null && data.data.loginDomain != null) {
            SessionStore.setUserId(data.data.loginDomain.flag);
            SessionStore.setNickname(data.data.loginDomain.nickname);
            SessionStore.setUserIcon(data.data.loginDomain.userIcon);
            SessionStore.setPin(data.data.loginDomain.pin);
            SessionStore.setVin(data.data.loginDomain.vin);
            SessionStore.setVehicleImg(data.data.loginDomain.vehicleImg);
            SessionStore.setObdMac(data.data.loginDomain.mac);
            if (data.data.loginDomain.token != null) {
                SessionStore.setWebToken(data.data.loginDomain.token.accessTokenForWeb);
                SessionStore.setToken(data.data.loginDomain.token.accessToken);
                SessionStore.setRefreshToken(data.data.loginDomain.token.refreshToken);
                SessionStore.setExpireTime(data.data.loginDomain.token.refreshTokenExprTime);
                uploadWebToken(data.data.loginDomain.token.accessTokenForWeb);
            }
        }
    }

    /**
     * Fire-and-forget log call: the response is ignored and no result reaches the view.
     */
    private void uploadWebToken(String webTokenForWeb) {
        // the token value itself is never written to the remote log
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .uploadLog(new ReqUpLoadLog("1", "安卓--大众一家Bind成功webToken：" + (webTokenForWeb != null ? "***" : "null")))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<BaseResp>() {
                    @Override
                    public void accept(BaseResp baseResp) {

                    }
                }, new Consumer<Throwable>() {
                    // An error consumer is supplied, even though it is empty, so a failed upload
                    // does not fall through to RxJava's global error handler.
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }
}
