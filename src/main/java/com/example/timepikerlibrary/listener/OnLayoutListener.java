package com.example.timepikerlibrary.listener;

import android.view.View;

/**
 * Told once a picker's custom layout is inflated, with the view that holds it.
 */
public interface OnLayoutListener {
    void onLayoutInflated(View v);
}
