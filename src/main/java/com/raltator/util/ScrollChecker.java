package com.raltator.util;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Helper class for checking if scroll(guesture) will trigger any scroller's action.
 */
public class ScrollChecker {

    /**
     * 
     * <h2>View can scroll left at given coordinates?</h2>
     * 
     * Check whether <b>sView</b> can scroll to left at <b>points coordinates. (sX, sY)</b>
     * @param sView : View to check whether can scroll to left 
     * @param sX : Scroller's X-Axis Coordinate of current touch position to check allow component to scroll
     * @param sY : Scroller's Y-Axis Coordinate of current touch position to check allow component to scroll
     * @param defaultValue : Return value if sView is null or not contain sX,sY coordinates
     * @return whether the view can scroll to left, or defaultValue
     */
    public static boolean canScrollLeft(View sView,float sX,float sY,boolean defaultValue) {
        // The null and visibility checks come first, so a touch outside the view's visible area
        // gives defaultValue, whatever the view could do. Direction -1 asks whether content lies
        // to the left.
        return (sView == null)||!isPointVisible(sView, sX, sY) ? defaultValue: ViewCompat.canScrollHorizontally(sView, -1);
    }
 
    /**
     * 
     * <h2>View can scroll right at given coordinates?</h2>
     * 
     * Check whether <b>sView</b> can scroll to right at <b>points coordinates. (sX, sY)</b>
     * @param sView : View to check whether can scroll to right 
     * @param sX : Scroller's X-Axis Coordinate of current touch position to check allow component to scroll
     * @param sY : Scroller's Y-Axis Coordinate of current touch position to check allow component to scroll 
     * @param defaultValue : Return value if sView is null or not contain sX,sY coordinates
     * @return whether the view can scroll to right, or defaultValue
     */
    public static boolean canScrollRight(View sView,float sX,float sY,boolean defaultValue) {
        // Same order as canScrollLeft. Direction +1 asks whether content lies to the right.
        return (sView == null)||!isPointVisible(sView, sX, sY) ? defaultValue: ViewCompat.canScrollHorizontally(sView, 1);
    }
 
    /**
     * 
     * <h2>View can scroll up at given coordinates?</h2>
     * 
     * Check whether <b>sView</b> can scroll upwards at <b>points coordinates. (sX, sY)</b>
     * @param sView : View to check whether can scroll upwards 
     * @param sX : Scroller's X-Axis Coordinate of current touch position to check allow component to scroll
     * @param sY : Scroller's Y-Axis Coordinate of current touch position to check allow component to scroll
     * @param defaultValue : Return value if sView is null or not contain sX,sY coordinates
     * @return whether the view can scroll upwards, or defaultValue
     */
    public static boolean canScrollUp(View sView,float sX,float sY,boolean defaultValue) {
        // Direction -1 asks whether the view can scroll toward its top.
        return (sView == null)||!isPointVisible(sView, sX, sY) ? defaultValue: ViewCompat.canScrollVertically(sView, -1);
    }

    /**
     * 
     * <h2>View can scroll down at given coordinates?</h2>
     * 
     * Check whether <b>sView</b> can scroll downwards at <b>points coordinates. (sX, sY)</b>
     * @param sView : View to check whether can scroll downwards 
     * @param sX : Scroller's X-Axis Coordinate of current touch position to check allow component to scroll
     * @param sY : Scroller's Y-Axis Coordinate of current touch position to check allow component to scroll
     * @param defaultValue : Return value if sView is null or not contain sX,sY coordinates
     * @return whether the view can scroll downwards, or defaultValue
     */
    public static boolean canScrollDown(View sView,float sX,float sY,boolean defaultValue) {
        // Direction +1 asks whether the view can scroll toward its bottom.
        return (sView == null)||!isPointVisible(sView, sX, sY) ? defaultValue: ViewCompat.canScrollVertically(sView, 1);
    }   
    
    /** Returns the first visible scrollable view found depth-first below parentView, or null. */
    public static View findScrollableChild(ViewGroup parentView){
        // parentView must not be null. Children are searched in index order, depth-first. A
        // scrollable child is returned without looking inside it. A child that is not VISIBLE is
        // skipped together with its whole subtree.
        int count = parentView.getChildCount();
        for(int i=0;i<count;i++){
            View v = parentView.getChildAt(i);
            if(v.getVisibility() == View.VISIBLE){
                if(isScrollable(v)){
                    return v;
                }else if(v instanceof ViewGroup){
                    View sV = findScrollableChild((ViewGroup) v);
                    if(sV != null){
                        return sV;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Matching uses instanceof, so subclasses of these types also count. A view that scrolls but
     * extends none of them is never found.
     */
    public static boolean isScrollable(View v){
        return v instanceof ScrollView
                ||v instanceof HorizontalScrollView
                ||v instanceof NestedScrollView
                ||v instanceof AbsListView
                ||v instanceof RecyclerView
                ||v instanceof ViewPager
                ||v instanceof WebView;
    }
    
    /** Checks whether the screen point (x, y) lies in the visible rectangle of v. */
    public static boolean isPointVisible(View v,float x,float y){
        // x and y must be in the same space as getGlobalVisibleRect, not relative to v.
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        // The casts truncate toward zero, so 10.9 becomes 10. Rect.contains includes the left and
        // top edges and excludes the right and bottom ones.
        return r.contains((int)x, (int)y);
    }
    
    

}
