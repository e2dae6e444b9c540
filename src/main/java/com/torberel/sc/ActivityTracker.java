/*
 * Tracks activity lifecycles to keep a static stack of live activities and a foreground flag in
 * ConfigStore. Activities are pushed when created and removed when destroyed, so the stack holds
 * those not yet destroyed. The finish helpers walk that stack to close all activities, all but one
 * class, or the first activity of one class. A started counter sets "appIsFace" to true on the
 * first start, which also runs EventTracker.checkVersion, and back to false once every started
 * activity has stopped.
 */
package com.torberel.sc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torberel.sc.avacar.analytics.EventTracker;
import com.torberel.sc.avacar.ui.prefs.ConfigStore;

import java.util.Stack;

/**
 * 说明： activity 生命周期监听
 *
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private String logTag = "LIFECYCLE_CALLBACK";

    /**
     * Static and shared by every tracker, but created only in the constructor, so a tracker must
     * exist before the static helpers are called.
     */
    private static Stack<Activity> activityStack;

    public ActivityTracker() {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    /**
     * Counts started minus stopped activities. For example, A starts (1) and B starts (2); A
     * stopping (1) keeps the app in the foreground, and B stopping drops the count to 0.
     */
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 counts as entering the foreground. Moving between activities
        // starts the new one before the old one stops, so checkVersion does not run again.
        if (startedCount == 1) {
            //app进前台

            ConfigStore.setBoolean("appIsFace",true);
            EventTracker.checkVersion();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }
    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount <= 0) {
            //app进后台
            ConfigStore.setBoolean("appIsFace",false);
        }
    }

    /**
     * The app is sent to the background: as onActivityPaused, nothing to record.
     */
    public void pause() {
    }

    /**
     * The app is sent to the background: marked so at once, as when the last activity stops; the
     * count is left to the stop callbacks.
     */
    public void stop() {
        ConfigStore.setBoolean("appIsFace", false);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAll() {
        // finish() only asks the activity to close; it leaves the stack later through
        // onActivityDestroyed, so the indices stay valid during this loop.
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }
    }

    public static void finishAllExcept(Class cls) {
        // Simple class names are compared: "com.x.ui.MainActivity" and the local name
        // "ui.MainActivity" both reduce to "MainActivity", so same-named classes in different
        // packages also match.
        String classNameTmp = cls.getName();
        if (classNameTmp.contains(".")) {
            classNameTmp = classNameTmp.substring(classNameTmp.lastIndexOf(".") + 1);
        }
        final String className = classNameTmp;
        for (int i = 0; i < activityStack.size(); i++) {
            String tmp = activityStack.get(i).getLocalClassName();
            if (tmp.contains(".")) {
                tmp = tmp.substring(tmp.lastIndexOf(".") + 1);
            }
            if (!tmp.equals(className)) {
                activityStack.get(i).finish();
            }
        }
    }

    public static void finishActivity(Class cls) {
        String classNameTmp = cls.getName();
        if (classNameTmp.contains(".")) {
            classNameTmp = classNameTmp.substring(classNameTmp.lastIndexOf(".") + 1);
        }
        final String className = classNameTmp;
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            String tmp = activity.getLocalClassName();
            if (tmp.contains(".")) {
                tmp = tmp.substring(tmp.lastIndexOf(".") + 1);
            }
            // Only the first match counting from the bottom of the stack, which is the oldest, is
            // finished.
            if (tmp.equals(className)) {
                activity.finish();
                break;
            }
        }
    }

    /**
     * Empties the stack without finishing any activity.
     */
    public void clearStack() {
        if (activityStack != null) {
            while (!activityStack.isEmpty()) {
                activityStack.pop();
            }
        }
    }
}
