/*
 * Turns a horizontal LinearLayout into a swipe-to-reveal row that opens between scroll position 0
 * and the width of its second child. onInterceptTouchEvent takes over a gesture once the finger
 * moves horizontally past the touch slop. From then on, onTouchEvent drags the content with
 * scrollTo, clamped to that range, and on release starts a Scroller animation to fully open or
 * fully closed. computeScroll steps that animation frame by frame through the same overridden
 * scrollTo. Because of this, every dragged or animated position tells the ScrollListener whether
 * the row has reached its open end. The touch fields are shared between intercept and touch
 * handling, and the per-gesture flags are reset on up and cancel.
 */
package com.torberel.sc.avacar.widget.plistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class PLinearLayout extends LinearLayout {
    private static String TAG = "PLinearLayout";

    //手指触摸屏幕的滑动最小距离
    private int touchSlop;

    /**
     * 滑动过程中计算Velocity必备对象，运用它来计算速度
     */
    private VelocityTracker velocityTracker;
    /**
     * 视图自动滚动至指定位置的滚动器对象
     */
    private Scroller scroller;

    /**
     * Scroll range in pixels, read again from the second child's width on every touch event;
     * scrollTo and onScrollChanged compare against the last value read, so it is 0 until the first
     * touch.
     */
    private int pageWidth;

    //上次触摸事件的X坐标
    private int lastX = 0;
    private int startX = 0;
    private int startY = 0;
    /**
     * deltaX and deltaY hold absolute finger travel since startX and startY. downX keeps the x of
     * the down event for the whole gesture, so the fling direction on release is measured from
     * where the finger first landed.
     */
    private int deltaX = 0, deltaY = 0, downX, maxFlingVelocity, minFlingVelocity;
    /**
     * Once horizontalDrag or verticalMove is set during a gesture, the other can no longer be set,
     * so the gesture locks to one axis until up or cancel clears both.
     */
    private boolean horizontalDrag = false;
    private boolean verticalMove = false;
    /**
     * True while the last scrollTo went to pageWidth or beyond, meaning the row is fully open;
     * together with moved being false it marks a tap on an open row, which closes it on release.
     */
    private boolean scrolledToEnd = false;
    private boolean moved;
    /**
     * 是否已经滑动到了边界
     */
    private volatile boolean atEdge = false;
    private ScrollListener scrollListener;

    public PLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The linear interpolator makes the settle animation move at constant speed instead of
        // easing.
        scroller = new Scroller(context, new LinearInterpolator());

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Being clickable lets View.onTouchEvent, reached through super at the end of
        // onTouchEvent, consume the down event, so the rest of the gesture keeps arriving here.
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercept = false;
        // The super result is computed for every event but only returned for actions other than
        // down, move, up and cancel.
        boolean superIntercept = super.onInterceptTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel is measured from the down point, not from the previous move, so a slow
                // drag still adds up past the slop. Returning true hands the rest of the gesture
                // to onTouchEvent and sends a cancel to the child that had it.
                int moveStartX = Math.abs((int) (event.getX() - startX));
                int moveStartY = Math.abs((int) (event.getY() - startY));
                // 水平滑动超过最小距离且大于垂直滑动时拦截
                if (moveStartX > touchSlop && moveStartX > moveStartY) {
                    isIntercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            default:
                isIntercept = superIntercept;
                break;
        }
        return isIntercept;
    }

    private void trackVelocity(MotionEvent event) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        // Needs at least two children; the second child's width is how far the row can open.
        pageWidth = getChildAt(1).getWidth();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        // The new scroll position is the current one plus the finger's travel since the previous
        // event, reversed. With scrollX 100, lastX 300 and x 280, the finger moved left 20, so
        // dltX is 120.
        int dltX = lastX + scrollX - x;
        // Updated before the switch, so a down event only resets the baseline for the next move.
        lastX = x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                downX = x;
                startY = y;
                Log.e(TAG, "down");
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = Math.abs(startX - x);
                deltaY = Math.abs(startY - y);
                // The vertical lock uses a threshold 10 below the slop, so a mostly vertical
                // gesture locks earlier than a horizontal one would.
                if (!horizontalDrag && deltaY > (touchSlop - 10) && !verticalMove) {
                    verticalMove = true;
                }
                if (!verticalMove) {
                    if (deltaX > deltaY && deltaX > touchSlop && !horizontalDrag) {
                        horizontalDrag = true;
                    }
                    if (horizontalDrag) {
                        // Clamps to the range, so with pageWidth 200 a computed 230 becomes 200
                        // and a computed -15 becomes 0.
                        if (dltX < 0) {
                            dltX = 0;
                        } else if (dltX > pageWidth) {
                            dltX = pageWidth;
                        }
                        scrollTo(dltX, 0);
                        Log.e(TAG, "move");
                        // Resetting the start point after each drag step makes later deltas
                        // measure travel since the last step; the flags already set keep the lock.
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                    }
                }
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is computed in pixels per 1200 ms and capped at maxFlingVelocity before
                // being compared with minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1200, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                int finX = 0;
                // A fast release decides by direction: ending left of downX opens to pageWidth,
                // otherwise the row closes to 0. A slow release decides by position: with
                // pageWidth 200, scrollX 120 opens and 80 closes. A tap on an already open row
                // closes it.
                if (Math.abs(velocity) > minFlingVelocity) {
                    if (downX - x > 0) {
                        finX = pageWidth;
                    }
                    Log.e(TAG, "upmMinimumFlingVewlocty true" + finX);
                } else if (Math.abs(getScrollX()) >= pageWidth * 0.5f) {
                    finX = scrolledToEnd && !moved ? 0 : pageWidth;
                    Log.e(TAG, "upmMinimumFlingVewlocty false0" + finX);
                } else {
                    Log.e(TAG, "upmMinimumFlingVewlocty false1" + finX);
                }
                Log.e(TAG, "upmMinimumFlingVewlocty  lll" + finX);
                horizontalDrag = false;
                verticalMove = false;
                moved = false;
                // scrollX was read at the start of this event; the animation uses the Scroller's
                // default duration and is driven by computeScroll after invalidate.
                scroller.startScroll(scrollX, 0, finX - scrollX, 0);
                invalidate();
                // The tracker is released here, so the next gesture obtains a fresh one in
                // trackVelocity.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A running settle animation is stopped; otherwise the row snaps using the same
                // halfway rule as a slow release, without velocity.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                } else {
                    int finX2 = 0;
                    if (Math.abs(getScrollX()) >= pageWidth * 0.5f) {
                        finX2 = scrolledToEnd && !moved ? 0 : pageWidth;
                        Log.e(TAG, "upCancel" + finX2);
                    } else {
                        Log.e(TAG, "upCancel" + finX2);
                    }
                    smoothScrollTo(finX2, 0);
                }
                atEdge = true;
                horizontalDrag = false;
                verticalMove = false;
                moved = false;
                Log.e(TAG, "onTouchEvent: Cancel");
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Any x at or past pageWidth counts as open, and anything lower, including 0, as not open;
        // the listener is told on every call.
        if (x >= pageWidth) {
            scrolledToEnd = true;
            if (scrollListener != null) scrollListener.onScrollEdge(true, this);
        } else {
            scrolledToEnd = false;
            if (scrollListener != null) scrollListener.onScrollEdge(false, this);
        }
        super.scrollTo(x, y);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // atEdge is true at either end of the range, closed at 0 or fully open at pageWidth.
        atEdge = (l == 0) || (pageWidth == l);
        Log.e(TAG, "onScrollChanged: " + atEdge);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 自动滚动至指定位置X
     *
     * @param toX 目标X坐标
     * @param toY 未使用
     */
    public void smoothScrollTo(int toX, int toY) {
        // Vertical scroll is always kept at 0, so toY has no effect.
        scroller.startScroll(getScrollX(), 0, toX - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step applies the Scroller's current x and invalidates again
        // until computeScrollOffset reports the animation finished.
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), 0);
            invalidate();
            Log.e(TAG, "computeScroll: computeScroll");
        }
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Receives true when a scroll reaches pageWidth and false for any other position, along with
     * the layout that scrolled.
     */
    public interface ScrollListener {
        void onScrollEdge(boolean atEdge, PLinearLayout layout);
    }
}
