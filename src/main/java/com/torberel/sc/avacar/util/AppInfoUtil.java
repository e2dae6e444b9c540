/*
 * Reads facts about this app and other installed packages from the PackageManager. It gets the
 * application context from MyApplication. Each lookup returns a fallback value instead of throwing
 * when the context is missing or the package cannot be found.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;

public class AppInfoUtil {
    /**
     * Returns this package's versionName. It returns an empty string when no application context
     * is available or the lookup throws.
     */
    public static String getVersionName() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        String verName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
            int verCode = packageInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Prefers the label declared for the application. If this app's own package cannot be
     * resolved, it falls back to the new_app_name string resource.
     */
    public static String getAppLabel() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        String label = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            label = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            label = context.getString(R.string.new_app_name);
        }
        return label;
    }

    /**
     * Returns true only if getApplicationInfo resolves the name. With GET_UNINSTALLED_PACKAGES,
     * packages that were removed but kept their data also resolve. An empty or null name returns
     * false without any lookup.
     */
    public static boolean isPackageInstalled(String pckName) {
        if (TextUtils.isEmpty(pckName)) {
            return false;
        }
        boolean installed = false;
        try {
            MyApplication.instance.getPackageManager().getApplicationInfo(pckName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
