/*
 * Manages one Bluetooth classic connection to an OBD dongle and the BLE scan used to find it,
 * through a single eagerly created shared instance. A connect call first tears down any open link,
 * then tryToConnect2 runs the socket attempts on a worker thread while the caller blocks on a
 * latch, and on success opens the socket's streams and hands control to
 * ObdConnectionManager.connectDongle. The socket, streams, device fields and the numeric state are
 * shared between callers and that worker, which locks on the instance as disconnect does. Scans
 * register the shared DongleScanCallback, and stopping is posted to the main thread.
 */
package com.torberel.sc.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.holders.IndexedPayload;
import com.torberel.sc.avacar.log.ConnectLogStore;
import com.torberel.sc.avacar.util.DateFormatUtil;
import com.torberel.sc.avacar.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DongleConnector {
    /**
     * Service UUID passed to both service-record socket attempts in tryToConnect2; the third
     * attempt opens a socket by channel number instead.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Created when the class loads, and the constructor reads MyApplication.instance, so the
     * application object must already exist before anything touches this class.
     */
    public static DongleConnector INSTANCE = new DongleConnector();

    private BluetoothSocket socket;
    private BluetoothLeScanner leScanner;
    private BluetoothDevice connectedDevice = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private boolean scanning = false;
    private int retryCount = 0;
    /**
     * Set to 3 when Bluetooth was off at construction and to 1 when it was on or after any
     * disconnect. The worker sets it to 2 once a socket connects.
     */
    private int state = 3;
    /**
     * Unlike connectedDevice, this is not cleared by disconnect, so reconnectLastDevice can still
     * reach the last successful device after the link drops.
     */
    private BluetoothDevice lastDevice;

    /**
     * Kept as one instance so stopScanNow can remove any still-pending posts of the same runnable
     * with removeCallbacks.
     */
    private final Runnable stopScanRunnable = () -> DongleConnector.this.stopScanNow();
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private List<ScanFilter> scanFilters;
    private ScanSettings lowPowerSettings;
    private ScanSettings lowLatencySettings;

    private List<ConnectionListener> listeners;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private DongleConnector() {
        // Scan stops are posted to this main-looper handler, so stopScanNow always runs on the
        // main thread whichever thread called stopScan.
        this.handler = new Handler(Looper.getMainLooper());
        BluetoothManager bluetoothManager =
                (BluetoothManager) MyApplication.instance.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

        this.scanFilters = new ArrayList<>(1);
        ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
        // The one filter makes the scanner report only devices that advertise this service UUID.
        scanFilterBuilder.setServiceUuid(new ParcelUuid(UUID.fromString("732DB477-BFD6-4694-9378-86C246F35DEF")));
        scanFilters.add(scanFilterBuilder.build());

        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        // A report delay of 0 makes Android deliver each match at once through onScanResult
        // instead of collecting them into batches.
        scanSettingsBuilder.setReportDelay(0);
        lowPowerSettings = scanSettingsBuilder.build();
        // The same builder is reused, so the second build keeps the zero report delay and differs
        // from the first only in scan mode.
        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        lowLatencySettings = scanSettingsBuilder.build();

        listeners = new LinkedList<>();
        // isBluetoothEnabled is false both when there is no adapter and when it is switched off,
        // and either case gives state 3.
        this.setState(isBluetoothEnabled() ? 1 : 3);
    }

    public boolean isAdapterAvailable(){
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled(){
        return isAdapterAvailable() && bluetoothAdapter.isEnabled();
    }

    // ----- 连接和断连 -----

    /**
     * 直接使用上一次连接的设备重连
     * @return 是否连接成功
     */
    public boolean reconnectLastDevice(){
        // lastDevice is null until a connect has succeeded, so before that this only runs
        // disconnect and returns false.
        return connectDirectly2(lastDevice);
    }

    /**
     * 根据地址获取已配对设备，尝试连接
     * @return 是否连接成功
     */
    public boolean connectByAddress(String address){
        // Only devices already bonded with the phone can be found here. An unknown or unbonded
        // address gives null, which connectDirectly2 turns into a plain disconnect and false.
        BluetoothDevice bondedDevie = findBondedDevice(address);
        return connectDirectly2(bondedDevie);
    }

    /**
     * @param device 传入要连接的蓝牙设备
     * @return 是否连接成功
     */
    public boolean connectDirectly2(BluetoothDevice device) {
        // Always disconnects first, so any earlier socket and streams are closed and state is back
        // to 1 before a new attempt. A null device therefore still drops the current link.
        boolean connectedResult = false;
        ConnectLogStore.appendLog("connectDirectly()->connect,");
        disconnect();
        if (device != null) {
            if (!tryToConnect2(device)) {
                Logger.debug("DONGLE_CONN", "could not tryToConnect to: " + device.getName());
                disconnect();
            } else {
                // Both device fields and the scanning flag are set only after tryToConnect2 has
                // opened the streams. connectDongle is called last, once getInputStream and
                // getOutputStream return the new streams.
                this.connectedDevice = device;
                lastDevice = device;
                scanning = false;
                connectedResult = true;
                Logger.debug("DONGLE_CONN", "Successfully connected to: " + device.getName() + "\t\tstart handling connection");

                // 连接dongle
                ObdConnectionManager.INSTANCE.connectDongle();
            }
        }
        return connectedResult;
    }

    private BluetoothDevice findBondedDevice(String address){
        Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
        // Address comparison ignores case, so "aa:bb:…" matches "AA:BB:…". The first bonded match
        // is returned.
        for (BluetoothDevice d : bonded) {
            if (d.getAddress().equalsIgnoreCase(address)) {
                return d;
            }
        }
        return null;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public InputStream getInputStream(){
        return inputStream;
    }
    public BluetoothDevice getConnectedDevice(){
        return connectedDevice;
    }

    /**
     * Synchronized on the instance, the same lock the connect worker holds, so a disconnect from
     * another thread waits until a running attempt has finished. Streams are closed before the
     * socket, and state returns to 1 even when nothing was open.
     */
    public synchronized void disconnect() {
        if (isSocketConnected()) {
            Logger.debug("DONGLE_CONN", "disconnectWithDongle called");
            ConnectLogStore.appendLog("disconnectWithDongle()->dongle has connected yet,");
        }
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                Logger.error("DONGLE_CONN", e.toString());
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                Logger.error("DONGLE_CONN", e.toString());
            }
        }

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs whether or not the closes above threw, so the getters report no link afterwards,
        // although socket keeps its reference if its close failed.
        connectedDevice = null;
        inputStream = null;
        outputStream = null;
        ConnectLogStore.appendLog("disconnectWithDongle()->disconnect dongle,");

        this.setState(1);
    }

    /**
     * Returns true when a scan is running after the call, including one started earlier.
     * isForeGround only picks the settings for a newly started scan.
     */
    public boolean startScan(boolean isForeGround) {
        if (leScanner == null) {
            this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        boolean isNeedScan = this.isBluetoothEnabled();
        if (isNeedScan) {
            // The flag stops a second startScan on the same callback. It is cleared by
            // stopScanNow, by a successful connect, and by DongleScanCallback through setScanning
            // after most scan failures.
            if (!this.scanning) {
                ScanSettings settings = isForeGround ? lowLatencySettings : lowPowerSettings;
                // The shared callback instance is needed because stopScan must hand the scanner
                // the very object the scan was registered with.
                this.leScanner.startScan(scanFilters, settings, DongleScanCallback.getInstance());
                this.scanning = true;
                Logger.debug("DONGLE_CONN", (isForeGround ? "Foreground" : "Background") + "Bluetooh scan >>>>>>>");
                Map<String, String> data = new HashMap<>();
                // Start time of the scan for analytics. DongleScanCallback sends the matching end
                // time under the same event name once a dongle is found.
                data.put("scanTime", DateFormatUtil.formatNow());

                EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                        9, "obd_bind_02", data);
            }
        } else {
            // With Bluetooth off the flag is cleared without calling the scanner, so the next
            // startScan after Bluetooth returns starts a fresh scan.
            this.scanning = false;
            Logger.debug("DONGLE_CONN","Bluetooh is not open，sacn stoped");
        }

        return isNeedScan && scanning;
    }

    /**
     * 连接蓝牙
     * @return 是否成功
     */
    private boolean tryToConnect2(final BluetoothDevice device) {
        // Up to three socket kinds are tried in order on a worker thread: insecure service-record,
        // secure service-record, then channel 2 by reflection. The first to connect wins, and the
        // streams are opened here on the caller's thread. Any call ending in false adds one to
        // retryCount.
        ConnectLogStore.appendLog("tryToConnect()");
        if (!isBluetoothEnabled()) {
            Logger.debug("DONGLE_CONN","tryToConnect()->Bluetooth is not open");
            ConnectLogStore.appendLog("tryToConnect()->Bluetooth is not open");
            return false;
        }

        if (device == null) {
            Logger.debug("DONGLE_CONN","tryToConnect()->no Bluetooth device");
            ConnectLogStore.appendLog("tryToConnect()->no Bluetooth device");
            return false;
        }

        // The latch lets the caller return as soon as any attempt connects. The one-element array
        // carries the worker's result out of the lambda.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean[] connectedResult = new boolean[1];

        // The worker holds the instance lock for all its attempts, so disconnect and other
        // synchronized calls from other threads wait until it ends.
        Thread thread = new Thread(() -> {
            synchronized (DongleConnector.this) {
                try {
                    Logger.debug("DONGLE_CONN","tryToConnect()->start creat Bluetooh socket");
                    ConnectLogStore.appendLog("tryToConnect()->start creat Bluetooh socket");

                    if (device == null) {
                        Logger.debug("DONGLE_CONN","tryToConnect()->no Bluetooh device");
                        ConnectLogStore.appendLog("tryToConnect()->no Bluetooh device");
                        return;
                    }
                    // Posted once before the first attempt. The final failure branch posts
                    // IndexedPayload(1, 1) instead.
                    EventBus.getDefault().post(new IndexedPayload(1, 2));

                    // First attempt uses an insecure RFCOMM socket. A failure here is only logged
                    // and tracked with result "1003" before the next kind is tried.
                    socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    connectedResult[0] = true;
                    // Counting down releases the caller at once, so the logging, the analytics and
                    // setState(2) below may still be running while the caller opens the streams.
                    countDownLatch.countDown();

                    Logger.debug("DONGLE_CONN","tryToConnect()->creat Bluetooh socket success!");
                    ConnectLogStore.appendLog("tryToConnect()->creat Bluetooh socket success");

                    EventTracker.getInstance().trackEventWithResult("8", 8, "bluetooth_conn_01", "2", "");
                    setState(2);

                    Map<String, String> data = new HashMap<>();
                    data.put("result", "0");
                    EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                            9, "obd_bind_04", data);
                } catch (IOException e) {
                    Logger.debug("DONGLE_CONN","tryToConnect()->creat Bluetooh socket failed:" + e.getMessage());
                    ConnectLogStore.appendLog("tryToConnect()->creat Bluetooh socket failed:" + e.getMessage());

                    // 连接失败了，但是不返回，继续尝试其他的连接
                    Map<String, String> data = new HashMap<>();
                    data.put("result", "1003");
                    EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                            9, "obd_bind_04", data);

                    try {
                        if (device == null) {
                            Logger.debug("DONGLE_CONN","tryToConnect()->no Bluetooh device");
                            ConnectLogStore.appendLog("tryToConnect()->no Bluetooh device");
                            return;
                        }
                        // The failed socket is closed before the field is replaced, so the
                        // previous attempt does not leave an open socket behind.
                        closeSocketQuietly();
                        // Second attempt uses a secure socket from the same service record.
                        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        connectedResult[0] = true;
                        countDownLatch.countDown();

                        Logger.debug("DONGLE_CONN","tryToConnect()->creat Bluetooh socket success!");
                        ConnectLogStore.appendLog("tryToConnect()->creat Bluetooh socket success");

                        EventTracker.getInstance().trackEventWithResult("8", 8, "bluetooth_conn_01", "2", "");
                        setState(2);

                        Map<String, String> data1 = new HashMap<>();
                        data1.put("result", "0");
                        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                                9, "obd_bind_04", data1);
                    } catch (IOException e2) {
                        Logger.debug("DONGLE_CONN","tryToConnect()->creat Bluetooh socket failed:" + e2.getMessage());
                        ConnectLogStore.appendLog("tryToConnect()->creat Bluetooh socket failed:" + e2.getMessage());

                        // 连接失败了，但是不返回，继续尝试其他的连接
                        Map<String, String> data1 = new HashMap<>();
                        data1.put("result", "1003");
                        EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                                9, "obd_bind_04", data1);

                        try {
                            if (device == null) {
                                Logger.debug("DONGLE_CONN","tryToConnect()->no Bluetooh device");
                                ConnectLogStore.appendLog("tryToConnect()->no Bluetooh device");
                                return;
                            }
                            closeSocketQuietly();
                            socket = null;
                            // Last attempt calls BluetoothDevice's createRfcommSocket(int) through
                            // reflection and connects straight to RFCOMM channel 2, skipping the
                            // service record lookup.
                            Method method = device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
                            method.setAccessible(true);
                            socket = (BluetoothSocket) method.invoke(device, 2);
                            socket.connect();
                            connectedResult[0] = true;
                            countDownLatch.countDown();

                            Logger.debug("DONGLE_CONN","tryToConnect()->creat Bluetooh socket success!");
                            ConnectLogStore.appendLog("tryToConnect()->creat Bluetooh socket success");

                            EventTracker.getInstance().trackEventWithResult("8", 8, "bluetooth_conn_01", "2", "");
                            setState(2);

                            Map<String, String> data2 = new HashMap<>();
                            data2.put("result", "0");
                            EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                                    9, "obd_bind_04", data2);
                        } catch (Exception e3) {
                            Logger.error("DONGLE_CONN", String.format("Attempt establishing BLUETOOTH connection to %S failed with exception %S", device.getAddress(), e3.toString()));
                            // disconnect is reentrant here because the worker already holds the
                            // instance lock. After it, the error code "1003" is handed to
                            // ObdConnectionManager and a failure payload is posted.
                            disconnect();
                            Logger.error("DONGLE_CONN","tryToConnect()->connect to Bluetooh failed finally, error code:ObdConstants.OBD_CONN_ERROR_CODE_1003");
                            ConnectLogStore.appendLog("tryToConnect()->connect to Bluetooh failed finally, error code:ObdConstants.OBD_CONN_ERROR_CODE_1003");

                            ObdConnectionManager.INSTANCE.setErrorCode("1003");
                            EventBus.getDefault().post(new IndexedPayload(1, 1));

                            Map<String, String> data2 = new HashMap<>();
                            data2.put("result", "1003");
                            EventTracker.getInstance().trackEventWithExtras(MyApplication.instance.foreground ? "9" : "13",
                                    9, "obd_bind_04", data2);
                        }
                    }
                }
            }
        });
        thread.start();

        try {
            // On a timeout the caller waits for the worker to finish all attempts, so
            // connectedResult[0] reflects their real outcome.
            if (!countDownLatch.await(3L, TimeUnit.SECONDS)) {
                thread.join();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // Streams are opened only once a connect succeeded. If opening them throws, the result is
        // turned back to false and the socket is torn down, so callers never get a socket without
        // streams.
        if (connectedResult[0]) {
            this.retryCount = 0;
            try {
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                connectedDevice = device;
            } catch (Exception e) {
                String logMessage = String.format("Opening I/O Streams failed with exception %S", e.toString());
                ConnectLogStore.appendLog("tryToConnect()->" + logMessage);
                Logger.debug("DONGLE_CONN", logMessage, e);

                connectedResult[0] = false;
                disconnect();
            }
        } else {
            // Counts failed calls in a row, and any success resets it to 0. Listeners are told
            // from the tenth failure on: failures 1 to 9 notify nobody, while failure 10 and each
            // later one call onConnectFailed.
            retryCount++;
            if (retryCount >= 10) {
                notifyListenersFailed();
            }
        }

        return connectedResult[0];
    }

    private void closeSocketQuietly() {
        // Close errors are ignored and the field is not cleared. Each caller assigns a new socket,
        // or null, right after.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void notifyListenersFailed(){
        // Listeners run on the thread that called tryToConnect2, in the order they were added.
        for(ConnectionListener l : listeners){
            l.onConnectFailed();
        }
    }

    public void stopScan() {
        if (leScanner == null) {
            this.leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }

        if (this.isBluetoothEnabled()) {
            // Posted rather than run directly, so callers on any thread hand the scanner work to
            // the main looper. With Bluetooth off nothing is posted and the scanning flag is left
            // as it is.
            handler.post(stopScanRunnable);
        }
        Logger.debug("DONGLE_CONN","Bluetooh stop scan...");
        ConnectLogStore.appendLog("cancelScan()->Bluetooh stop scan");
    }

    private void stopScanNow(){
        // Only acts if a scan was started. Removing pending runnables means several stopScan calls
        // before the main thread runs add up to a single stopScan.
        if(scanning){
            leScanner.stopScan(DongleScanCallback.getInstance());
            handler.removeCallbacks(stopScanRunnable);
            scanning = false;
        }
    }

    // ----- 检查连接状态 -----/

    /**
     * A2DP或耳机配置文件是否已连接
     * @return 是否连接
     */
    public boolean isProfileConnected(){
        // Checks the adapter-wide A2DP and headset profile states, so a connection to any device,
        // not only the dongle, gives true. It does not look at the RFCOMM socket.
        return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                ||bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED ;

    }

    /**
     * socket是否已连接
     * @return 是否连接成功
     */
    public boolean isSocketConnected(){
        // disconnect uses this only to decide whether to log. The socket's own flag does not cover
        // a link dropped by the remote side after connecting.
        return socket != null && socket.isConnected();
    }

    public String getConnectedAddress(){
        // Prefers the socket's remote device, then connectedDevice, and falls back to an empty
        // string when neither is set.
        return socket!= null ? socket.getRemoteDevice().getAddress()
                : ( connectedDevice != null ? connectedDevice.getAddress() : "");
    }

    public void setScanning(boolean scanning){
        // Called by DongleScanCallback when the platform reports a scan that did not start, so the
        // next startScan does not think one is still running.
        this.scanning = scanning;
    }

    public interface ConnectionListener{
        /**
         * Called for each failed connect call once retryCount has reached 10.
         */
        void onConnectFailed();
    }
}
