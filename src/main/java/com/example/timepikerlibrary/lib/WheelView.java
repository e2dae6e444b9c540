/*
 * A NumberPicker that shows a list of strings by index, from 0 to size - 1, with index-based get,
 * set and selection callbacks.
 */
package com.example.timepikerlibrary.lib;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One wheel of a picker: a NumberPicker over a list of texts.
 */
public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** An empty list leaves one blank entry. */
    public void setItems(List<String> items) {
        // A null list is treated like an empty one: the range becomes 0 to 0 with a blank text.
        String[] values = items == null || items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        // Cleared before the range changes so the old array is never checked against the new
        // range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes are pinned, so with 5 items an index of 9 selects 4 and -1 selects
        // 0.
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        // Null removes the listener. Only user moves fire it, and it receives the new index.
        setOnValueChangedListener(listener == null ? null : (picker, oldVal, newVal) -> listener.onItemSelected(newVal));
    }
}
