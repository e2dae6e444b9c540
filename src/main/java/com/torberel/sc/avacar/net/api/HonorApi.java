/*
 * Declares the Retrofit calls for honors: a paged milestone query, clearing new-honor hints with a
 * request body, and fetching the full honor detail, each as an RxJava Observable.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.honer.HonerAllResp;
import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;
import com.torberel.sc.avacar.net.entity.honer.HonerReadReq;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * pageIndex and pageSize are strings passed as query values unchanged. A null value drops that
 * parameter from the URL.
 */
public interface HonorApi {
    /**
     * 获取里程碑详细信息
     */
    @GET("api/v1/avacar-vehicle-drive/honor/milestone")
    Observable<HonerDetailResp> getHonorMilestones(@Query("pageIndex") String pageIndex, @Query("pageSize") String pageSize);

    /**
     * 清除新荣耀提示
     */
    @POST("api/v1/avacar-vehicle-drive/honor/hintsClean")
    Observable<CommonResp> cleanHonorHints(@Body HonerReadReq reqBody);

    /**
     * 获取我的荣耀
     */
    @GET("api/v1/avacar-vehicle-drive/honor/detail")
    Observable<HonerAllResp> getHonorDetail();

}
