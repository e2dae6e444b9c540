/*
 * Saves the last parking position and uploads it to the server. recordLastPark stores a LastPark
 * row with upload flag 0. uploadLastPark clears the pause and, unless an upload is in flight,
 * calls tryUploadNext. tryUploadNext fetches one row for the current user and sends it. Success
 * sets the row's flag to 1 and saves it. A network error retries at once up to a limit. No network
 * rechecks every 30 s on a main-looper Handler. Each step reports an event through EventTracker.
 */
package com.torberel.sc.avacar.connectivity.upload;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.net.api.ServiceApi;
import com.torberel.sc.avacar.net.config.RetrofitClient;
import com.torberel.sc.avacar.net.entity.trip.UploadLastParkReq;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.NetworkUtil;
import com.torberel.sc.avacar.util.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload the last park position to server
 */

public class LastParkUploader {
    private final String logTag = "UPLOAD_LASTPARK";
    public static LastParkUploader instance = new LastParkUploader();
    /**
     * Runs delayed rechecks on the main looper; uploadLastPark clears its pending posts so only
     * one delayed chain exists.
     */
    private Handler handler;
    /**
     * Counted before each request and reset on success, on no network, and after the limit; with
     * maxRetries 6 and a ">" test, the counts run 1 to 7, so seven requests are sent, and the
     * eighth call sees 7 > 6 and stops.
     */
    private int retryCount = 0;
    private final int maxRetries=6;

    /**
     * Set and cleared from main-thread callbacks and read in the synchronized uploadLastPark.
     */
    private static volatile boolean uploading = false;
    /**
     * Checked only at the start of tryUploadNext, so a request already sent still completes.
     */
    private boolean paused; /* 暂停上传 */

    private LastParkUploader(){
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 暂停上传
     */
    public void pause(){
        paused = true;
    }

    private long lastStartTime = 0;
    public synchronized void uploadLastPark() {
        // Cleared first, so calling this after pause resumes uploads.
        paused = false;
        Logger.debug(logTag, "uploadLastPark called!");

        //check if we're already running and abort if we are
        long curTime = System.currentTimeMillis();
        Logger.debug(logTag, "startTime： " + lastStartTime + " curTime: " + curTime);
        if (uploading == true)
            return;
        // Drops pending 30 s rechecks so this call does not start a second chain.
        handler.removeCallbacksAndMessages(null);
        tryUploadNext();
    }

    private void tryUploadNext(){
        if(paused)
            return;
        // Set before the database read so an overlapping uploadLastPark call returns early.
        uploading = true;
        final LastPark lastPark = MyDBUtil
                .getInstance().getLastParkByUserId(SessionStore.getUserId(), 1);
        if(lastPark==null){
            uploading = false;
            return;
        }
        Map<String,String> exceptionLog = new HashMap<>();
        exceptionLog.put("point", "["+lastPark.getLat()+","+lastPark.getLon()+"]");
        exceptionLog.put("lastParkUpTime", DateFormatUtil.formatNow());
        // Reported on every attempt, including retries and offline checks.
        EventTracker.getInstance().trackEventWithExtras("14", 11, "last_park_02", exceptionLog);
        if (NetworkUtil.getInstance().isNetworkAvailable(MyApplication.instance)){
            if(retryCount>maxRetries){
                uploading = false;
                retryCount = 0;
                return;
            }
            uploading = true;
            retryCount++;
            RetrofitClient
                    .getInstance()
                    .createService(ServiceApi.class)
                    .uploadLastPark(new UploadLastParkReq(
                            lastPark.getLon(), lastPark.getLat(), lastPark.getStopTime()))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(respUploadTrip -> {
                        // Success or server failure ends the chain: one row per call, and a
                        // server-side failure is not retried until uploadLastPark runs again.
                        uploading = false;
                        Logger.debug("UPLOAD_LAST_PARK", "toUploadLastTrip respUploadTrip: " + respUploadTrip.isSuccess() + " " + respUploadTrip.getErrorDesc());
                        if (respUploadTrip.isSuccess()) {
                            retryCount=0;
                            lastPark.setUploadFlag(1);
                            MyDBUtil.getInstance().insertOrReplace(lastPark);
                            Map<String,String> resultLog = new HashMap<>();
                            resultLog.put("isSuccess", "0");
                            resultLog.put("lastParkUpTime", DateFormatUtil.formatNow());
                            EventTracker.getInstance().trackEventWithExtras("14", 11, "last_park_03", resultLog);
                        } else {
                            Map<String,String> resultLog = new HashMap<>();
                            resultLog.put("isSuccess", "1");
                            resultLog.put("lastParkUpTime", DateFormatUtil.formatNow());
                            resultLog.put("error", respUploadTrip.getErrorDesc());
                            EventTracker.getInstance().trackEventWithExtras("14", 11, "last_park_03", resultLog);
                        }
                    }, throwable -> {
                        // The flag is cleared before the retry so tryUploadNext can send again;
                        // retryCount caps the chain.
                        uploading = false;
                        tryUploadNext();
                        throwable.printStackTrace();
                        Logger.debug("UPLOAD_LAST_PARK", "UPLOAD_LAST_PARK_ERROR: " + throwable);
                        Map<String,String> resultLog = new HashMap<>();
                        resultLog.put("isSuccess", "1");
                        resultLog.put("lastParkUpTime", DateFormatUtil.formatNow());
                        resultLog.put("error", throwable.getMessage());
                        EventTracker.getInstance().trackEventWithExtras("14", 11, "last_park_03", resultLog);
                    });
        }else {
            // Offline time does not count toward retries; this rechecks every 30 s while there is
            // no network and no pause.
            uploading = false;
            retryCount = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryUploadNext();
                }
            }, 30*1000);
        }
    }

    /**
     * 保存新的最后停车点
     */
    public void recordLastPark(Location location) {
        LastPark lastPark = new LastPark();
        lastPark.setUserId(SessionStore.getUserId());
        lastPark.setLat(location.getLatitude());
        lastPark.setLon(location.getLongitude());
        // Location.getTime is the fix time in UTC milliseconds, so the stop time is when the fix
        // was taken, not when the row was saved.
        lastPark.setStopTime(location.getTime());
        lastPark.setUploadFlag(0);

        MyDBUtil.getInstance().insertOrReplace(lastPark);
        EventTracker.getInstance().trackEventWithExtras("14", 11, "last_park_01", null);
    }
}
