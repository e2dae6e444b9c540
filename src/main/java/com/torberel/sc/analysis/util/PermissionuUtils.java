package com.torberel.sc.analysis.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionuUtils {
    private static final String TAG = "EasyPermissions";
    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context     the calling context.
     * @param permissions one ore more permissions, such as {@link android.Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted, false if at least one permission is not
     * yet granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time, so this returns true without
        // checking. A null context is rejected only on M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                throw new IllegalArgumentException("Can't check permissions for null context");
            }

            // An empty permissions list returns true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
        }

        return true;
    }
}
