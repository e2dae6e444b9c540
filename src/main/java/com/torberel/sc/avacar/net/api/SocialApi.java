/*
 * Declares one Retrofit GET that loads the social initialization data as an RxJava Observable.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.social.SocialResp;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface SocialApi {
    /**
     * 获取社交初始化数据
     */
    @GET("api/v1/avacar-vehicle-drive/social/init")
    Observable<SocialResp> initSocial();
}
