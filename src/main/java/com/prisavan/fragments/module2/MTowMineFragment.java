package com.prisavan.fragments.module2;

import com.prisavan.fragments.MyFragment;

/**
 * 模板 3 的“我的”页
 */
public class MTowMineFragment extends MyFragment {
}
