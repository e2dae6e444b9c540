/*
 * Collects Bluetooth discovery and bonding results for subclasses that supply the abstract hooks.
 * A discovery start resets all bookkeeping, and each found device is recorded by address. Unbonded
 * devices whose name marks them as potential dongles get a bond request and are held as pending.
 * Bond-state broadcasts move pending devices into the bonded or removed sets. connectToDongle
 * hands one address to ObdConnectionManager only once allDevicesBonded reports every pending bond
 * resolved. Adapter on/off broadcasts are tracked, throttled through a static timestamp held in
 * ReadTimestamps.
 */
package com.torberel.sc.avacar.connectivity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.connectivity.ObdConnectionManager;
import com.torberel.sc.avacar.obd.ReadTimestamps;
import com.torberel.sc.avacar.util.Logger;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseBluetoothReceiver extends BroadcastReceiver {
    private static final String tag = BaseBluetoothReceiver.class.getSimpleName();

    /**
     * Holds the addresses of every device reported during the current scan. getFoundAddresses
     * returns this live set.
     */
    private Set<String> foundAddresses = new HashSet<>();
    /**
     * The subset of found addresses whose device name passes isPotentialDongle. connectToDongle
     * picks from here before falling back to foundAddresses.
     */
    private Set<String> dongleAddresses = new HashSet<>();
    /**
     * Devices for which this receiver started a bond in the current scan. allDevicesBonded waits
     * on these.
     */
    private Set<BluetoothDevice> pendingBondDevices = new HashSet<>();
    /**
     * Holds devices reported as BOND_BONDED, with removedDevices holding those reported as
     * BOND_NONE. A device can land in both if it bonds and is then unbonded, and membership in
     * either resolves it as pending.
     */
    private Set<BluetoothDevice> bondedDevices = new HashSet<>();
    private Set<BluetoothDevice> removedDevices = new HashSet<>();

    protected abstract void onBluetoothOn();
    protected abstract void onBluetoothOff();
    public abstract void onDeviceBonded(BluetoothDevice bluetoothDevice);
    protected abstract void onDiscoveryStarted();
    protected abstract void onDiscoveryFinished();
    protected abstract void onBondStateChanged(BluetoothDevice bluetoothDevice);

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Logger.i(tag, "BluetoothAdapter.ACTION_DISCOVERY_STARTED, clear devices");
                    // Clearing these sets here limits foundAddresses and allDevicesBonded to
                    // the current scan.
                    foundAddresses.clear();
                    dongleAddresses.clear();
                    pendingBondDevices.clear();
                    bondedDevices.clear();
                    removedDevices.clear();
                    onDiscoveryStarted();
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Logger.i(tag, "Start connection, found devices: " + foundAddresses.size());
                    onDiscoveryFinished();
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    // While Bluetooth is off, found devices are neither recorded
                    // nor bonded.
                    if (DongleConnector.INSTANCE.isBluetoothEnabled()) {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Logger.i(tag, "BluetoothAdapter.ACTION_FOUND " + bluetoothDevice.getAddress() + " name: " + bluetoothDevice.getName());
                        onDeviceFound(bluetoothDevice);
                    }
                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON){
                        // Report the toggle at most once per second
                        if(System.currentTimeMillis() - ReadTimestamps.firstTimestamp > 1000) {
                            Logger.i(tag, "用户打开蓝牙");
                            ReadTimestamps.firstTimestamp = System.currentTimeMillis();
                            EventTracker.getInstance().trackEventWithResult("8", 8, "bluetooth_conn_01", "1", "");
                            DongleConnector.INSTANCE.setState(1);
                        }
                        // Called on every STATE_ON broadcast, even when the throttle above skipped
                        // tracking and setState.
                        onBluetoothOn();
                    }else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF){
                        // The one timestamp serves both on and off. An off within a second of a
                        // reported on is therefore not tracked and does not call setState. For
                        // example, on at 10000 ms and off at 10600 ms gives 600, which is not
                        // above 1000.
                        if(System.currentTimeMillis() - ReadTimestamps.firstTimestamp > 1000) {
                            Logger.i(tag, "用户关闭蓝牙");
                            ReadTimestamps.firstTimestamp = System.currentTimeMillis();
                            EventTracker.getInstance().trackEventWithResult("8", 8, "bluetooth_conn_01", "3", "");
                            DongleConnector.INSTANCE.setState(3);
                        }
                        onBluetoothOff();
                    }
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    Logger.i(tag, "蓝牙绑定状态改变");
                    // Bond changes are ignored while Bluetooth is reported disabled. A pending
                    // device whose bond finishes then stays unresolved, and allDevicesBonded
                    // returns false until the next discovery start clears the sets.
                    if (DongleConnector.INSTANCE.isBluetoothEnabled()) {
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // BOND_BONDING changes no set. Only the two final states resolve a pending
                        // device.
                        switch (bluetoothDevice.getBondState()) {
                            case BluetoothDevice.BOND_BONDING:
                                Logger.i(tag, "蓝牙：" + bluetoothDevice.getName() + "配对中");
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                Logger.i(tag, "蓝牙：" + bluetoothDevice.getName() + "已绑定成功");
                                bondedDevices.add(bluetoothDevice);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                Logger.i(tag, "蓝牙：" + bluetoothDevice.getName() + " 取消绑定，从列表移除");
                                removedDevices.add(bluetoothDevice);
                                break;
                        }
                        // Subclasses are told of every bond change, including BOND_BONDING.
                        onBondStateChanged(bluetoothDevice);
                    }
                    break;
            }
        }
    }

    /**
     * True only for a non-null device with a non-empty name starting with "DP_2_0". A device with
     * no name is never a dongle candidate.
     */
    public static boolean isPotentialDongle(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().length() != 0 && (bluetoothDevice.getName().startsWith("DP_2_0"));
    }

    protected void onDeviceFound(BluetoothDevice bluetoothDevice) {
        // Every found address is recorded, dongle or not. connectToDongle prefers an address whose
        // device has a dongle name and otherwise takes the first element of this HashSet.
        foundAddresses.add(bluetoothDevice.getAddress());
        if (isPotentialDongle(bluetoothDevice)) {
            dongleAddresses.add(bluetoothDevice.getAddress());
        }

        // Only unbonded candidates get a bond request. A dongle that is already bonded or mid-bond
        // is recorded but not added to pendingBondDevices, so it never holds up allDevicesBonded.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            if (isPotentialDongle(bluetoothDevice)) {
                Logger.i(tag, "Found Device (Potential dongle) is not bonded: " + bluetoothDevice.getAddress() + " name: " + bluetoothDevice.getName());
                // When createBond returns false, the device is not marked pending, so a refused
                // request does not block connectToDongle.
                if (bluetoothDevice.createBond()) {
                    Logger.i(tag, "Initiated bond");
                    pendingBondDevices.add(bluetoothDevice);
                } else {
                    Logger.i(tag, "Bonding not possible");
                }
            }
        }
        Logger.i(tag, "Added device " + bluetoothDevice.getName() + " to available devices.");
    }

    /**
     * Returns the live set, so changes made by a caller affect which address connectToDongle
     * picks.
     */
    public Set<String> getFoundAddresses() {
        return foundAddresses;
    }

    public void connectToDongle(String pin) {
        // While any started bond is unresolved, the call does nothing at all: no reset and no
        // connection. The caller must call again after later bond broadcasts.
        if (allDevicesBonded()) {
            Set<String> addresses = getFoundAddresses();
            if (addresses.size() > 0) {
                // Example: found {A, B} with only B named as a dongle connects to B. With no
                // dongle names, whichever found address iterates first is used.
                String address = dongleAddresses.isEmpty() ? addresses.iterator().next() : dongleAddresses.iterator().next();
                // A null or empty pin selects the automatic, database-only path.
                if (pin != null && pin.length() != 0) {
                    Logger.i(tag, "Discovery and Bonding ready try to use manual pin");
                    ObdConnectionManager.INSTANCE.connectWithPin(address, pin);
                } else {
                    Logger.i(tag, "Discovery and Bonding ready try to connect using Database only");
                    ObdConnectionManager.INSTANCE.connectAutomatically2(address);
                }
            } else {
                // No device was found in this scan, so the connection stage is reset instead of
                // connecting.
                MyApplication.connectivityHub.resetStage();
            }
        }
    }

    public boolean allDevicesBonded() {
        // Each pending device must itself be bonded or removed. With nothing pending it is always true.
        for (BluetoothDevice device : pendingBondDevices) {
            // A device that ended in BOND_NONE counts as resolved, so a rejected or cancelled
            // pairing does not block the connection.
            if (!bondedDevices.contains(device) && !removedDevices.contains(device)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns false.
     */
    public boolean shouldRetryDiscovery() { return false; }
}
