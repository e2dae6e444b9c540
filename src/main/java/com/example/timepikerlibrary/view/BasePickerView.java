package com.example.timepikerlibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.timepikerlibrary.listener.OnResultListener;

/**
 * Base of the pickers: a window that holds the picker's layout in contentRoot, shown as a centred
 * dialog (isDialog) or as a sheet at the bottom of the screen.
 */
public abstract class BasePickerView {

    protected final Context context;
    protected ViewGroup contentRoot;
    protected ViewGroup decorView;
    protected View clickView;
    protected int defaultButtonColor = 0xFF057DFF;
    protected int defaultTitleColor = Color.BLACK;
    protected int defaultTopBarColor = 0xFFF5F5F5;
    protected int defaultBackgroundColor = Color.WHITE;

    private final Dialog dialog;
    private OnResultListener onResultListener;
    private Object result;

    public BasePickerView(Context context) {
        this.context = context;
        contentRoot = new FrameLayout(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(d -> {
            if (onResultListener != null) {
                onResultListener.onResult(result);
            }
        });
    }

    /** Places the window: centred for a dialog, at the bottom and full width otherwise. */
    protected void initViews() {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(isDialog() ? Gravity.CENTER : Gravity.BOTTOM);
            window.setLayout(isDialog() ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Hook for the subclasses' own listeners; the base has none. */
    protected void initEvents() {
    }

    public View findViewById(int id) {
        return contentRoot.findViewById(id);
    }

    protected void setContentGravity(int gravity) {
        if (contentRoot instanceof FrameLayout) {
            ((FrameLayout) contentRoot).setForegroundGravity(gravity);
        }
    }

    public BasePickerView setOutsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void setDialogCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public abstract boolean isDialog();

    public void show() {
        result = null;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnResultListener(OnResultListener listener) {
        this.onResultListener = listener;
    }

    /** What the result listener gets when the picker closes. */
    protected void setResult(Object result) {
        this.result = result;
    }
}
