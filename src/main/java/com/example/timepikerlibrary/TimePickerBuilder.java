/*
 * Builds a picker, shown as a bottom sheet or a dialog, with up to six NumberPicker wheels over
 * one shared Calendar, selected, which holds the chosen instant. build() runs the constructor,
 * which lays out a top bar and the wheel row and seeds selected with the current time. Each wheel
 * move goes through onWheel, which writes that field into selected, clamps it into the date range
 * and calls refreshWheels to redraw every wheel's range and value from selected. Submit hands
 * selected's milliseconds to the listener and to the base class result, then closes.
 */
package com.example.timepikerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.timepikerlibrary.view.BasePickerView;

import java.util.Calendar;

/**
 * A date and time picker: one wheel for each of year, month, day, hour, minute and second that
 * the type flags turn on, limited to the date range. Submit reports the chosen time.
 */
public class TimePickerBuilder extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(long date, View v);
    }

    public interface OnLabelSelectListener {
        void onLabelSelect(String label, View v);
    }

    /**
     * Calendar field for each wheel index, in the same order as the type and labels arrays: index
     * 0 is the year wheel and 5 the second wheel.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    /**
     * All six wheels always exist and the type flags only hide some. Hidden fields keep whatever
     * setDate put there, so a date-only picker still reports an hour, minute and second.
     */
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar selected = Calendar.getInstance();

    private TimePickerBuilder(Builder builder) {
        super(builder.context);
        // Assigned before initViews(), which calls isDialog() and so reads builder.dialogMode.
        this.builder = builder;
        // The one outSideCancelable flag sets both back-button cancel and touch-outside cancel.
        setDialogCancelable(builder.outSideCancelable);
        setOutsideCancelable(builder.outSideCancelable);
        initViews();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor == 0 ? defaultBackgroundColor : builder.bgColor);
        root.addView(topBar());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(builder.horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            // Keeps focus off the wheel's inner text field, so the value is chosen by scrolling
            // rather than typing.
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setWrapSelectorWheel(builder.cyclic);
            final int field = i;
            // Captures the wheel index i, which onWheel maps to FIELDS[i].
            wheels[i].setOnValueChangedListener((p, o, n) -> onWheel(field, n));
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            // When horizontal is set, the row is vertical and each wheel takes the full width.
            // Otherwise each wheel has zero width and weight 1, so the visible wheels share the
            // row equally and gone wheels take no space.
            row.addView(wheels[i], builder.horizontal
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs only after all six wheels exist, because refreshWheels fills every one. The current
        // time is clamped into the date range first.
        setDate(Calendar.getInstance());
        root.addView(row);
        contentRoot.addView(root);
        initEvents();
    }

    private View topBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor == 0 ? defaultTopBarColor : builder.titleBgColor);
        // A null or empty cancelText falls back to a built-in label. Cancel only dismisses, so no
        // result is set and the result listener gets null.
        TextView cancel = button(TextUtils.isEmpty(builder.cancelText) ? "取消" : builder.cancelText, builder.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setText(builder.titleText);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(builder.titleColor == 0 ? defaultTitleColor : builder.titleColor);
        // A size of 0 means unset and keeps the TextView default. setTextSize takes scaled pixels.
        if (builder.titleSize > 0) {
            title.setTextSize(builder.titleSize);
        }
        final TextView submit = button(TextUtils.isEmpty(builder.submitText) ? "确定" : builder.submitText, builder.submitColor);
        submit.setOnClickListener(v -> {
            clickView = submit;
            // setResult must run before dismiss(), because the base class hands the stored result
            // to its result listener from the dismiss callback.
            setResult(selected.getTimeInMillis());
            if (builder.listener != null) {
                builder.listener.onTimeSelect(selected.getTimeInMillis(), submit);
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        return bar;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        // A colour of 0 means unset and uses the base class default.
        view.setTextColor(color == 0 ? defaultButtonColor : color);
        if (builder.buttonTextSize > 0) {
            view.setTextSize(builder.buttonTextSize);
        }
        // Converts 12 dp to pixels: at density 2.0 this is 24 px, truncated to an int.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The time shown first, kept within the date range. */
    public void setDate(Calendar date) {
        // Only the milliseconds are copied into selected, so the Calendar passed in is not kept.
        selected.setTimeInMillis(clamp(date.getTimeInMillis()));
        refreshWheels();
    }

    /**
     * Pins millis to the range, where either end may be open: a null startDate or endDate leaves
     * that side unbounded. A value before the start returns the start's millis, and one after the
     * end returns the end's.
     */
    private long clamp(long millis) {
        if (builder.startDate != null && millis < builder.startDate.getTimeInMillis()) {
            return builder.startDate.getTimeInMillis();
        }
        if (builder.endDate != null && millis > builder.endDate.getTimeInMillis()) {
            return builder.endDate.getTimeInMillis();
        }
        return millis;
    }

    private void onWheel(int field, int value) {
        int f = FIELDS[field];
        if (f == Calendar.MONTH || f == Calendar.YEAR) {
            // a shorter month clips the day rather than rolling into the next month
            int day = selected.get(Calendar.DAY_OF_MONTH);
            // Day 1 is set first so the change cannot overflow. In 2023, January 31 moved to month
            // 2 would otherwise normalise to March 3. Here getActualMaximum gives 28, and the day
            // becomes min(31, 28) = 28.
            selected.set(Calendar.DAY_OF_MONTH, 1);
            // The month wheel shows 1 to 12 but Calendar.MONTH counts from 0, so a wheel value of
            // 3 (March) is stored as 2.
            selected.set(f, f == Calendar.MONTH ? value - 1 : value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            // Day, hour, minute and second are set directly. Each wheel's range, such as day 1 to
            // 28 in February 2023, keeps the value valid for its field.
            selected.set(f, value);
        }
        // Clamping after the edit means a move past either end snaps the whole instant to that
        // end, and refreshWheels then shows the snapped values.
        selected.setTimeInMillis(clamp(selected.getTimeInMillis()));
        refreshWheels();
    }

    /**
     * Rebuilds every wheel from selected, hidden ones included. The day wheel's maximum follows
     * the selected month, for example 29 for February 2024.
     */
    private void refreshWheels() {
        // Without a range, the year wheel spans ten years on each side of the selected year, for
        // example 2014 to 2034 for 2024. Because the wheel is rebuilt after every move, this
        // window follows the selection.
        int startYear = builder.startDate == null ? selected.get(Calendar.YEAR) - 10 : builder.startDate.get(Calendar.YEAR);
        int endYear = builder.endDate == null ? selected.get(Calendar.YEAR) + 10 : builder.endDate.get(Calendar.YEAR);
        set(0, startYear, endYear, selected.get(Calendar.YEAR));
        set(1, 1, 12, selected.get(Calendar.MONTH) + 1);
        set(2, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH));
        set(3, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
        set(4, 0, 59, selected.get(Calendar.MINUTE));
        set(5, 0, 59, selected.get(Calendar.SECOND));
    }

    /**
     * Rebuilds one wheel over min..max. Entry i shows min + i followed by the wheel's label, so a
     * day wheel labelled "d" running from 1 to 28 shows "1d" to "28d".
     */
    private void set(int wheel, int min, int max, int value) {
        NumberPicker picker = wheels[wheel];
        String label = builder.labels[wheel] == null ? "" : builder.labels[wheel];
        String[] texts = new String[max - min + 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (min + i) + label;
        }
        // The old texts are cleared before min and max change, so the new range is never checked
        // against the previous, differently sized array.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(texts);
        // setValue does not fire the value-changed listener, so this refresh does not loop back
        // into onWheel.
        picker.setValue(value);
    }

    @Override
    public boolean isDialog() {
        return builder.dialogMode;
    }

    /**
     * Holds options until build(). A colour or size of 0, or a null text or date, means the
     * default or no limit.
     */
    public static class Builder {
        private final Context context;
        /**
         * May be null, in which case submit only sets the base class result.
         */
        private final OnTimeSelectListener listener;
        /**
         * Indexes match FIELDS. An array given to setType needs at least six entries, since the
         * constructor reads all six. By default only year, month and day are shown.
         */
        private boolean[] type = {true, true, true, false, false, false};
        private String cancelText;
        private String submitText;
        private String titleText;
        private int titleSize;
        private int buttonTextSize;
        private boolean cyclic;
        private boolean outSideCancelable = true;
        private int titleColor;
        private int submitColor;
        private int cancelColor;
        private int bgColor;
        private int titleBgColor;
        private Calendar startDate;
        private Calendar endDate;
        /**
         * One label per wheel, appended to every number that wheel shows. A null entry shows no
         * label.
         */
        private String[] labels = new String[6];
        private boolean horizontal;
        private boolean dialogMode;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setButtonTextSize(int size) {
            buttonTextSize = size;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setDateRange(Calendar start, Calendar end) {
            // Either end may be null to leave that side unbounded. Only the milliseconds of each
            // end are compared.
            startDate = start;
            endDate = end;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hour, String minute, String second) {
            // Replaces all six labels at once.
            labels = new String[]{year, month, day, hour, minute, second};
            return this;
        }

        /** true stacks the wheels instead of putting them side by side. */
        public Builder setHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Builder setDialogMode(boolean dialogMode) {
            this.dialogMode = dialogMode;
            return this;
        }

        // Styling of the upstream wheel's lines and labels; the platform wheels keep their look.

        public Builder setLabelCentered(boolean centered) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public TimePickerBuilder build() {
            // Each call makes a new picker that reads this Builder's fields and arrays.
            return new TimePickerBuilder(this);
        }
    }
}
