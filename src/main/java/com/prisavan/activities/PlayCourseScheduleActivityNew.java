/*
 * Subclass used when App.useNewPlayer is true. Both static helpers make the same choice of class.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;

import com.prisavan.App;

/**
 * 新版播放课表页：沿用 PlayCourseScheduleActivity，App.useNewPlayer 为 true 时由 createIntent/newIntent 打开
 */
public class PlayCourseScheduleActivityNew extends PlayCourseScheduleActivity {

    /**
     * 按 App.useNewPlayer 打开新版或旧版播放课表页
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, App.useNewPlayer ? PlayCourseScheduleActivityNew.class : PlayCourseScheduleActivity.class);
    }

    /**
     * Alias of createIntent, so both helpers always pick the same class.
     */
    public static Intent newIntent(Context context) {
        return createIntent(context);
    }
}
