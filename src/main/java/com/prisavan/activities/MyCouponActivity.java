package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        findViewById(R.id.coupon_back).setOnClickListener(v -> finish());
    }
}
