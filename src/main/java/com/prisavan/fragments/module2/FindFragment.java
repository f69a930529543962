package com.prisavan.fragments.module2;

import com.prisavan.fragments.HomeFragment;

/**
 * 模板 3 的“发现”页：首页
 */
public class FindFragment extends HomeFragment {
}
