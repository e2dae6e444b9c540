/*
 * Reads and writes string and boolean values in one private SharedPreferences file named "config",
 * reached through the application context. Writes use apply, so the call returns at once and the
 * disk write happens in the background, while later reads in the same process see the new value
 * immediately.
 */
package com.torberel.sc.avacar.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberel.sc.avacar.MyApplication;

public class ConfigStore {
    private static String prefsName = "config";

    public static void setString(String key, String obj) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        sp.edit().putString(key, obj).apply();
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();

    }

    public static boolean getBoolean(String key) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A key that is missing reads as false.
        boolean str = sp.getBoolean(key, false);
        return str;


    }

    public static String getString2(String key) {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key returns an empty string, so an absent key and a stored empty value look
        // the same.
        String result = sp.getString(key, "");
        return result;
    }
}
