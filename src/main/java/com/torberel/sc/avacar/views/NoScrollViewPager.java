/*
 * ViewPager whose swiping can be switched off, with setCurrentItem(int) jumping pages without
 * animation.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent $ev) {
        // With noScroll set, touches are neither consumed nor intercepted, so they pass to the
        // page's children and no swipe happens.
        return !noScroll && super.onTouchEvent($ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent $ev) {

        return !noScroll && super.onInterceptTouchEvent($ev);

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Unlike the stock single-argument call, this never smooth-scrolls; use the two-argument
        // form for animation.
        super.setCurrentItem(item, false);
    }

}
