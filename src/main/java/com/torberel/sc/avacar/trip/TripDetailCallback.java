/*
 * Receives one trip's detail response on success, or the error from fetching it.
 */
package com.torberel.sc.avacar.trip;

import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.callback.RespCallback;

public interface TripDetailCallback extends RespCallback {

    void onTripDetailLoaded(RespQueryOneTrip resp);
    void onError(Throwable e);
}
