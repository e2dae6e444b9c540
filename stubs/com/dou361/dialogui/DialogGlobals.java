/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui;

import android.content.Context;

public class DialogGlobals {
    /** The context a dialog falls back to when its own is gone. */
    public static Context appContext;
}
