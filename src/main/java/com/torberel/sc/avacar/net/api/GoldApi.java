/*
 * Declares the Retrofit calls for gold and medals: fetching a client secret key, checking and
 * performing a sign-in for a user at a given time, activating a medal, listing gold details,
 * counting medals by phone and reporting a dialog visit. Each method only describes a request.
 * Retrofit generates the implementation, and the returned RxJava Observable carries the parsed
 * response body.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.req.ReqGetUserGoldInfo;
import com.torberel.sc.avacar.net.entity.resp.ResGetSecreKet;
import com.torberel.sc.avacar.net.entity.resp.ResSign;
import com.torberel.sc.avacar.net.entity.resp.RespGetHonner;
import com.torberel.sc.avacar.net.entity.resp.RespMyGold;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit URL-encodes path values such as userId and signTime before placing them into the path,
 * and leaves out any query parameter whose value is null. Method calls without a body parameter,
 * such as getClientSecretKey, send an empty POST body.
 */
public interface GoldApi {
    /**
     * 获取密钥
     */
    @POST("api/v1/avacar-dasp-collection/datas/actions/getClientSecretKey")
    Observable<ResGetSecreKet> getClientSecretKey();

    /**
     * 签到
     *
     * @param userId   用户id
     * @param signTime 签到时间
     */
    @PUT("api/v1/avacar-ops/user/signIn/{userId}/{signTime}")
    Observable<ResSign> signIn(@Path("userId") String userId, @Path("signTime") String signTime);

    /**
     * 签到校验
     *
     * @param userId   用户id
     * @param signTime 签到时间
     */
    @GET("api/v1/avacar-ops/user/checkSignIn/{userId}/{signTime}")
    Observable<ResSign> checkSignIn(@Path("userId") String userId, @Path("signTime") String signTime);

    /**
     * 激活奖章
     */
    @POST("api/v1/avacar-ops/medal/activationMedal")
    Observable<BaseResp> activateMedal(@Query("userId") String userId, @Query("medalId") String medalId);


    /**
     * 获取金币明细
     */
    @POST("api/v1/avacar-ops/user/getGoldDetail")
    Observable<RespMyGold> getGoldDetail(@Body ReqGetUserGoldInfo request);


    /**
     * 获取奖章数量
     */
    @GET("api/v1/avacar-ops/medal/medalAmount/{phone}")
    Observable<RespGetHonner> getMedalAmount(@Path("phone") String mobile);

    /**
     * 上报弹窗访问
     */
    @PUT("api/v1/avacar-ops/dialog/getVisits")
    Observable<Object> getDialogVisits(@Query("diaId") int diaId, @Query("diaType") int diaType);

}
