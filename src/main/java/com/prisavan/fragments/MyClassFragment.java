package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 我的班级页（其他首页模板的页面，本版本不显示）
 */
public class MyClassFragment extends Fragment {
}
