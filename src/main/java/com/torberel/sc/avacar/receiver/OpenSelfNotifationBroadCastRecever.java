/*
 * Handles a custom notification action and brings the app to the front when the openAvacar extra
 * is true. If ActivityTracker holds any activities the top one is relaunched; otherwise the
 * package's launcher activity is started. Both launches catch and print exceptions, so a failed
 * start does not crash the receiver.
 */
package com.torberel.sc.avacar.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torberel.sc.ActivityTracker;

import java.util.Stack;

public class OpenSelfNotifationBroadCastRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if ("ACTION_NOTIFATION_OPEN_SELF".equals(intent.getAction())) {
            boolean openAvacar = intent.getBooleanExtra("openAvacar", false);
            if (openAvacar) {
                String packageName  =   context.getPackageName() ;
                Stack<Activity> activityStack = ActivityTracker.getActivityStack();
                if (activityStack != null && activityStack.size() > 0) {
                    // The stack's last element is the most recently pushed activity, treated as
                    // the one on top.
                    Activity activity = activityStack.get(activityStack.size() - 1);
                    ComponentName topActivity = activity.getComponentName();
                    Intent intentRun = new Intent();
                    intentRun.setComponent(topActivity);
                    // NEW_TASK is required when an activity is started from a receiver's context.
                    // SINGLE_TOP reuses the top instance rather than stacking a copy.
                    intentRun.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    try {
                        context.startActivity(intentRun);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // entry, and then nothing is started.
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
