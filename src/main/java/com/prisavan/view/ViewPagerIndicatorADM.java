/*
 * Variant of the dot indicator whose pages are closable AMFragment ads built from a list of
 * ADMData beans. setData stores the list, the page layout and a page-index listener, then rebuilds
 * the adapter, and each page the adapter instantiates gets this view as its close callback.
 * onClose removes the closed ad from the same list the caller passed in. It then either hides
 * everything or rebuilds the pages and dots.
 */
package com.prisavan.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.bean.ADMData;
import com.prisavan.fragments.AMFragment;
import com.prisavan.vitamio.NetworkReceiver;

import java.util.ArrayList;

import listener.Callback;

/**
 * 自定义广告栏的指示点：广告做成可关闭的 AMFragment 页；关闭的广告从列表中移除，全部关闭后隐藏广告栏
 */
public class ViewPagerIndicatorADM extends ViewPagerIndicator implements Callback {
    private ArrayList<ADMData.ListBean> beans = new ArrayList<>();
    /**
     * Kept separate from the parent's private layout field; only this copy reaches AMFragment.
     */
    private int layoutRes;
    private NetworkReceiver.IndexPageListener indexListener;

    public ViewPagerIndicatorADM(Context context) {
        super(context);
    }

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param beans     广告列表；关闭的广告会从这个列表中移除，缓存它的地方也就不再显示
     * @param layoutRes 每页的布局，须含 id_image 与 id_close
     * @param listener  当前页变化时得到页码
     */
    public void setData(ArrayList<ADMData.ListBean> beans, @LayoutRes int layoutRes, NetworkReceiver.IndexPageListener listener) {
        this.beans = beans != null ? beans : new ArrayList<>();
        this.layoutRes = layoutRes;
        this.indexListener = listener;
        updateAdapter();
    }

    @Override
    protected int getCount() {
        return beans.size();
    }

    @Override
    protected Fragment createPage(int position) {
        return AMFragment.newInstance(beans.get(position), layoutRes, position);
    }

    @Override
    protected void onPageCreated(Object page) {
        // Fragments of any other type get no close callback.
        if (page instanceof AMFragment) {
            ((AMFragment) page).setListener(this);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (indexListener != null) {
            indexListener.setCurrentIndex(position);
        }
    }

    @Override
    public void onClose(int index) {
        // An index outside the list is ignored, but the rest of the method still runs and rebuilds
        // the pages.
        if (index >= 0 && index < beans.size()) {
            beans.remove(index);
        }
        if (beans.isEmpty()) {
            setVisible(false);
            // When no ads are left, the dots are hidden, and so is the pager's parent if that
            // parent is a View.
            if (viewPager != null && viewPager.getParent() instanceof View) {
                ((View) viewPager.getParent()).setVisibility(GONE);
            }
            return;
        }
        // Visibility is read before reset, which stops auto-advance. The dots return, and
        // auto-advance resumes, only if the dots were visible and at least two ads remain. For
        // example, with 3 ads, closing one keeps cycling; closing a second leaves 1 ad and hides
        // the dots.
        boolean visible = getVisibility() == VISIBLE;
        updateAdapter();
        reset();
        setVisible(visible && beans.size() > 1);
    }
}
