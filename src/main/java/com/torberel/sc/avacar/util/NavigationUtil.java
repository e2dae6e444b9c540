package com.torberel.sc.avacar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts driving navigation to a destination (map datum GCJ-02) in one of the two navigation apps
 * that NavigationAppChecker looks for.
 */
public class NavigationUtil {

    public static final String AMAP_PACKAGE = "com.autonavi.minimap";
    public static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";

    public static boolean navigateByAmap(Context context, double lat, double lng) {
        Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0");
        return start(context, uri, AMAP_PACKAGE);
    }

    public static boolean navigateByBaidu(Context context, double lat, double lng) {
        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "&coord_type=gcj02&mode=driving");
        return start(context, uri, BAIDU_PACKAGE);
    }

    /** False when the app is not there to take the intent. */
    private static boolean start(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
