/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui.bean;

/** One choice of a sheet. */
public class TieBean {
    private final String title;

    public TieBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
