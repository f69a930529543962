package com.prisavan.fragments.module;

import android.support.v4.app.Fragment;

/**
 * 我的页（其他首页模板的页面，本版本不显示）
 */
public class MineFragment extends Fragment {
}
