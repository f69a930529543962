/*
 * Extends the offline player with a connectivity receiver, registered while the view is attached
 * to a window. It reports each change of network type to the page as WiFi and mobile booleans.
 * Page-facing listener interfaces are adapted onto the parent's callback types. The remaining
 * methods are alternate names that forward to the parent's play, pause, lifecycle and state
 * members.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在线课程的播放器：在离线播放器之上加网络变化、全屏、分享、下载的回调，视频来源标记，
 * 以及各页面使用的播放、暂停、恢复调用
 */
public class VitamioVideoView extends VitamioVideoViewOffLine {

    /**
     * 网络变化：是否WiFi、是否移动网络
     */
    public interface NetworkChangeListener {
        void onNetworkChanged(boolean wifi, boolean mobile);
    }

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    public interface ShareListener {
        String[] fetchShareInfo();
    }

    public interface DownloadListener2 {
        void onDownloadStateChanged(boolean canDownload);
    }

    private NetworkChangeListener networkChangeListener;
    /**
     * Minus one matches none of the network types, so the first reported type always reaches the
     * listener.
     */
    private int networkType = -1;
    private boolean receiverRegistered;
    private final NetworkReceiver networkReceiver = new NetworkReceiver(new NetworkReceiver.IndexPageListener() {
        @Override
        public void setCurrentIndex(int index) {
            onNetworkType(index);
        }
    });

    public VitamioVideoView(Context context) {
        super(context);
    }

    public VitamioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VitamioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 网络类型变化时才通知页面
     */
    private void onNetworkType(int type) {
        // Repeated broadcasts for the same type are dropped. A WiFi-to-mobile switch calls the
        // listener with false, true, and losing the network calls it with false, false.
        if (type == networkType) {
            return;
        }
        networkType = type;
        if (networkChangeListener != null) {
            networkChangeListener.onNetworkChanged(type == NetworkReceiver.TYPE_WIFI, type == NetworkReceiver.TYPE_MOBILE);
        }
    }

    /**
     * 设置后立即告知当前网络，此后每次网络变化再告知
     */
    public void setNetWorkChangeListener(NetworkChangeListener listener) {
        networkChangeListener = listener;
        // Resetting the last type makes the posted check report the current network even if it has
        // not changed.
        networkType = -1;
        // The check is posted, so the listener is first called after the current call returns, on
        // the view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                onNetworkType(NetworkReceiver.getNetworkType(getContext()));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a second registration if the view is attached again without being
        // detached in between.
        if (!receiverRegistered) {
            getContext().registerReceiver(networkReceiver, NetworkReceiver.getFilter());
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is unregistered before super so the view stops taking broadcasts as it
        // leaves the window, and the flag allows registration again on the next attach.
        if (receiverRegistered) {
            getContext().unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public void setOnScaleChangeListener(final FullscreenListener listener) {
        // Wraps the page listener in the parent's callback type. Because the lambda calls the
        // listener without a check, a null listener fails on the first scale change.
        setOnScaleChangeListener(new ScaleChangeListener() {
            @Override
            public void onScaleChanged(boolean isFullscreen) {
                listener.onFullscreenChanged(isFullscreen);
            }
        });
    }

    public void setShareListener(final ShareListener listener) {
        setShareListener(new ShareInfoProvider() {
            @Override
            public String[] getShareInfo2() {
                return listener.fetchShareInfo();
            }
        });
    }

    public void setDownLoadListener(final DownloadListener2 listener) {
        setDownLoadListener(new VitamioVideoViewOffLine.DownloadListener2() {
            @Override
            public void onDownloadChanged(boolean canDownload) {
                listener.onDownloadStateChanged(canDownload);
            }
        });
    }

    /**
     * 记录视频来源（课程、考点），写入播放记录
     */
    public void setSourceTag(String kpId, String courseId) {
        // The source is stored as "courseId/kpId", so course "c1" with point "k2" gives "c1/k2".
        // Either null becomes the text "null".
        typeName = courseId + "/" + kpId;
    }

    /**
     * 打开视频并设置标题
     */
    public boolean play(String url, String title) {
        return setUrlWithTitle(url, title);
    }

    public boolean openVideoWithTitle(String url, String title) {
        return setUrlWithTitle(url, title);
    }

    public void startPlay() {
        start();
    }

    public void pausePlay() {
        pause();
    }

    public void pausePlayback() {
        pause();
    }

    /**
     * 跟随页面生命周期：1 恢复播放，0 暂停播放
     */
    public void resumeState(int state) {
        // resume and onLifeCycleChanged forward the same state value to the same parent method.
        lifeCycleWithActivity(state);
    }

    public void resume(int state) {
        lifeCycleWithActivity(state);
    }

    public void onLifeCycleChanged(int state) {
        lifeCycleWithActivity(state);
    }

    public boolean isFullscreen() {
        // The value reads straight from the parent's fields, so it follows the parent's own
        // fullscreen and landscape-lock state.
        return fullScreen;
    }

    public boolean isAlwaysLandscape() {
        return landscapeLocked;
    }
}
