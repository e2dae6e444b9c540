/*
 * Saves and reads JSON strings in one private SharedPreferences file, one entry per key. The three
 * public key fields name the day, week and month slots, and a key that was never written reads
 * back as an empty string.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist;

import android.content.Context;

import com.torberel.sc.avacar.MyApplication;

public class CacheStore {
    private static  String prefsName="cachData";
    public static  String dayKey="cachDayKey";
    public static  String weekKey="cachWeekKey";
    public static  String monthKey="cachMonthKey";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getCache right after this returns the new value.
     */
    public static void putCache(String key, String jsondata) {
        MyApplication.getAppContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit()
                .putString(key, jsondata)
                .apply();
    }

    public static String getCache(String key) {
        return MyApplication.getAppContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "");
    }


    public static String readCache(String key) {
        return MyApplication.getAppContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "");
    }
}
