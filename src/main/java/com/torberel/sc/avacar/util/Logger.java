/*
 * Thin static wrappers over android.util.Log, with several names for each level; no state is kept
 * and nothing is filtered.
 */
package com.torberel.sc.avacar.util;

import android.util.Log;

/**
 * Tag-based logger used across the app. Every level writes to android.util.Log; the short and the
 * long names (d/debug, i/info, e/error, v/verbose) are the same level.
 */
public class Logger {

    /**
     * log and print are further debug-level names.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The Throwable variants pass the exception to Log, which appends its stack trace.
     */
    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * trace writes at the verbose level, like v and verbose.
     */
    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    /**
     * Warning has only this one name.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
