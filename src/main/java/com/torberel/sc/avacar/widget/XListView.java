/*
 * Grows a TextView header row to match a downward pull at the top of the list, and turns a footer
 * row into a load-more button. The header's height is pullHeight, set in one place,
 * setHeaderHeight, which also picks the header's text. A release at or past triggerHeight holds
 * the header at that height until stopRefresh. The refreshing and loading flags stop repeat
 * requests until the caller ends each one. The list acts as its own scroll listener so that it can
 * load more automatically.
 */
package com.torberel.sc.avacar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the list down
 * past the header's height while its first row shows asks for a refresh; with load-more on, a tap
 * on the footer (or, with auto-load, reaching the end) asks for more. Each lasts until
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by half of the finger's travel.
     */
    private static final float DRAG_RATE = 0.5f;

    private XListViewListener listener;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * 60 dp; at density 2 this is 120 px of header, or 240 px of finger travel.
     */
    private final int triggerHeight;
    /**
     * Pull-to-refresh is on from the start; load-more stays off until setPullLoadEnable(true).
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";
    /**
     * Raw screen Y of the last event, and -1 outside a gesture. Screen coordinates keep the delta
     * unchanged while the rows move under the finger.
     */
    private float lastY = -1;
    /**
     * Current header height in pixels; 0 means no pull is in progress.
     */
    private int pullHeight;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        triggerHeight = (int) (60 * density);
        headerView = new TextView(context);
        headerView.setId(R.id.header_hint_text);
        headerView.setGravity(Gravity.CENTER);
        headerView.setHeight(0);
        // Passing false makes the header row unselectable.
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        footerView.setOnClickListener(v -> startLoadMore());
        addFooterView(footerView, null, false);
        footerView.setVisibility(GONE);
        // The list listens to its own scrolling so that onScroll can start auto-load. A later
        // setOnScrollListener call would take that place.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
        footerView.setText("查看更多");
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        // Stored as an empty string instead of null, so setHeaderHeight can test isEmpty.
        refreshTime = time == null ? "" : time;
    }

    public void stopRefresh() {
        refreshing = false;
        // The flag is cleared first so that the collapsed header shows the pull text again.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        // Clearing loading lets the next footer tap or end-of-list scroll ask again.
        footerView.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, so pulling back up past the start hides the header instead of giving a
        // negative height.
        pullHeight = Math.max(0, height);
        headerView.setHeight(pullHeight);
        if (refreshing) {
            headerView.setText("正在刷新...");
        } else {
            // The text at or past triggerHeight tells the user to let go; the refresh time, if
            // any, goes on a second line.
            headerView.setText((pullHeight >= triggerHeight ? "松开刷新" : "下拉刷新")
                    + (refreshTime.isEmpty() ? "" : "\n" + refreshTime));
        }
    }

    private void startLoadMore() {
        // While a load is running, repeat taps and scroll callbacks do nothing. Without a listener
        // no load starts.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footerView.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Position 0 is the header row. A pull starts only on a downward move and then
                // keeps going in either direction until the header is back to 0.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (pullHeight > 0 || deltaY > 0)) {
                    if (pullHeight == 0) {
                        // At the start of a pull, ListView gets a CANCEL so that its own scroll
                        // handling for this gesture ends before the header takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // A move of 40 px down adds 20 px to the header; a move up subtracts the same
                    // way.
                    setHeaderHeight(pullHeight + (int) (deltaY * DRAG_RATE));
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                    // The move is not passed to ListView, so the list does not scroll during a
                    // pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && pullHeight > 0) {
                    // A refresh starts only past the trigger and with a listener set; otherwise
                    // the header collapses even after a long pull.
                    if (pullHeight >= triggerHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(triggerHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen. For example, first 10 plus 6 visible reaches a
        // total of 16.
        if (autoLoadEnable && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
