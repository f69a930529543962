/*
 * Row of indicator dots tied to a ViewPager whose pages are BannerItemFragment instances built
 * from a banner list. Call init with a fragment manager and a pager before setData, because
 * updateAdapter does nothing without them. reset then rebuilds the dots, and setVisible starts or
 * stops the four-second auto-advance. The pager's page-change callbacks move the enabled dot and
 * pause auto-advance while the user drags. Subclasses override getCount, createPage and
 * onPageCreated to show other kinds of page.
 */
package com.prisavan.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.R;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告的指示点：把广告做成 BannerItemFragment 页放进 ViewPager，显示时自动轮播
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Auto-advance period, in milliseconds.
     */
    private static final long INTERVAL = 4000;
    protected ViewPager viewPager;
    private FragmentManager fragmentManager;
    private List<ViewPagerBanner> banners = new ArrayList<>();
    private int layoutRes = R.layout.item_fragment_banner;
    /**
     * Passed unchanged to each BannerItemFragment; setViewPager uses "1".
     */
    private String isMainAct = "1";
    /**
     * Records whether auto-advance should be running, so reattachment can restart it and drag
     * callbacks know whether to reschedule.
     */
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps around: with 4 pages, page 3 goes to page 0. The page
            // changes only when there are at least two pages, but the runnable always reposts
            // itself.
            if (viewPager != null && getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % getCount(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 绑定 ViewPager，页面由 fm 管理
     */
    public void init(FragmentManager fm, ViewPager viewPager) {
        // The adapter is not created here; it appears only when updateAdapter runs after data is
        // set.
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        // 重复绑定时只保留一个监听
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void setViewPager(ArrayList<ViewPagerBanner> banners) {
        setData(banners, R.layout.item_fragment_banner, "1");
    }

    /**
     * @param layoutRes 每页的布局，须含 HomePageViewImageView imageView
     */
    public void setData(List<ViewPagerBanner> banners, @LayoutRes int layoutRes, String isMainAct) {
        // A null list becomes empty, so getCount and createPage always have a list to read.
        this.banners = banners != null ? banners : new ArrayList<>();
        this.layoutRes = layoutRes;
        this.isMainAct = isMainAct;
        updateAdapter();
    }

    /**
     * 停止轮播，按当前数据重画指示点
     */
    public void reset() {
        stopAutoScroll();
        removeAllViews();
        // Adds one dot per page, and every dot except the first gets a 4dp left margin.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = (int) (4 * getResources().getDisplayMetrics().density);
            }
            dot.setLayoutParams(params);
            // selectDot marks the current dot only by setting it enabled, so any visible
            // difference comes from how this drawable shows the enabled state.
            dot.setImageResource(R.drawable.homefragment_bottom_indicator);
            addView(dot);
        }
        // reset leaves auto-advance stopped; callers start it again through setVisible.
        selectDot(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * 显示指示点并在多于一页时自动轮播；false 时隐藏并停止
     */
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        // With one page or none, auto-advance never starts.
        if (visible && getCount() > 1) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    protected int getCount() {
        return banners.size();
    }

    protected Fragment createPage(int position) {
        // Each page gets its own banner plus the shared layout and flag; position must be a valid
        // index into banners.
        return BannerItemFragment.newInstance(banners.get(position), layoutRes, isMainAct);
    }

    /**
     * 新建页面时的处理，子类用来接上回调
     */
    protected void onPageCreated(Object page) {
    }

    protected void updateAdapter() {
        if (viewPager == null || fragmentManager == null) {
            return;
        }
        // An existing PageAdapter is kept and told to refresh; any other adapter, or none at all,
        // is replaced with a new PageAdapter.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof PageAdapter) {
            adapter.notifyDataSetChanged();
        } else {
            viewPager.setAdapter(new PageAdapter(fragmentManager));
        }
        // If the list has shrunk below the current page, the pager jumps to page 0 without
        // animation. For example, current page 3 with 2 banners goes to page 0.
        if (viewPager.getCurrentItem() >= getCount()) {
            viewPager.setCurrentItem(0, false);
        }
    }

    private void startAutoScroll() {
        autoScroll = true;
        // Removing the runnable first means repeated calls leave at most one advance pending.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    private void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    private void selectDot(int position) {
        // Only the dot at position is enabled; a position outside the dot range leaves every dot
        // disabled.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 手指拖动时暂停轮播，松开后重新计时
        if (!autoScroll) {
            return;
        }
        // Every state change cancels the pending advance. It is posted again with a full interval
        // unless the user is dragging, so the pager holds still during a drag and the countdown
        // restarts when the drag ends.
        removeCallbacks(next);
        if (state != ViewPager.SCROLL_STATE_DRAGGING) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending advances are dropped while detached, but autoScroll keeps its value so
        // onAttachedToWindow can resume.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the overridable createPage, so subclasses can change the page type
            // without touching the adapter.
            return createPage(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // onPageCreated runs for every page this adapter hands back, whether getItem just
            // built it or the adapter already held it, so a subclass can attach its listener each
            // time.
            Object page = super.instantiateItem(container, position);
            onPageCreated(page);
            return page;
        }

        @Override
        public int getCount() {
            return ViewPagerIndicator.this.getCount();
        }

        /**
         * The default position is POSITION_UNCHANGED, which would keep old pages after
         * notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            // 数据变化时全部重建
            return POSITION_NONE;
        }
    }
}
