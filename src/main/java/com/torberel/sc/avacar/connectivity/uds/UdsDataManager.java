/*
 * Keeps a running record of vehicle warning-light states read from UDS data and reports them to
 * analytics once the engine has been running for a while. Readings arrive through onSignalData
 * after subscribe registers with ContinuousDataReader. A message showing a positive engine speed
 * starts a 40-second timer, and only later messages whose URL is WarningOrFaultId.SELF are merged
 * into udsData. Each accepted message flattens element values into copiedValues as 1 or 0, sends
 * the whole map as JSON to EventTracker and notifies DataSourceListeners with CAR. onDisconnected
 * resets the engine timer, so each connection waits again.
 */
package com.torberel.sc.avacar.connectivity.uds;

import com.mivanix.datlib.DataElement;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.VehicleManager;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.ElementDataObject;
import com.torberel.sc.avacar.connectivity.smoothdrive.element.TypedDataElement;
import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.obd.ObdParameters.EngineSignal;
import com.torberel.sc.avacar.obd.ObdParameters.WarningOrFaultId;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UdsDataManager implements ContinuousDataReader.DataCallback, VehicleManager.VehicleStateListener {

    public static final String tag = UdsDataManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, which also runs the constructor's VehicleManager
     * registration.
     */
    public static final UdsDataManager INSTANCE = new UdsDataManager();
    
    /**
     * A snapshot of the boolean warning values in udsData, taken just before each accepted message
     * is merged.
     */
    private HashMap<Integer, Boolean> valueFlags;

    public static enum DataSource { CAR, DATABASE }

    /**
     * The merged state of all warning elements. It starts with the fixed warning set and grows
     * with any new element URL the car sends.
     */
    private ElementDataObject udsData;

    private DataSource dataSource;
    private long lastCarDataTime = -1;
    /**
     * Milliseconds when a positive engine speed was first seen. It is -1 before that and again
     * after a disconnect.
     */
    private long engineStartedTime = -1;
    /**
     * Latches to true once more than 40 seconds have passed since engineStartedTime, and stays
     * true until onDisconnected.
     */
    private boolean engineRunning = false;

    public static interface DataSourceListener {
        void onDataSourceChanged(DataSource dataSource);
    }

    private List<DataSourceListener> listeners = new ArrayList<>();

    /**
     * Maps each element URL to 1 or 0 for every element ever merged. Entries are never removed, so
     * a URL missing from a later message keeps its last value.
     */
    private HashMap<Integer, Integer> copiedValues = new HashMap<>();
    
    private UdsDataManager() {

        Logger.i(tag, "Initializing EXLAP UDS Object");

        VehicleManager.instance.addListener(this);

        // Every warning element starts as false, so the full set exists before the car reports any
        // of it.
        udsData = new ElementDataObject(WarningOrFaultId.SELF.getValue());
        //warning lights
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_ABSSYSTEM.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_AIRBAG.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_ALTERNATORCHARGECONTROL.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_BRAKEFLUIDLEVEL.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_BRAKINGDISTANCEREDUCER.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_BULB.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_ELECTRICTHROTTLE.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_EXHAUSTSYSTEM.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_PARTICULATEFILTER.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_ENGINECOOLANTLEVEL.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_ENGINECOOLANTTEMPERATURE.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_ENGINEOILLEVEL.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_ESP.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_DIESELPREHEAT.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_WORNBRAKELININGS.getValue(), false, 1, 4, ""));
        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.WN_TIREPRESSURE.getValue(), false, 1, 4, ""));

        udsData.addElement(new TypedDataElement(WarningOrFaultId.SELF.getValue(), WarningOrFaultId.MF_BRAKEBOOSTER.getValue(), false, 1, 4, ""));
    }

    @Override
    public void onSignalData(ElementDataObject udsDataTemp) {
        Logger.d(tag, "onNewCarData UDSData: " + udsDataTemp.getUrl() + " " + udsDataTemp);
        Logger.d(tag, "engineStartedTimestamp: "+ engineStartedTime + " "+ (System.currentTimeMillis()-engineStartedTime));
        // UDS data is only accepted once the engine has been running for more than 40 seconds
        if (!engineRunning && engineStartedTime > 0 && System.currentTimeMillis() - engineStartedTime > 40000) engineRunning = true;

        if (engineRunning && udsDataTemp.getUrl() == WarningOrFaultId.SELF.getValue()) {
            if (udsData != null) {
                // Taken before the merge below, so it holds the values as they were before this
                // message.
                valueFlags = collectValueFlags(udsData);
            }
            Logger.d(tag, "UDSData: " + udsDataTemp);
            dataSource = DataSource.CAR;
            lastCarDataTime = System.currentTimeMillis();

            Enumeration<DataElement> elements = udsDataTemp.elements();
            while (elements.hasMoreElements()) {
                DataElement element = elements.nextElement();
                // A known URL only has its value replaced. An unknown URL is added as a new
                // element whose last-but-one argument depends on the incoming element's state.
                if (udsData.containsElement(element.getUrl())) {
                    udsData.setElementValue(element.getUrl(), element.getValue());
                } else {
                    udsData.addElement(new TypedDataElement(udsData.getUrl(), element.getUrl(), element.getValue(), 1, (element.getState() == 4 ? 2 : 0), null));
                }

                TypedDataElement typedDataElement = udsData.getElement2(element.getUrl());

                if (typedDataElement != null) {
                    Logger.d(tag, "copyToHashMap " + typedDataElement.getUrl() + " " + typedDataElement.hasValue() + " " + typedDataElement.getValue() + " " + typedDataElement.getType());
                    // Only an element with a value and type 1 whose boolean value is true yields
                    // 1. Everything else, including elements of any other type, is stored as 0.
                    if (typedDataElement.hasValue() && typedDataElement.getType() == 1) {
                        if (typedDataElement.getBooleanValue()) {
                            copiedValues.put(element.getUrl(), 1);
                            Logger.d(tag, "UDSData: put " + element.getUrl());
                        } else {
                            copiedValues.put(element.getUrl(), 0);
                            Logger.d(tag, "UDSData: remove " + element.getUrl());
                        }
                    } else {
                        copiedValues.put(element.getUrl(), 0);
                        Logger.d(tag, "UDSData: remove " + element.getUrl());
                    }
                }
            }

            Map<String, String> params = new HashMap<>();
            // Keys are turned into strings first because JSON object keys are strings. The whole
            // accumulated map is sent, not just this message's elements.
            params.put("value", new JSONObject(toStringKeys(copiedValues)).toString());
            params.put("time", DateFormatUtil.formatNow());
            EventTracker.getInstance().trackEventWithExtras("15", 12, "car_data_04", params);
            
            // Listeners hear CAR after every accepted message, not only when the source changes.
            notifyListeners(dataSource);

        }else if(!engineRunning && udsDataTemp.containsElement(EngineSignal.ENGINE_SPEED.getValue()) && new TypedDataElement(
                udsDataTemp.getUrl(), udsDataTemp.getElement2(EngineSignal.ENGINE_SPEED.getValue())).getDoubleValue() > 0 && engineStartedTime < 0){
            // This is recorded only when no start time exists, the engine is not yet running and
            // the message holds an ENGINE_SPEED value above 0; the message's URL does not matter
            // here. Later positive speeds do not move the start time.
            engineStartedTime = System.currentTimeMillis();
        }

    }

    @Override
    public void onDisconnected() {
        // Clearing both makes the next connection wait a full 40 seconds after a new positive
        // engine speed before warnings are accepted.
        engineStartedTime = -1;
        engineRunning = false;
    }

    @Override
    public void onConfigured() {

    }

    private void notifyListeners(DataSource dataSource) {
        for (DataSourceListener listener : listeners) {
            listener.onDataSourceChanged(dataSource);
        }
    }

    /**
     * Must be called for onSignalData to receive anything; the constructor registers only with
     * VehicleManager.
     */
    public void subscribe() {
        Logger.i(tag, "subscribing to: ContinuousDataReader");
        ContinuousDataReader.instance.addListener(this);
    }

    /**
     * Maps each element URL to its boolean value, but only for elements that have a value and type
     * 1. Others are left out, so the result can be empty.
     */
    private HashMap<Integer, Boolean> collectValueFlags(ElementDataObject data){
        Enumeration<TypedDataElement> elements = data.elements();
        HashMap<Integer, Boolean> newValueFlags = new HashMap<>();
        TypedDataElement element;

        while(elements.hasMoreElements()) {
            element = elements.nextElement();

            if(element.hasValue() && element.getType() == 1) {
                newValueFlags.put(element.getUrl(), element.getBooleanValue());
            }
        }

        return newValueFlags;
    }

    private static Map<String, Integer> toStringKeys(Map<Integer, Integer> values) {
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : values.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /**
     * Returns the live map, which keeps changing as later messages arrive.
     */
    public HashMap<Integer, Integer> getCopiedValues() {
        return copiedValues;
    }

}
