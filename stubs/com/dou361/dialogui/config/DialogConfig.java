/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui.config;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

/** The settings of one dialog being built. type 2 sizes the window to its content. */
public class DialogConfig {
    public Context context;
    public AlertDialog alertDialog;
    public Dialog dialog;
    public boolean cancelable = true;
    public boolean outsideTouchable = true;
    public int gravity = Gravity.CENTER;
    public int type;
    public int viewHeight;
    public float buttonTextSize = 16;
    public int positiveButtonColor;
    public int negativeButtonColor;
    public int neutralButtonColor;
}
