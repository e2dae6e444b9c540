/*
 * Frame layout that hides the soft keyboard when a touch starts outside the currently focused
 * view. On each ACTION_DOWN it asks the hosting Activity for its focused view and tests the touch
 * point against that view's screen rectangle. If the point falls outside, it hides the keyboard.
 * The event is always passed on, so children still receive the touch.
 */
package com.torberel.sc.avacar.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * 点击焦点View之外的区域，自动隐藏键盘。
 */

public class TouchHideKeyboardLayout extends FrameLayout {

    public TouchHideKeyboardLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Context context = getContext();
            // Without an Activity context there is no focused view to look up, so the event is
            // dispatched unchanged.
            if (context == null || !(context instanceof Activity)) {
                return super.dispatchTouchEvent(ev);
            }
            Activity activity = (Activity) context;
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null && isTouchOutside(currentFocus, ev)) {
                hideKeyboard(currentFocus);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是不是点击了焦点View之外的区域
     */
    private boolean isTouchOutside(View focusedView, MotionEvent event) {
        Rect r = new Rect();
        // Both the focused view's bounds and the touch point are taken in screen coordinates,
        // so the check holds however deeply the focused view is nested.
        int[] location = new int[2];
        focusedView.getLocationOnScreen(location);
        r.set(location[0], location[1], location[0] + focusedView.getWidth(), location[1] + focusedView.getHeight());
        // Rect.contains includes the left and top edges but not the right and bottom. So for a
        // view at (100, 200) sized 300 by 50, a touch at (400, 220) counts as outside.
        return !r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * 根据传入的View，隐藏键盘
     */
    private void hideKeyboard(View focusedView) {
        if (focusedView != null) {
            InputMethodManager manager = (InputMethodManager) focusedView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
