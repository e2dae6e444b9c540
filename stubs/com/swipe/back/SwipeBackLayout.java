/*
 * Stand-in for the SwipeBackLayout library (not served by the registries): the members the base
 * screens call. It holds the screen's content; a swipe in the set direction (1: from left to
 * right), starting at the edge when edge-only is on, slides the content along and finishes the
 * activity once it passes the set fraction of the width. A mask of the set alpha darkens what
 * shows behind.
 */
package com.swipe.back;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int FROM_LEFT = 1;
    public static final int FROM_RIGHT = 2;

    private int directionMode = FROM_LEFT;
    private int maskAlpha = 125;
    private float swipeBackFactor = 0.5f;
    private boolean swipeFromEdge;
    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float offset;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = Math.max(0, Math.min(255, maskAlpha));
    }

    public void setSwipeBackFactor(float swipeBackFactor) {
        this.swipeBackFactor = swipeBackFactor;
    }

    public void setSwipeFromEdge(boolean swipeFromEdge) {
        this.swipeFromEdge = swipeFromEdge;
    }

    private float distance(MotionEvent ev) {
        // Any direction other than FROM_RIGHT is handled here as a swipe from the left, while the
        // library also offers swipes from the top and bottom.
        return directionMode == FROM_RIGHT ? downX - ev.getX() : ev.getX() - downX;
    }

    private boolean startsAtEdge(float x) {
        if (!swipeFromEdge) {
            return true;
        }
        return directionMode == FROM_RIGHT ? x >= getWidth() - edgeSize : x <= edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsAtEdge(downX) && distance(ev) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return startsAtEdge(downX);
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, distance(ev)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // On release the activity finishes or the content jumps back at once, while the
                // library slides the content out or back with an animation.
                if (offset > getWidth() * swipeBackFactor && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    setOffset(0);
                }
                return true;
        }
        return false;
    }

    private void setOffset(float newOffset) {
        offset = newOffset;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.setTranslationX(directionMode == FROM_RIGHT ? -offset : offset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (offset > 0 && getWidth() > 0) {
            int alpha = (int) (maskAlpha * (1 - offset / getWidth()));
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        super.dispatchDraw(canvas);
    }
}
