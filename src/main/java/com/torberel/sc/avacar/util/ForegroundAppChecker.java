/*
 * Checks whether the app in the foreground is this app or an installed system app.
 * isTopActivityTrusted collects the package names flagged FLAG_SYSTEM into a static set. It then
 * finds the foreground package, through getForegroundProcessName on API 21 and later or through
 * the top running task on older releases. Finally it compares that name with the set and with the
 * app's own package name. The static set grows on every call and is never cleared in this class.
 */
package com.torberel.sc.avacar.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForegroundAppChecker {
    private static PackageManager packageManager;
    private static Set<String> systemPackageNames = new HashSet<String>();

    /**
     * Returns false when no foreground name can be found. Otherwise it returns true if the name
     * equals this app's package or any collected system package name.
     */
    public static boolean isTopActivityTrusted(Context context) {

        packageManager = context.getPackageManager();

        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        Collections.sort(applicationInfoList, new ApplicationInfo.DisplayNameComparator(packageManager));

        List<ApplicationInfo> systemAppInfoList = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : applicationInfoList) {
            //系统应用
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemPackageNames.add(app.packageName);
            }
        }

        String packageName;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int osVersion;

        // Build.VERSION.SDK is a string; if it cannot be parsed, the version is taken as 0, which
        // selects the getRunningTasks path.
        try {

            osVersion = Integer.valueOf(Build.VERSION.SDK);;

        } catch (NumberFormatException e) {

            osVersion = 0;

        }

        if (osVersion >= 21) {

            // This value is a process name, which equals the package name only for a process that
            // runs under the package's default process name.
            packageName = getForegroundProcessName(context);

        } else {

            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName(); //This will be the top activity of the foreground.
        }


        boolean isTrusted = false;
        if (packageName != null) {

            isTrusted = isTrusted || packageName.equals(context.getPackageName());

            try {

                for (String s : systemPackageNames) {
                    isTrusted = isTrusted || s.equals(packageName);

                }
            } catch (Exception e) {

                Logger.log("ANTI", "e: " + e);
            }


        }

        return isTrusted;
    }

    /**
     * Looks up the processState field of RunningAppProcessInfo by reflection. It returns the name
     * of the first foreground-importance process whose state equals 2, or null if none matches. If
     * the field cannot be found, getInt fails on the null field, the error is logged and state
     * stays null, so the method returns null.
     */
    public static String getForegroundProcessName(Context context) {

        Field processStateField = null;

        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo currentProcess = null;

        for (int i = 0; i < processes.size(); i++) {

            ActivityManager.RunningAppProcessInfo process = processes.get(i);

            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                Integer state = null;

                try {
                    state = processStateField.getInt(process);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (state != null && state == 2) {

                    currentProcess = process;
                    break;

                }
            }
        }
        if (currentProcess != null) {
            return currentProcess.processName;
        } else {
            return null;
        }
    }
}
