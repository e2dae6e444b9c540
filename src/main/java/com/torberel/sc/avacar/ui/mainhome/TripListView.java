package com.torberel.sc.avacar.ui.mainhome;

import com.torberel.sc.avacar.netentity.RespQueryOneTrip;
import com.torberel.sc.avacar.net.entity.resp.RespQueryTripsPages;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.ui.ApiCallback;

import java.util.List;

/**
 * 行程列表视图接口。
 */
public interface TripListView extends ApiCallback {

    /**
     * 展示行程数据列表。
     *
     * @param tripList 行程数据列表
     */
    void showTripData(List<TripData> tripList);

    /**
     * 展示行程分页数据。
     *
     * @param tripList       行程数据列表
     * @param queryTripEntity 分页查询结果
     */
    void showTripDataPage(List<TripData> tripList, RespQueryTripsPages queryTripEntity);

    /**
     * 展示行程查询结果。
     *
     * @param queryTripEntity 行程查询结果
     */
    void showTripList(RespQueryTripsPages queryTripEntity);

    /**
     * 展示行程列表请求异常。
     *
     * @param tripList 当前行程数据列表
     * @param e        异常信息
     */
    void showTripError(List<TripData> tripList, Throwable e);

    /**
     * 追加行程数据列表。
     *
     * @param tripList        行程数据列表
     * @param queryTripEntity 分页查询结果
     */
    void appendTripData(List<TripData> tripList, RespQueryTripsPages queryTripEntity);

    /**
     * 展示单条行程详情。
     *
     * @param queryTripDetailEntity 行程详情数据
     */
    void showTripDetail(RespQueryOneTrip queryTripDetailEntity);

}
