package com.qq.taf.jce;

import java.util.Objects;

/**
 * Stand-in for Tencent TAF JCE's JceUtil (a serialization library not served by any registry):
 * null-safe equality.
 */
public final class JceUtil {
    public static boolean equals(Object l, Object r) {
        return Objects.equals(l, r);
    }
}
