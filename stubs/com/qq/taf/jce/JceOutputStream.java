package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

/**
 * Stand-in for Tencent TAF JCE's JceOutputStream (a serialization library not served by any
 * registry), in a layout of its own: each field is a type byte and a tag byte, then its value; a
 * list's value is a 4-byte count and its structs, each between a begin and an end head.
 */
public class JceOutputStream {
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Writes a list of JceStructs; null is written as an empty list. */
    public <T> void write(Collection<T> l, int tag) {
        head(LIST, tag);
        int count = l == null ? 0 : l.size();
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(count >>> shift);
        }
        if (l != null) {
            for (T element : l) {
                head(STRUCT_BEGIN, 0);
                ((JceStruct) element).writeTo(this);
                head(STRUCT_END, 0);
            }
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void head(int type, int tag) {
        out.write(type);
        out.write(tag);
    }
}
