/*
 * Tracks one Bluetooth device together with the times it was first and last seen. Two sessions are
 * equal when their devices report the same address.
 */
package com.torberel.sc.avacar.connectivity;

import android.bluetooth.BluetoothDevice;

public class DeviceSession {

    private BluetoothDevice device;

    /**
     * -1 means unset; HandsFreeManager treats a session as active while lastSeenTime is negative
     * and firstSeenTime is positive.
     */
    private long firstSeenTime = -1;
    private long lastSeenTime = -1;

    public DeviceSession(BluetoothDevice device) {

        this.device = device;
    }

    public BluetoothDevice getDevice() {

        return device;
    }

    public long getFirstSeenTime() {

        return firstSeenTime;
    }

    public void setFirstSeenTime(long firstSeenTime) {

        this.firstSeenTime = firstSeenTime;
    }

    public long getLastSeenTime() {

        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {

        this.lastSeenTime = lastSeenTime;
    }

    @Override
    public boolean equals(Object other) {

        if (other instanceof DeviceSession) {
            String otherAddress = ((DeviceSession)other).getDevice().getAddress();
            String myAddress = device.getAddress();

            // Addresses are compared case-sensitively here.
            return otherAddress.equals(myAddress);
        }

        return false;
    }

}
