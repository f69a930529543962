/*
 * ScrollView that passes each scroll change on to as many as three optional listeners. Two of them
 * receive only the new vertical offset, and the third receives the view itself along with the old
 * and new offsets on both axes. Each slot holds a single listener: setting it again replaces the
 * old one, and passing null clears it.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把纵向滚动位置告诉监听者的 ScrollView
 */
public class MyScrollView extends ScrollView {

    public interface ScrollChangeListener {
        void onScrollChange(int y);
    }

    public interface OnScrollListener {
        void onScrollChanged(int y);
    }

    public interface ScrollViewListener {
        void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollChangeListener scrollChangeListener;
    private OnScrollListener onScrollListener;
    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method is overloaded with the OnScrollListener setter below, so passing a plain null
     * needs a cast to one of the two types to compile.
     */
    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first, then the listeners fire in a fixed order, and any empty slot
        // is skipped.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(y);
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(y);
        }
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
