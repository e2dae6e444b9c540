package com.torberel.sc.avacar.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one Handler on the main Looper.
 */
public class MainThreadUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Runs at once when already on the main thread, otherwise posts it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
