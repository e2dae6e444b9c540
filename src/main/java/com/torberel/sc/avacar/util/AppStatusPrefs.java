/*
 * Keeps one-off UI flags in a private SharedPreferences file named app_status_shared. The flags
 * record whether the first trip, guide or link step has happened and whether a share has been
 * done. The public static methods only forward to the nested PrefsStore, which owns the
 * preferences handle and all key names. Each setter writes one boolean with apply(), so reads see
 * the new value at once while the disk write happens in the background.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberel.sc.avacar.MyApplication;

public class AppStatusPrefs {

    /**
    * 是否第一次开车
    */
    public static boolean isFirstStartTrip() {
        return PrefsStore.isFirstStartTrip();
    }

    /**
     * 设置第一次开车, true代表第一次开车, false 代表非第一次开车
     */
    public static void setFirstStartTrip(boolean value) {
        PrefsStore.setFirstStartTrip(value);
    }

    public static void setFirstShareTrip(boolean value) {
        PrefsStore.setFirstShareTrip(value);
    }

    public static void setFirstShareMonthReport(boolean value) {
        PrefsStore.setFirstShareMonthReport(value);
    }

    /**
     * Defaults to false and turns true once setFirstStartGuide() has run. That is the reverse of
     * the other first-start flags, which default to true.
     */
    public static boolean isFirstStartGuide() {
        return PrefsStore.isFirstStartGuide();
    }
    /**
     * 是否第一次分享荣誉页, true 代表第一次分享, false 代表不是第一次
     */
    public static void setFirstShareHonor(boolean value) {
        PrefsStore.setFirstShareHonor(value);
    }

    /**
     * Takes no argument and can only record true; no method in this class sets the flag back to
     * false.
     */
    public static void setFirstStartGuide() {
         PrefsStore.setFirstStartGuide();
    }

    /**
     * Reads true until setFirstStartLink(false) has been stored.
     */
    public static boolean isFirstStartLink() {
        return PrefsStore.isFirstStartLink();
    }

    public static void setFirstStartLink(boolean value) {
        PrefsStore.setFirstStartLink(value);
    }

    /**
     * The preferences are a static final field, so they are opened the first time any PrefsStore
     * member is used. MyApplication.instance must already be set by then, or class initialization
     * fails.
     */
    private static class PrefsStore {
        static final SharedPreferences preferences = MyApplication.instance.getSharedPreferences("app_status_shared", Context.MODE_PRIVATE);
        static void setFirstStartTrip(boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_start_trip", value);
            editor.apply();
        }
        static void setFirstShareTrip(boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_share_trip", value);
            editor.apply();
        }

        static void setFirstShareMonthReport(boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_share_monthreport", value);
            editor.apply();
        }
        static void setFirstShareHonor(boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_share_honner", value);
            editor.apply();
        }

        /**
         * Defaults to true when nothing is stored, so a fresh install reads as a first trip until
         * setFirstStartTrip(false) is called.
         */
        static boolean isFirstStartTrip() {
            return preferences.getBoolean("first_start_trip", true);
        }

        static boolean isFirstStartGuide() {
            return preferences.getBoolean("first_start_guide", false);
        }

        static void setFirstStartGuide() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_start_guide", true);
            editor.apply();
        }

        static void setFirstStartLink(boolean value) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_start_link", value);
            editor.apply();
        }

        static boolean isFirstStartLink() {
            return preferences.getBoolean("first_start_link", true);
        }
    }
}
