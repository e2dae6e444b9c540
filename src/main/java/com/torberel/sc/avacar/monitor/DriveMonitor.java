package com.torberel.sc.avacar.monitor;

import android.content.Context;
import android.os.PowerManager;

import com.torberel.sc.avacar.MyApplication;

/**
 * Keeps the CPU awake while a drive is under way, so trip recording goes on with the screen off.
 * start() and stop() may be called repeatedly; only the first start and the first stop after it act.
 */
public class DriveMonitor {

    private static final DriveMonitor INSTANCE = new DriveMonitor();
    private PowerManager.WakeLock wakeLock;

    private DriveMonitor() {
    }

    public static DriveMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (wakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "avacar:drive");
            wakeLock.acquire();
        }
    }

    public synchronized void stop() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
