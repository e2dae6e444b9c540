/*
 * Sends the account and password as a ReqSvwLogin through the ServiceApi login call and relays the
 * outcome to a LoginCallback. The request is subscribed on the IO scheduler and observed on the
 * Android main thread, so callers may touch views inside either callback. A null callback is
 * allowed; the response or error is then dropped.
 */
package com.torberel.sc.avacar.ui.li.svwhome.login;

import io.reactivex.functions.Consumer;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqSvwLogin;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;

public class LoginRepository {

    /**
     * Exactly one of these methods is called per login request; onSuccess may receive whatever the
     * service deserialized, including a response whose data is null.
     */
    public interface LoginCallback {
        void onSuccess(RespLoginSvw respLoginSvw);

        void onFailure(Throwable throwable);
    }

    public void login(String account, String password, LoginCallback callback) {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .loginSvw(new ReqSvwLogin(account, password))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RespLoginSvw>() {
                    @Override
                    public void accept(RespLoginSvw respLoginSvw) {
                        if (callback != null) {
                            callback.onSuccess(respLoginSvw);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }
}
