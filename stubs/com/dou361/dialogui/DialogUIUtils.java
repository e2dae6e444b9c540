/*
 * Stand-in for the DialogUI library (com.dou361.dialogui, not served by the registries): the
 * members the app calls. Material alerts, a bottom sheet of choices and custom-view dialogs, set up
 * through the library helper that stands in the tree (util/DelayedRunner).
 */
package com.dou361.dialogui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.config.DialogConfig;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.dou361.dialogui.listener.DialogUIListener;
import com.dou361.dialogui.util.DelayedRunner;

import java.util.List;

public class DialogUIUtils {

    public static BuildBean showMdAlert(Context context, CharSequence title, CharSequence msg, DialogUIListener listener) {
        return showMdAlert(context, title, msg, true, true, listener);
    }

    /** An alert with 确定 and 取消; each reports to the listener and closes the alert. */
    public static BuildBean showMdAlert(Context context, CharSequence title, CharSequence msg, boolean cancelable,
                                        boolean outsideTouchable, final DialogUIListener listener) {
        DialogConfig config = newConfig(context, cancelable, outsideTouchable);
        config.alertDialog = new AlertDialog.Builder(config.context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton("取消", (d, which) -> {
                    if (listener != null) {
                        listener.onNegative();
                    }
                })
                .create();
        return new BuildBean(config);
    }

    /** A sheet of choices with a bottom button; a tap reports and closes the sheet. */
    public static BuildBean showSheet(Context context, List<TieBean> items, CharSequence bottomTxt, int gravity,
                                      boolean cancelable, boolean outsideTouchable, final DialogUIItemListener listener) {
        DialogConfig config = newConfig(context, cancelable, outsideTouchable);
        config.gravity = gravity;
        final Dialog dialog = new Dialog(config.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(config.context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final TextView item = row(config.context, items.get(i).getTitle());
            item.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(item.getText(), position);
                }
            });
            sheet.addView(item);
        }
        TextView bottom = row(config.context, bottomTxt);
        bottom.setTextColor(Color.GRAY);
        bottom.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onBottomBtnClick();
            }
        });
        sheet.addView(bottom);
        dialog.setContentView(sheet);
        config.dialog = dialog;
        return new BuildBean(config);
    }

    public static BuildBean showCustomAlert(Context context, View contentView) {
        return showCustomAlert(context, contentView, true, true);
    }

    public static BuildBean showCustomAlert(Context context, View contentView, boolean cancelable, boolean outsideTouchable) {
        DialogConfig config = newConfig(context, cancelable, outsideTouchable);
        config.type = 2;
        Dialog dialog = new Dialog(config.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        config.dialog = dialog;
        return new BuildBean(config);
    }

    private static DialogConfig newConfig(Context context, boolean cancelable, boolean outsideTouchable) {
        DialogConfig config = new DialogConfig();
        config.context = context;
        config.cancelable = cancelable;
        config.outsideTouchable = outsideTouchable;
        return DelayedRunner.checkContext(config);
    }

    private static TextView row(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        int pad = DelayedRunner.dpToPx(context, 14);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
