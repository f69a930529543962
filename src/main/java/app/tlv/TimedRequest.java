/*
 * Builds the command 327 body with a time at offset 0, then two length-prefixed arrays, with nulls
 * sent as empty.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class TimedRequest extends PacketBase {
   public TimedRequest() {
      this.command = 327;
   }

   public byte[] buildTimedRequest(long time, byte[] first, byte[] second) {
      if(first == null) {
         first = new byte[0];
      }

      if(second == null) {
         second = new byte[0];
      }

      int firstLength = this.lengthOf(first, 32);
      int secondLength = this.lengthOf(second, 32);
      byte[] buffer = new byte[firstLength + 4 + 2 + 2 + secondLength];
      // Only four bytes are reserved for the long time value. Arrays of 3 and 2 bytes put the
      // second length at offset 9 and make 13 bytes in all.
      f_2.b(buffer, 0, time);
      f_2.b(buffer, 4, firstLength);
      System.arraycopy(first, 0, buffer, 4 + 2, firstLength);
      int secondHeader = 4 + 2 + firstLength;
      f_2.b(buffer, secondHeader, secondLength);
      System.arraycopy(second, 0, buffer, secondHeader + 2, secondLength);
      this.finish(buffer, buffer.length);
      return this.toBytes();
   }
}
