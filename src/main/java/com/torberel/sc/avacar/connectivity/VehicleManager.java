/*
 * Tracks the vehicle reached over the OBD link and turns connection progress into tracking on or
 * off. When onConfiguredAndConnected runs, it loads the saved Vehicle for the VIN the OBD link
 * reports, stamps and saves its connection time, hands it to ContinuousDataReader and calls
 * onConfigured on each listener. When the progress stage leaves BLUETOOTH_OK_DONGLE_OK, it stops
 * the continuous reader and calls onDisconnected on each listener. If the car's partner hands-free
 * device is still connected, it instead waits for HandsFreeManager's callback for that device
 * before stopping. The vehicle field and the listener list are shared by all these paths.
 */
package com.torberel.sc.avacar.connectivity;

import android.bluetooth.BluetoothDevice;

import com.torberel.sc.avacar.connectivity.tracking.ContinuousDataReader;
import com.torberel.sc.avacar.connectivity.tracking.LocationTracker;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.log.ConnectLogStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Questa classe si occupa di controllare la connessione al veicolo. E' il gestore generale della connessione
 */

public class VehicleManager implements ConnectionProgress.ProgressListener {

    private final String logTag = "VEHICLE_MANAGER";

    /**
     * Shared instance used by the connectivity code.
     */
    public static VehicleManager instance = new VehicleManager();

    /**
     * Null until onConfiguredAndConnected finds a saved profile for the reported VIN; it is also
     * read later by the hands-free callback.
     */
    private Vehicle vehicle;

    private List<VehicleStateListener> listeners = new ArrayList<>();

    public VehicleManager() {
    }

    @Override
    public void onStageChanged(ConnectionProgress.ProgressStage progress) {
        ConnectLogStore.appendLog("onConnectionStatusChanged()->连接状态改变：" + progress);
        // Every stage other than the fully connected one counts as lost; the connected stage does
        // nothing here, because setup runs through onConfiguredAndConnected.
        if (progress != ConnectionProgress.ProgressStage.BLUETOOTH_OK_DONGLE_OK) {
            if (vehicle != null && vehicle.hasPartnerBTDevice()) {
                // Teardown is deferred to a callback, so tracking goes on while the partner device
                // stays linked.
                if (HandsFreeManager.getInstance().isPartnerDeviceConnected()) {
                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected isConnectedToBTDevice");
                    HandsFreeManager.getInstance().setListener(new HandsFreeManager.DeviceConnectedListener() {
                        @Override
                        public void onDeviceReady(BluetoothDevice device) {
                            Logger.info(logTag, "onCarConnectivityStateChanged = Not connected isConnectedToBTDevice deviceDisconnected");
                            // Read into a local because the callback runs later, when the field
                            // may have been reloaded or set to null.
                            Vehicle current = vehicle;
                            if (current != null && current.getPartnerBTDeviceMacAddress() != null &&
                                    current.getPartnerBTDeviceMacAddress().equals(device.getAddress())) {
                                // If the OBD link is ready again by the time the callback runs,
                                // tracking is kept; only this path also stops LocationTracker.
                                if (!ObdConnectionManager.INSTANCE.isReadyToCommunicate()) {
                                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                                    LocationTracker.instance.stopTracking();
                                    deactivateListening();
                                }
                            }
                        }
                    });

                } else if (ContinuousDataReader.instance.isTracking()) {
                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected ContinuousDataReader.Instance.isListening");
                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                    deactivateListening();
                }
            } else {
                // No vehicle, or a vehicle without a partner device: stop at once if the reader is
                // tracking.
                if (ContinuousDataReader.instance.isTracking()) {
                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected BLUETOOTH_OK_DONGLE_OK ContinuousDataReader.Instance.isListening");
                    Logger.info(logTag, "onCarConnectivityStateChanged = Not connected, clear the car for the continous reader");
                    deactivateListening();
                }
            }

        }
    }

    public void onConfiguredAndConnected() {
        Logger.info(logTag, "onCarConnectivityStateChanged = CONNECTED will try to automatically set the profile");

        // Must run first, since the steps below act on the vehicle it loads.
        loadVehicle();
        Logger.debug(logTag,"onConfiguredAndConnected：currentVehicle "+(vehicle!=null));
        if (vehicle != null) {
            // The timestamp is saved before listening starts, so the stored record has the latest
            // connection time when listeners are notified.
            vehicle.setLastConnectionTimestamp(System.currentTimeMillis());
            MyDBUtil.getInstance().insertOrReplace(vehicle);
            activateListening();
            notifyConfigured();
        } else {
            // Unknown VIN: listeners get onDisconnected even though the adapter is connected.
            deactivateListening();
        }
    }

    /**
     * Saves a record whose name and VIN are both the given VIN; the vehicle field is not set, so
     * it becomes current on the next onConfiguredAndConnected.
     */
    public void createDefaultProfile(String vin) {
        Logger.info(logTag, "Preparing empty default profile");

        Vehicle vehicle = new Vehicle();
        vehicle.setName(vin);
        vehicle.setVin(vin);

        MyDBUtil.getInstance().insertOrReplace(vehicle);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    private void loadVehicle() {
        String id = ObdConnectionManager.INSTANCE.getVin();
        // Overwrites the field; it is null when no row matches the VIN.
        vehicle = MyDBUtil.getInstance().getVehicleByVin(id);

        if (vehicle == null) {
            Logger.info(logTag, "Detected new car, the profile has to be added manually" + " vin: " + id);
        }
    }

    private void activateListening() {
        Logger.info(logTag, "activateListening");
        ContinuousDataReader.instance.setVehicle(vehicle);
    }

    /**
     * Stops the reader first, then calls onDisconnected on listeners in the order they were added.
     */
    private void deactivateListening() {
        Logger.info(logTag, "deactivateListening");
        ContinuousDataReader.instance.stopTracking();
        notifyDisconnected();
    }

    public void addListener(VehicleStateListener listener) {
        // Uses equals, so adding the same listener twice leaves one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyDisconnected() {
        for (VehicleStateListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private void notifyConfigured() {
        for (VehicleStateListener listener : listeners) {
            listener.onConfigured();
        }
    }

    public interface VehicleStateListener {
        void onConfigured();

        void onDisconnected();
    }

    public void refreshVehicle() {
        if (vehicle != null) {
            // Re-reads the row by the current VIN; if that row is gone, vehicle becomes null.
            vehicle = MyDBUtil.getInstance().getVehicleByVin(vehicle.getVin());
        }
    }
}
