/*
 * Shows a centred dialog for entering an image verification code and reports the user's actions
 * through CodeInputListener. onCreate inflates the layout and routes every control to the single
 * onClick handler. When the dialog appears, the first EditText found in the layout gets focus and
 * the soft keyboard is toggled. A refresh tap asks the listener for a new image, which the caller
 * hands back through setGraphic. The confirm tap submits the trimmed code once it is long enough,
 * and each path that acts on the code clears the input afterwards.
 */
package com.torberel.sc.avacar.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

public class CodeInputDialog extends Dialog implements View.OnClickListener {
    private ImageView graphicView;
    private TextView changeView;
    private TextView closeView;
    private TextView sureView;
    private CodeTextView codeInput;
    private Context context;
    private CodeInputListener listener;
    private int layoutId;

    public CodeInputDialog(Context context, CodeInputListener listener) {
        super(context, R.style.dialog_custom);
        this.context = context;
        this.layoutId = R.layout.dialog_center;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Setup runs only when a window exists; otherwise no view is inflated and every view field
        // stays null.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            final View view = View.inflate(getContext(), layoutId, null);
            setContentView(view);
            // Focus and keyboard are handled once the dialog is on screen, after setContentView
            // has attached the view tree.
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (view instanceof ViewGroup) {
                        focusFirstEditText((ViewGroup) view);
                    }
                }
            });
            // 对话框点击返回键不可以取消 false 可以取消 true
            setCancelable(false);
            //点击对话框边以外的地方不可以取消
            setCanceledOnTouchOutside(false);
            graphicView = findViewById(R.id.iv_graphic);
            changeView = findViewById(R.id.tv_change);
            closeView = findViewById(R.id.iv_close_dialog);
            codeInput = findViewById(R.id.input_code_view);
            sureView = findViewById(R.id.iv_sure);
            graphicView.setOnClickListener(this);
            changeView.setOnClickListener(this);
            closeView.setOnClickListener(this);
            codeInput.setOnClickListener(this);
            sureView.setOnClickListener(this);
        }
    }

    /**
     * Walks the tree depth-first in child order; at each level the first EditText met gets focus,
     * toggleSoftInput opens the keyboard if it is hidden, and the loop at that level stops.
     */
    private void focusFirstEditText(ViewGroup parentView) {
        for (int i = 0, count = parentView.getChildCount(); i < count; i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof ViewGroup) {
                focusFirstEditText((ViewGroup) child);
            } else if (child instanceof EditText) {
                child.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Taps on codeInput reach this switch but match no case, so they do nothing here.
        switch (view.getId()) {
            // Both the image and the change text ask for a new image, and the typed code is
            // cleared because it was meant for the old image.
            case R.id.iv_graphic:
            case R.id.tv_change:
                if (listener != null) listener.onRefresh();
                codeInput.clearText();
                break;
            case R.id.iv_close_dialog:
                codeInput.clearText();
                dismiss();
                break;
            case R.id.iv_sure:
                // The code must be non-null and, after trimming, at least CodeTextView.getMAX()
                // characters long. If getMAX() returned 4, " ab12 " would trim to "ab12" and be
                // submitted, while "ab1" would be ignored and the text kept.
                if (codeInput.getEditContent() != null && codeInput.getEditContent().trim().length() >= CodeTextView.getMAX()) {
                    if (listener != null) listener.onSubmit(codeInput.getEditContent().trim());
                    codeInput.clearText();
                }
                break;
        }
    }

    /**
     * 设置图形图片
     */
    public void setGraphic(Bitmap bitmap) {
        // graphicView is assigned in onCreate, so this works only after the dialog has been
        // created, normally by showing it.
        graphicView.setImageBitmap(bitmap);
    }

    public interface CodeInputListener {
        /**
         * 刷新图形图片
         */
        void onRefresh();

        /**
         * 提交图形验证码
         */
        void onSubmit(String code);
    }
}
