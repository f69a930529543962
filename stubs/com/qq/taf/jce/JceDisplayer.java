package com.qq.taf.jce;

import java.util.Collection;

/**
 * Stand-in for Tencent TAF JCE's JceDisplayer (a serialization library not served by any
 * registry): appends a field's name and value to a StringBuilder, one tab per level.
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public <T> JceDisplayer display(Collection<T> c, String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        sb.append(fieldName).append(": ").append(c).append('\n');
        return this;
    }
}
