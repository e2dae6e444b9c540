/*
 * Chains three WheelViews so that a move on one wheel reloads the wheels after it. setItems fills
 * the first wheel and calls refreshSecond. That fills the second wheel from items2 at the first
 * wheel's index, then calls refreshThird, which picks from items3 by both indexes. A wheel with no
 * list for the current indexes is hidden. Each wheel move also reports its new index to one shared
 * listener.
 */
package com.example.timepikerlibrary.view;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.example.timepikerlibrary.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three linked wheels in a row: the second wheel lists the options under the first wheel's
 * choice, the third those under the second's.
 */
public class WheelOptions<T> {

    private final WheelView[] wheels = new WheelView[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private WheelView.OnItemSelectedListener listener;
    /**
     * Read only in texts, so setLabels takes effect at the next setItems or refresh.
     */
    private String[] labels = new String[3];

    public WheelOptions(LinearLayout container, boolean loop) {
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(container.getContext());
            wheels[i].setWrapSelectorWheel(loop);
            container.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // A move on the first wheel rebuilds the second wheel and, through it, the third. The
        // listener gets the new index but not which wheel moved.
        wheels[0].setOnValueChangedListener((p, o, n) -> {
            refreshSecond();
            notifySelected(n);
        });
        wheels[1].setOnValueChangedListener((p, o, n) -> {
            refreshThird();
            notifySelected(n);
        });
        wheels[2].setOnValueChangedListener((p, o, n) -> notifySelected(n));
    }

    public void setItems(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
        wheels[0].setItems(texts(options1, 0));
        refreshSecond();
    }

    private void refreshSecond() {
        int first = wheels[0].getCurrentItem();
        // Hidden when there are no second-level lists or when the first index is past their end.
        boolean shown = items2 != null && first < items2.size();
        wheels[1].setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            wheels[1].setItems(texts(items2.get(first), 1));
        }
        refreshThird();
    }

    private void refreshThird() {
        int first = wheels[0].getCurrentItem();
        int second = wheels[1].getCurrentItem();
        // The checks run left to right, so items3.get(first) is reached only for an index inside
        // items3. The second wheel's index is read even when that wheel is hidden.
        boolean shown = items3 != null && first < items3.size() && second < items3.get(first).size();
        wheels[2].setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            wheels[2].setItems(texts(items3.get(first).get(second), 2));
        }
    }

    private List<String> texts(List<T> items, int wheel) {
        List<String> out = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                // Each option shows as its toString plus the wheel's label. Null items give an
                // empty list, which WheelView shows as one blank entry.
                out.add(item + (labels[wheel] == null ? "" : labels[wheel]));
            }
        }
        return out;
    }

    private void notifySelected(int index) {
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    /** The index chosen on each wheel; 0 for a wheel that is not shown. */
    public int[] getCurrentItems() {
        int[] current = new int[3];
        for (int i = 0; i < wheels.length; i++) {
            current[i] = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getCurrentItem() : 0;
        }
        return current;
    }

    public void setSelectedOptions(int option1, int option2, int option3) {
        // setCurrentItem does not fire the value listener, so each level is refreshed by hand
        // before the next index is set. Otherwise option2 would be clamped against the second
        // wheel's old list.
        wheels[0].setCurrentItem(option1);
        refreshSecond();
        wheels[1].setCurrentItem(option2);
        refreshThird();
        wheels[2].setCurrentItem(option3);
    }

    public void setLabels(String label1, String label2, String label3) {
        labels = new String[]{label1, label2, label3};
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setWrapSelectorWheel(cyclic1);
        wheels[1].setWrapSelectorWheel(cyclic2);
        wheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setOnItemSelectedListener(WheelView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // Style settings of the upstream wheel. These wheels are platform NumberPickers, which keep
    // the platform's look, so the settings below take no effect.

    public void setItemsVisible(int count) {
    }

    public void setOffsets(int x, int y, int z) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextSize(int size) {
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setSubmitColor(int color) {
    }

    public void setCancelColor(int color) {
    }

    public void setCenterLabel(boolean center) {
    }
}
