/*
 * Shows the plain catalogue layout for choosing which courses of a module to cache, and titles it
 * with the modeltitle extra; of the listed extras, only modeltitle is read here.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 下载：选择一个模块里要缓存的课程（附加项 isClass、course、model、modeltitle）
 */
public class SelectCourseListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_catalogue_plain);
        ((TextView) findViewById(R.id.plain_title_tv)).setText(getIntent().getStringExtra("modeltitle"));
    }
}
