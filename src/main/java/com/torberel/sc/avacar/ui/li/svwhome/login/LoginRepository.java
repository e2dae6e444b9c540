package com.torberel.sc.avacar.ui.li.svwhome.login;

import b.a.d.d_2;

import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqSvwLogin;
import com.torberel.sc.avacar.net.entity.resp.RespLoginSvw;

/**
 * Sends the account login request and reports the outcome through LoginCallback.
 */
public class LoginRepository {

    public interface LoginCallback {
        void onSuccess(RespLoginSvw respLoginSvw);

        void onFailure(Throwable throwable);
    }

    /**
     * A null callback is allowed; the response or error is then dropped. Results reach the caller
     * only through the two handlers below.
     */
    public void login(String account, String password, LoginCallback callback) {
        RetrofitClient.getInstance()
                .createService(ServiceApi.class)
                .loginSvw(new ReqSvwLogin(account, password))
                .b(b.a.g.a_2.b())
                .a(b.a.a.b.a_2.a())
                .a(new d_2<RespLoginSvw>() {
                    @Override
                    public void a(RespLoginSvw respLoginSvw) {
                        if (callback != null) {
                            callback.onSuccess(respLoginSvw);
                        }
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(throwable);
                        }
                    }
                });
    }
}
