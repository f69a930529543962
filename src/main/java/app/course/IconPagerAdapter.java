/*
 * Feeds a ViewPager from a ready-made list of fragments, with the page count and each page taken
 * straight from that list.
 */
package app.course;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页图标盒子的分页
 */
public class IconPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public IconPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's instance from the list; position must be within the list's bounds.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
