/*
 * Uploads locally stored trips that the server has not yet confirmed. startUpload starts an
 * UploadThread, which, while the network is available, queries pending trips (upload flag 0),
 * loads each trip's GPS points, fills in end position, duration and fuel, and then either marks
 * short trips as done or builds an encrypted request and posts it. A success response sets the
 * trip's flag to 1 in the database. The uploading and uploadSuccess fields are shared between the
 * upload thread, the database listeners and the RxJava io callbacks, and they decide when the
 * thread's loop ends.
 */
package com.torberel.sc.avacar.connectivity.upload;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.helper.SmoothDriveCalculator;
import com.torberel.sc.avacar.connectivity.helper.VehicleMaintenanceData;
import com.torberel.sc.avacar.connectivity.uds.UdsDataManager;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.ResponseErrorHandler;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.req.ReqUploadTrip;
import com.torberel.sc.avacar.net.entity.trip.UploadRouteReq;
import com.torberel.sc.avacar.table.greendao.listener.QueryLatLngMsgListener;
import com.torberel.sc.avacar.table.greendao.listener.QueryTripDataListener;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.AesEncryptor;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripUploader {

    /**
     * Single shared instance; every caller reaches the same throttle timestamp and thread through
     * it.
     */
    public static TripUploader instance = new TripUploader();
    private final String tag = "UPLOAD_TRIP";
    /**
     * Time of the last accepted start in milliseconds; 0 means no start yet, so the first call
     * always passes the two-minute throttle.
     */
    private long lastUploadTime = 0;
    private UploadThread uploadThread;
    /**
     * Loop condition of UploadThread; it is cleared when the query finds no pending trips, or
     * after a pass whose upload succeeded.
     */
    private boolean uploading = false;
    /**
     * Set only by the success callback in sendRoutes; startUpload and every failure path reset it
     * to false.
     */
    private boolean uploadSuccess = false;

    /**
     * A new thread starts only if none is alive and more than two minutes have passed since the
     * last accepted start. For example, with lastUploadTime 100000, a call at 200000 (difference
     * 100000 ms) is ignored, while a call at 230000 (130000 ms) starts an upload.
     */
    public void startUpload() {
        Logger.debug(tag, "upload trip called!");
        long startTime = System.currentTimeMillis();
        long curTime = startTime;
        Logger.debug(tag, "startTime： " + lastUploadTime + " curTime: " + curTime);
        // 发送请求的时间间隔

        if ((uploadThread == null || !uploadThread.isAlive())
                && (lastUploadTime == 0 || (curTime - lastUploadTime) > 2 * 60 * 1000)) {
            // The time is recorded before the thread starts, so a second call inside the window is
            // rejected even if the thread has already finished.
            lastUploadTime = curTime;
            uploading = true;
            uploadSuccess = false;
            uploadThread = new UploadThread();
            uploadThread.start();
        }
    }

    /**
     * Only clears the flag; a running thread keeps looping after its next sleep unless a later
     * upload succeeds again.
     */
    public void resetUploadSuccess() {
        uploadSuccess = false;
    }

    /**
     * 加载本地trip并上传
     */
    private void loadLocalTrips() {
        // The result arrives through the listener; an empty or null result clears uploading, which
        // ends the thread's loop after its current sleep.
        MyDBUtil.getInstance().queryAllTripDataByUploadFlag(SessionStore.getUserId(), 0, 0, new QueryTripDataListener.SimpleQueryTripDataListener() {

            public void success(List<TripData> dataList) {
                if (dataList == null || dataList.isEmpty()) {
                    uploading = false;
                    return;
                }

                Logger.debug(tag, "loadLocalTrip dataList: " + dataList);

                processTrips(dataList);
            }
        });
    }

    /**
     * 处理本地行程
     */

    private void processTrips(List<TripData> dataList) {
        Logger.debug(tag, "UPLOAD_TRIP dealTripDataList ");
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        for (int i = 0; i < dataList.size(); i++) {

            final TripData tripData = dataList.get(i);
            Logger.debug(tag, "tripData tripMileage: " + tripData.getTripMileage() + " " + tripData.getUploadFlag());
            // Points are queried per trip through a callback; a trip with no points is skipped and
            // keeps flag 0, so every pass queries it again.
            MyDBUtil.getInstance().queryAllLatLngMsgByTripId(tripData.getTripId(), new QueryLatLngMsgListener.SimpleQueryLatLngMsgListener() {
                @Override
                public void success(List<LatLngMsg> latLngMsgList) {
                    if (latLngMsgList == null || latLngMsgList.size() <= 0) {
                        return;
                    }
                    Logger.debug(tag, "LatLngMsgByTripId latLngMsgList：" + latLngMsgList.size());

                    // The last point defines the trip's end time and end position.
                    final LatLngMsg lastMsg = latLngMsgList.get(latLngMsgList.size() - 1);
                    tripData.setEndTime(lastMsg.getTime());
                    tripData.setEndLat(String.valueOf(lastMsg.getLat()));
                    tripData.setEndLon(String.valueOf(lastMsg.getLng()));

                    long startTime = tripData.getStartTime();
                    long lastMsgTime = lastMsg.getTime();
                    // When the end is not after the start, the last point's time is replaced in
                    // memory with the current time and used as the end time; the duration below
                    // still uses lastMsgTime, read before this change.
                    if ((tripData.getEndTime() - tripData.getStartTime()) <= 0) {
                        /** 当结束时间小于等于开始时间时默认取本地系统 */
                        latLngMsgList.get(latLngMsgList.size() - 1).setTime(System.currentTimeMillis());
                        tripData.setEndTime(latLngMsgList.get(latLngMsgList.size() - 1).getTime());
                    }

                    // Whole minutes with truncation: 150000 ms gives 150 s, which gives 2.
                    int duration = (int) ((lastMsgTime - startTime) / 1000 / 60);
                    tripData.setTripDuration(duration);

                    // A missing or non-positive consumption is replaced by 8, which the next line
                    // treats as a figure per 100 units of mileage.
                    if (tripData.getFuelConsumption() <= 0) {
                        tripData.setFuelConsumption(8);
                    }

                    // Total fuel is mileage × consumption / 100, passed to Utils2.roundDouble with
                    // precision 1; for example 12.3 × 8 / 100 = 0.984 before rounding.
                    tripData.setTripTotalOil(Utils2.roundDouble((tripData.getTripMileage() * tripData.getFuelConsumption() / 100), 1).doubleValue());

                    // The trip stays pending until the server confirms it in markTripsUploaded.
                    tripData.setUploadFlag(0);

                    {
                        // Start coordinates come from the first point; the end coordinates are
                        // written again from the last point.
                        LatLngMsg start = latLngMsgList.get(0);
                        tripData.setStartLat("" + start.getLat());
                        tripData.setStartLon("" + start.getLng());
                        tripData.setEndLat("" + latLngMsgList.get(latLngMsgList.size() - 1).getLat());
                        tripData.setEndLon("" + latLngMsgList.get(latLngMsgList.size() - 1).getLng());
                    }

                    /** trip结束2min才返回 */
                    long curMils = System.currentTimeMillis();
                    // Only trips whose last point is more than two minutes old are saved and
                    // processed, so a trip still being recorded waits for a later pass; a point 90
                    // s old is skipped.
                    if ((curMils - lastMsg.getTime()) > 2 * 60 * 1000) {
                        Logger.debug("MAIN_PAGE", "curMils - lastMsg.getTime(): " + (curMils - lastMsg.getTime()));
                        MyDBUtil.getInstance().insertOrReplace(tripData);
                        // Trips under 0.5 mileage are never sent; flag 1 keeps them out of later
                        // pending queries.
                        if (tripData.getTripMileage() >= 0.5) {
                            uploadTrip(tripData, latLngMsgList);
                        } else {
                            tripData.setUploadFlag(1);
                            MyDBUtil.getInstance().insertOrReplace(tripData);
                        }
                    }
                }
            });

        }
    }

    /**
     * 上传单个trip
     */

    private void uploadTrip(final TripData data, final List<LatLngMsg> latLngMsgList) {
        Logger.debug("MAIN_PAGE", "UPLOAD_TRIP TRIP_ID: " + data.getTripId());
        // Each trip produces exactly one request, so each upload call carries one trip.
        final List<ReqUploadTrip> requests = createRequests(data, latLngMsgList);

        uploadRoutes(requests);
    }


    /**
     * 从数据库组装请求数据
     */
    private List<ReqUploadTrip> createRequests(TripData data, List<LatLngMsg> latLngMsgList) {
        List<ReqUploadTrip> requests = new ArrayList<>();

        ReqUploadTrip request = new ReqUploadTrip();
        {
            fillRequest(data, request, latLngMsgList);
        }
        requests.add(request);

        return requests;
    }

    /**
     * 发送轨迹信息到服务器
     */
    public void uploadRoutes(List<ReqUploadTrip> requests) {
        sendRoutes(requests);
    }

    private void sendRoutes(List<ReqUploadTrip> requests) {
        // A null list is ignored; an empty list is still serialized and posted as an empty array.
        if (requests == null) {
            return;
        }

        Map<String, String> attributes = new HashMap<>();
        JsonArray jsonArray = new JsonArray();

        JsonArray jsonArray2 = new JsonArray();
        // Builds analytics attributes: trip ids and point counts as JSON arrays in request order,
        // skipping null entries.
        for (ReqUploadTrip request : requests) {
            if (request != null) {
                jsonArray.add(request.getId());
                if (request.getPoints() != null) {
                    jsonArray2.add("" + request.getPoints().size());
                }else{
                    jsonArray2.add("0");
                }
            }
        }

        attributes.put("ID", jsonArray.toString());
        attributes.put("pointCount", jsonArray2.toString());
        attributes.put("routeUpTime", DateFormatUtil.formatNow());
        // Event route_upload_01 is recorded before sending; route_upload_02 follows with isSuccess
        // 0 on success and 1 on any failure.
        EventTracker.getInstance().trackEventWithExtras("11",10,"route_upload_01",attributes);

        try {
            // The whole request list is serialized with nulls included; the date pattern applies
            // only to Date-typed fields.
            String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create().toJson(requests);

            final AesEncryptor encryptor = new AesEncryptor();
            // If serialization or encryption throws, the catch below only logs it, nothing is
            // posted and uploadSuccess keeps its value.
            final String encrypted = encryptor.encrypt(json);

            // Both the request and its callbacks run on the io scheduler, so the flags are written
            // off the upload thread.
            RetrofitClient.getInstance()
                    .createService(ServiceApi.class)
                    .uploadRoute(new UploadRouteReq(encrypted))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(respUploadTrip -> {
                        String msg= "trip size:"+requests.size();
                        try {
                            if(requests.size()>0){
                                msg+=",point size:"+requests.get(0).getPoints().size();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(requests.size()>0) {
                            msg += ",start time:" + requests.get(0).getStartTime() + ",id:" + requests.get(0).getId();
                        }

                        Logger.debug(tag, "toUploadTrip respUploadTrip: " + respUploadTrip.isSuccess() + " " + respUploadTrip.getErrorDesc());

                        if (respUploadTrip.isSuccess()) {
                            // Success: each trip is re-read from the database by id and flagged as
                            // uploaded.
                            markTripsUploaded(requests);
                            uploadSuccess = true;
                            Map<String, String> attributes2 = new HashMap<>();
                            attributes2.put("ID", jsonArray.toString());
                            attributes2.put("isSuccess",""+0);
                            EventTracker.getInstance().trackEventWithExtras("11",10,"route_upload_02",attributes2);

                        } else {
                            // The server refused the request; the trip keeps flag 0 and is sent
                            // again on the next pass.
                            ResponseErrorHandler.handleErrorCode(respUploadTrip.getErrorCode());
                            uploadSuccess = false;
                            Map<String, String> attributes2 = new HashMap<>();
                            attributes2.put("ID", jsonArray.toString());
                            attributes2.put("isSuccess",""+1);
                            attributes2.put("routeUpError",respUploadTrip.getErrorDesc());
                            EventTracker.getInstance().trackEventWithExtras("11",10,"route_upload_02",attributes2);
                        }
                    }, throwable -> {
                        // Transport or parsing errors leave the trip pending, like a refusal, and
                        // are reported with the exception message.
                        throwable.printStackTrace();
                        String msg="";
                        msg+="point size:"+requests.size();
                        if(requests.size()>0) {
                            msg += ",start time:" + requests.get(0).getStartTime() + ",id:" + requests.get(0).getId();
                        }
                        Logger.debug(tag, "UPLOAD_TRIP_ERROR: " + throwable);
                        uploadSuccess = false;
                        Map<String, String> attributes2 = new HashMap<>();
                        attributes2.put("ID", jsonArray.toString());
                        attributes2.put("routeUpError",throwable.getMessage());
                        attributes2.put("isSuccess",""+1);
                        EventTracker.getInstance().trackEventWithExtras("11",10,"route_upload_02",attributes2);
                    });

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "encrypt UPLOAD_TRIP_ERROR: " + e);

        }
    }


    /**
     * 转换为发送请求 bean
     */
    private void fillRequest(TripData data, ReqUploadTrip request, List<LatLngMsg> latLngMsgList) {
        Logger.debug(tag, "converToReqTripEntity...");
        try {
            // Numeric values are sent as strings, except the score, count and speed fields filled
            // from the statistics.
            request.setId(data.getTripId());
            request.setMileage("" + Utils2.roundDouble(data.getTripMileage(), 1).doubleValue());
            long startTime = data.getStartTime();
            long endTime = data.getEndTime();
            // Whole minutes between start and end; for example, 1500000 ms gives 25.
            long Minutes = (endTime - startTime) / 1000 / 60;
            request.setDrivingTime("" + Minutes);
            request.setAvgFuel("" + data.getFuelConsumption());
            request.setAllFuel("" + data.getTripTotalOil());
            request.setStartLat(data.getStartLat());
            request.setStartLon(data.getStartLon());
            request.setEndLat(data.getEndLat());
            request.setEndLon(data.getEndLon());
            // The vehicle id comes from the current session, not from the stored trip.
            request.setVehicleId(SessionStore.getVin());
            request.setStartTime(data.getStartTime() + "");
            request.setEndTime(data.getEndTime() + "");
            request.setPoints(buildPoints(latLngMsgList));

            // Maintenance values are sent only when they differ from INVALID_VALUE; the int cast
            // drops any fraction.
            if (data.getNextServiceTime() != VehicleMaintenanceData.INVALID_VALUE) {
                request.setMaxDaysToNextService(String.valueOf((int) data.getNextServiceTime()));
            }

            if (data.getNextServiceMileage() != VehicleMaintenanceData.INVALID_VALUE) {
                request.setMaxMilageToNextService(String.valueOf((int) data.getNextServiceMileage()));
            }

            // The status codes are gathered at upload time, not at trip time.
            String status = getStatusCode();
            request.setStatusCode(status);

            // Score, count and speed fields are filled only when a statistics row exists;
            // otherwise they keep the request's defaults.
            TripStatistic tripStatistic = MyDBUtil.getInstance().getStatisticsForTrip(data.getTripId());
            if (tripStatistic != null) {
                Logger.debug(tag, "tripStatistic != null...");

                // The aggregated score is computed and saved back before its results are read.
                SmoothDriveCalculator.aggregateScore(tripStatistic);
                MyDBUtil.getInstance().insertOrReplace(tripStatistic);

                request.setDriveScore(tripStatistic.getAggregatedResult());
                request.setTurnSpeed(tripStatistic.getRpmResult());
                request.setSpeedUp(tripStatistic.getAccelerationResult());
                request.setBrake(tripStatistic.getBrakeResult());
                request.setVehicleSpeed(tripStatistic.getSpeedResult());
                request.setCoolant(tripStatistic.getCoolantResult());

                request.setUrgentSpeedUp((int) tripStatistic.getAccelerationNegativeCount());
                request.setUrgentBrake((int) tripStatistic.getBrakeNegativeCount());

                // Highest point speed; starting at 0 means a trip with no positive speeds reports
                // 0.
                double maxSpeed = 0;
                for (int j = 0; j < latLngMsgList.size(); j++) {
                    if (latLngMsgList.get(j).getSpeed() > maxSpeed) {
                        double speed = latLngMsgList.get(j).getSpeed();
                        maxSpeed = speed;
                    }
                }

                request.setMaxSpeed((int) maxSpeed);
                // Rounded mileage × 60 / whole minutes, in integer division; for example, 12.6
                // rounds to 13 and with 25 minutes gives 780 / 25 = 31. Under one minute the value
                // stays 1.
                long avgSpeed = 1;
                if ((endTime - startTime) / 1000 / 60 > 0) {
                    avgSpeed = (Math.round(data.getTripMileage()) * 60) / ((endTime - startTime) / 1000 / 60);
                }

                request.setAvgSpeed(avgSpeed);
                Logger.debug(tag, "tripStatistic: " + tripStatistic.toString() + " maxSpeed: " + maxSpeed + " avgSpeed: " + avgSpeed);
            }

        } catch (Exception e) {
            // Any exception is only printed, so the request is still sent with whatever fields
            // were set before it.
            e.printStackTrace();
        }
    }

    /**
     * Joins the keys whose value is positive, each followed by a comma; for example {3:1, 7:0,
     * 9:2} gives "3,9,". The order follows the map's iteration order, and the result is empty when
     * no value is positive.
     */
    private String getStatusCode() {
        String status = "";

        final Map<Integer, Integer> values = UdsDataManager.INSTANCE.getCopiedValues();
        for (Map.Entry<Integer, Integer> entry : values.entrySet()) {
            if (entry.getValue() > 0) {
                status += entry.getKey() + ",";
            }
        }

        Logger.debug(tag, "getStatusCode result: " + status);

        return status;
    }

    /**
     * Only latitude and longitude are copied, as strings, in the order of the stored points.
     */
    private List<ReqUploadTrip.PointsBean> buildPoints(List<LatLngMsg> latLngMsgList) {
        List<ReqUploadTrip.PointsBean> pointsBeans = new ArrayList<>();

        for (int i = 0; i < latLngMsgList.size(); i++) {
            final ReqUploadTrip.PointsBean bean = new ReqUploadTrip.PointsBean();
            bean.setLat("" + latLngMsgList.get(i).getLat());
            bean.setLon("" + latLngMsgList.get(i).getLng());

            pointsBeans.add(bean);
        }
        return pointsBeans;
    }

    /**
     * Ids with no matching database row are skipped.
     */
    private void markTripsUploaded(List<ReqUploadTrip> requests) {
        for (int i = 0; i < requests.size(); i++) {
            final TripData tripData = MyDBUtil.getInstance().queryFirstTripDataByTripId(requests.get(i).getId());
            if (tripData != null) {
                tripData.setUploadFlag(1);
                MyDBUtil.getInstance().insertOrReplace(tripData);
            }
        }
    }

    /**
     * Polls until uploading is false: when online it runs one pass and waits a minute; when
     * offline it checks again every 10 s.
     */
    class UploadThread extends Thread {
        @Override
        public void run() {
            while (uploading) {
                Logger.debug(tag, "UploadTripTask running");
                if (NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)) {
                    Logger.debug(tag, "UPLOAD_TRIP isNetConnected ");
                    loadLocalTrips();
                    try {
                        // The sleep gives the asynchronous queries and upload time to finish
                        // before uploadSuccess is checked.
                        Thread.sleep(1 * 60 * 1000);
                    } catch (InterruptedException e) {
                        // An interruption is only printed; the loop goes on.
                        e.printStackTrace();
                    }

                    // One successful upload ends the loop, even if other trips in the same pass
                    // failed; they wait for the next startUpload.
                    if (uploadSuccess) {
                        uploading = false;
                    }

                } else {
                    Logger.debug(tag, "UPLOAD_TRIP Net not Connected ");
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
