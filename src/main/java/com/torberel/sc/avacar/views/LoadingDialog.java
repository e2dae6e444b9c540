/*
 * Loading dialog that plays the frame animation of its icon and cannot be closed by touching
 * outside it. onCreate inflates the layout and binds the icon and message views.
 */
package com.torberel.sc.avacar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

/**
 * 加载中对话框
 */

public class LoadingDialog extends Dialog {

    private ImageView loadingIcon;
    private TextView messageText;
    private AnimationDrawable animation;

    /**
     * The loading animation starts each time the dialog is shown and stops again in dismiss.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        loadingIcon = findViewById(R.id.iv_loading_icon);
        messageText = findViewById(R.id.tv_message);
        startAnimation();
    }

    private void startAnimation() {
        // The icon's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException. On the first show this runs twice, once from bindViews and once from
        // onStart.
        animation = (AnimationDrawable) loadingIcon.getDrawable();
        animation.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnimation();
    }

    private void stopAnimation() {
        // The checks let dismiss be called before onCreate has run or after the animation has
        // already stopped.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopAnimation();
    }
}
