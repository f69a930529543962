/*
 * Holds a list of NetInfo entries and converts it to and from the JCE format under tag 1. writeTo
 * writes the list. readFrom reads it back, using a template list to tell the stream which element
 * type to decode. Equality compares only the lists through JceUtil, and display prints them under
 * the name netInfos.
 */
package app.msf;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class NetInfoStruct extends JceStruct implements Cloneable {

    /**
     * When true, a CloneNotSupportedException reaches assert(false), which takes effect only with
     * JVM assertions enabled.
     */
    private static boolean assertOnCloneFailure = true;
    public ArrayList<NetInfo> netInfos = null;

    static private ArrayList<NetInfo> defaultNetInfos;

    public NetInfoStruct() {
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;

        NetInfoStruct other = (NetInfoStruct) o;
        return (JceUtil.equals(this.netInfos, other.netInfos));
    }


    public void display(StringBuilder sb, int level) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, level);
        jceDisplayer.display(netInfos, "netInfos");

    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            if (assertOnCloneFailure) assert (false);
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(netInfos, 1);
    }

    public void readFrom(JceInputStream _is) {
        // The template is static, built on the first read and reused by every instance after that.
        if (defaultNetInfos == null) {
            defaultNetInfos = new ArrayList<>();
            NetInfo template = new NetInfo();
            defaultNetInfos.add(template);
        }
        // The true argument marks tag 1 as required when reading.
        netInfos = (ArrayList<NetInfo>) _is.read(defaultNetInfos, 1, true);
    }
}
