/*
 * The factory stores showBack in the fragment arguments, which the system keeps when it recreates
 * the fragment.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 题库页（其他首页模板的页面，本版本不显示）
 */
public class MyQuestionsFragment extends Fragment {

    public static MyQuestionsFragment newInstance(boolean showBack) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        fragment.setArguments(args);
        return fragment;
    }
}
