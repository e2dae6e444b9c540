package com.torberel.sc.analysis.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DeviceUtils {

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /** Free bytes on the external storage; 0 when it is not mounted. */
    public static long getSDAvailableSize() {
        if (!SDCardUtils.isSDCardEnable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
