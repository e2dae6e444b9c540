/*
 * Static entry points that build, configure and show pickers with one fixed look. Each of the
 * three date helpers builds a TimePickerBuilder with a date range, sets the current date, shows it
 * and forwards the chosen time to the caller's OnTimeSelectListener. They differ only in their
 * range and in how many of the six type flags are on. showOptionsPicker builds an
 * OptionsPickerView over a copy of a string list and turns the chosen index back into its string.
 * Each call creates a new picker, and nothing is kept between calls.
 */
package com.example.timepikerlibrary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

import com.example.timepikerlibrary.listener.OnLayoutListener;
import com.example.timepikerlibrary.listener.OnResultListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePicker {


    /**
     * 日期选择，起始日期为 2018年3月1日，结束日期为当前时间
     *
     * @param listener
     */
    public static void showDatePicker(Context contex, boolean isOnlyMonthAndDay, final TimePickerBuilder.OnTimeSelectListener listener) {
        // selectedDate serves only as the range start; the picker's shown date is set to now
        // separately, after build.
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so month index 2 is the third month.
        selectedDate.set(2018, 2, 1);
        // isOnlyMonthAndDay is negated into setDialogMode below, so passing true builds a
        // non-dialog picker. Only the first two of the six type flags are on.
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder.Builder(contex, new TimePickerBuilder.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(long date, View v) {
                // The wrapper lets callers pass a null listener, in which case a selection is
                // dropped.
                if (listener != null) {
                    listener.onTimeSelect(date, v);
                }
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("")
                .setSubmitText("确定")
                .setTitleSize(15)
                .setButtonTextSize(13)
                .setTitleText("")
                .setCyclic(true)
                .setOutSideCancelable(false)
                .setTitleColor(-16748313)
                .setLabelCentered(true)
                .setSubmitColor(-16748313)
                .setCancelColor(-16748313)
                .setDividerColor(-3355444)
                .setBgColor(-1)
                .setTitleBgColor(-1)
                .setTextColorOut(-6710887)
                .setTextColorCenter(-16748313)
                .setDateRange(selectedDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setHorizontal(false)
                .setDialogMode(!isOnlyMonthAndDay).build();
        // The date is set after build and before show, so the picker opens on the current date.
        timePickerBuilder.setDate(Calendar.getInstance());
        timePickerBuilder.show();
        // This result listener ignores its data; the selection reaches the caller only through
        // onTimeSelect.
        timePickerBuilder.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
            }
        });
    }


    /**
     * 日期选择，起始日期为 2018年3月1日，结束日期为两年后
     *
     * @param listener
     */
    public static void showDatePickerInRange(Context contex, boolean isOnlyMonthAndDay, final TimePickerBuilder.OnTimeSelectListener listener) {
        // Same configuration as showDatePicker; only the end of the range differs.
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        long millisFirst = new Date().getTime();
        // 365L * 2 * 24 * 60 * 60 * 1000 = 63,072,000,000 ms, which is 730 days. The L suffix
        // keeps the product in long, because it is far past the int maximum of about 2.1 billion.
        endDate.setTimeInMillis(millisFirst + 365L * 2 * 24 * 60 * 60 * 1000);//两年后
        selectedDate.set(2018, 2, 1);
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder.Builder(contex, new TimePickerBuilder.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(long date, View v) {
                if (listener != null) {
                    listener.onTimeSelect(date, v);
                }
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("")
                .setSubmitText("确定")
                .setTitleSize(15)
                .setButtonTextSize(13)
                .setTitleText("")
                .setCyclic(true)
                .setOutSideCancelable(false)
                .setTitleColor(-16748313)
                .setLabelCentered(true)
                .setSubmitColor(-16748313)
                .setCancelColor(-16748313)
                .setDividerColor(-3355444)
                .setBgColor(-1)
                .setTitleBgColor(-1)
                .setTextColorOut(-6710887)
                .setTextColorCenter(-16748313)
                .setDateRange(selectedDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setHorizontal(false)
                .setDialogMode(!isOnlyMonthAndDay).build();
        timePickerBuilder.setDate(Calendar.getInstance());
        timePickerBuilder.show();
        timePickerBuilder.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
            }
        });
    }


    /**
     * 日期选择，从当前时间到两年后
     *
     * @param listener
     */
    public static void showDatePickerDate(Context contex, boolean isOnlyMonthAndDay, final TimePickerBuilder.OnTimeSelectListener listener) {
        // selectedDate is never moved here, so the range starts at the moment of the call and runs
        // 730 days on. The third type flag is also on, unlike the two helpers above.
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        long millisFirst = new Date().getTime();
        endDate.setTimeInMillis(millisFirst + 365L * 2 * 24 * 60 * 60 * 1000);//两年后
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder.Builder(contex, new TimePickerBuilder.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(long date, View v) {
                if (listener != null) {
                    listener.onTimeSelect(date, v);
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("")
                .setSubmitText("确定")
                .setButtonTextSize(13)
                .setTitleSize(15)
                .setTitleText("")
                .setCyclic(true)
                .setOutSideCancelable(false)
                .setTitleColor(-16748313)
                .setLabelCentered(true)
                .setSubmitColor(-16748313)
                .setCancelColor(-16748313)
                .setBgColor(-1)
                .setTitleBgColor(-1)
                .setDividerColor(-3355444)
                .setTextColorOut(-6710887)
                .setTextColorCenter(-16748313)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setHorizontal(false)
                .setDateRange(selectedDate, endDate)
                .setDialogMode(!isOnlyMonthAndDay).build();
        timePickerBuilder.setDate(Calendar.getInstance());
        timePickerBuilder.show();
        timePickerBuilder.setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
            }
        });
    }

    /**
     * 单列选项选择，选中项的文字通过 labelListener 返回
     *
     * @param labelListener
     * @param resultListener
     */
    public static void showOptionsPicker(final Context context, List<String> itemList, final TimePickerBuilder.OnLabelSelectListener labelListener, final OnResultListener resultListener) {

        // A null or empty list returns before any picker is built, so nothing is shown and no
        // listener fires.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        // The picker reports indices, and this copy is what they are mapped back to. It is
        // captured by the picker built for this call.
        final List<String> items = new ArrayList<>();
        items.addAll(itemList);
        // A one-element array is used because the submit handler must reach the picker, and a
        // local cannot be read inside its own initializer. The reference is stored in the array
        // after build.
        final OptionsPickerView[] picker = new OptionsPickerView[1];

        // Each call builds its own picker, bound to this call's labelListener, resultListener
        // and item copy.
        picker[0] = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (labelListener != null) {
                    // options1 indexes the copied list. The other two indices are ignored, since
                    // only one column gets items.
                    labelListener.onLabelSelect(items.get(options1), v);
                }
            }
        })
                .setLayout(R.layout.pickerview_custom_options, new OnLayoutListener() {
                    @Override
                    public void onLayoutInflated(View v) {

                        // The custom layout's btnSubmit needs only to be a TextView; no cancel
                        // handler is attached here.
                        TextView submitButton = (TextView) v.findViewById(R.id.btnSubmit);
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Reports first and then dismisses, so the listener sees the wheel
                                // positions before the picker closes.
                                picker[0].returnData();
                                if (picker[0] != null && picker[0].isShowing()) {
                                    picker[0].dismiss();
                                }
                            }
                        });
                    }
                })
                .setTextSize(13)
                .setItemsVisible(15)
                .setCyclic(false, false, false)
                .setBgColor(-1)
                .setSubmitColor(-6710887)
                .setCancelColor(-16748313)
                .setTitleColor(-3355444)
                .setTopBarColor(-1)
                .setDialogMode(false)
                .build();
        // Overrides the cancelable value that initView set from dividersVisible.
        picker[0].setDialogCancelable(true);
        picker[0].setOnResultListener(new OnResultListener() {
            @Override
            public void onResult(Object data) {
                if (resultListener != null) {
                    resultListener.onResult(data);
                }
            }
        });
        // Items go in before show. setItems also applies the stored initial indices, all 0, so the
        // first item starts selected.
        picker[0].setItems(items);
        picker[0].show();
    }
}
