/*
 * Shows the first image of the banner passed by the splash screen, then leaves for the screen
 * named by the act extra. route runs after AD_TIME, or earlier when skip is tapped, and runs at
 * once when there is no image. The routed flag makes it act only once. The pending post is removed
 * when the activity is destroyed.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ADMData;

/**
 * 启动广告：显示启动页传来的广告，3 秒后或点跳过时，按 act 打开首页、登录页或选择考试页
 */
public class AdvertisementOneActivity extends BaseActivity {
    /**
     * Milliseconds the ad stays before the automatic route.
     */
    private static final long AD_TIME = 3000;
    /**
     * Set on the first route call. For example, when skip is tapped at 2 s, the timer at 3 s finds
     * it true and does nothing, so the next screen is not started twice.
     */
    private boolean routed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_advertisement_one);
        ADMData banner = (ADMData) getIntent().getSerializableExtra("banner");
        if (banner == null || banner.getList() == null || banner.getList().isEmpty()
                || TextUtils.isEmpty(banner.getList().get(0).getImg())) {
            route();
            return;
        }
        NetworkImageView imageView = findViewById(R.id.ad_iv);
        imageView.setImageUrl(banner.getList().get(0).getImg(), App.imageLoader);
        findViewById(R.id.skip_tv).setOnClickListener(v -> route());
        handler.postDelayed(this::route, AD_TIME);
    }

    private void route() {
        if (routed) {
            return;
        }
        routed = true;
        String act = getIntent().getStringExtra("act");
        Intent intent;
        // "main" opens the home screen and forwards the course data; "selectExamin" opens exam
        // selection. Any other value, including a missing extra, opens the login screen.
        if ("main".equals(act)) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("homeSelectCourse", getIntent().getSerializableExtra("homeSelectCourse"));
        } else if ("selectExamin".equals(act)) {
            intent = new Intent(this, SelectExaminActivity.class);
        } else {
            intent = new Intent(this, ChooseLoginModeActivity.class);
        }
        startActivity(intent);
        // Finishing removes the ad from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on the handler, so the delayed route cannot
        // start a screen after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
