/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui;

import android.app.Dialog;

import com.dou361.dialogui.config.DialogConfig;
import com.dou361.dialogui.util.DelayedRunner;

/** A built dialog; show() applies its settings and shows it. */
public class BuildBean {
    final DialogConfig config;

    BuildBean(DialogConfig config) {
        this.config = config;
    }

    public Dialog show() {
        DelayedRunner.applyCancelable(config);
        Dialog dialog = config.alertDialog != null ? config.alertDialog : config.dialog;
        DelayedRunner.showDialog(dialog);
        DelayedRunner.showAlert(config);
        return dialog;
    }
}
