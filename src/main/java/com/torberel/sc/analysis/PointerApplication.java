/*
 * Holds a process-wide Context, set when the system creates this Application or later by
 * initialize(), which overrides it; getContext throws GlobalException while no context is set.
 */
package com.torberel.sc.analysis;

import android.app.Application;
import android.content.Context;

import com.torberel.sc.analysis.exceptions.GlobalException;

public class PointerApplication extends Application {

    static Context sContext;

    public PointerApplication() {
        sContext = this;
    }

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new GlobalException("Application context is null");
        }
        return sContext;
    }
}
