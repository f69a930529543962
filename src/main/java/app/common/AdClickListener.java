/*
 * Drops any click that comes within one second of the last accepted click on the same listener
 * instance, then calls onViewClick.
 */
package app.common;

import android.view.View;

/**
 * 广告点击：一秒内的重复点击只算一次
 */
public abstract class AdClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes; dropped clicks do not restart the
        // window.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
