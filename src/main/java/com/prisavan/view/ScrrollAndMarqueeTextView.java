/*
 * Single-line text view that cycles through banner titles. setList shows the first title, and
 * after startScroll a repeating runnable moves on every three seconds, sliding each new title in
 * from below. The runnable reposts itself until stopScroll or detachment removes it; the scrolling
 * flag lets reattachment start it again. A title too long for the view scrolls sideways as a
 * marquee.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisavan.bean.ViewPagerBanner;

import java.util.ArrayList;

/**
 * 滚动公告栏：逐条向上滚入显示广告标题，单条过长时跑马灯
 */
public class ScrrollAndMarqueeTextView extends TextView {
    /**
     * Delay between title changes, in milliseconds.
     */
    private static final long INTERVAL = 3000;
    private ArrayList<ViewPagerBanner> list = new ArrayList<>();
    private int position;
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With one title or none there is nothing to advance, but the runnable still reposts,
            // so a later setList with more titles starts cycling. With 3 titles the position goes
            // 0, 1, 2, 0.
            if (list.size() > 1) {
                position = (position + 1) % list.size();
                showCurrent(true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public ScrrollAndMarqueeTextView(Context context) {
        this(context, null);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 loops the marquee forever, and marking the view selected lets the
        // marquee run without focus.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    public void setList(ArrayList<ViewPagerBanner> list) {
        // A null list becomes empty, and the position goes back to 0 so it cannot point past the
        // end of the new list; the first title appears without animation.
        this.list = list != null ? list : new ArrayList<>();
        position = 0;
        showCurrent(false);
    }

    /**
     * 开始轮换；重复调用只保留一个计时
     */
    public void startScroll() {
        removeCallbacks(next);
        scrolling = true;
        postDelayed(next, INTERVAL);
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(next);
    }

    /**
     * 当前显示的是第几条
     */
    public int getPosition() {
        return position;
    }

    private void showCurrent(boolean animate) {
        if (list.isEmpty()) {
            setText("");
            return;
        }
        setText(list.get(position).getTitle());
        if (animate) {
            // Moves the text from one view-height below up to its normal place over 400 ms.
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(400);
            startAnimation(in);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarting here gives a full interval again instead of resuming whatever time was left.
        if (scrolling) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
