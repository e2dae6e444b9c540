package com.torberel.sc.avacar.trip;

import com.torberel.sc.avacar.trip.impl.TripResultCallback;
import com.torberel.sc.avacar.table.greendao.model.TripData;

import java.util.List;

/**
 * getAllTrips and deleteLocalTrip return without a callback; the other methods report only through
 * callbacks.
 */
public interface TripService {

    /**
     * Lists the trips of the user held in SessionStore, not of a passed id.
     */
    List<TripData> getAllTrips();

    /**
     * 查询行程列表
     * @param startTime
     * @param startName
     * @param destName
     * @param userId
     * @param callBack
     */
    void queryTrips(String startTime, String startName, String destName, String userId,
            TripListCallback callBack);

    /**
     * 查询行程列表
     * @param startTime
     * @param startName
     * @param destName
     * @param userId
     * @param callBack
     */
    void queryTripList(String startTime, String startName, String destName, String userId,
            TripListCallback callBack);

    /**
     * 查询行程详情
     * @param tripId
     * @param callback
     */
    void queryTripDetail(String tripId, TripDetailCallback callback);

    /**
     * 删除本地行程
     * @param tripData
     */
    void deleteLocalTrip(TripData tripData);

    /**
     * 删除远程行程
     * @param tripData
     * @param callback
     */
    void deleteRemoteTrip(TripData tripData, TripResultCallback callback);
}
