/*
 * Lays its children out in a column and turns one upward swipe per gesture into an onSlide call.
 * Whichever of onInterceptTouchEvent and onTouchEvent sees ACTION_DOWN records the start.
 * Interception takes the gesture from a child once the finger has risen past the touch slop, and
 * onTouchEvent then fires the listener. Both methods stand aside while the view is disabled, while
 * vertical sliding is off, or once slideTop is set.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical panel over the map. With vertical sliding open, an upward swipe on it while it is not
 * at the top reports onSlide once per gesture; once slid to the top (setSlideTop(true)) swipes are
 * left to its children.
 */
public class ScrollMenu extends LinearLayout {

    public interface OnSlideListener {
        void onSlide();
    }

    private OnSlideListener onSlideListener;
    private boolean openVerticalSlide;
    private boolean slideTop;
    private final int touchSlop;
    /**
     * Y of the gesture's ACTION_DOWN; a rise is measured from here.
     */
    private float downY;
    /**
     * Set after the first onSlide of a gesture so that later moves in the same gesture stay
     * silent.
     */
    private boolean slid;

    public ScrollMenu(Context context) {
        this(context, null);
    }

    public ScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setOpenVerticalSlide(boolean open) {
        this.openVerticalSlide = open;
    }

    public void setSlideTop(boolean slideTop) {
        this.slideTop = slideTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A DOWN skipped here leaves the previous downY in place, so these flags should not flip
        // in the middle of a gesture.
        if (!isEnabled() || !openVerticalSlide || slideTop) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                slid = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // downY minus y is positive only when the finger moves up. With a slop of 24 px, a
                // rise of 30 px returns true, the child gets CANCEL, and the following moves go to
                // onTouchEvent.
                return downY - ev.getY() > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !openVerticalSlide || slideTop) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                slid = false;
                // DOWN reaches this point only when no child took it; returning true keeps the
                // gesture's later events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The same rise test as interception. Because the DOWN may have been recorded
                // there, the first move after interception already passes it.
                if (!slid && downY - ev.getY() > touchSlop) {
                    slid = true;
                    if (onSlideListener != null) {
                        onSlideListener.onSlide();
                    }
                }
                return true;
            default:
                // UP and CANCEL are consumed as well, so the gesture is not handed to LinearLayout
                // halfway through.
                return true;
        }
    }
}
