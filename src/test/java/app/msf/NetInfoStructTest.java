/*
 * Round-trips a NetInfoStruct with two default NetInfo entries through JceOutputStream and
 * JceInputStream, and expects the struct read back to equal the one written.
 */
package app.msf;

import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NetInfoStructTest {
    @Test
    public void writtenAndReadBackIsEqual() {
        NetInfoStruct written = new NetInfoStruct();
        // The list is copied into a new ArrayList so the field holds a resizable list, not a
        // fixed-size Arrays.asList view.
        written.netInfos = new ArrayList<>(Arrays.asList(new NetInfo(), new NetInfo()));
        JceOutputStream out = new JceOutputStream();
        written.writeTo(out);
        NetInfoStruct read = new NetInfoStruct();
        read.readFrom(new JceInputStream(out.toByteArray()));
        assertEquals(written, read);
    }
}
