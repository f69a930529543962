/*
 * Turns connectivity broadcasts into one of three integer network types and hands each result to a
 * single listener. The static getNetworkType does the classification, so callers can also ask for
 * the current state without waiting for a broadcast. getFilter supplies the matching filter for
 * registration.
 */
package com.prisavan.vitamio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播：把当前网络类型（无网络、WiFi、移动网络）交给监听者
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * These values are what getNetworkType returns and what VitamioVideoView compares against to
     * split WiFi from mobile.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * 收到网络类型序号（TYPE_NONE / TYPE_WIFI / TYPE_MOBILE）
     */
    public interface IndexPageListener {
        void setCurrentIndex(int index);
    }

    private final IndexPageListener listener;

    public NetworkReceiver(IndexPageListener listener) {
        this.listener = listener;
    }

    public static IntentFilter getFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * 当前网络类型
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all count as TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected network other than WiFi is reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored even if the receiver is registered with a wider filter. A null
        // listener makes every broadcast a no-op.
        if (listener != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            listener.setCurrentIndex(getNetworkType(context));
        }
    }
}
