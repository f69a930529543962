package com.tencent.qalsdk.sdk;

/**
 * Stand-in for Tencent QALSDK's v_2 (an IM service SDK not served by any registry): the single
 * instance and its flag b, which is true once the SDK is ready; nothing sets it here.
 */
public class v_2 {
    private static final v_2 instance = new v_2();
    public boolean b;

    public static v_2 a() {
        return instance;
    }
}
