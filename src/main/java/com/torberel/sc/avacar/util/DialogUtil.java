/*
 * Shows simple message dialogs built with AlertDialog.Builder, plus a warning view laid over other
 * apps through the WindowManager. OnConfirmListener is called only when the positive button is
 * pressed, after the dialog has been dismissed. A null listener is allowed and is simply skipped.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

public class DialogUtil {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Has two buttons: cancel only dismisses, and confirm dismisses and then calls the listener.
     * The cancelable flag decides whether the back key can close the dialog without pressing
     * either button.
     */
    public static void showConfirmDialog(Context context, String title, String content, boolean cancelable, OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton(context.getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(context.getString(R.string.makesure),
                (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Has a single confirm button and is not cancelable, so pressing that button is the only way
     * to close it.
     */
    public static void showDialog(Context context, String title, String content, OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(context.getString(R.string.makesure), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Adds the hijack_war_dialog layout as a centered system alert window, which needs permission
     * to draw over other apps. If addView is refused, the exception is logged and nothing is
     * shown. FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath. Pressing tv_ok
     * removes the window again, and any removal error is only logged.
     */
    public static void showHijackWarning(Context context) {

        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.hijack_war_dialog, null);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener((v) -> {
            if (windowManager != null) {
                try {
                    windowManager.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (windowManager != null) {
            try {
                windowManager.addView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
