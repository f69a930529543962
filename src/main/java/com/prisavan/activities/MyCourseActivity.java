/*
 * Course list with three tabs. A ViewPager holds one AvailableCoursesFragment per tab, each
 * created with state position + 1. Tapping a tab moves the pager, and a page change reselects the
 * tab, so the order of TAB_IDS must match the page order.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prisavan.R;
import com.prisavan.fragments.AvailableCoursesFragment;

/**
 * 我的课程：可用、已过期、已冻结三个标签，各是一个 AvailableCoursesFragment（state 1、2、3）
 */
public class MyCourseActivity extends BaseActivity {

    /**
     * The length of this array also sets the page count and the offscreen page limit.
     */
    private static final int[] TAB_IDS = {R.id.my_course_tab_available, R.id.my_course_tab_expired, R.id.my_course_tab_freeze};

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_course);
        pager = findViewById(R.id.my_course_pager);
        // A limit of length - 1 (2 here) keeps all three fragments alive, so switching tabs does
        // not rebuild them.
        pager.setOffscreenPageLimit(TAB_IDS.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 become states 1, 2 and 3: available, expired and frozen.
                return AvailableCoursesFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        // ViewPager does not call onPageSelected for the first page it shows, so the first tab is
        // marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
    }
}
