/*
 * Receives a page of trips from a successful list query, or the request's error.
 */
package com.torberel.sc.avacar.trip;

import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.callback.RespCallback;

public interface TripListCallback extends RespCallback {

    void onTripListLoaded(RespQueryTripsPages resp);
    void onError(Throwable e);
}
