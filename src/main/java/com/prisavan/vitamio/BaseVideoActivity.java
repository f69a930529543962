/*
 * Sets up the base class for video pages, built on the shared activity base class. A subclass
 * supplies an online player, an offline player, or neither, through the two abstract getters. Back
 * presses and page destruction are routed to whichever player is present. setFullScreenMode
 * switches the window between a fullscreen landscape layout and a portrait layout with the status
 * bar.
 */
package com.prisavan.vitamio;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.prisavan.activities.BaseActivity;

/**
 * 播放页基类：页面持有在线播放器或离线播放器之一（另一个返回 null），返回键先退出全屏，
 * 页面销毁时释放播放器
 */
public abstract class BaseVideoActivity extends BaseActivity {

    public abstract VitamioVideoView getVideoView();

    public abstract VitamioVideoViewOffLine getOfflineVideoView();

    /**
     * Prefers the online player and falls back to the offline one. A subclass that returns null
     * from both makes onDestroy skip the release.
     */
    private VitamioVideoViewOffLine currentVideoView() {
        VitamioVideoViewOffLine view = getVideoView();
        return view != null ? view : getOfflineVideoView();
    }

    /**
     * 全屏横屏播放，或恢复竖屏带状态栏
     */
    public void setFullScreenMode(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Sensor landscape lets the screen follow either landscape direction instead of
            // pinning one side.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        VitamioVideoView videoView = getVideoView();
        // 在线播放器全屏（非固定横屏）时，返回键先退出全屏
        if (videoView != null && videoView.isFullscreen() && !videoView.isAlwaysLandscape()) {
            videoView.setFullscreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        VitamioVideoViewOffLine view = currentVideoView();
        if (view != null) {
            // The player is released before super.onDestroy, while the activity's window and
            // context are still intact.
            view.release(true);
        }
        super.onDestroy();
    }
}
