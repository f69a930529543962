package app.msf;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * An entry of NetInfoStruct's list. It has no fields, so any two are equal.
 */
public final class NetInfo extends JceStruct {

    /**
     * Nothing is written or read, so the encoded entry carries no fields.
     */
    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }

    public boolean equals(Object o) {
        return o instanceof NetInfo;
    }

    /**
     * A constant hash stays consistent with equals, which treats all instances as equal.
     */
    public int hashCode() {
        return 0;
    }
}
