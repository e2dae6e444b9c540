/*
 * Reacts to package install and removal broadcasts by telling the NavigationAppChecker singleton
 * to reset its cache for that package, passing true on install and false on removal.
 */
package com.torberel.sc.avacar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torberel.sc.avacar.util.NavigationAppChecker;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = "";
        
        // Package broadcasts carry a package: URI whose scheme-specific part is the name; with no
        // data an empty name is passed on.
        if (intent.getData() != null) {
            packageName = intent.getData().getSchemeSpecificPart();
        }
        
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                NavigationAppChecker.getInstance().resetCache(packageName, true);

            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                NavigationAppChecker.getInstance().resetCache(packageName, false);
            }
        }
    }

}
