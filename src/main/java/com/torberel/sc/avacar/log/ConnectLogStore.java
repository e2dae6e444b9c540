/*
 * Keeps one growing connection log string in private shared preferences. appendLog prefixes each
 * entry with the current time and joins it to the stored text, getLog reads the text back, and
 * clearLog resets it to empty.
 */
package com.torberel.sc.avacar.log;

import android.content.Context;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.util.DateFormatUtil;

public class ConnectLogStore {

    private static String prefsName = "OBDConnectLog";
    private static String logKey = "OBDConnectLog_key";

    public static void appendLog(String log) {
        if (!TextUtils.isEmpty(log)) {
            log = DateFormatUtil.formatNow() + ":" + log;
            String tmp = getLog();
            if (!TextUtils.isEmpty(tmp)) {
                // Entries after the first are separated by a newline and a tab. An empty stored
                // log takes the entry alone, with no leading separator.
                tmp = tmp + "\n\t" + log;
            } else {
                tmp = log;
            }
            MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(logKey, tmp).apply();
        }
    }

    public static String getLog() {
        return MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(logKey, "");
    }

    public static void clearLog() {
        MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(logKey, "").apply();
    }

}
