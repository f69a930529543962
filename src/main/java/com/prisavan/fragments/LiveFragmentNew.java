package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 直播页（其他首页模板的页面，本版本不显示）
 */
public class LiveFragmentNew extends Fragment {
}
