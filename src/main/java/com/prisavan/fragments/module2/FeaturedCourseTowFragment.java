package com.prisavan.fragments.module2;

import com.prisavan.fragments.SelectCourseFragment;

/**
 * 模板 3 的“热卖”页：选课
 */
public class FeaturedCourseTowFragment extends SelectCourseFragment {
}
