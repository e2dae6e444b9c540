/*
 * Receives the BLE scan results for DongleConnector and passes any dongle it finds to a listener
 * set from outside. One shared instance from getInstance is both registered and unregistered with
 * the scanner, so stopScan can match it. A match calls the listener, stops the scan and sends an
 * end-of-scan analytics event. Batch results only go to analytics, and scan failures reset
 * DongleConnector's scanning flag in most cases so a later startScan can retry.
 */
package com.torberel.sc.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.google.gson.JsonArray;
import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.helper.DeviceFaultHelper;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DongleScanCallback extends ScanCallback {

    private static DongleScanCallback instance;
    /**
     * Set through setListener. onScanResult ignores every result while it is null.
     */
    private BaseBluetoothReceiver listener;

    // Synchronized: the guard's first scan (a pool thread) and onStartCommand (the main thread)
    // ask for it at the same time, and two instances would leave the scan without the listener.
    public static synchronized DongleScanCallback getInstance() {
        if(instance == null){
            instance = new DongleScanCallback();
        }
        return instance;
    }

    /**
     * Sends the names of all devices in the batch as one JSON array under "bles". With a report
     * delay of 0 in DongleConnector's settings, single results arrive through onScanResult
     * instead.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        Logger.debug("DONGLE_CONN","Bluetooth LE Scan finished. Found " + results.size() + " devices.");
        JsonArray array = new JsonArray();
        for (ScanResult scanResult : results) {
            final BluetoothDevice device = scanResult.getDevice();
            if (device != null) {
                array.add(device.getName());
            }
        }

        Map<String, String> data = new HashMap<>();
        data.put("bles", array.toString());
        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                9, "obd_bind_03", data);
    }

    @Override
    public void onScanFailed(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case SCAN_FAILED_ALREADY_STARTED:
            {
                // The flag is left set here because a scan on this callback is already running.
                errorMessage += "Bluetooth LE Scan failed ";
                errorMessage += " because it was already started.";
                break;
            }
            case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
            {
                errorMessage += "Bluetooth LE Scan failed ";
                errorMessage += " because the application registration failed.";
                // For this and the remaining failure codes no scan is running, so the flag is
                // cleared to let the next startScan register again.
                DongleConnector.INSTANCE.setScanning(false);
                break;
            }
            case SCAN_FAILED_FEATURE_UNSUPPORTED:
            {
                errorMessage += "Bluetooth LE Scan failed ";
                errorMessage += " because the feature is unsupported.";
                DongleConnector.INSTANCE.setScanning(false);
                break;
            }
            case SCAN_FAILED_INTERNAL_ERROR:
            {
                errorMessage += "Bluetooth LE Scan failed ";
                errorMessage += " due to an internalt error.";
                DongleConnector.INSTANCE.setScanning(false);
                break;
            }
            default:
            {
                errorMessage += "Bluetooth LE Scan failed ";
                errorMessage += " due to an unknown error.";
                DongleConnector.INSTANCE.setScanning(false);
                break;
            }
        }
        // The raw code is appended in every case, including the unknown one, so a log line such as
        // "( ErrorCode: 5)" still shows which code arrived.
        errorMessage += " ( ErrorCode: " + errorCode +")";
        Logger.error("DONGLE_CONN",errorMessage);
    }

    /**
     * Each result is checked with DeviceFaultHelper.isDpDevice. The first match is reported and
     * ends the scan, and other devices reach the listener only when it asks for them.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if(result != null){
            BluetoothDevice device = result.getDevice();
            if(device == null || listener == null){return;}
            Logger.debug("DONGLE_CONN","Bluetooth BLE device detected, mac: " + device.getAddress() + ", name: " + device.getName());

            // 是Dongle设备
            if(DeviceFaultHelper.isDpDevice(device)){
                // For a dongle, onDeviceFound comes before stopScan, and onDiscoveryFinished after
                // it. stopScan only posts the stop to the main thread.
                Logger.debug("DONGLE_CONN","BLE device " + device.getName()+" identified as Dongle.");
                listener.onDeviceFound(device);
                // 取消扫描
                Logger.debug("DONGLE_CONN","Cancelling scan.");
                DongleConnector.INSTANCE.stopScan();
                listener.onDiscoveryFinished();

                Map<String, String> data = new HashMap<>();
                data.put("endTime", DateFormatUtil.formatNow());
                // Result "0" and the end time pair with the "scanTime" that
                // DongleConnector.startScan sent under the same "obd_bind_02" event.
                data.put("result", "0");
                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                        9, "obd_bind_02", data);
            }else if(listener.shouldRetryDiscovery()){
                // Devices that are not dongles go to onDeviceBonded only while
                // shouldRetryDiscovery returns true. Otherwise they are dropped after logging.
                listener.onDeviceBonded(device);
            }

        }
    }

    /**
     * Replaces any earlier listener, so only the most recently set one receives results from the
     * shared instance.
     */
    public void setListener(BaseBluetoothReceiver listener) {
        this.listener = listener;
    }

}
