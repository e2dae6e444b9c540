/*
 * Reads the device manufacturer from Build.MANUFACTURER and opens a settings-guide screen chosen
 * by it. The checks are case-sensitive substring tests, and only a value containing "HUAWEI" opens
 * HWSettingGuide; every other branch, including unmatched makers, opens XMSettingGuide.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.torberel.sc.avacar.ui.li.settingguide.HWSettingGuide;
import com.torberel.sc.avacar.ui.li.settingguide.XMSettingGuide;

public class ManufacturerHelper {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static void openSettingGuide(Context context) {
        String Manufacturer = getManufacturer();
        if (Manufacturer.contains("Xiaomi")) {
            //小米
            context.startActivity(new Intent(context, XMSettingGuide.class));
        } else if (Manufacturer.contains("samsung")) {
            //三星
            context.startActivity(new Intent(context, XMSettingGuide.class));
        } else if (Manufacturer.contains("HUAWEI")) {
            //华为
            context.startActivity(new Intent(context, HWSettingGuide.class));
        } else if (Manufacturer.contains("Meizu")) {
            //魅族
            context.startActivity(new Intent(context, XMSettingGuide.class));
        } else {
            //其他
            context.startActivity(new Intent(context, XMSettingGuide.class));
        }
    }

    /**
     * Case-sensitive, so a lower-case "xiaomi" returns false.
     */
    public static boolean isXiaomi() {
        return getManufacturer().contains("Xiaomi");
    }
}
