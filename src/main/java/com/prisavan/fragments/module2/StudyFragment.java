package com.prisavan.fragments.module2;

import com.prisavan.fragments.AvailableCoursesFragment;

/**
 * 模板 3 的“学习”页：用户的课程
 */
public class StudyFragment extends AvailableCoursesFragment {
}
