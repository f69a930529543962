package com.prisavan.offline.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * 我的缓存
 */
public class MyCacheActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_plain);
        ((TextView) findViewById(R.id.account_plain_title)).setText("我的缓存");
    }
}
