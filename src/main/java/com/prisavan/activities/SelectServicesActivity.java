/*
 * Shows a tip naming the lesson from the nodeid extra, plus a back button. Creating this screen
 * sets refreshRequired.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 选择服务（报名购买课时）。从播放页进入后，播放页回到前台时刷新目录（refreshRequired）
 */
public class SelectServicesActivity extends BaseActivity {
    /* 播放页 onResume 时据此刷新目录，刷新后清除 */
    public static boolean refreshRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_services);
        // Set on every creation, even if the user leaves without choosing a service.
        refreshRequired = true;
        String nodeId = getIntent().getStringExtra("nodeid");
        ((TextView) findViewById(R.id.services_tip_tv)).setText(
                "课时 " + (nodeId == null ? "" : nodeId) + " 需报名后观看，请选择服务");
        findViewById(R.id.services_back_tv).setOnClickListener(v -> finish());
    }
}
