package com.qq.taf.jce;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent TAF JCE's JceInputStream (a serialization library not served by any
 * registry): reads back, in the order they were written, the fields JceOutputStream wrote.
 */
public class JceInputStream {
    private final byte[] buf;
    private int pos;

    public JceInputStream(byte[] bs) {
        buf = bs;
    }

    /**
     * Reads the list at tag; o is a list whose first element shows the struct type. Returns null,
     * or throws if isRequire, when the next field is not that list.
     */
    public <T> Object read(T o, int tag, boolean isRequire) {
        if (!head(JceOutputStream.LIST, tag)) {
            if (isRequire) {
                throw new IllegalStateException("required field missing, tag " + tag);
            }
            return null;
        }
        int count = 0;
        for (int i = 0; i < 4; i++) {
            count = count << 8 | buf[pos++] & 0xff;
        }
        Class<?> type = ((List<?>) o).get(0).getClass();
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JceStruct element;
            try {
                element = (JceStruct) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (!head(JceOutputStream.STRUCT_BEGIN, 0)) {
                throw new IllegalStateException("struct begin expected at " + pos);
            }
            element.readFrom(this);
            if (!head(JceOutputStream.STRUCT_END, 0)) {
                throw new IllegalStateException("struct end expected at " + pos);
            }
            list.add(element);
        }
        return list;
    }

    /** Consumes the next head if it has this type and tag. */
    private boolean head(int type, int tag) {
        boolean found = pos + 1 < buf.length && buf[pos] == type && buf[pos + 1] == (byte) tag;
        if (found) {
            pos += 2;
        }
        return found;
    }
}
