/*
 * Shows a wheel picker of up to three option columns on top of BasePickerView. The Builder
 * collects settings with defaults, and the constructor copies them into fields and calls initView
 * at once. initView inflates either the default layout, with a title bar and submit and cancel
 * buttons, or a caller's layout handed to an OnLayoutListener. It then builds a WheelOptions in
 * the optionspicker container. Items arrive later through setItems or setItemsLinked, which also
 * reapply the stored initial selection. A click on submit reports the current wheel indices
 * through returnData, and every click handled by onClick dismisses the picker.
 */
package com.example.timepikerlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

import com.example.timepikerlibrary.listener.OnLayoutListener;
import com.example.timepikerlibrary.view.BasePickerView;
import com.example.timepikerlibrary.view.WheelOptions;
import com.example.timepikerlibrary.lib.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {

    /**
     * Returned by isDialog; it is false unless the Builder's setDialogMode turned it on.
     */
    private boolean dialogMode;

    private TextView titleView;
    private RelativeLayout topBar;
    private Button cancelButton;
    private Button submitButton;

    private String submitText;
    private String cancelText;
    private String titleText;
    private int submitColor;
    private int cancelColor;
    private int titleColor;
    private int bgColor;
    private int topBarColor;
    private int submitTextSize;
    private int titleTextSize;

    // 条目间距倍数 默认3.0
    private float lineSpacingMultiplier;
    private boolean loop;

    private int layoutResId;
    // 条目选择变化监听
    private WheelView.OnItemSelectedListener itemSelectListener;

    private OnOptionsSelectListener listener;
    private OnLayoutListener customLayout;

    /**
     * Created in initView during construction, so it is non-null once the constructor returns;
     * setItemsLinked relies on that.
     */
    WheelOptions<T> wheelOptions;
    private int itemsVisible;
    private boolean cyclicX;
    private boolean cyclicY;
    private boolean cyclicZ;
    private boolean dividersVisible;
    private boolean centerLabel;

    private String labelYear;
    private String labelMonth;
    private String labelDay;

    /**
     * Initial indices for the three wheels, 0 by Builder default. applySelectedItems applies them
     * after each item change.
     */
    private int selectedOption1;
    private int selectedOption2;
    private int selectedOption3;

    private int xOffset;
    private int yOffset;
    private int zOffset;

    /**
     * Holds the Builder's cancelColorBuilder, the value that setCancelColor writes, and is passed
     * to wheelOptions.setCancelColor.
     */
    private int xOffsetDefault;

    /**
     * Holds the value the Builder's setSubmitColor writes, which goes to the wheels. The
     * submitColor field above colors the default submit button instead.
     */
    private int submitColorBuilder;

    private int textSize;

    private int textGravity;
    private Typeface typeface;

    public OptionsPickerView(Builder builder) {
        super(builder.context);
        this.listener = builder.listener;
        this.submitText = builder.submitText;
        this.cancelText = builder.cancelText;
        this.titleText = builder.titleText;
        this.submitColor = builder.submitColor;
        this.cancelColor = builder.cancelColor;
        // titleColor comes from titleColorBuilder, the field that setTitleColor writes.
        this.titleColor = builder.titleColorBuilder;
        this.bgColor = builder.bgColor;
        this.topBarColor = builder.topBarColor;
        // One Builder value, textSizeBuilder (default 17), sizes both buttons here and, through
        // textSize below, the wheel items.
        this.submitTextSize = builder.textSizeBuilder;
        this.titleTextSize = builder.titleTextSizeBuilder;
        this.itemsVisible = builder.itemsVisibleBuilder;
        this.cyclicX = builder.cyclicXBuilder;
        this.cyclicY = builder.cyclicYBuilder;
        this.cyclicZ = builder.cyclicZBuilder;
        this.dividersVisible = builder.dividersVisibleBuilder;
        this.loop = builder.loopBuilder;
        this.centerLabel = builder.centerLabelBuilder;
        this.labelYear = builder.labelBuilder;
        this.labelMonth = builder.labelMonthBuilder;
        this.labelDay = builder.labelDayBuilder;
        this.typeface = builder.typefaceBuilder;
        this.selectedOption1 = builder.selectedOption1Builder;
        this.selectedOption2 = builder.selectedOption2Builder;
        this.selectedOption3 = builder.selectedOption3Builder;
        this.xOffset = builder.xOffsetBuilder;
        this.yOffset = builder.yOffsetBuilder;
        this.zOffset = builder.zOffsetBuilder;
        this.xOffsetDefault = builder.cancelColorBuilder;
        this.submitColorBuilder = builder.submitColorBuilder;
        this.textSize = builder.textSizeBuilder;
        this.lineSpacingMultiplier = builder.lineSpacingMultiplierBuilder;
        this.customLayout = builder.customLayoutBuilder;
        this.layoutResId = builder.layoutResBuilder;
        this.dialogMode = builder.dialogMode;
        this.itemSelectListener = builder.itemSelectListenerBuilder;
        this.textGravity = builder.textGravityBuilder;
        // decorView is a public Builder field set directly rather than through a setter; it is
        // assigned before initView runs.
        this.decorView = builder.decorView;
        // The whole view tree is built here, so build() returns a picker ready for setItems, and
        // the context must be usable at construction time.
        initView(builder.context);
    }

    @SuppressWarnings("unchecked")
    private void initView(Context context) {
        // dividersVisible (Builder default true) drives both setDialogCancelable here and
        // setOutsideCancelable further down.
        setDialogCancelable(dividersVisible);

        setContentGravity(textGravity);
        // initViews and initEvents run before the layout is inflated into contentRoot.
        initViews();
        initEvents();

        // LayoutInflater.inflate with a non-null root attaches the layout and returns that root,
        // so onLayoutInflated receives contentRoot itself. In this branch the title and button
        // fields stay null, and the listener must wire its own buttons.
        if (customLayout != null) {
            // 自定义布局
            customLayout.onLayoutInflated(LayoutInflater.from(context).inflate(layoutResId, contentRoot));

        } else {
            // The default layout must contain tvTitle, rv_topbar, btnSubmit and btnCancel with
            // these view types, or the casts and calls below fail.
            LayoutInflater.from(context).inflate(layoutResId, contentRoot);
            //顶部标题
            titleView = (TextView) findViewById(R.id.tvTitle);
            //顶部栏
            topBar = (RelativeLayout) findViewById(R.id.rv_topbar);
            //确定和取消按钮
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);

            //设置tag
            submitButton.setTag("submit");
            cancelButton.setTag("cancel");

            //设置事件监听
            submitButton.setOnClickListener(this);
            // Both buttons route to onClick: submit reports and then dismisses, while cancel only
            // dismisses.
            cancelButton.setOnClickListener(this);
            //文字设置
            submitButton.setText(TextUtils.isEmpty(submitText) ? context.getResources().getString(R.string.pickerview_submit) : submitText);
            // An empty or null text falls back to the pickerview_submit or pickerview_cancel
            // string resource.
            cancelButton.setText(TextUtils.isEmpty(cancelText) ? context.getResources().getString(R.string.pickerview_cancel) : cancelText);
            titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);

            //颜色设置
            submitButton.setTextColor(submitColor == 0 ? defaultButtonColor : submitColor);
            // A color of 0 counts as unset and takes the base class default, so 0 itself cannot be
            // chosen as a color.
            cancelButton.setTextColor(cancelColor == 0 ? defaultButtonColor : cancelColor);
            titleView.setTextColor(titleColor == 0 ? defaultTitleColor : titleColor);
            topBar.setBackgroundColor(topBarColor == 0 ? defaultTopBarColor : topBarColor);

            //字体大小设置
            submitButton.setTextSize(submitTextSize);
            // The cancel button reuses submitTextSize, so both buttons always share one size.
            cancelButton.setTextSize(submitTextSize);
            titleView.setTextSize(titleTextSize);

            // Replaces the text set a few lines above with titleText exactly as given, even when
            // it is null or empty.
            titleView.setText(titleText);

        }

        // 内容页
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.optionspicker);
        // Both the default layout and any custom layout must provide a LinearLayout with id
        // optionspicker. The wheels are built inside it, and its background gets bgColor, or the
        // default when bgColor is 0.
        contentContainer.setBackgroundColor(bgColor == 0 ? defaultBackgroundColor : bgColor);
        // 滚轮
        wheelOptions = new WheelOptions<T>(contentContainer, loop);
        wheelOptions.setItemsVisible(itemsVisible);

        wheelOptions.setLabels(labelYear, labelMonth, labelDay);
        wheelOptions.setOffsets(xOffset, yOffset, zOffset);
        wheelOptions.setCyclic(cyclicX, cyclicY, cyclicZ);

        wheelOptions.setTypeface(typeface);
        setOutsideCancelable(dividersVisible);

        // titleView is null in the custom-layout branch, hence the check.
        if (titleView != null) {
            titleView.setText(titleText);
        }
        // textSize also comes from textSizeBuilder, so wheel items and buttons share one size.
        wheelOptions.setTextSize(textSize);
        wheelOptions.setOnItemSelectedListener(itemSelectListener);
        wheelOptions.setLineSpacingMultiplier(lineSpacingMultiplier);
        wheelOptions.setSubmitColor(submitColorBuilder);
        wheelOptions.setCancelColor(xOffsetDefault);
        wheelOptions.setCenterLabel(centerLabel);
    }

    /**
     * Does nothing before wheelOptions exists; otherwise it pushes selectedOption1..3 to the
     * wheels.
     */
    private void applySelectedItems() {
        if (wheelOptions != null) {
            wheelOptions.setSelectedOptions(selectedOption1, selectedOption2, selectedOption3);
        }
    }

    /**
     * Single-column form: the second and third levels are passed as null.
     */
    public void setItems(List<T> items) {
        setItemsLinked(items, null, null);
    }

    /**
     * Replaces the wheel data, then reapplies the stored initial indices through
     * applySelectedItems.
     */
    public void setItemsLinked(List<T> options1Items,
                               List<List<T>> options2Items,
                               List<List<List<T>>> options3Items) {
        wheelOptions.setItems(options1Items, options2Items, options3Items);
        applySelectedItems();
    }

    /**
     * Fields left alone keep the defaults declared here. build() passes the Builder itself to the
     * constructor, which reads every field directly.
     */
    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;

        // option (Optional)
        private OnLayoutListener customLayoutBuilder;
        /**
         * The default layout; setLayout replaces it together with the custom layout listener.
         */
        private int layoutResBuilder = R.layout.pickerview_options;
        private String submitText;
        private String cancelText;
        private String titleText;
        private int submitColor;
        private int cancelColor;
        private int titleColor;
        private int bgColor;
        private int topBarColor;
        /**
         * Defaults: text size 17, title size 18, 18 visible items, loop and centered labels on,
         * line spacing 3.0.
         */
        private int textSizeBuilder = 17;
        private int titleTextSizeBuilder = 18;
        private int itemsVisibleBuilder = 18;
        private boolean dividersVisibleBuilder = true;
        private boolean loopBuilder = true;
        private boolean centerLabelBuilder = true;
        private int selectedOption1Builder;
        private int selectedOption2Builder;
        private int selectedOption3Builder;
        private int xOffsetBuilder;
        private int yOffsetBuilder;
        private int zOffsetBuilder;
        private int submitColorBuilder;
        private int cancelColorBuilder;
        private boolean dialogMode;
        public ViewGroup decorView;
        private String labelBuilder;
        private String labelMonthBuilder;
        private String labelDayBuilder;
        private int titleColorBuilder;
        private int textGravityBuilder;
        private float lineSpacingMultiplierBuilder = 3.0f;
        private WheelView.OnItemSelectedListener itemSelectListenerBuilder;
        private Typeface typefaceBuilder;

        private boolean cyclicXBuilder = false;
        private boolean cyclicYBuilder = false;
        private boolean cyclicZBuilder = false;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDialogMode(boolean dialogMode) {
            this.dialogMode = dialogMode;
            return this;
        }

        /**
         * A non-null listener switches initView to the custom branch: res is inflated into
         * contentRoot and passed to the listener, and the default title bar and buttons are not
         * looked up.
         */
        public Builder setLayout(int res, OnLayoutListener customLayoutBuilder) {
            //自定义视图
            this.layoutResBuilder = res;
            this.customLayoutBuilder = customLayoutBuilder;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setTopBarColor(int topBarColor) {
            this.topBarColor = topBarColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSizeBuilder = textSize;
            return this;
        }

        public Builder setItemsVisible(int itemsVisible) {
            this.itemsVisibleBuilder = itemsVisible;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColorBuilder = titleColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColorBuilder = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColorBuilder = submitColor;
            return this;
        }

        /**
         * One flag per wheel, in the order of the three levels; all default to false.
         */
        public Builder setCyclic(boolean cyclicx, boolean cyclicy, boolean cyclicz) {
            this.cyclicXBuilder = cyclicx;
            this.cyclicYBuilder = cyclicy;
            this.cyclicZBuilder = cyclicz;
            return this;
        }

        /**
         * Returns the raw OptionsPickerView type, with its views already built.
         */
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    public interface OnOptionsSelectListener {
        /**
         * Receives the current index of each of the three wheels and the view held in clickView.
         */
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Only a click on submitButton reports data; cancel, or any other view using this
        // listener, just dismisses.
        if (v == submitButton) {
            returnData();
        }
        dismiss();
    }

    /**
     * Does nothing without a listener; otherwise it reads the three current indices from
     * wheelOptions. It is public, so a custom layout's submit handler can report before
     * dismissing, as TimePicker.showOptionsPicker does.
     */
    public void returnData() {
        if (listener != null) {
            int[] optionsCurrentItems = wheelOptions.getCurrentItems();
            listener.onOptionsSelect(
                    optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2], clickView);
        }
    }

    /**
     * Lets BasePickerView ask whether to present as a dialog. The answer is the Builder's
     * dialogMode, false by default.
     */
    @Override
    public boolean isDialog() {
        return dialogMode;
    }
}
