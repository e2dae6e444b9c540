/*
 * Declares the Retrofit calls for trips: a paged catalog filtered by year and month, and the
 * detail of one trip looked up by route id.
 */
package com.torberel.sc.avacar.net.api;

import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TripApi {
    /**
     * 获取行程目录
     */
    @GET("api/v1/avacar-vehicle-drive/vehicle/route-catalog")
    Observable<RespQueryTripsPages> getTripCatalog(@Query("year") String year, @Query("month") String month,
                                             @Query("pageIndex") String pageIndex, @Query("pageSize") String pageSize);

    /**
     * routeId is URL-encoded into the path. The catalog path above is the same one
     * ServiceApi.getLastTrips uses.
     */
    @GET("api/v1/avacar-vehicle-drive/vehicle/route/{routeId}")
    Observable<RespQueryOneTrip> getTripDetail(@Path("routeId") String routeId);
}
