/*
 * Full-width popup that dims its host activity while it is open. The constructor lowers the
 * activity window's alpha to 0.7 and sets FLAG_DIM_BEHIND, and the dismiss listener restores alpha
 * 1.0 and clears the flag.
 */
package com.torberel.sc.avacar.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 *  描述：设置背景变暗
 */

public class DimPopupWindow extends PopupWindow {
    /**
     * 使用PopupWindow的方式让背景变暗
     */
    public DimPopupWindow(Activity activity, View view) {
        super(activity);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // The dim is applied here at construction, before any show call, and the dismiss listener
        // reuses this same params object to restore the window.
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
                DimPopupWindow.this.dismiss();
            }
        });
    }
}
