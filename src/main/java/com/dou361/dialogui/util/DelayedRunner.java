/*
 * Helpers that prepare and show Android dialogs described by a DialogConfig. checkContext replaces
 * a missing or destroyed Activity context with DialogGlobals.appContext. applyCancelable copies
 * the cancel flags onto whichever dialog the config holds. showAlert sends an AlertDialog to
 * button styling and any other Dialog to window sizing. All methods are static and keep no state
 * of their own; the config is changed in place and returned where a return type exists.
 */
package com.dou361.dialogui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dou361.dialogui.DialogGlobals;
import com.dou361.dialogui.config.DialogConfig;

public class DelayedRunner {

    /**
     * A null dialog is ignored, and any exception thrown by show() is caught and dropped, so a
     * failed show reports nothing to the caller.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    // 没有上下文或 Activity 已销毁时改用全局上下文
    public static DialogConfig checkContext(DialogConfig self) {
        // The same config object is changed and returned, so callers can chain on the result.
        if (self.context == null) {
            self.context = DialogGlobals.appContext;
        } else if (self.context instanceof Activity) {
            final Activity activity = (Activity) self.context;
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older versions an Activity
            // context is kept even if that Activity has finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    self.context = DialogGlobals.appContext;
                }
            }

        }
        return self;
    }

    /**
     * The AlertDialog takes precedence: when both alertDialog and dialog are set, only alertDialog
     * gets the flags. When neither is set, the config comes back unchanged.
     */
    public static DialogConfig applyCancelable(DialogConfig config) {

        if (config.alertDialog!= null) {
            config.alertDialog.setCancelable(config.cancelable);
            config.alertDialog.setCanceledOnTouchOutside(config.outsideTouchable);
        }else if (config.dialog != null){
            config.dialog.setCancelable(config.cancelable);
            config.dialog.setCanceledOnTouchOutside(config.outsideTouchable);
        }

        return config;

    }

    /**
     * On the non-alert path, config.viewHeight is passed as the content height that
     * applyWindowParams compares with 90% of the screen height.
     */
    public static void showAlert(DialogConfig config) {

        if (config.alertDialog != null) {
            applyButtonStyle(config);
        }else{
            applyWindowParams(config.context, config.dialog, config.viewHeight, config);
        }

    }

    public static void applyButtonStyle(DialogConfig config) {

        final Button btnOk = config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button btnCancel = config.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button btnNeutral = config.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        // Text size and colors are applied only when the positive and negative buttons both exist.
        if (btnOk != null && btnCancel != null) {
            btnOk.setTextSize(config.buttonTextSize);
            btnCancel.setTextSize(config.buttonTextSize);
            btnNeutral.setTextSize(config.buttonTextSize);

            // A color of 0 counts as unset and leaves the current color. A nonzero value is a
            // resource id resolved by getColor2 against the application context.
            if (config.positiveButtonColor != 0) {
                btnOk.setTextColor(getColor2(null, config.positiveButtonColor));
            }
            if (config.negativeButtonColor != 0) {
                btnCancel.setTextColor(getColor2(null, config.negativeButtonColor));
            }
            if (config.neutralButtonColor != 0) {
                btnNeutral.setTextColor(getColor2(null, config.neutralButtonColor));
            }
        }
        // Gravity is set even when the button styling above was skipped.
        config.alertDialog.getWindow().setGravity(config.gravity);

    }

    /**
     * countNum is the content height in pixels, compared against a cap of 90% of the display
     * height. The window width depends on config.type, and the window type depends on whether the
     * context is an Activity.
     */
    public static void applyWindowParams(Context context, Dialog dialog, int countNum, DialogConfig config) {
        if (dialog != null) {
            /**************************************** window params ****************************************/
            Window window = dialog.getWindow();  //得到对话框窗口
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置对话框背景
            window.setGravity(config.gravity);                         //设置对话框位置
            WindowManager.LayoutParams wl = window.getAttributes();

            WindowManager windowManager = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            WindowManager windowManager2 = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            // Example: on a 1080x1920 display the width becomes (int)(1080*0.94) = 1015 and the
            // cap is (int)(1920*0.9) = 1728. A countNum of 2000 fixes the height at 1728, while
            // 1500 leaves it at WRAP_CONTENT.
            int screenHeight = (int) (windowManager2.getDefaultDisplay().getHeight() * 0.9);
            // Type 2 keeps the content's own width; any other type takes 94% of the screen width.
            if (config.type != 2) {
                wl.width = (int) (screenWidth * 0.94);
            } else {
                wl.width = WindowManager.LayoutParams.WRAP_CONTENT;//确定宽度
            }

            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;//确定高度

            // 内容高于屏幕高度的 90% 时限定高度
            if (countNum > screenHeight) {
                wl.height = screenHeight;
            }

            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {

                    }
                }
            } else {
                // Any context that is not an Activity, such as the appContext that checkContext
                // substitutes, gets the TYPE_TOAST window type.
                wl.type = WindowManager.LayoutParams.TYPE_TOAST;
            }

            // Hands the edited attributes back to the dialog so they apply to its window.
            dialog.onWindowAttributesChanged(wl);
        }
    }

    /**
     * A null context falls back to the application context, so callers without one can still
     * resolve a color resource id.
     */
    public static int getColor2(Context c, int colorId) {
        if (c == null) {
            c = DialogGlobals.appContext;
        }
        return c.getResources().getColor(colorId);
    }

    public static int dpToPx(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5F);
    }

}
