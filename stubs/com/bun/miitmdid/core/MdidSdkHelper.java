package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (a device-identity SDK not served by any
 * registry): without the SDK no device is supported, so InitSdk reports that to the listener and
 * returns 1008612 (device not supported).
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isSDKLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 1008612;
    }
}
