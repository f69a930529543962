/*
 * Keeps horizontal swipes inside the pager. From touch-down it asks the parent not to intercept,
 * and it releases that request when a move turns mostly vertical or when any other action arrives.
 */
package com.prisavan.tools.ViewPagerAdapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在纵向滚动页面中的轮播 ViewPager：横向滑动时请求父布局不拦截，纵向滑动仍交给父布局
 */
public class MyViewPager extends ViewPager {
    /**
     * Down point of the current gesture; each move is measured against it.
     */
    private float startX, startY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = ev.getX();
                    startY = ev.getY();
                    // Claims the gesture at once, so the parent cannot take it before the
                    // direction is known.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 纵向为主时放开，让外层滚动
                    if (Math.abs(ev.getY() - startY) > Math.abs(ev.getX() - startX)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                // Up, cancel and every other action release the parent; only down and move are
                // handled separately.
                default:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // The pager itself still receives every event; only the parent's interception is changed.
        return super.dispatchTouchEvent(ev);
    }
}
