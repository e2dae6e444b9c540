/*
 * A singleton receiver, registered through register, that follows Bluetooth ACL connects and
 * disconnects and phone-call state. A connect is handled 3 s later: it stamps a DeviceSession with
 * a first-seen time and stores it only while the dongle profile is connected and
 * DeviceFaultHelper.isDpDevice rejects the device. A disconnect closes the OBD link if it was the
 * dongle's, stamps last-seen and, when the user's last trip matches the session times, saves the
 * device as the vehicle's partner. A ringing or off-hook call while the partner is active pauses
 * the ObdService guard and drops the dongle socket; idle resumes the guard.
 */
package com.torberel.sc.avacar.connectivity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.helper.DeviceFaultHelper;
import com.torberel.sc.avacar.connectivity.smoothdrive.TripTracker;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.service.ObdService;
import com.torberel.sc.avacar.table.greendao.model.TripData;
import com.torberel.sc.avacar.table.greendao.model.Vehicle;
import com.torberel.sc.avacar.table.greendao.util.MyDBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HandsFreeManager extends BroadcastReceiver {
    private final String LOG_TAG = "HANDS_FREE";

    /**
     * One session per address. Entries are added only in onDeviceConnected and never removed, so a
     * device that reconnects reuses its session.
     */
    private Map<String, DeviceSession> sessions = new HashMap<>();

    /**
     * Handlers of delayed connect handling, keyed by device address.
     */
    private final Map<String, Handler> pendingConnects = new HashMap<>();

    private static HandsFreeManager INSTANCE = new HandsFreeManager();
    private DeviceConnectedListener listener;

    private HandsFreeManager() {
    }

    public static HandsFreeManager getInstance() {

        return INSTANCE;
    }

    private TripTracker.TripListenerAdapter connectionCallback = new TripTracker.TripListenerAdapter() {
    };

    /**
     * Uses the application context so the registration is not tied to the caller's lifetime; it
     * must run before any event is handled.
     */
    public void register(Context c) {

        c.getApplicationContext().registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        c.getApplicationContext().registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        c.getApplicationContext().registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TripTracker.INSTANCE.addListener(connectionCallback);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        String action = intent.getAction();
        // A null or empty action is ignored.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Logger.debug(LOG_TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
                    final BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Handler connectHandler = new Handler();
                    // A second connect for the same address before the delay ends replaces this
                    // entry without cancelling the earlier handler, so both delayed calls run.
                    pendingConnects.put(connectedDevice.getAddress(), connectHandler);
                    // Runs 3000 ms later on the main thread, where this receiver's onReceive runs,
                    // so first-seen lands about 3 s after the ACL event.
                    connectHandler.postDelayed(() -> onDeviceConnected(connectedDevice), 3000);

                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Logger.debug(LOG_TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    // Disconnect is handled at once and cancels a still pending delayed connect
                    // for the same device.
                    BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Handler pendingConnect = pendingConnects.remove(disconnectedDevice.getAddress());
                    if (pendingConnect != null) {
                        // A null token removes every callback on this handler, which only ever
                        // carries this device's one delayed connect.
                        pendingConnect.removeCallbacksAndMessages(null);
                    }
                    onDeviceDisconnected(disconnectedDevice);
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                    Logger.debug(LOG_TAG, "BluetoothDevice.ACTION_PHONE_STATE_CHANGED");
                    processCallState(intent);
                    break;
                default:
                    break;
            }
        }
    }

    public void onDeviceConnected(BluetoothDevice device) {

        Logger.debug(LOG_TAG, "onDeviceConnected device: " + device.getAddress());

        // An existing session is reused, so the stamps below also update a stored session even
        // when the store condition further down is false.
        DeviceSession session = new DeviceSession(device);
        if (sessions.containsKey(device.getAddress())) {
            session = sessions.get(device.getAddress());
        }

        session.setFirstSeenTime(System.currentTimeMillis());
        // -1 for last-seen together with a positive first-seen is what isAddressActive reads as
        // connected now.
        session.setLastSeenTime(-1);

        if (DongleConnector.INSTANCE.isProfileConnected() && !DeviceFaultHelper.isDpDevice(device)) {
            Logger.debug(LOG_TAG, "onDeviceConnected mayBeConnectedToMIBDevice ");
            sessions.put(device.getAddress(), session);
        }

    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        String btDevice = device.getAddress();

        // When the dongle's own link drops, the OBD connection is closed at once.
        if (DongleConnector.INSTANCE.getConnectedAddress()
                .equals(btDevice)) {
            ObdConnectionManager.INSTANCE.onConnectionClosed(false);
        }

        if (VehicleManager.instance.getVehicle() != null) {
            String partnerDeviceAddress = VehicleManager.instance.getVehicle()
                    .getPartnerBTDeviceMacAddress();
            // Addresses are compared ignoring case. The partner leaving lifts any guard pause made
            // during a call.
            if (partnerDeviceAddress != null && partnerDeviceAddress.equalsIgnoreCase(btDevice)) {
                unlockConnectionGuard();
            }
        }

        if (listener != null) {
            listener.onDeviceReady(device);
        }

        // Only sessions stored on connect get a last-seen stamp and can become the partner,
        // checked against the user's most recent trip.
        if (sessions.containsKey(btDevice)) {
            DeviceSession session = sessions.get(btDevice);
            session.setLastSeenTime(System.currentTimeMillis());
            sessions.put(btDevice, session);
            TripData lastTripData = MyDBUtil.getInstance().queryLastTripData(SessionStore.getUserId());
            if (lastTripData != null) {
                registerPartnerDeviceIfNeeded(lastTripData);
            }
        }
    }

    public boolean isPartnerDeviceConnected() {
        Vehicle vehicle = VehicleManager.instance.getVehicle();
        if (vehicle == null) {
            return false;
        }

        return isAddressActive(vehicle.getPartnerBTDeviceMacAddress());
    }

    /**
     * True only for a stored session stamped on connect and not since on disconnect; a null or
     * unknown address gives false.
     */
    public boolean isAddressActive(String address) {
        if (sessions.containsKey(address)) {
            return sessions.get(address)
                    .getLastSeenTime() < 0 && sessions.get(address)
                    .getFirstSeenTime() > 0;
        }

        return false;
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null stops notifications.
     */
    public void setListener(DeviceConnectedListener listener) {

        this.listener = listener;
    }

    /**
     * 找到系统蓝牙中 对应行程中已经连接过的蓝牙设备
     */
    public BluetoothDevice findDeviceForTrip(TripData trip) {

        // Returns the first match in HashMap iteration order, which is unspecified when several
        // sessions match; returns null when none does.
        for (DeviceSession session : sessions.values()) {
            if (matchesTrip(trip, session)) {
                return session.getDevice();
            }
        }

        return null;
    }

    /**
     * 检查蓝牙中是否有和行程相匹配的设备
     */
    public boolean hasDeviceForTrip(TripData trip) {

        for (DeviceSession session : sessions.values()) {
            if (matchesTrip(trip, session)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 监测手机中的蓝牙连接时间是否和行程时间匹配<br/>
     * 如果蓝牙连接、断开的时间与行程的开始、结束时间之差都不超过180s就匹配上了
     */
    public boolean matchesTrip(TripData trip, DeviceSession session) {

        // check devices time ranges. Only devices that are connected during the design BT connection
        //  have to be checked
        long startDiff = Math.abs(trip.getStartTime() - session.getFirstSeenTime());
        long endDiff = Math.abs(trip.getEndTime() - session.getLastSeenTime());
        Logger.debug(LOG_TAG, "mayDeviceBeInVehicle startDiff: " + startDiff + " endDiff: " + endDiff);
        // Both limits are inclusive 180000 ms windows. Example: a trip start of 1000000 and a
        // first-seen of 1120000 give startDiff 120000, which passes. A still-connected session has
        // last-seen -1, so endDiff is trip end + 1, and it fails for any trip ending after 179999.
        return startDiff <= TimeUnit.MINUTES.toMillis(3) && endDiff <= TimeUnit.MINUTES.toMillis(3);
    }


    /**
     * 行程有匹配的蓝牙设备时,把该设备登记为车辆的伙伴蓝牙设备
     */
    private void registerPartnerDeviceIfNeeded(TripData trip) {
        Logger.debug(LOG_TAG, "registerAsPartnerDeviceIfNeeded ");
        // hasDeviceForTrip and findDeviceForTrip scan the same map; if nothing changes between
        // them, find returns a device here.
        if (getInstance().hasDeviceForTrip(trip)) {
            Logger.debug(LOG_TAG, "registerAsPartnerDeviceIfNeeded mayDeviceBeInVehicle");
            // assuming the last connected car == owned car

            Vehicle vehicle = VehicleManager.instance.getVehicle();
            // Falls back to the vehicle stored for the session's VIN when VehicleManager holds
            // none; with neither, nothing is saved.
            if (vehicle == null) {
                vehicle = MyDBUtil.getInstance().getVehicleByVin(SessionStore.getVin());
            }

            if (vehicle != null) {
                vehicle.setPartnerBTDeviceMacAddress(getInstance().findDeviceForTrip(trip)
                        .getAddress());
                MyDBUtil.getInstance().insertOrReplace(vehicle);
                VehicleManager.instance.refreshVehicle();
            }
        }
    }

    private void processCallState(Intent intent) {
        Bundle bundle = intent.getExtras();
        String state = bundle.getString(TelephonyManager.EXTRA_STATE);

        Logger.debug(LOG_TAG, "processCallState state: " + state);
        // Idle resumes the guard, and ringing or off-hook go to onCallActive; any other state
        // changes nothing.
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            onCallIdle();
        }

        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            onCallActive();
        }
    }

    private void onCallActive() {
        // A call pauses the guard only while the partner device is active; otherwise the guard is
        // resumed.
        boolean isConnectedToMibDevice = isPartnerDeviceConnected();

        if (!isConnectedToMibDevice) {
            unlockConnectionGuard();
        } else {
            lockConnectionGuard();
        }
    }

    private void onCallIdle() {
        unlockConnectionGuard();
    }

    private void unlockConnectionGuard() {
        Logger.debug(LOG_TAG, "unlock ConnectionGuard");
        ObdService.instance.resumeGuard();
    }

    private void lockConnectionGuard() {
        Logger.debug(LOG_TAG, "lock ConnectionGuard");
        ObdService.instance.pauseGuard();

        // The dongle socket is closed only if it is open, and only after the guard is paused.
        if (DongleConnector.INSTANCE.isSocketConnected()) {
            Logger.debug(LOG_TAG, "disconnect from data plug");
            DongleConnector.INSTANCE.disconnect();
        }
    }

    /**
     * Called from onDeviceDisconnected with the device that just disconnected.
     */
    public interface DeviceConnectedListener {
        void onDeviceReady(BluetoothDevice device);
    }
}
