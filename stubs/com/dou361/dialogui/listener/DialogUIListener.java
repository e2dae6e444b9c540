/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui.listener;

public abstract class DialogUIListener {
    public abstract void onPositive();

    public abstract void onNegative();
}
