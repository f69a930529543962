package tencent.tls.tools;

/**
 * Stand-in for the TLS login SDK's byte helper f_2 (outside code no registry serves): puts and
 * gets big-endian values in a byte array.
 */
public class f_2 {
    public static void a(byte[] buf, int pos, int value) {
        buf[pos] = (byte) value;
    }

    public static void b(byte[] buf, int pos, int value) {
        buf[pos] = (byte) (value >>> 8);
        buf[pos + 1] = (byte) value;
    }

    /** Puts the low 32 bits of value. */
    public static void b(byte[] buf, int pos, long value) {
        c(buf, pos, (int) value);
    }

    public static void c(byte[] buf, int pos, int value) {
        b(buf, pos, value >>> 16);
        b(buf, pos + 2, value);
    }

    /** Gets an unsigned 16-bit value. */
    public static int b(byte[] buf, int pos) {
        return (buf[pos] & 0xff) << 8 | buf[pos + 1] & 0xff;
    }

    public static int c(byte[] buf, int pos) {
        return b(buf, pos) << 16 | b(buf, pos + 2);
    }
}
