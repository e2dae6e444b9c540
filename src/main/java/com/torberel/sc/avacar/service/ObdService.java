/*
 * Service that keeps trying to reach an OBD dongle over Bluetooth once a PIN is stored. A
 * single-thread scheduler runs scanTask every five seconds, and each run may reconnect the last
 * device or start discovery. A static BaseBluetoothReceiver, registered in onCreate, connects to
 * the dongle when discovery finishes or a matching device changes bond state. It tears connections
 * down when Bluetooth turns off. Scheduler, receiver and flags are static, so every instance
 * shares them.
 */
package com.torberel.sc.avacar.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.connectivity.bluetooth.BaseBluetoothReceiver;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleConnector;
import com.torberel.sc.avacar.connectivity.bluetooth.DongleScanCallback;
import com.torberel.sc.avacar.connectivity.HandsFreeManager;
import com.torberel.sc.avacar.connectivity.ConnectionProgress;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.connectivity.helper.DeviceFaultHelper;
import com.torberel.sc.avacar.connectivity.notification.TripNotifier;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.util.Logger;
import com.torberel.sc.avacar.util.SessionStore;
import com.torberel.sc.avacar.util.Utils2;
import com.torberel.sc.avacar.log.ConnectLogStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ObdService extends Service {
    // A subclass of BaseBluetoothReceiver that handles Bluetooth-related events such as device discovery, connection state changes, and bonding.
    private static BaseBluetoothReceiver bluetoothReceiver;
    // A scheduled executor used to periodically execute the scanTask for device discovery.
    private static ScheduledThreadPoolExecutor scheduler;

    // The singleton instance of ObdService.
    public static ObdService instance = new ObdService();
    // A flag checked before registering the Bluetooth receivers in onCreate.
    private static boolean receiversRegistered = false;
    // A static boolean flag indicating whether the service is currently running.
    public static boolean running = false;

    // Atomic boolean that, while set, makes the scan task skip its work.
    private static AtomicBoolean bluetoothBusy = new AtomicBoolean(false);
    // Atomic boolean used to pause the connection guard process.
    private static AtomicBoolean guardPaused = new AtomicBoolean(false);
    // A boolean indicating whether the PIN has been reported.
    boolean pinReported;
    // A boolean indicating whether the connection guard has been started.
    boolean guardStarted;
    // A string representing the log tag for debugging and tracking logs.
    private final String logTag = getClass().getSimpleName() + " > ";
    /**
     * A task that runs periodically to scan for Bluetooth devices, attempt to reconnect to previously paired devices,
     * and start Bluetooth discovery if the device is not already connected.
     */
    public Runnable scanTask = new Runnable() {
        @Override
        public synchronized void run() {
            if (!MyApplication.connectivityHub.isBluetoothReady()
                    || guardPaused.get()
                    || bluetoothBusy.get())
                return;
            // The PIN event is sent once per service instance, on the first run that passes the
            // readiness checks, even if the PIN is still empty.
            if (!pinReported) {
                Map<String, String> map = new HashMap<>();
                map.put("pin", SessionStore.getPin());
                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                        9, "obd_bind_01",
                        map);
                pinReported = true;
            }
            // Without a stored PIN, no reconnect or discovery is attempted.
            if (!Utils2.isEmpty(SessionStore.getPin())) {
                if (!DongleConnector.INSTANCE.isSocketConnected()) {
                    // A reconnect to the last dongle is tried only while HandsFreeManager reports
                    // its partner device as connected.
                    if(HandsFreeManager.getInstance().isPartnerDeviceConnected()){
                        DongleConnector.INSTANCE.reconnectLastDevice();
                    }
                }
                // The socket is checked again because the reconnect above may have succeeded.
                // Discovery is skipped while a Bluetooth connection attempt is already in
                // progress.
                if (!DongleConnector.INSTANCE.isSocketConnected()) {
                    if(ObdConnectionManager.INSTANCE.getStage()!= ConnectionProgress.ProgressStage.BLUETOOTH_CONNECTION_STARTED){
                        Logger.info(logTag, "Bluetooh scan....");
                        MyApplication.connectivityHub.startBluetoothDiscovery(false);
                    }
                }
            }
        }
    };

    /**
     * Each construction makes this the static instance and replaces the shared receiver, including
     * the construction that gives the static field its initial value.
     */
    public ObdService() {
        instance = this;
        bluetoothReceiver = new BaseBluetoothReceiver() {

            @Override
            protected void onBondStateChanged(BluetoothDevice device) {
                // A bond change for a matching device starts a connect with the stored PIN,
                // whatever the new bond state is.
                if (DeviceFaultHelper.isDpDevice(device)) {
                    connectToDongle(SessionStore.getPin());
                    Logger.debug(logTag, "onBondedStateChaged");
                }
            }

            @Override
            protected void onBluetoothOff() {
                // Bluetooth off tears down the OBD session, stops dongle scanning and disconnects
                // the socket, in that order.
                ObdConnectionManager.INSTANCE.disconnectOBD2();
                DongleConnector.INSTANCE.stopScan();
                DongleConnector.INSTANCE.disconnect();
                Logger.debug(logTag, "onBluetoothTurnedOff");
            }

            @Override
            protected void onBluetoothOn() {
                Logger.debug(logTag, "onBluetoothTurnedOn");
            }

            @Override
            protected void onDiscoveryFinished() {
                // After a discovery round that ends without a socket, a connect is tried with the
                // stored PIN; with a live socket nothing happens.
                if (!DongleConnector.INSTANCE.isSocketConnected()) {
                    Logger.debug(logTag, "onDiscoveryFinished");
                    connectToDongle(SessionStore.getPin());
                }
            }

            @Override
            protected void onDiscoveryStarted() {
                Logger.debug(logTag, "onDiscoveryStarted");
            }

            @Override
            protected void onDeviceFound(BluetoothDevice device) {
                // Devices that do not match are dropped before the base class handles them.
                if (!DeviceFaultHelper.isDpDevice(device)) return;
                super.onDeviceFound(device);
            }

            @Override
            public void onDeviceBonded(BluetoothDevice device) {
            }
        };
    }

    /**
     * Starts the connection guard thread to monitor Bluetooth connection status.
     */
    public void initConnectionGuard() {
        Logger.debug(logTag, "Initialize connection guard");
        // The guard starts on a pool thread because startGuard may block for up to one second
        // waiting on an old scheduler.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                () -> {
                    startGuard();
                }
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(logTag, "OBD_SERVICE START...");
        initConnectionGuard();
        // All five filters register the same receiver object, so the single unregisterReceiver in
        // onDestroy removes them together.
        if (!receiversRegistered && bluetoothReceiver != null) {
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        } else {
            receiversRegistered = true;
        }

    }

    /**
     * guardStarted turns repeat calls into no-ops, so the calls from onCreate and from
     * onStartCommand start one schedule. synchronized stops two pool threads from passing the
     * check at once.
     */
    private synchronized void startGuard() {
        if (!guardStarted) {
            if (scheduler != null) {
                try {
                    // Waits up to one second for a previous scheduler, shut down by stopGuard, to
                    // finish its current run before a new one is made.
                    scheduler.awaitTermination(1, TimeUnit.SECONDS);
                    guardStarted = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            scheduler = new ScheduledThreadPoolExecutor(1);
            try {
                // With an initial delay of 0 and a period of 5000 ms, scans run at 0 s, 5 s, 10 s
                // and so on. Any exception that escapes scanTask cancels all later runs.
                scheduler.scheduleAtFixedRate(scanTask, 0, 5000L, TimeUnit.MILLISECONDS);
                guardStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopGuard() {
        if (scheduler != null) {
            // Under the executor's default policy, shutdown cancels the periodic scan but lets a
            // run already in progress finish.
            scheduler.shutdown();
            guardStarted = false;
        }
    }

    /**
     * Pauses the connection guard process.
     */
    public void pauseGuard() {
        // The scheduler keeps firing; scanTask simply returns early until resumeGuard clears the
        // flag.
        guardPaused.set(true);
    }

    /**
     * Resumes the connection guard process.
     */
    public void resumeGuard() {
        // The scan callback's listener is pointed back at the shared receiver before the flag
        // clears, so devices found after resuming reach it.
        DongleScanCallback.getInstance().setListener(bluetoothReceiver);
        guardPaused.set(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectLogStore.appendLog("Obdservice.onStartCommand()->ObdService onStartCommand....");
        running = true;
        initConnectionGuard();
        // Wires the scan callback to the receiver as resumeGuard does, but leaves the pause flag
        // unchanged.
        DongleScanCallback.getInstance().setListener(bluetoothReceiver);
        if (!Utils2.isEmpty(SessionStore.getPin())) {
        }
        try {
            // Failures of the foreground notification are printed and do not abort the start.
            TripNotifier.INSTANCE.startForegroundNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void notifyBindSuccess(String carVin, String carPin, String obdMac, String obdSn) {
        ConnectLogStore.appendLog("Obdservice,connSuccess()->connSuccess carVin: " + carVin + " carPin: " + carPin);

        //车辆绑定成功，发送广播
        Intent intent = new Intent("com.torberel.sc.avacar.ACTION_OBD_BIND_SUCCESS");
        intent.putExtra("CAR_PIN", carPin);
        intent.putExtra("CAR_VIN", carVin);
        intent.putExtra("OBD_MAC", obdMac);
        intent.putExtra("OBD_SN", obdSn);
        // Only receivers holding the named permission get this broadcast.
        sendBroadcast(intent, "com.torberel.sc.avacar.permission.OBD_BIND");
    }

    @Override
    public void onDestroy() {
        ConnectLogStore.appendLog("Obdservice.onDestroy()");
        running = false;
        // Stops the scan schedule before unregistering the receiver, then lets the base class
        // finish.
        stopGuard();
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
        super.onDestroy();
    }
}
