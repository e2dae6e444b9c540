/*
 * Keeps the latest OBD reading for each signal group URL in a cache, hands every accepted reading
 * to registered callbacks, and copies selected values onto the current vehicle record. Readings
 * arrive through onData, from the data library or from LocationTracker, and each one replaces the
 * cached object for its URL. When a vehicle speed of zero arrives with the latch clear, a single
 * background thread reads the zero-speed URLs one by one and feeds each result back into onData.
 * After every call to onData, unless a positive speed is cached, the cached service, fuel,
 * odometer and display values are written onto the vehicle and it is saved.
 */
package com.torberel.sc.avacar.connectivity.tracking;

import com.mivanix.datlib.DataObject;
import com.mivanix.datlib.IDataListener;
import com.mivanix.datlib.IDongleStatus;
import com.mivanix.datlib.PDUResponse;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.obd.ObdParameters.ConsumptionType;
import com.torberel.sc.avacar.obd.ObdParameters.CoolantWarningType;
import com.torberel.sc.avacar.obd.ObdParameters.DisplayPage;
import com.torberel.sc.avacar.obd.ObdParameters.EngineSignal;
import com.torberel.sc.avacar.obd.ObdParameters.FuelSignal;
import com.torberel.sc.avacar.obd.ObdParameters.OdometerSignal;
import com.torberel.sc.avacar.obd.ObdParameters.ServiceAlertType;
import com.torberel.sc.avacar.obd.ObdParameters.ServiceInterval;
import com.torberel.sc.avacar.obd.ObdParameters.SpeedSignal;
import com.torberel.sc.avacar.obd.ObdParameters.WarningOrFaultId;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ContinuousDataReader implements IDataListener {

    public static final String logTag = ContinuousDataReader.class.getSimpleName();

    /**
     * Built eagerly, and the constructor is private, so every caller shares this one cache,
     * listener list and executor.
     */
    public static ContinuousDataReader instance = new ContinuousDataReader();

    /**
     * Set by setVehicle or lazily inside onData, cleared only by stopTracking; isTracking reports
     * whether it is non-null, and onData caches nothing while it stays null.
     */
    private Vehicle vehicle;
    /**
     * Wall-clock time of the last reading accepted by onData.
     */
    private long lastUpdateTime;
    /**
     * True once a zero speed has queued the zero-speed reads; processVehicleSpeed clears it on any
     * other speed reading.
     */
    private boolean zeroSpeedLatched;

    /**
     * Called in registration order from inside onData, so callbacks run while onData's lock is
     * held.
     */
    private List<DataCallback> listeners;

    /**
     * A single thread, so zero-speed read tasks run one after another in the order they were
     * queued.
     */
    Executor zeroSpeedExecutor;

    /**
     * Passed to the connectivity hub as the subscription list in setVehicle; wrapped as a
     * synchronized list.
     */
    private List<Integer> monitoredUrls;
    /**
     * URLs read on demand when speed reaches zero; requestZeroSpeedSignals locks this list while
     * it walks it.
     */
    private final List<Integer> zeroSpeedUrls = new ArrayList<>();

    /**
     * Latest object per URL, seeded with placeholders by registerSignals and overwritten by each
     * accepted reading; onData writes it under its lock, but getSignalValues hands out the same
     * map.
     */
    private Map<Integer, ElementDataObject> signalValuesByUrl;

    private ContinuousDataReader() {
        zeroSpeedLatched = false;
        listeners = new ArrayList<>();
        zeroSpeedExecutor = Executors.newSingleThreadScheduledExecutor();
        monitoredUrls = Collections.synchronizedList(new ArrayList<Integer>());
        signalValuesByUrl = new HashMap<>();

        // Seeds the cache so each URL below has an object listing its expected signal ids before
        // any data arrives; stopTracking removes these seeds.
        registerSignals(EngineSignal.SELF.getValue(), EngineSignal.ENGINE_SPEED.getValue());
        registerSignals(OdometerSignal.SELF.getValue(), OdometerSignal.ODOMETER.getValue());
        registerSignals(SpeedSignal.SELF.getValue(), SpeedSignal.VEHICLE_SPEED.getValue());
        registerSignals(ConsumptionType.SELF.getValue(), ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue());
        registerSignals(FuelSignal.SELF.getValue(), FuelSignal.FUEL_LITERS.getValue(), FuelSignal.FUEL_RELATIVE.getValue());
        registerSignals(CoolantWarningType.SELF.getValue(), CoolantWarningType.COOLANTTEMPERATURE.getValue());
        registerSignals(ServiceInterval.SELF.getValue(), ServiceInterval.NEXT_SERVICE_TIME.getValue(),
                ServiceInterval.NEXT_SERVICE_MILAGE.getValue(), ServiceInterval.MILAGE_SINCE_LAST_SERVICE.getValue(),
                ServiceInterval.DAYS_SINCE_LAST_SERVICE.getValue());
        registerSignals(ServiceAlertType.SELF.getValue(), ServiceAlertType.EXCEEDED_DAYS.getValue(), ServiceAlertType.EXCEEDE_DMILAGE.getValue());
        registerSignals(DisplayPage.SELF.getValue(), DisplayPage.MAIN.getValue());



        // Only the engine, speed and coolant groups are subscribed; most of the other registered
        // URLs appear in zeroSpeedUrls instead.
        monitoredUrls.add(EngineSignal.SELF.getValue());
        monitoredUrls.add(SpeedSignal.SELF.getValue());
        monitoredUrls.add(CoolantWarningType.SELF.getValue());


        // URLs to read when speed goes to zero
        zeroSpeedUrls.add(OdometerSignal.SELF.getValue());
        zeroSpeedUrls.add(FuelSignal.SELF.getValue());
        zeroSpeedUrls.add(ServiceInterval.SELF.getValue());
        zeroSpeedUrls.add(DisplayPage.SELF.getValue());
        zeroSpeedUrls.add(WarningOrFaultId.SELF.getValue());
        zeroSpeedUrls.add(ConsumptionType.SELF.getValue());
    }

    /**
     * Register signals of interest
     */
    private void registerSignals(int url, int... signals) {
        // Builds one object for the URL with a placeholder element per signal id and stores it,
        // replacing any earlier entry, so registering the same URL twice keeps only the second
        // set.
        ElementDataObject dataObject = new ElementDataObject(url);
        for (Integer signal : signals) {
            dataObject.addElement(new TypedDataElement(url, signal, -1, 0, 4, ""));
        }
        signalValuesByUrl.put(url, dataObject);
    }

    public interface DataCallback {
        void onSignalData(ElementDataObject signal);
    }

    /**
     * Returns the live list itself, so a caller that changes it changes what setVehicle
     * subscribes.
     */
    public List<Integer> getMonitoredUrls() {
        return monitoredUrls;
    }

    /**
     * Storing a vehicle opens the gate in onData, and monitoredUrls is handed to the connectivity
     * hub as the signals to subscribe.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        MyApplication.connectivityHub.setSignalsToSubscribe(monitoredUrls);
    }

    @Override
    public void onDeviceStatus(IDongleStatus iDongleStatus) {
        // needed by interface
    }

    /**
     * Synchronized, so readings from the data library, LocationTracker and the zero-speed executor
     * are handled one at a time, and cache updates and callbacks never interleave.
     */
    @Override
    public synchronized void onData(DataObject dataObject) {
        Logger.verbose(logTag, "CONTINUOS onData: " + dataObject.getUrl() + " " + dataObject);

        ElementDataObject elementDataObject;
        // DataObject based on its url may be instance of ElementDataObject
        // so in order to avoid parsing it again check its instance
        if (dataObject instanceof ElementDataObject) {
            elementDataObject = (ElementDataObject) dataObject;
        } else {
            // Plain objects are wrapped so the rest of the method can look up elements by signal
            // id.
            elementDataObject = new ElementDataObject(dataObject);
        }

        // A reading may arrive before setVehicle; the vehicle then comes from VehicleManager, so
        // tracking resumes even after stopTracking if VehicleManager still holds one.
        if (vehicle == null) {
            vehicle = VehicleManager.instance.getVehicle();
        }
        // A reading is cached and passed on only with a vehicle, at least one element and a URL
        // other than -1; a rejected reading still reaches updateVehicleData below.
        if (vehicle != null && elementDataObject.size() > 0 && elementDataObject.getUrl() != -1) {

            Logger.debug(logTag, "data_url: " + dataObject.getUrl() + " " + elementDataObject.toString());

            lastUpdateTime = System.currentTimeMillis();

            // get primary url from message
            final int url = elementDataObject.getUrl();

            TypedDataElement elemStat = null;
            // log every element of the message that carries a value
            for (int i = 0; i < elementDataObject.size(); i++) {
                // These wrapper elements are built only for the debug log; elemStat is not used
                // after the loop.
                elemStat = new TypedDataElement(dataObject.getUrl(), elementDataObject.getElement(i));

                if (elemStat.hasValue()) {
                    Logger.debug(logTag, "Received data for signal: " + url + " - " + elemStat);
                }
            }

            Logger.verbose(logTag, "currentSignalValuesMap PUT: " + url);
            // The whole object replaces the cached one, so an element missing from this reading is
            // no longer cached for the URL even if an earlier reading carried it.
            signalValuesByUrl.put(url, elementDataObject);

            // Listeners get the object just cached, on this thread, before speed handling.
            notifyListeners(elementDataObject);

            // Any accepted reading that carries a vehicle speed element drives the zero-speed
            // latch, whatever its URL.
            TypedDataElement speedElement = elementDataObject.getElement2(SpeedSignal.VEHICLE_SPEED.getValue());
            if (speedElement != null) {
                processVehicleSpeed(speedElement);
            }
        }

        // Runs on every call, rejected readings included, so vehicle values are refreshed from
        // whatever is already cached.
        updateVehicleData();
    }

    /**
     * 速度为0时读取车辆数据，保存至数据库
     */
    private void updateVehicleData() {
        //从当前数据中获取速度元素
        ElementDataObject speedElement = getSignalValues().get(SpeedSignal.SELF.getValue());
        //判断当前的速度，如果大于0，那么就可以跳出这个方法
        if (speedElement != null &&
                speedElement.containsElement(SpeedSignal.VEHICLE_SPEED.getValue())) {
            // A missing speed entry or a speed element without a value does not stop the method,
            // so saving also happens when speed is unknown.
            if (speedElement.getElement2(SpeedSignal.VEHICLE_SPEED.getValue()).hasValue()) {
                double speed = speedElement.getElementDouble(SpeedSignal.VEHICLE_SPEED.getValue());

                Logger.info("读取obd车辆数据", "speed：" + speed);
                // Only a strictly positive speed skips saving; 0 or a negative value falls
                // through.
                if (speed > 0) {
                    return;
                }
            }
        }


        // Uses VehicleManager's vehicle rather than the field; when it is null, the events below
        // still fire with a value of -1 but nothing is stored or saved.
        Vehicle vehicle = VehicleManager.instance.getVehicle();
        Logger.info("读取obd车辆数据","vehicle:" + ((vehicle == null) ? "空" : "非空"));

        //获取下次维护的时间信息
        ElementDataObject nextServiceTime = getSignalValues().get(ServiceInterval.SELF.getValue());
        // Each block acts only when the element exists, has a value and is non-zero, so a zero
        // reading never overwrites a stored value.
        if (nextServiceTime != null &&
                nextServiceTime.containsElement(ServiceInterval.NEXT_SERVICE_TIME.getValue()) &&
                nextServiceTime.getElement2(ServiceInterval.NEXT_SERVICE_TIME.getValue()).hasValue() &&
                nextServiceTime.getElementDouble(ServiceInterval.NEXT_SERVICE_TIME.getValue()) != 0) {
            final Map<String, String> map = new HashMap<>();
            if (vehicle != null) {
                double nextServiceTime1 = nextServiceTime.getElementDouble(ServiceInterval.NEXT_SERVICE_TIME.getValue());
                vehicle.setNextServiceTime(nextServiceTime1);

                Logger.info("读取obd车辆数据", "vehicle-setNextServiceTime:" + nextServiceTime.getElementDouble(ServiceInterval.NEXT_SERVICE_TIME.getValue()));

                map.put("value", "" + nextServiceTime1);

            } else {
                map.put("value", "-1");
            }
            map.put("time", DateFormatUtil.formatNow());

            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_02", map);
        }
        //获取下次行驶的里程信息
        ElementDataObject nextServiceMilage = nextServiceTime;
        // The mileage comes from the same ServiceInterval object as the service time, since both
        // signals were registered under that URL.
        if (nextServiceMilage != null &&
                nextServiceMilage.containsElement(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()) &&
                nextServiceMilage.getElement2(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()).hasValue() &&
                nextServiceMilage.getElementDouble(ServiceInterval.NEXT_SERVICE_MILAGE.getValue()) != 0) {
            final Map<String, String> map = new HashMap<>();
            if (vehicle != null) {
                double nextServiceMileage = nextServiceMilage.getElementDouble(ServiceInterval.NEXT_SERVICE_MILAGE.getValue());
                vehicle.setNextServiceMileage(nextServiceMileage);

                Logger.info("读取obd车辆数据", "vehicle-setNextServiceMileage:" + nextServiceMileage);

                map.put("value", "" + nextServiceMileage);

            } else {
                map.put("value", "-1");
            }
            map.put("time", DateFormatUtil.formatNow());

            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_01", map);
        }
        //获取平均油耗数据，保留一位小数
        ElementDataObject fuelConsumption = getSignalValues().get(ConsumptionType.SELF.getValue());
        if (fuelConsumption != null &&
                fuelConsumption.containsElement(ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()) &&
                fuelConsumption.getElement2(ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()).hasValue() &&
                fuelConsumption.getElementDouble(ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()) != 0) {
            if (vehicle != null) {
                // Average consumption is stored rounded to one decimal but, unlike the other
                // values, sends no tracking event.
                vehicle.setAverageFuelConsumption(Utils2.roundDouble(fuelConsumption.getElementDouble(ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()), 1));

                Logger.info("读取obd车辆数据", "vehicle-setAverageFuelConsumption:" + Utils2.roundDouble(fuelConsumption.getElementDouble(ConsumptionType.AVERAGE_VALUE_PER_MILEAGE.getValue()), 1));
            }
        }

        //获取当前车辆的燃油数据 车辆的当前剩余燃料，这里在单位保留一位小数
        ElementDataObject fuelVolume = getSignalValues().get(FuelSignal.SELF.getValue());
        if (fuelVolume != null &&
                fuelVolume.containsElement(FuelSignal.FUEL_LITERS.getValue()) &&
                fuelVolume.getElement2(FuelSignal.FUEL_LITERS.getValue()).hasValue() &&
                fuelVolume.getElementDouble(FuelSignal.FUEL_LITERS.getValue()) != 0) {
            final Map<String, String> map = new HashMap<>();
            if (vehicle != null) {
                // The same rounded value is stored, logged and sent with the event.
                Double fuelValue = Utils2.roundDouble(fuelVolume.getElementDouble(FuelSignal.FUEL_LITERS.getValue()), 1);
                vehicle.setFuelValue(fuelValue);

                Logger.info("读取obd车辆数据", "vehicle-setFuelValue:" + fuelValue);

                map.put("value", "" + fuelValue);
            } else {
                map.put("value", "-1");
            }
            map.put("time", DateFormatUtil.formatNow());

            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_03", map);
        }
        //车辆的总行驶里程，这里在单位保留一位小数
        ElementDataObject mileage = getSignalValues().get(OdometerSignal.SELF.getValue());
        if (mileage != null &&
                mileage.containsElement(OdometerSignal.ODOMETER.getValue()) &&
                mileage.getElement2(OdometerSignal.ODOMETER.getValue()).hasValue() &&
                mileage.getElementDouble(OdometerSignal.ODOMETER.getValue()) != 0) {
            final Map<String, String> map = new HashMap<>();
            if (vehicle != null) {
                Double mileTag = Utils2.roundDouble(mileage.getElementDouble(OdometerSignal.ODOMETER.getValue()), 1);
                vehicle.setOdometer(mileTag);

                Logger.info("读取obd车辆数据", "vehicle-setOdometer:" + mileTag);

                map.put("value", "" + mileTag);
            } else {
                map.put("value", "-1");
            }
            map.put("time", DateFormatUtil.formatNow());

            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_05", map);
        }
        //车辆的电压，这里在单位保留一位小数
        ElementDataObject voltage = getSignalValues().get(DisplayPage.SELF.getValue());
        if (voltage != null &&
                voltage.containsElement(DisplayPage.MAIN.getValue()) &&
                voltage.getElement2(DisplayPage.MAIN.getValue()).hasValue() &&
                voltage.getElementDouble(DisplayPage.MAIN.getValue()) != 0) {
            final Map<String, String> map = new HashMap<>();
            if (vehicle != null) {
                // The DisplayPage MAIN element is the value stored through setVoltage.
                Double voltageValue = Utils2.roundDouble(voltage.getElementDouble(DisplayPage.MAIN.getValue()), 1);
                vehicle.setVoltage(voltageValue);

                Logger.info("读取obd车辆数据", "vehicle-setVoltage:" + voltageValue);

                map.put("value", "" + voltageValue);
            } else {
                map.put("value", "-1");
            }
            map.put("time", DateFormatUtil.formatNow());

            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_06", map);
        }
        // Saves once after all blocks, even when none of them changed the vehicle.
        if (vehicle != null) {
                MyDBUtil.getInstance().insertOrReplace(vehicle);

                Logger.info("读取obd车辆数据", "读取首页的四个数据，保存入库（速度=0的时候保存，因为大于0的时候在计算驾驶行为时）");
        }
    }

    @Override
    public void onPDUresponse(PDUResponse pduResponse) {
        // needed by interface
    }

    /**
     * Runs only from onData, inside its lock, so the latch needs no further guarding.
     */
    private void processVehicleSpeed(TypedDataElement element) {
        Logger.verbose(logTag, "processVehicleSpeed...");

        if (element == null || element.getUrl() != SpeedSignal.VEHICLE_SPEED.getValue()) {
            return;
        }

        // A zero reading with the latch clear sets the latch and queues the zero-speed reads; any
        // other reading clears it, so while the car stands they are queued on every other message.
        if (element.getDoubleValue() == 0 && !zeroSpeedLatched) {
            zeroSpeedLatched = true;
            Logger.verbose(logTag, "readZeroSpeedSubscriptions...");

            // Only queues the reads; each task then waits for the executor thread and for onData's
            // lock, which this call still holds.
            requestZeroSpeedSignals();

            // Posted once per latch set, right after queuing, so subscribers may run before any of
            // the reads has finished.
            EventBus.getDefault().post(new IndexedPayload(2, 0));
        } else {
            zeroSpeedLatched = false;
        }
    }

    /**
     * Queues one read per zero-speed URL on the single-thread executor; each non-null result is
     * wrapped and passed to onData, which caches it, notifies listeners and reruns
     * updateVehicleData.
     */
    private void requestZeroSpeedSignals() {
        synchronized (zeroSpeedUrls) {
            for (final Integer i : zeroSpeedUrls) {

                zeroSpeedExecutor.execute(() -> {
                    Logger.verbose(logTag, "zeroSpeedRead URL: " + i);
                    DataObject dataObject = ObdConnectionManager.INSTANCE.readDataObject(i);

                    // A null read is dropped, leaving the earlier cached object for that URL in
                    // place.
                    if (dataObject != null) {
                        onData(new ElementDataObject(dataObject));
                    }
                });
            }
        }
    }

    /**
     * Returns the internal map itself, not a copy, the same instance onData writes to.
     */
    public Map<Integer, ElementDataObject> getSignalValues() {
        return signalValuesByUrl;
    }

    /**
     * Called only from onData, with its lock held.
     */
    private void notifyListeners(ElementDataObject signal) {
        Logger.debug(logTag, "ContinuousDataReader notifyListeners" + signal);
        for (DataCallback callback : listeners) {
            callback.onSignalData(signal);
        }
    }

    /**
     * A listener already present by equals is not added again.
     */
    public synchronized void addListener(DataCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * True from setVehicle, or a lazy fetch in onData, until stopTracking.
     */
    public boolean isTracking() {
        return vehicle != null;
    }

    /**
     * Clearing the map also drops the constructor's placeholders, so lookups by URL return null
     * until new readings arrive.
     */
    public synchronized void stopTracking() {
        Logger.debug(logTag, "stopTracking ");
        vehicle = null;

        if (signalValuesByUrl != null) {
            signalValuesByUrl.clear();
        }
    }
}
