package com.tencent.qalsdk.util;

import android.util.Log;

/**
 * Stand-in for Tencent QALSDK's QLog (an IM service SDK not served by any registry): passes debug
 * lines to android.util.Log.
 */
public class QLog {
    public static void d(String tag, int level, String msg) {
        Log.d(tag, msg);
    }
}
