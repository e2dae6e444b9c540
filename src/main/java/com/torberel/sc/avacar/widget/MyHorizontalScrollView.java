package com.torberel.sc.avacar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that reports where it comes to rest: at the left end, the right end or in
 * between, and that it is scrolling meanwhile. adjustScrollPosition snaps it to the nearer end.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /** A position unchanged for this long counts as stopped. */
    private static final long STOP_CHECK_MS = 100;

    public interface OnScrollStopListener {
        void onStopAtLeft();

        void onStopAtMiddle();

        void onStopAtRight();

        void onScrolling();
    }

    private OnScrollStopListener listener;
    private int lastCheckedX = -1;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            if (x != lastCheckedX) {
                lastCheckedX = x;
                postDelayed(this, STOP_CHECK_MS);
                return;
            }
            if (listener == null) {
                return;
            }
            if (x <= 0) {
                listener.onStopAtLeft();
            } else if (x >= maxScrollX()) {
                listener.onStopAtRight();
            } else {
                listener.onStopAtMiddle();
            }
        }
    };

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(OnScrollStopListener listener) {
        this.listener = listener;
    }

    private int maxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /** Scrolls to whichever end is nearer. */
    public void adjustScrollPosition() {
        int max = maxScrollX();
        smoothScrollTo(getScrollX() * 2 < max ? 0 : max, 0);
        lastCheckedX = -1;
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_CHECK_MS);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrolling();
        }
        removeCallbacks(stopCheck);
        lastCheckedX = l;
        postDelayed(stopCheck, STOP_CHECK_MS);
    }
}
