package com.qq.taf.jce;

/**
 * Stand-in for Tencent TAF JCE's JceStruct (a serialization library not served by any registry):
 * a struct that writes its tagged fields to a JceOutputStream and reads them back.
 */
public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
