/*
 * Reads the current battery charge as a percentage from BatteryManager, and returns 0 when the
 * battery service is unavailable.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.os.BatteryManager;

import com.torberel.sc.avacar.MyApplication;

public class BatteryUtil {
    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) MyApplication.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
