/*
 * Waits two minutes after a trip or idle event before starting uploads. startTripTimer saves a
 * car-data snapshot for a non-empty trip id, then schedules CarDataUploader.startUpload after 120
 * s; stopTripTimer cancels that countdown. startIdleCountdown schedules TripUploader.startUpload
 * after 120 s, and stopIdleCountdown cancels it and resets TripUploader's success state.
 */
package com.torberel.sc.avacar.connectivity.upload;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TripTimer, schedules delayed timer tasks
 * that start the upload of car data and trips to the server
 */

public class TripTimer
{

    /**
     * Holds the trip countdown; tripTimer below holds the idle countdown.
     */
    private Timer dataTimer;
    private Timer tripTimer;

    public static TripTimer instance = new TripTimer();

    /**
     * start trip countdown
     */
    public void startTripTimer(String tripId, String vin)
    {
        startTripTimerAndUpload(tripId, vin);
    }

    /**
     * cancel trip countdown
     */
    public void stopTripTimer()
    {
        cancelTripTimer();
    }

    public void startIdleCountdown()
    {
        startIdleTimer();
    }

    public void stopIdleCountdown()
    {
        stopIdleTimer();
    }

    private void startIdleTimer()
    {
        Logger.debug("COUNT_TIMER", MyApplication.instance.getString(R.string.start_count_last_trip_time));
        tripTimer = new Timer();
        tripTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TripUploader.instance.startUpload();
            }
        }, 120 * 1000);
    }

    private void stopIdleTimer()
    {
        Logger.debug("COUNT_TIMER", MyApplication.instance.getString(R.string.cancle_count_last_trip_time));
        if (tripTimer != null)
        {
            tripTimer.cancel();
            tripTimer = null;
        }

        // Runs even when no idle timer was running.
        TripUploader.instance.resetUploadSuccess();
    }

    private void startTripTimerAndUpload(String tripId, String vin)
    {
        Logger.debug("COUNT_TIMER", MyApplication.instance.getString(R.string.start_count_last_trip_time));
        // With an empty trip id no snapshot is saved, but the upload is still scheduled so rows
        // already stored get sent.
        if (!Utils2.isEmpty(tripId))
            CarDataUploader.instance.recordTrip(tripId, vin);
        dataTimer = new Timer();
        dataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CarDataUploader.instance.startUpload();
            }
        }, 120 * 1000);
    }

    private void cancelTripTimer()
    {
        Logger.debug("COUNT_TIMER", MyApplication.instance.getString(R.string.cancle_count_last_trip_time));
        if (dataTimer != null)
        {
            dataTimer.cancel();
            dataTimer = null;
        }
    }
}
