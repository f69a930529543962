package app.tlv;

import tencent.tls.tools.f_2;

/**
 * A TLV packet: a 2-byte command, a 2-byte body length and the body. Builders write it through
 * finish() and toBytes(); parsers read the body from data, starting at offset, length bytes long.
 */
public class PacketBase {
   protected int command;
   protected byte[] data;
   /**
    * The body starts after the 4-byte header.
    */
   protected int offset = 4;
   protected int length = 0;

   /**
    * Null counts as 0, and longer arrays are clipped: 300 bytes with max 255 gives 255.
    */
   protected int lengthOf(byte[] bytes, int max) {
      return bytes == null ? 0 : Math.min(bytes.length, max);
   }

   protected void finish(byte[] body, int bodyLength) {
      // 4 header bytes plus the body, so bodyLength 10 gives 14 bytes. body must hold at least
      // bodyLength bytes or arraycopy throws.
      this.data = new byte[4 + bodyLength];
      f_2.b(this.data, 0, this.command);
      f_2.b(this.data, 2, bodyLength);
      System.arraycopy(body, 0, this.data, 4, bodyLength);
      this.length = bodyLength;
   }

   protected byte[] toBytes() {
      // Callers get a copy, so changing it leaves data untouched.
      return this.data.clone();
   }

   public boolean parse() {
      return true;
   }
}
