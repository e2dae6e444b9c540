/*
 * Stacks a header above its content child and moves both down together by offset, a pixel distance
 * that onLayout applies. Touch handling takes the gesture only while the content cannot scroll up,
 * turns half of the finger's travel into offset, and tells the listener about the distance and the
 * crossing of the threshold. On release, setRefreshing either holds the header open at its full
 * height or snaps it back. Every change to offset goes through setOffset, which requests a new
 * layout.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container: its content child (the first child from the layout) moves down with
 * the finger while it can't scroll up any more, and the header view set by setHeaderView shows in
 * the gap. Released past the header's height it refreshes (onRefresh) and holds the header until
 * setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /** Finger distance per pixel of pull. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Used when the header has no measured height yet or has none at all. At density 3 this gives
     * 180 px.
     */
    private static final int DEFAULT_HEADER_HEIGHT_DP = 60;

    public interface OnPullRefreshListener {
        void onRefresh();

        /** The content's current pull distance in pixels. */
        void onPullDistance(int distance);

        /** True once the pull is far enough that releasing refreshes. */
        void onPullStateChanged(boolean enable);
    }

    /**
     * The header is also a child of the layout; content() skips it to find the scrolling child.
     */
    private View headerView;
    private OnPullRefreshListener listener;
    private final int touchSlop;
    /**
     * Set on ACTION_DOWN, both while intercepting and in onTouchEvent; the pull distance is
     * measured from it.
     */
    private float initialY;
    private boolean dragging;
    private boolean refreshing;
    /**
     * Last state sent to onPullStateChanged, so the listener hears only changes.
     */
    private boolean pullEnable;
    /**
     * Distance, in pixels, of the content's top below the padded top. It is 0 when nothing is
     * pulled.
     */
    private int offset;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        // Removing the old header keeps only one header among the children.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** true holds the header open; false closes it. Neither calls onRefresh. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Holding the header at its full height keeps all of it visible, just above the shifted
        // content.
        setOffset(refreshing ? headerHeight() : 0);
        if (!refreshing) {
            // Resets the release threshold so the next pull starts below it and the listener hears
            // false.
            updatePullEnable(false);
        }
    }

    private View content() {
        // The first child that is not the header, in child order; null when only the header is
        // present.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        int h = headerView == null ? 0 : headerView.getMeasuredHeight();
        // When the measured height is 0 the fallback applies, for example before the first measure
        // pass.
        return h > 0 ? h : (int) (DEFAULT_HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewGroup's default sets only this view's own size, so the children are measured below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View content = content();
        if (content != null) {
            // The content fills the padded area exactly, whatever the offset is.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            // The header has an exact width and an unbounded height, so it takes its natural
            // height.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        if (content != null) {
            // The content is shifted down by offset, and the header's bottom sits on the content's
            // top. At offset 0 the whole header lies above the padded top.
            content.layout(left, top + offset, left + content.getMeasuredWidth(), top + offset + content.getMeasuredHeight());
        }
        if (headerView != null) {
            int h = headerView.getMeasuredHeight();
            headerView.layout(left, top + offset - h, left + headerView.getMeasuredWidth(), top + offset);
        }
    }

    private boolean canContentScrollUp() {
        View content = content();
        // The content can still scroll up (direction -1), so a downward drag belongs to it and not
        // to the pull.
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel beyond the slop starts a pull; upward movement never does.
                if (ev.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this is true the child receives CANCEL and the rest of the gesture comes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches are not consumed here.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half of the finger's travel from initialY, never negative. A finger 300 px below
                // its start gives 150 px. With a 180 px header, releasing starts a refresh only
                // after 360 px of travel, which includes the slop.
                int distance = (int) Math.max(0, (ev.getY() - initialY) * DRAG_RATE);
                setOffset(distance);
                if (listener != null) {
                    listener.onPullDistance(distance);
                }
                // Moving back above the threshold clears the state again, so only the position at
                // release counts.
                updatePullEnable(distance >= headerHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // setRefreshing(true) runs before onRefresh, so the header is already held open
                // when the listener reacts.
                if (pullEnable) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    private void updatePullEnable(boolean enable) {
        if (enable != pullEnable) {
            pullEnable = enable;
            if (listener != null) {
                listener.onPullStateChanged(enable);
            }
        }
    }

    private void setOffset(int newOffset) {
        // Skipping unchanged values avoids layout passes on moves that round to the same distance.
        if (offset != newOffset) {
            offset = newOffset;
            requestLayout();
        }
    }
}
