package com.tencent.qalsdk.sdk;

import android.util.Log;

/**
 * Stand-in for Tencent QALSDK's c_2 (an IM service SDK not served by any registry): the single
 * core instance; h(), which tells the IM service the app went to the background, only logs it,
 * since there is no service.
 */
public class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void h() {
        Log.d("c_2", "app in background");
    }
}
