/*
 * Adds up the distance driven in the current trip, in kilometres, by sampling vehicle speed once
 * per second. subscribe() registers it with TripTracker. A trip start or resume seeds the total
 * from the stored TripData mileage and starts a Timer running SpeedSampler; a trip end cancels
 * that timer. Each sample integrates speed over one second with the trapezoid rule and adds the
 * result under lock. The same lock also guards the timer fields and reads of the total.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive;

import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.util.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TripDistanceTracker implements TripTracker.TripListener {

    private static final String TAG = TripDistanceTracker.class.getSimpleName();

    public static TripDistanceTracker INSTANCE = new TripDistanceTracker();
    private AtomicBoolean monitoring;
    /**
     * In kilometres. It is written by the timer thread and by the trip callbacks, so every access
     * goes through lock.
     */
    private double tripMileage;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The previous sample in metres per second, not km/h. It is reset to 0 on start and resume, so
     * the first interval averages up from standstill: at a steady 36 km/h the first second adds 5
     * m instead of 10 m.
     */
    private double lastSpeed;
    private final Object lock;

    private TripDistanceTracker() {
        monitoring = new AtomicBoolean(false);
        tripMileage = 0;
        lastSpeed = 0;
        lock = new Object();
    }

    public void subscribe() {
        Logger.info(TAG, "subscribing to TripRecognizer");
        TripTracker.INSTANCE.addListener(this);
    }

    @Override
    public void onTripStarted(TripData tripData) {
        synchronized (lock) {
            tripMileage = tripData.getTripMileage();
        }
        Logger.debug(TAG, "onTripStarted TripMileage: " + tripMileage);
        lastSpeed = 0;
        startMonitoring();
    }

    @Override
    public void onTripResumed(TripData tripData) {
        lastSpeed = 0;
        synchronized (lock) {
            tripMileage = tripData.getTripMileage();
        }
        Logger.debug(TAG, "onTripResumed TripMileage: " + tripMileage);
        startMonitoring();
    }

    @Override
    public void onTripEnded(TripData tripData) {
        // Stop sampling but keep the accumulated mileage.
        Logger.info(TAG, "onTripPaused in the speed observer");
        stopMonitoring();
    }

    public double getTripMileage() {
        synchronized (lock) {
            return tripMileage;
        }
    }

    /**
     * Zeroes the total without touching the timer. If sampling is running, it keeps adding from 0,
     * and the next start or resume overwrites the total from TripData.
     */
    public void clearDistance() {
        Logger.debug(TAG, "clearDistance...");
        synchronized (lock) {
            tripMileage = 0;
        }
    }

    private class SpeedSampler extends TimerTask {

        @Override
        public void run() {
            try {
                Map<Integer, ElementDataObject> signalValues = ContinuousDataReader.instance.getSignalValues();
                ElementDataObject speedSignal = signalValues.get(ObdParameters.SpeedSignal.SELF.getValue());
                TypedDataElement speedValue = speedSignal.getElement2(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue());
                // A missing speed element or a null value counts as 0 km/h. A missing speed signal
                // object throws; the catch below then skips that sample, and lastSpeed keeps its
                // old value.
                double speed = speedValue == null || speedValue.getDoubleValue() == null ? 0 : speedValue.getDoubleValue();
                // km/h to m/s, then trapezoidal integration over the 1 s sampling interval
                double speed2 = 0.27777777777778 * speed;
                double deltaTime = 1.0;
                // Example: a previous speed of 10 m/s and a current 72 km/h (20 m/s) give
                // (10+20)/2 × 1 = 15 m, which adds 0.015 km. The fixed 1 s step matches the timer
                // period.
                double distance = ((lastSpeed + speed2) / 2.0) * deltaTime;
                double deltaDistanceKm = distance / 1000.0;
                synchronized (lock) {
                    tripMileage += deltaDistanceKm;
                    Logger.debug(TAG, "currentTripDistance: " + tripMileage + " deltaDistanceKm: " + deltaDistanceKm + " " + (tripMileage > 0));
                }
                lastSpeed = speed2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startMonitoring() {
        synchronized (lock) {
            Logger.info(TAG, "Start monitoring the speed");
            // Cancels any running timer first, so repeated start or resume calls never leave two
            // samplers adding to the total. The lock is reentrant, so the nested synchronized
            // block in stopMonitoring does not block.
            stopMonitoring();
            timer = new Timer();
            timerTask = new SpeedSampler();
            long interval = 1000;
            // A delay of 0 takes the first sample at once. With fixed-rate scheduling, late runs
            // execute in quick succession to catch up, and each still counts as one second.
            timer.scheduleAtFixedRate(timerTask, 0, interval);
            monitoring.set(true);
        }
    }

    private void stopMonitoring() {
        synchronized (lock) {
            Logger.info(TAG, "stop monitoring the speed");
            if (timer != null && timerTask != null) {
                // Cancelling stops future runs only. A sample that is already executing still
                // finishes and may add its last increment.
                timerTask.cancel();
                timer.cancel();
                timer.purge();
            }
            timerTask = null;
            timer = null;
            monitoring.set(false);
        }
    }

}
