/*
 * Turns live vehicle signals into driving-style scores and trip records for one trip at a time.
 * TripTracker callbacks set the current trip and its TripStatistic, then start a java.util.Timer
 * that runs SmoothDriveTask every 5 seconds. Each run reads speed and other signals from
 * ContinuousDataReader, works out acceleration from the previous run's speed, and scores speed,
 * RPM, acceleration or braking and coolant into the statistic's positive and negative counters. It
 * then stores a SmoothDriveMeasurement, a track point and the updated trip, and passes the
 * measurement to registered SmoothDriveListeners. The private lock object orders the timer task
 * against starting and stopping, and reset clears the per-trip state.
 */
package com.torberel.sc.avacar.connectivity.smoothdrive;

import android.location.Location;

import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.HandsFreeManager;
import com.torberel.sc.avacar.connectivity.ConnectionProgress;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.obd.ObdParameters;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.LocationState;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.table.greendao.model.LatLngMsg;
import com.torberel.sc.avacar.table.greendao.model.SmoothDriveMeasurement;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.TripStatistic;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmoothDriveTracker implements TripTracker.TripListener {
    private static final String TAG = SmoothDriveTracker.class.getSimpleName();
    /**
     * Shared instance that the rest of the app uses. It only receives trip callbacks after
     * subscribe() has been called on it.
     */
    public static SmoothDriveTracker instance = new SmoothDriveTracker();
    /**
     * The task scheduled on timer. It is replaced on every startObserving and set to null by
     * stopObserving.
     */
    private TimerTask observeTask = null;
    /**
     * Set only while a timer is scheduled. The task reads it under lock, so a run that was already
     * queued when stopObserving cleared it returns without measuring.
     */
    private AtomicBoolean observing = new AtomicBoolean(false);

    /**
     * The trip being recorded. It is set by onTripStarted or onTripResumed and set to null by
     * reset. The timer task changes its position, fuel, mileage and duration fields and saves it.
     */
    private TripData trip;
    /**
     * Counters for the current trip, loaded back from the database after insertion. While this is
     * null the task does nothing.
     */
    private TripStatistic statistic;

    /**
     * Speed signal object kept from the previous run. The next run's acceleration is based on it;
     * while it is null, acceleration is taken as 0.
     */
    private ElementDataObject lastSignals;
    private Timer timer;

    /**
     * Timer job that runs every 5000 ms and does one measurement cycle for the current trip. All
     * its methods change the outer trip and statistic, so they are only called from run() while
     * the lock is held.
     */
    private class SmoothDriveTask extends TimerTask {
        /**
         * Fills the new measurement with the trip id, time, position, altitude, speed and
         * acceleration, and scores each signal into the statistic. A failure in any step is logged
         * and swallowed, so run() still stores and reports whatever fields were set before the
         * failure.
         */
        private void updateMeasurement(Double speedValue, long timestamp, Location location, double acceleration, SmoothDriveMeasurement measurement) {
            try {
                measurement.setTripId(trip.getTripId());
                measurement.setTimestamp(timestamp);

                // Done first because updatePosition may also fill in a missing trip start position
                // and save the trip at once.
                updatePosition(location, measurement);
                if (location != null) {
                    measurement.setAltitude(location.getAltitude());
                }
                measurement.setAcceleration(acceleration);
                measurement.setSpeed(speedValue);

                updateRpm(measurement);

                updateAcceleration(acceleration, measurement);

                updateSpeedCount(speedValue);

                updateCoolant(measurement);

                // Works out the same speed delta as calculateAcceleration again, only for the
                // debug log. Nothing here changes the measurement or the statistic.
                if (lastSignals != null) {
                    double lastSpeedValue = lastSignals.getElementDouble(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue());
                    double calculatedAcceleration = (speedValue - lastSpeedValue) * 0.277777777778d / 5d;
                    Logger.d(TAG, "speed - " + speedValue + " - lastSpeedValue - " + lastSpeedValue + " - acceleration - " + calculatedAcceleration);
                } else {
                    Logger.d(TAG, "Problem with speed, no value");
                }
                Logger.d(TAG, "Updated Measurement: " + measurement);
            } catch (Exception e) {
                Logger.e(TAG, "updateMeasurement error: " + e);
            }
        }

        /**
         * getMatchingValue returns a signed score. Its sign picks the counter and its magnitude is
         * added to it. For example, -2 adds 2 to speedNegativeCount, and 0 goes to the positive
         * branch but adds nothing.
         */
        private void updateSpeedCount(Double speedValue) {
            int matchingCriteria = SmoothDriveCriteria.getInstance().getMatchingValue(CriteriaType.SPEED, speedValue);
            if (matchingCriteria >= 0) {
                statistic.setSpeedPositiveCount(statistic.getSpeedPositiveCount() + Math.abs(matchingCriteria));
            } else {
                statistic.setSpeedNegativeCount(statistic.getSpeedNegativeCount() + Math.abs(matchingCriteria));
            }
        }

        /**
         * Positive acceleration is scored against the ACCELERATION criteria. Zero or negative
         * values are scored against BRAKE. The measurement is marked smooth only when the score is
         * strictly above 0.
         */
        private void updateAcceleration(double acceleration, SmoothDriveMeasurement measurement) {
            int matchingCriteria;
            if (acceleration > 0) {
                matchingCriteria = SmoothDriveCriteria.getInstance().getMatchingValue(CriteriaType.ACCELERATION, acceleration);
            } else {
                matchingCriteria = SmoothDriveCriteria.getInstance().getMatchingValue(CriteriaType.BRAKE, acceleration);
            }
            Logger.d(TAG, matchingCriteria + " for value ACC: " + acceleration);
            measurement.setSmooth(matchingCriteria > 0);

            updateAccelerationCounts(acceleration, matchingCriteria);
        }

        /**
         * Coolant is scored only when the coolant signal object holds a value for
         * COOLANTTEMPERATURE. Otherwise the measurement keeps no coolant and the counters stay the
         * same.
         */
        private void updateCoolant(SmoothDriveMeasurement measurement) {
            ElementDataObject coolantObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.CoolantWarningType.SELF.getValue());

            if (coolantObject != null && coolantObject.containsElement(ObdParameters.CoolantWarningType.COOLANTTEMPERATURE.getValue())
                    && coolantObject.getElement2(ObdParameters.CoolantWarningType.COOLANTTEMPERATURE.getValue()).hasValue()) {
                Double coolantDouble = coolantObject.getElementDouble(ObdParameters.CoolantWarningType.COOLANTTEMPERATURE.getValue());
                measurement.setCoolant(coolantDouble);

                int matchingCriteria = SmoothDriveCriteria.getInstance().getMatchingValue(CriteriaType.COOLANT, coolantDouble);
                Logger.d(TAG, matchingCriteria + " for value COOLANT: " + coolantDouble);

                // A score of 0 falls into the positive branch and adds nothing, the same as for
                // speed and RPM.
                if (matchingCriteria >= 0) {
                    statistic.setCoolantTempPositiveCount(statistic.getCoolantTempPositiveCount() + Math.abs(matchingCriteria));
                } else {
                    statistic.setCoolantTempNegativeCount(statistic.getCoolantTempNegativeCount() + Math.abs(matchingCriteria));
                }
            } else {
                Logger.d(TAG, "currently no signal for coolantObject");
            }
        }

        /**
         * Copies the fix into the measurement. If the trip has neither a start nor an end latitude
         * yet, it also uses this fix as the trip start and saves the trip right away.
         */
        private void updatePosition(Location location, SmoothDriveMeasurement measurement) {
            if (location != null) {
                measurement.setLongitude(location.getLongitude());
                measurement.setLatitude(location.getLatitude());

                // Both start and end must be empty, so a trip that already has an end position
                // never gets its start filled here. run() has a separate start/end rule for that
                // case.
                if (Utils2.isEmpty(trip.getStartLat())) {
                    if (Utils2.isEmpty(trip.getEndLat())) {
                        Logger.d(TAG, "Update the missing start position of trip: " + trip.getId());
                        trip.setStartLat("" + location.getLatitude());
                        trip.setStartLon("" + location.getLongitude());

                        MyDBUtil.getInstance().insertOrReplace(trip);
                    }
                }
            }
        }

        /**
         * RPM is used only when the engine signal has an ENGINE_SPEED element of at least 0.
         * Negative values are skipped the same way as a missing signal.
         */
        private void updateRpm(SmoothDriveMeasurement measurement) {
            ElementDataObject rpmObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.EngineSignal.SELF.getValue());
            if (rpmObject != null && rpmObject.containsElement(ObdParameters.EngineSignal.ENGINE_SPEED.getValue())
                    && rpmObject.getElementDouble(ObdParameters.EngineSignal.ENGINE_SPEED.getValue()) >= 0) {
                Double rpmDouble = rpmObject.getElementDouble(ObdParameters.EngineSignal.ENGINE_SPEED.getValue());
                measurement.setRpm(rpmDouble);

                int matchingCriteria = SmoothDriveCriteria.getInstance().getMatchingValue(CriteriaType.RPM, rpmDouble);
                Logger.d(TAG, matchingCriteria + " for value RPM: " + rpmDouble);

                if (matchingCriteria >= 0) {
                    statistic.setRpmPositiveCount(statistic.getRpmPositiveCount() + Math.abs(matchingCriteria));
                } else {
                    statistic.setRpmNegativeCount(statistic.getRpmNegativeCount() + Math.abs(matchingCriteria));
                }
            } else {
                Logger.d(TAG, "currently no signal for rpmObject");
            }
        }

        /**
         * Converts the change in speed from km/h to m/s by multiplying by 0.2777…, then divides by
         * the 5 s timer period to get m/s². For example, going from 50 to 59 km/h gives 9 ×
         * 0.27778 / 5 ≈ 0.5. With no previous sample, the value passed in (0 from run) is
         * returned.
         */
        private double calculateAcceleration(final Double speedValue, double acceleration) {
            if (lastSignals != null) {
                double lastSpeedValue = lastSignals.getElementDouble(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue());
                acceleration = (speedValue - lastSpeedValue) * 0.277777777778d / 5d;
            } else {
                Logger.d(TAG, "Problem with speed, no value");
            }
            return acceleration;
        }

        /**
         * Acceleration above 0 goes to the acceleration counters and below 0 to the brake
         * counters. Exactly 0 changes neither. Unlike the speed counters, a score of 0 goes to the
         * negative branch, where it adds 0.
         */
        private void updateAccelerationCounts(double acceleration, int matchingCriteria) {
            if (acceleration > 0) {
                if (matchingCriteria > 0) {
                    statistic.setAccelerationPositiveCount(statistic.getAccelerationPositiveCount() + Math.abs(matchingCriteria));
                } else {
                    statistic.setAccelerationNegativeCount(statistic.getAccelerationNegativeCount() + Math.abs(matchingCriteria));
                }
            } else if (acceleration < 0) {
                if (matchingCriteria > 0) {
                    statistic.setBrakePositiveCount(statistic.getBrakePositiveCount() + Math.abs(matchingCriteria));
                } else {
                    statistic.setBrakeNegativeCount(statistic.getBrakeNegativeCount() + Math.abs(matchingCriteria));
                }
            }
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // do not measure, if no trip is currently recorded
            // and wait until trip is finally reset
            boolean lastLocationIsValid = false;
            // Holding lock for the whole cycle means startObserving and stopObserving wait for a
            // running cycle to finish. It also means the observing check cannot see a state that
            // is only half updated.
            synchronized (lock) {
                if ((trip == null) || (statistic == null) || !observing.get()) {
                    return;
                }

                // If no speed value is present, the cycle does nothing: no measurement, no trip
                // update, no listener call and no analytics event.
                ElementDataObject speedObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.SpeedSignal.SELF.getValue());

                if (speedObject != null && speedObject.containsElement(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue())
                        && speedObject.getElement2(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue()).hasValue()) {

                    try {
                        Location lastLocation = null;
                        boolean partnerConnected = HandsFreeManager.getInstance().isPartnerDeviceConnected();
                        // When the OBD dongle link is not fully up but a hands-free partner device
                        // is connected, the vehicle speed element is overwritten with GPS speed.
                        if (ObdConnectionManager.INSTANCE.getStage() != ConnectionProgress.ProgressStage.BLUETOOTH_OK_DONGLE_OK && partnerConnected) {
                            if (LocationTracker.instance.getLastLocation() != null) {
                                // Location.getSpeed is in m/s, so multiplying by 3.6 gives km/h.
                                // For example, 10 m/s becomes 36 km/h. Because this runs before
                                // lastSignals is saved, the next acceleration also uses this
                                // GPS-based speed.
                                speedObject.setElementValue(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue(), new Double(LocationTracker.instance.getLastLocation().getSpeed() * 3.6d));
                            }
                        }

                        // update speed
                        double speedValue = speedObject.getElementDouble(ObdParameters.SpeedSignal.VEHICLE_SPEED.getValue());
                        Logger.v(TAG, "SmoothDrive Task speed: " + speedValue);
                        long timestamp = System.currentTimeMillis();

                        // update Location
                        // try to get metadata from Location
                        lastLocation = LocationTracker.instance.getValidLocation();
                        // A fix counts as valid only when latitude and longitude are not both 0.
                        // A null location or a 0/0 fix is rejected.
                        if (lastLocation != null && (lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0)) {
                            // This flag only decides the analytics result sent after the try
                            // block. Whether track points are written is checked again at the
                            // insert below.
                            lastLocationIsValid = true;
                        }
                        SmoothDriveMeasurement measurement = new SmoothDriveMeasurement();
                        // if not possible to get the value -> calculate it

                        double acceleration = calculateAcceleration(speedValue, 0d);

                        // The measurement is always filled and scored, but it is only stored
                        // further down when a data source is connected.
                        updateMeasurement(speedValue, timestamp, lastLocation, acceleration, measurement);

                        // Runs every cycle, so the statistic always holds the most recent non-zero
                        // consumption reading.
                        updateFuelConsumption(statistic);

                        Logger.v(TAG, "before INSERT measurement...");
                        // A measurement is stored only when the dongle stage is
                        // BLUETOOTH_OK_DONGLE_OK or a partner device is connected. Otherwise it is
                        // still passed to listeners but not saved.
                        if (ObdConnectionManager.INSTANCE.getStage() == ConnectionProgress.ProgressStage.BLUETOOTH_OK_DONGLE_OK || partnerConnected) {
                            Logger.v(TAG, "INSERT measurement： " + measurement);
                            MyDBUtil.getInstance().insertOrReplace(measurement);
                        }
                        // Runs whatever the connection state is. Trip fields it changes are only
                        // saved by the trip insert further down, which needs a connection.
                        updateVehicleStatus();
                        // save the last measurement for calculations upon the new measurements we will come
                        lastSignals = new ElementDataObject(speedObject);
                        if (ObdConnectionManager.INSTANCE.getStage() == ConnectionProgress.ProgressStage.BLUETOOTH_OK_DONGLE_OK || partnerConnected) {
                            // The same check as the valid-location test above: a null fix, or one
                            // at exactly 0/0, is not recorded as a track point.
                            if (lastLocation != null && (lastLocation.getLatitude() != 0 || lastLocation.getLongitude() != 0)) {
                                // 记录轨迹点
                                LatLngMsg latlon = new LatLngMsg();
                                latlon.setTripId(trip.getTripId());
                                latlon.setLat(lastLocation.getLatitude());
                                latlon.setLng(lastLocation.getLongitude());
                                latlon.setTime(System.currentTimeMillis());
                                latlon.setSpeed(speedValue);
                                com.torberel.sc.avacar.util.Logger.d("inserTripPoint", "lat:" + latlon.getLat() + ",lon:" + latlon.getLng());
                                MyDBUtil.getInstance().insertOrReplace(latlon);
                                // insert start or end position
                                if (Utils2.isEmpty(trip.getStartLat())) {
                                    trip.setStartLat(String.valueOf(lastLocation.getLatitude()));
                                    trip.setStartLon(String.valueOf(lastLocation.getLongitude()));
                                } else {
                                    trip.setEndLat(String.valueOf(lastLocation.getLatitude()));
                                    trip.setEndLon(String.valueOf(lastLocation.getLongitude()));
                                }
                            } else {
                                com.torberel.sc.avacar.util.Logger.d("inserTripPoint failed", "lastLocation is null || lat==0 && lon==0");
                            }


                            // The statistic is saved only in this connected branch, even though
                            // its counters were updated in every cycle above.
                            MyDBUtil.getInstance().insertOrReplace(statistic);
                            Logger.e("calculate", "AccelerationNegativeCount：" + statistic.getAccelerationNegativeCount());
                            Logger.e("calculate", "BrakeNegativeCount：" + statistic.getBrakeNegativeCount());
                            //update the duration of the current trip
                            trip.setEndTime(timestamp);
                            // update trip mileage
                            if (trip.getTripMileage() < TripDistanceTracker.INSTANCE.getTripMileage()) {
                                trip.setTripMileage(TripDistanceTracker.INSTANCE.getTripMileage());
                            }

                            // Whole minutes between trip start and this cycle, rounded down. For
                            // example, 150000 ms gives 2.
                            int duration = (int) ((trip.getEndTime() - trip.getStartTime()) / 60 / 1000);// in minutes
                            Logger.v(TAG, "INSERT duration: " + duration);
                            trip.setTripDuration(duration);

                            // Keeps the highest speed seen so far. A GPS-overridden speed counts
                            // too.
                            if (trip.getMaxSpeed() < speedValue) {
                                // update max speed
                                trip.setMaxSpeed(speedValue);
                            }
                            Logger.v(TAG, "INSERT setTripMileage： " + trip.getTripMileage() + " " + trip.getTripDuration());

                            MyDBUtil.getInstance().insertOrReplace(trip);
                        }

                        // Listeners are called on the timer thread while lock is still held, and
                        // are called even when nothing was saved in this cycle.
                        notifyListeners(trip, measurement);
                    } catch (Exception e) {
                        Logger.e(TAG, "SmoothDriveObserverTask error: " + e);
                    }
                    // Sent after the try block, so an exception still produces the event. "0"
                    // means this cycle had a fix that was not 0/0, and "1" means it did not.
                    Map<String, String> extras = new HashMap<String, String>();
                    if (lastLocationIsValid) {
                        extras.put("result", "0");
                    } else {
                        extras.put("result", "1");
                    }
                    EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_03", extras);
                }
            }

            long endTime = System.currentTimeMillis();
            Logger.d(TAG, "SmoothDriveObserverTask Duration: " + (endTime - startTime) + " ms.");
        }
    }

    @Override
    public void onTripStarted(TripData trip) {
        Logger.d(TAG, "-------------- onTripStarted -----------------");
        if (trip == null) {
            Logger.e(TAG, "Wrong arguments, trip is null, will not track");
            reset();
            return;
        }
        this.trip = trip;

        this.statistic = new TripStatistic();
        this.statistic.setTripId(this.trip.getTripId());

        MyDBUtil.getInstance().insertOrReplace(this.statistic);

        // The object read back from the database replaces the local one, so later insertOrReplace
        // calls update the stored row instead of the new in-memory object.
        this.statistic = MyDBUtil.getInstance().getStatisticsForTrip(this.trip.getTripId());

        if (this.statistic == null) {
            Logger.e(TAG, "Problem with Database operation, will not track");
            reset();
        } else {
            startObserving();
        }

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("gpsIntensity", LocationState.getInstance().getState() + "");
        // After a failed database read, reset has already cleared trip, so the event is sent
        // without routeId or startTime.
        if (this.trip != null) {
            extras.put("routeId", this.trip.getTripId());
            extras.put("startTime", DateFormatUtil.formatDateTime((this.trip.getStartTime())));
        }
        extras.put("isNewTrip", "0");// This is a new trip.
        extras.put("vin", SessionStore.getVin());
        EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_02", extras);
    }

    @Override
    public void onTripResumed(TripData trip) {
        Logger.d(TAG, "onTripResumed, get old statistic");
        this.trip = trip;

        this.statistic = MyDBUtil.getInstance().getStatisticsForTrip(trip.getTripId());
        Logger.d(TAG, "onTripResumed, get old statistic " + this.trip + " " + this.statistic);

        // if the last trip was not properly finished and there are no statistic for the current trip, insert the new ones
        if ((this.statistic == null) && (trip != null)) {
            this.statistic = new TripStatistic();
            this.statistic.setTripId(this.trip.getTripId());
            MyDBUtil.getInstance().insertOrReplace(this.statistic);

            this.statistic = MyDBUtil.getInstance().getStatisticsForTrip(this.trip.getTripId());

        }
        // Observing starts only when both trip and statistic are present. Otherwise state is
        // cleared, and the event below is sent with isNewTrip "1" and no route fields.
        if ((this.statistic == null) || (this.trip == null)) {
            Logger.e(TAG, "Wrong arguments, trip is null or there are no statistics available, will not track this trip");
            reset();
        } else {
            startObserving();
        }

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("gpsIntensity", LocationState.getInstance().getState() + "");
        if (this.trip != null) {
            extras.put("routeId", this.trip.getTripId());
            extras.put("startTime", DateFormatUtil.formatDateTime((this.trip.getStartTime())));
        }
        extras.put("isNewTrip", "1");
        extras.put("vin", SessionStore.getVin());
        EventTracker.getInstance().trackEventWithExtras("12", 10, "route_rcd_02", extras);
    }

    @Override
    public void onTripEnded(TripData trip) {
        Logger.d(TAG, "-------------- onTripPaused -----------------");

        stopObserving();
        reset();
    }

    /**
     * Must be called once before any trip callbacks arrive. Until then the tracker never observes
     * anything.
     */
    public void subscribe() {
        Logger.d(TAG, "subscribing to TripRecognizer and continuous data");
        TripTracker.INSTANCE.addListener(this);
    }

    /**
     * Clearing lastSignals makes the first cycle of the next trip start from an acceleration of 0
     * instead of a delta against another trip's speed.
     */
    private void reset() {
        Logger.d(TAG, "Reset");
        trip = null;
        statistic = null;
        lastSignals = null;
    }

    /**
     * Shared between the timer task and start/stop so that scheduling, cancelling and a
     * measurement cycle never overlap.
     */
    private final Object lock = new Object();

    /**
     * Stops any existing timer first, so at most one task is scheduled. The first run comes after
     * 300 ms and then every 5000 ms, which is the 5 s that calculateAcceleration divides by.
     * Setting observing inside the lock means that first run cannot see it as false.
     */
    private void startObserving() {
        synchronized (lock) {
            Logger.d(TAG, "Start observing trip");

            stopObserving();
            timer = new Timer();//定时器
            observeTask = new SmoothDriveTask();
            timer.scheduleAtFixedRate(observeTask, 300, 5000);
            observing.set(true);
        }
    }

    /**
     * Cancelling does not interrupt a cycle that is already running, but holding lock here means
     * this waits for such a cycle to end. After this, observing is false, so any run that is
     * already queued exits early.
     */
    private void stopObserving() {
        synchronized (lock) {
            Logger.d(TAG, "stop observing trip");
            if (timer != null && observeTask != null) {
                observeTask.cancel();
                timer.cancel();
                timer.purge();
            }
            observeTask = null;
            timer = null;
            observing.set(false);
        }
    }

    /**
     * Copies the trip's average consumption into the statistic, passed through Utils2.roundDouble
     * with 1, only when the reading is present and non-zero. A zero reading is treated as missing
     * and the old value is kept.
     */
    private void updateFuelConsumption(TripStatistic statistic) {
        if (statistic != null) {
            // update consumption value if available
            final ElementDataObject consumptionObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.ConsumptionType.SELF.getValue());
            if ((consumptionObject != null)
                    && consumptionObject.containsElement(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue())
                    && consumptionObject.getElement2(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()).hasValue()
                    && consumptionObject.getElementDouble(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()) != 0) {
                statistic.setFuelConsumption(Utils2.roundDouble(consumptionObject.getElementDouble(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()), 1));
            } else {
                Logger.e(TAG, "No information about consumption available");
            }


        }
    }

    /**
     * update a few signals of the vehicle every time a measurement arrives
     */
    private void updateVehicleStatus() {

        // update the vehicle info too, called once per measurement
        Vehicle vehicle = VehicleManager.instance.getVehicle();

        // update service next time signal
        final ElementDataObject serviceNextDataObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.ServiceInterval.SELF.getValue());
        // Next service time is taken only while the trip still holds the -1 value. The first
        // non-zero reading is then kept for the rest of the trip, and the vehicle gets the same
        // value at that moment.
        if ((serviceNextDataObject != null) && serviceNextDataObject.containsElement(ObdParameters.ServiceInterval.NEXT_SERVICE_TIME.getValue())
                && serviceNextDataObject.getElement2(ObdParameters.ServiceInterval.NEXT_SERVICE_TIME.getValue()).hasValue() && serviceNextDataObject.getElementDouble(ObdParameters.ServiceInterval.NEXT_SERVICE_TIME.getValue()) != 0) {
            final double serviceNextVal = serviceNextDataObject.getElementDouble(ObdParameters.ServiceInterval.NEXT_SERVICE_TIME.getValue());
            if (trip.getNextServiceTime() == -1) {
                trip.setNextServiceTime(serviceNextVal);
                if (vehicle != null) {
                    vehicle.setNextServiceTime(serviceNextVal);
                }
            }
        }

        // Same first-value-only rule as the service time, applied to the next service mileage.
        if ((serviceNextDataObject != null) && serviceNextDataObject.containsElement(ObdParameters.ServiceInterval.NEXT_SERVICE_MILAGE.getValue())
                && serviceNextDataObject.getElement2(ObdParameters.ServiceInterval.NEXT_SERVICE_MILAGE.getValue()).hasValue() && serviceNextDataObject.getElementDouble(ObdParameters.ServiceInterval.NEXT_SERVICE_MILAGE.getValue()) != 0) {

            final double serviceNextVal = serviceNextDataObject.getElementDouble(ObdParameters.ServiceInterval.NEXT_SERVICE_MILAGE.getValue());
            if (trip.getNextServiceMileage() == -1) {
                trip.setNextServiceMileage(serviceNextVal);
                if (vehicle != null) {
                    vehicle.setNextServiceMileage(serviceNextVal);
                }
            }
        }

        // update consumption value

        final ElementDataObject consumptionObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.ConsumptionType.SELF.getValue());
        if ((consumptionObject != null)
                && consumptionObject.containsElement(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue())) {
            // The trip's fuel consumption is also set only while it is -1. This differs from
            // updateFuelConsumption, which overwrites the statistic on every cycle.
            if (consumptionObject.getElement2(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()).hasValue() && consumptionObject.getElementDouble(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()) != 0) {
                final double consumptionVal = consumptionObject.getElementDouble(ObdParameters.ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue());
                if (trip.getFuelConsumption() == -1) {
                    trip.setFuelConsumption(Utils2.roundDouble(consumptionVal, 1));
                    if (vehicle != null) {
                        vehicle.setAverageFuelConsumption(Utils2.roundDouble(consumptionVal, 1));
                    }
                }
            }
        }

        // update fuel, start value, if not set
        // and update fuel end value anyway
        final ElementDataObject fuelLitresObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.FuelSignal.SELF.getValue());
        // Fuel litres set the trip start value once, when it is still -1. The end value is
        // overwritten on every cycle, so end minus start covers the fuel used over the observed
        // part of the trip.
        if ((fuelLitresObject != null) && fuelLitresObject.containsElement(ObdParameters.FuelSignal.FUEL_LITERS.getValue())
                && fuelLitresObject.getElement2(ObdParameters.FuelSignal.FUEL_LITERS.getValue()).hasValue() && fuelLitresObject.getElementDouble(ObdParameters.FuelSignal.FUEL_LITERS.getValue()) != 0) {

            final double fuelLitreVal = fuelLitresObject.getElementDouble(ObdParameters.FuelSignal.FUEL_LITERS.getValue());
            if (trip.getStartFuelValue() == -1) {
                trip.setStartFuelValue(Utils2.roundDouble(fuelLitreVal, 1));
                if (vehicle != null) {
                    vehicle.setFuelValue(Utils2.roundDouble(fuelLitreVal, 1));
                }
            }

            trip.setEndFuelValue(Utils2.roundDouble(fuelLitreVal, 1));
        }

        // update odometer
        ElementDataObject odometerObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.OdometerSignal.SELF.getValue());
        // The odometer and the value below only update the vehicle, never the trip. As with the
        // other signals, a zero reading counts as missing.
        if ((odometerObject != null) && odometerObject.containsElement(ObdParameters.OdometerSignal.ODOMETER.getValue())
                && odometerObject.getElement2(ObdParameters.OdometerSignal.ODOMETER.getValue()).hasValue() && odometerObject.getElementDouble(ObdParameters.OdometerSignal.ODOMETER.getValue()) != 0) {

            if (vehicle != null) {
                vehicle.setOdometer(Utils2.roundDouble(odometerObject.getElementDouble(ObdParameters.OdometerSignal.ODOMETER.getValue()), 1));
            }
        }

        // update voltage
        ElementDataObject voltageObject = (ElementDataObject) ContinuousDataReader.instance.getSignalValues().get(ObdParameters.DisplayPage.SELF.getValue());
        // The value stored as the vehicle voltage is read from the DisplayPage signal's MAIN
        // element.
        if ((voltageObject != null) && voltageObject.containsElement(ObdParameters.DisplayPage.MAIN.getValue())
                && voltageObject.getElement2(ObdParameters.DisplayPage.MAIN.getValue()).hasValue() && voltageObject.getElementDouble(ObdParameters.DisplayPage.MAIN.getValue()) != 0) {

            if (vehicle != null) {
                vehicle.setVoltage(Utils2.roundDouble(voltageObject.getElementDouble(ObdParameters.DisplayPage.MAIN.getValue()), 1));
            }
        }

        // save the vehicle
        if (vehicle != null) {
            // The vehicle is saved on every cycle, even when no dongle or partner is connected.
            MyDBUtil.getInstance().insertOrReplace(vehicle);
        }

    }

    /**
     * Iterates while holding the listeners list's own monitor, so addListener calls from other
     * threads wait until every listener has been called.
     */
    private void notifyListeners(TripData trip, SmoothDriveMeasurement measurement) {
        synchronized (listeners) {
            Iterator<SmoothDriveListener> iterator = ((List) listeners).iterator();

            while (iterator.hasNext()) {
                SmoothDriveTracker.SmoothDriveListener listener = (SmoothDriveTracker.SmoothDriveListener) iterator.next();
                listener.onMeasurement(trip, measurement);
            }
        }
    }

    public interface SmoothDriveListener {
        void onMeasurement(TripData tripData, SmoothDriveMeasurement measurement);
    }

    /**
     * Holds SmoothDriveListener objects in registration order. It is wrapped as a synchronized
     * list, but iteration still needs the explicit synchronized block used in notifyListeners.
     */
    private final List<Object> listeners = Collections.synchronizedList(new ArrayList());

    /**
     * Ignores a listener that is already registered, based on equals, so each listener is called
     * at most once per measurement.
     */
    public void addListener(SmoothDriveTracker.SmoothDriveListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }


}
