/*
 * Declares the Retrofit calls for account verification: fetching a graphic code for a mobile
 * number, and posting SMS and graphic codes together for server validation. Each call returns its
 * parsed response in an RxJava Observable.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCReq;
import com.torberel.sc.avacar.net.entity.account.CheckVerifyAndGCResp;
import com.torberel.sc.avacar.net.entity.account.GraphicCodeResp;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both paths are also declared in ServiceApi and UserApi, which map the responses to other types.
 */
public interface AccountVerifyApi {
    /**
     * 校验验证码及图形验证码
     */
    @POST("api/v1/avacar-user/users/smsCodeValidate")
    public Observable<CheckVerifyAndGCResp> verifySmsCode(@Body CheckVerifyAndGCReq body);

    /**
     * 获取图形验证码
     *
     * @param mobile 用户手机号
     */
    @GET("api/v1/avacar-user/users/captcha")
    Observable<GraphicCodeResp> getGraphicCode(@Query("mobile") String mobile);
}
