/*
 * Shows a custom alert with two share targets and a cancel button, and reports the chosen target
 * through ShareSelectListener.
 */
package com.torberel.sc.avacar.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.torberel.sc.avacar.R;

public class ShareDialog {

    public interface ShareSelectListener {
        /**
         * @param type 0:微信好友 1:微信朋友圈
         */
        void onShareSelected(int type);
    }

    public static void showShareDialog(Activity activity, ShareSelectListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_choose_share, null, false);
        final Dialog dialog = com.dou361.dialogui.DialogUIUtils.showCustomAlert(activity, view, true, true).show();

        // Both share rows call the listener first, with 0 or 1, and then dismiss the dialog if it
        // is still showing. Cancel only dismisses, so the listener hears nothing.
        view.findViewById(R.id.tv_go_wx_friends).setOnClickListener(v -> {
            if (listener != null) listener.onShareSelected(0);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        });
        view.findViewById(R.id.tv_go_wx_bar).setOnClickListener(v -> {
            if (listener != null) listener.onShareSelected(1);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        });
        view.findViewById(R.id.cancle).setOnClickListener(v -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        });
    }
}
