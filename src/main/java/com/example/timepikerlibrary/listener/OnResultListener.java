package com.example.timepikerlibrary.listener;

/**
 * Told when a picker closes; data is the picker's result, null when it was closed without one.
 */
public interface OnResultListener {
    void onResult(Object data);
}
