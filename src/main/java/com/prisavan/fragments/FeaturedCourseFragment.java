package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 精选课程页（其他首页模板的页面，本版本不显示）
 */
public class FeaturedCourseFragment extends Fragment {
}
