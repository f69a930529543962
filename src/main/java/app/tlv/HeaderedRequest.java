/*
 * Builds the command 296 body from a fixed 11-byte header followed by three length-prefixed
 * arrays, with null arrays sent as empty.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class HeaderedRequest extends PacketBase {
   int packetLength = 0;

   public HeaderedRequest() {
      this.command = 296;
   }

   /**
    * The three byte arguments sit at offsets 2, 3 and 4, and value fills offsets 5 to 8. first's
    * length is at 9 and its bytes start at 11. With arrays of 4, 2 and 0 bytes, second's length
    * lands at 15, third's at 19, and the buffer is 21 bytes.
    */
   public byte[] buildHeaderedRequest(int firstByte, int secondByte, int thirdByte, int value, byte[] first, byte[] second, byte[] third) {
      if(first == null) {
         first = new byte[0];
      }

      if(second == null) {
         second = new byte[0];
      }

      if(third == null) {
         third = new byte[0];
      }

      // The copies below use these counts, so each must not exceed its array's size or arraycopy
      // throws.
      int firstLength = this.lengthOf(first, 32);
      int secondLength = this.lengthOf(second, 16);
      int thirdLength = this.lengthOf(third, 16);
      // 11-byte header: 2-byte zero, three single bytes, a 4-byte value and the first length
      this.packetLength = 11 + firstLength + 2 + secondLength + 2 + thirdLength;
      byte[] buffer = new byte[this.packetLength];
      f_2.b(buffer, 0, 0);
      f_2.a(buffer, 2, firstByte);
      f_2.a(buffer, 3, secondByte);
      f_2.a(buffer, 4, thirdByte);
      f_2.c(buffer, 5, value);
      int firstStart = 9 + 2;
      f_2.b(buffer, 9, firstLength);
      System.arraycopy(first, 0, buffer, firstStart, firstLength);
      int secondHeader = firstStart + firstLength;
      f_2.b(buffer, secondHeader, secondLength);
      int secondStart = secondHeader + 2;
      System.arraycopy(second, 0, buffer, secondStart, secondLength);
      int thirdHeader = secondStart + secondLength;
      f_2.b(buffer, thirdHeader, thirdLength);
      System.arraycopy(third, 0, buffer, thirdHeader + 2, thirdLength);
      this.finish(buffer, this.packetLength);
      return this.toBytes();
   }
}
