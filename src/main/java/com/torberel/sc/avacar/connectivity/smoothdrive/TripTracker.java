/*
 * Follows one driving trip at a time through a small state machine fed by vehicle connection
 * callbacks and live signal data. onConfigured either resumes the user's most recent stored trip,
 * if it ended under two minutes ago, as PAUSED, or creates and persists a new trip in state NONE.
 * onSignalData moves a NONE or PAUSED trip to ACTIVE once vehicle speed reaches 1. onDisconnected
 * then completes end location, mileage and duration, saves the trip, starts the trip timers and
 * parks the state in WAITING_FOR_DATA. activeTrip, state and lastStartTime are shared by these
 * callbacks, and nothing arrives until subscribe has registered the tracker.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive;

import android.location.Location;

import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.connectivity.upload.LastParkUploader;
import com.torberel.sc.avacar.connectivity.upload.TripTimer;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.holders.IntBox;
import com.torberel.sc.avacar.monitor.DriveMonitor;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.table.greendao.model.LastPark;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TripTracker implements ContinuousDataReader.DataCallback, VehicleManager.VehicleStateListener {
    public static final String TAG = TripTracker.class.getSimpleName();
    /**
     * Single shared instance; the private constructor keeps others from being created.
     */
    public static TripTracker INSTANCE = new TripTracker();

    private final Object lock = new Object();
    private TripData activeTrip;
    private TripState state = TripState.NONE;
    /**
     * The list is synchronized, but iterating it is not, so every loop over it below holds the
     * list's own lock.
     */
    private final List<TripListener> listeners = Collections.synchronizedList(new ArrayList<TripListener>());
    /**
     * Time of the latest start or resume; onDisconnected adds the time since then to the stored
     * duration.
     */
    private long lastStartTime;
    private long lastStopTime;

    /**
     * Makes the disconnect side effects (status events, DriveMonitor stop, last-park upload) run
     * once per connection: set after the first disconnect, cleared again by onConfigured.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(false);

    /**
     * NONE means a trip exists but has not moved yet, PAUSED means a resumed trip awaiting motion,
     * and WAITING_FOR_DATA is entered after an active trip is saved on disconnect.
     */
    public enum TripState {
        NONE,
        ACTIVE,
        PAUSED,
        WAITING_FOR_DATA
    }

    private TripTracker() {
    }

    public void subscribe() {
        Logger.debug(TAG, "subscribing to ContinuousDataReader and VehicleManager");
        ContinuousDataReader.instance.addListener(this);
        VehicleManager.instance.addListener(this);
    }

    @Override
    public void onConfigured() {
        // Re-arms the one-time disconnect handling and cancels timers that a previous disconnect
        // started.
        disconnecting.set(false);
        TripTimer.instance.stopTripTimer();
        TripTimer.instance.stopIdleCountdown();
        Logger.info(TAG, "onVehicleConnected...");
        EventBus.getDefault().postSticky(new IntBox(6));
        // Must run before the null check below, because it is what sets or clears activeTrip from
        // the stored trips.
        finishStaleTrip();
        if (activeTrip != null) {
            // A resumed trip keeps its original start; PAUSED makes the next speed sample resume
            // it instead of restarting it.
            state = TripState.PAUSED;
        } else {
            Logger.info(TAG, "There were no active trips, starting new one");
            // The new trip is stored right away with start and end both set to now; state NONE
            // lets onSignalData set the real start at first movement.
            activeTrip = createTrip();
            state = TripState.NONE;
            MyDBUtil.getInstance().insertOrReplace(activeTrip);
        }
    }

    @Override
    public void onDisconnected() {
        // Analytics dimensions always carry vin and end time; route, distance and duration are
        // added only when a trip exists.
        Map<String, String> dims = new HashMap<String, String>();
        dims.put("vin", SessionStore.getVin());
        dims.put("endTime", DateFormatUtil.formatNow());
        if (activeTrip != null) {
            dims.put("routeId", activeTrip.getTripId());
            dims.put("distance", activeTrip.getTripMileage() + "");
            dims.put("duration", activeTrip.getTripDuration() + "");
        }
        EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_04", dims);

        Logger.info(TAG, "onVehicleDisconnected...");
        if (!disconnecting.get()) {
            if (activeTrip == null) {
                EventBus.getDefault().postSticky(new IntBox(5));
            } else {
                // The sticky status event depends on whether the trip covered any distance; a
                // missing trip counts like a zero-mileage one.
                if (activeTrip.getTripMileage() > 0) {
                    EventBus.getDefault().postSticky(new IntBox(4));
                } else {
                    EventBus.getDefault().postSticky(new IntBox(5));
                }
            }
            DriveMonitor.getInstance().stop();
            Location lastLocation = LocationTracker.instance.getLastLocation();
            // A last park position is recorded, uploaded and posted only for a trip with distance
            // and a known last location.
            if (activeTrip != null && lastLocation != null && activeTrip.getTripMileage() > 0) {
                LastParkUploader.instance.recordLastPark(lastLocation);
                LastParkUploader.instance.uploadLastPark();
                LastPark lastPark = new LastPark();
                lastPark.setLat(lastLocation.getLatitude());
                lastPark.setLon(lastLocation.getLongitude());
                lastPark.setStopTime(lastLocation.getTime());
                EventBus.getDefault().post(new IndexedPayload(4, 0, lastPark));
            }
            disconnecting.set(true);
        }
        Logger.debug(TAG, "stopTracking()");
        // Becomes the trip's end time below.
        lastStopTime = System.currentTimeMillis();
        // A second disconnect while already waiting leaves the trip untouched, so its duration is
        // not added twice.
        if (state == TripState.WAITING_FOR_DATA) {
            Logger.info(TAG, "Awaiting state, leave..");
        } else if (state == TripState.ACTIVE && activeTrip != null) {
            state = TripState.WAITING_FOR_DATA;

            Logger.info(TAG, "Save paused activeTrip to DB....");
            activeTrip.setEndTime(lastStopTime);
            // End coordinates come from a valid GPS fix, else from the trip's last stored
            // measurement, else the previous end values stay.
            Location validLocation = LocationTracker.instance.getValidLocation();
            if (validLocation != null) {
                Logger.debug(TAG, "GPS available for the Trip end, will save!");
                activeTrip.setEndLat("" + validLocation.getLatitude());
                activeTrip.setEndLon("" + validLocation.getLongitude());
            } else {
                SmoothDriveMeasurement measurement = MyDBUtil.getInstance().getLastMeasurementsForTrip(activeTrip.getTripId());
                Logger.debug(TAG, "No location data for the trip end, use last smooth drive measurement");
                if (measurement != null) {
                    activeTrip.setEndLat("" + measurement.getLatitude());
                    activeTrip.setEndLon("" + measurement.getLongitude());
                }
            }
            double currentDistance = TripDistanceTracker.INSTANCE.getTripMileage();
            // Taking the larger value keeps the mileage already stored for a resumed trip from
            // dropping to a smaller live figure.
            currentDistance = Math.max(currentDistance, activeTrip.getTripMileage());

            if (currentDistance == 0.0) {
                // Fallback that integrates speed over time, charging each sample's speed to the
                // interval before it; an hour is 3,600,000 ms, so two samples 60,000 ms apart with
                // a later speed of 60 add 60000 × 60 / 3600000 = 1.0.
                List<SmoothDriveMeasurement> measurements = MyDBUtil.getInstance().getMeasurementsForTrip(activeTrip.getTripId());
                Logger.debug(TAG, "currentDistance == 0 measurements: " + (measurements != null ? measurements.size() : 0));

                SmoothDriveMeasurement previous = null;
                for (SmoothDriveMeasurement measurement : measurements) {
                    if (previous != null) {
                        currentDistance += ((((measurement.getTimestamp() - previous.getTimestamp()) * measurement.getSpeed()) / (3600000.0)));
                        Logger.debug(TAG, "currentDistance == 0 measurements: " + measurement.getSpeed() + " distance: " + currentDistance);
                    }
                    previous = measurement;
                }
            }


            activeTrip.setTripMileage(currentDistance);
            Logger.debug(TAG, "Current trip distance: " + activeTrip.getTripMileage());
            long currentDuration = activeTrip.getTripDuration();
            // Example: 300 s stored and lastStartTime 90,500 ms ago gives 300 + 90 = 390 s, since
            // integer division drops the spare 500 ms.
            long addDuration = System.currentTimeMillis() - lastStartTime;
            if (addDuration > 0) {
                // stored duration is in seconds, the added interval in milliseconds
                activeTrip.setTripDuration((int) (currentDuration + addDuration / 1000));
            }
            Logger.debug(TAG, "Updating trip on vehicle disconnect: " + activeTrip.getId());
            MyDBUtil.getInstance().insertOrReplace(activeTrip);
            if (activeTrip != null) {
                if (!Utils2.isEmpty(activeTrip.getTripId())) {
                    // Timers start only for a trip with a non-empty id; onConfigured stops both
                    // again if the vehicle reconnects.
                    TripTimer.instance.startTripTimer(activeTrip.getTripId(), SessionStore.getVin());
                    TripTimer.instance.startIdleCountdown();
                }
            }
            // The live distance restarts at zero for the next segment; the total so far is kept in
            // the stored mileage and restored through the max above.
            TripDistanceTracker.INSTANCE.clearDistance();

            notifyTripEnded(activeTrip);
        } else {
            // Reached for a missing trip and also for states NONE and PAUSED; the in-memory trip
            // is dropped while its stored row stays as last saved.
            Logger.warn(TAG, "trip was null. Cannot end trip");
            resetTrip();
        }
    }

    /**
     * Looks at the first row the query returns for the current user: if its end time is under
     * 120,000 ms old the trip is resumed with end time now, otherwise activeTrip is cleared.
     * Example: ended 90 s ago resumes, ended 150 s ago does not. With no rows, activeTrip keeps
     * whatever it held before.
     */
    private void finishStaleTrip() {
        List<TripData> tripDatas = MyDBUtil.getInstance().queryAllTripDataByUserId(SessionStore.getUserId(), 1);
        if (tripDatas != null && tripDatas.size() > 0) {
            TripData data = tripDatas.get(0);
            long endTime = data.getEndTime();
            long nowtime = System.currentTimeMillis();
            Logger.info(TAG, "finishActiveTripsDueToTimeout mileage: " + data.getTripMileage());
            // a trip that ended less than two minutes ago is continued
            if (nowtime - endTime < 120000L) {
                Logger.info(TAG, "finishActiveTripsDueToTimeout  < Constants.TRIP_INTERVAL_TIME ");
                activeTrip = data;
                activeTrip.setEndTime(nowtime);
                state = TripState.PAUSED;
            } else {
                Logger.info(TAG, "finishActiveTripsDueToTimeout  activeTrip = null;");
                activeTrip = null;
            }
        }
        // Also drops a trip held over from earlier that belongs to a different user than the one
        // now logged in.
        if (activeTrip != null && !activeTrip.getUserId().equals(SessionStore.getUserId())) {
            Logger.info(TAG, "finishActiveTripsDueToTimeout  activeTrip = null;");
            activeTrip = null;

        }
    }

    /**
     * Builds an unsaved trip with a random UUID id, start and end set to now and upload flag 0;
     * start coordinates come from the last known location when there is one and may be replaced by
     * a valid fix when motion starts.
     */
    private TripData createTrip() {
        TripData data = new TripData();
        data.setTripId(UUID.randomUUID().toString());
        data.setUserId(SessionStore.getUserId());
        data.setVehicleId(SessionStore.getVin());
        long now = System.currentTimeMillis();
        data.setStartTime(now);
        data.setEndTime(now);
        data.setUploadFlag(0);

        Location lastLocation = LocationTracker.instance.getLastLocation();
        if (lastLocation != null) {
            data.setStartLat(String.valueOf(lastLocation.getLatitude()));
            data.setStartLon(String.valueOf(lastLocation.getLongitude()));
        }
        return data;
    }

    @Override
    public void onSignalData(ElementDataObject dataObject) {
        //check speed
        if (activeTrip != null) {
            if (state == TripState.PAUSED || state == TripState.NONE) {
                TypedDataElement element = dataObject.getElement2(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue());
                if (element != null) {
                    DriveMonitor.getInstance().start();
                    //Allow only new trip after some above the thresshold (not 0)
                    if (element.hasValue() && element.getDoubleValue() >= 1) {
                        double speed = element.getDoubleValue();
                        if (state == TripState.NONE) {
                            Logger.info(TAG, "Start activeTrip, speed " + speed);
                            // A trip first moving resets its start time and start point, saves
                            // them, and notifies listeners; a paused trip is only resumed in
                            // memory and not saved here.
                            activeTrip.setStartTime(System.currentTimeMillis());

                            Location startPoint = LocationTracker.instance.getValidLocation();
                            if (startPoint != null) {
                                Logger.debug(TAG, "GPS available for the Trip start, will save 2!");
                                activeTrip.setStartLat("" + startPoint.getLatitude());
                                activeTrip.setStartLon("" + startPoint.getLongitude());
                            } else {
                                Logger.debug(TAG, "Location null for start trip");
                            }
                            // Marks the start of the driving interval whose length onDisconnected
                            // adds to the duration.
                            lastStartTime = System.currentTimeMillis();
                            MyDBUtil.getInstance().insertOrReplace(activeTrip);
                            notifyTripStarted(activeTrip);
                        } else if (state == TripState.PAUSED) {
                            Logger.info(TAG, "Continue activeTrip, speed " + speed);
                            lastStartTime = System.currentTimeMillis();
                            notifyTripResumed(activeTrip);
                        }
                        state = TripState.ACTIVE;
                    } else {
                        Logger.debug(TAG, "Proper speed, but we do not have start point for vehicle speed, cannot start trip yet");
                    }
                }
            }
        }
    }

    private void resetTrip() {
        state = TripState.NONE;
        activeTrip = null;
    }

    /**
     * Callbacks run on the thread that drove the tracker, while the listener list's lock is held.
     */
    public static interface TripListener {
        public void onTripStarted(TripData activeTrip);

        public void onTripResumed(TripData activeTrip);

        public void onTripEnded(TripData activeTrip);
    }

    private void notifyTripEnded(TripData activeTrip) {
        synchronized (listeners) {
            for (TripListener listener : listeners) {
                listener.onTripEnded(activeTrip);
            }
        }
    }

    private void notifyTripResumed(TripData activeTrip) {
        synchronized (listeners) {
            for (TripListener listener : listeners) {
                listener.onTripResumed(activeTrip);
            }
        }
    }

    private void notifyTripStarted(TripData activeTrip) {
        synchronized (listeners) {
            for (TripListener listener : listeners) {
                listener.onTripStarted(activeTrip);
            }
        }
    }

    /**
     * No-op implementation so a listener can override only the events it needs.
     */
    public static class TripListenerAdapter implements TripListener {

        @Override
        public void onTripStarted(TripData activeTrip) {

        }

        @Override
        public void onTripResumed(TripData activeTrip) {

        }

        @Override
        public void onTripEnded(TripData activeTrip) {

        }
    }

    public void addListener(TripListener listener) {
        synchronized (listeners) {
            // A listener already present, by equals, is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
}
