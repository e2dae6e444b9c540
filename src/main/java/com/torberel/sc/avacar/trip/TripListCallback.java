package com.torberel.sc.avacar.trip;

import com.torberel.sc.avacar.net.entity.trip.QueryTripResp;
import com.torberel.sc.avacar.callback.RespCallback;

/**
 * Failed responses reach onResult from RespCallback; thrown errors reach onError.
 */
public interface TripListCallback extends RespCallback {

    void onTripListLoaded(QueryTripResp resp);
    void onError(Throwable e);
}
