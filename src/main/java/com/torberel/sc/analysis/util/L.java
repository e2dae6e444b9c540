/*
 * Thin wrappers over android.util.Log. Some overloads take a tag from the caller, and the others
 * use the fixed tag.
 */
package com.torberel.sc.analysis.util;

import android.util.Log;

/**
 * The analytics module's log, under the tag "analysis" unless one is given.
 */
public class L {

    private static final String TAG = "analysis";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr) {
        // String.valueOf turns a null message into the text "null", and the throwable's stack
        // trace is logged along with it.
        Log.e(TAG, String.valueOf(tr.getMessage()), tr);
    }

    public static void e(Throwable tr, String tag) {
        Log.e(tag, String.valueOf(tr.getMessage()), tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
