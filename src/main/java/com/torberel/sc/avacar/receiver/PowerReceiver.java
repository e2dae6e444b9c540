package com.torberel.sc.avacar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.torberel.sc.avacar.log.ConnectLogStore;
import com.torberel.sc.avacar.util.Logger;

/**
 * Writes the phone's power events (battery level, screen on and off, power saving) into the
 * connection log, where they explain a dongle link that the system cut.
 */
public class PowerReceiver extends BroadcastReceiver {

    private static final String TAG = "PowerReceiver";
    private int lastBatteryLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String entry = null;
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int percent = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
            // the battery broadcast repeats often; only a changed level is logged
            if (percent != lastBatteryLevel) {
                lastBatteryLevel = percent;
                entry = "battery " + percent + "%";
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            entry = "screen off";
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            entry = "screen on";
        } else if ("android.os.action.POWER_SAVE_MODE_CHANGED".equals(action)) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            entry = "power save " + (pm != null && pm.isPowerSaveMode() ? "on" : "off");
        }
        if (entry != null) {
            Logger.info(TAG, entry);
            ConnectLogStore.appendLog(entry);
        }
    }
}
