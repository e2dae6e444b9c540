/*
 * Declares the trip operations a trip screen can request: loading trips for a month, with or
 * without a range, paged fetches, detail for one trip, and uploadTrip, which reports its outcome
 * through a callback.
 */
package com.torberel.sc.avacar.trip.presenter;

import com.torberel.sc.avacar.trip.impl.TripResultCallback;
import com.torberel.sc.avacar.table.greendao.model.TripData;

public interface TripPresenter {
    void loadTrips(String year, String month);
    void loadMonthlyTrips(String year, String month, String start, String end);
    void fetchTripPage(String date, String start, String pageSize, String pageIndex);

    void loadTripDetail(String uuid);
    void uploadTrip(TripData data, TripResultCallback callback);
}
