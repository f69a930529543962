/*
 * Builds the course picker for the exam in App.currentCategory. Each course gets a
 * CourseListFragment page with the course id and the category id as a string, plus a tab TextView.
 * Tapping a tab moves the ViewPager, and a page change marks the matching tab selected, so tab and
 * page stay in step.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课：当前考试的每门课程一个标签页，每页是该课程的商品列表 CourseListFragment
 */
public class SelectCourseFragment extends BaseFragmentNew {
    /**
     * 为 true 时，下一次显示的课程列表不弹加载框地刷新当前页，然后清除
     */
    public static boolean refreshQuietly = false;

    private ViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * Filled again on each view creation. It must hold the same order as the tabs, because both
     * sides use the same index.
     */
    private final List<Fragment> pages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_course, container, false);
        tabLayout = rootView.findViewById(R.id.select_course_tabs);
        viewPager = rootView.findViewById(R.id.select_course_vp);
        HomeSelectCourse category = App.getInstance().currentCategory;
        // Cleared because onCreateView can run again for the same instance, which would otherwise
        // add duplicate pages.
        pages.clear();
        if (category != null && category.getCourseList() != null) {
            String categoryId = String.valueOf(category.getCategoryId());
            for (HomeSelectCourse.CourseListBean course : category.getCourseList()) {
                // Read before the add, so the first course's tab moves to page 0, the second to
                // page 1, and so on.
                final int index = pages.size();
                pages.add(CourseListFragment.newInstance(course.getId(), categoryId));
                TextView tab = (TextView) inflater.inflate(R.layout.item_select_course_tab, tabLayout, false);
                tab.setText(course.getTitle());
                tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
                tabLayout.addView(tab);
            }
        }
        // The child fragment manager is used because the pages sit inside this fragment.
        // FragmentPagerAdapter asks getItem only for pages the manager does not already hold.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // With no courses the tab bar is empty and nothing is selected.
        selectTab(0);
        return rootView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }
}
