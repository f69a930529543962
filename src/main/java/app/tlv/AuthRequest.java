/*
 * Builds the body for command 292 from five byte arrays and a flag. Each array goes behind its own
 * two-byte length field, and null arrays become empty fields. The finished buffer is passed to
 * finish, and toBytes returns the result.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class AuthRequest extends PacketBase {
   int packetLength = 0;

   public AuthRequest() {
      this.command = 292;
   }

   /**
    * Layout is len1, first, len2, second, flag, len3, third, len4, fourth, len5, fifth, with each
    * number given two bytes. With array lengths 3, 2, 0, 4 and 1, the flag lands at offset 9, the
    * fourth length at 13 and the fifth length at 19, for 22 bytes in all.
    */
   public byte[] buildAuthRequest(byte[] first, byte[] second, int flag, byte[] third, byte[] fourth, byte[] fifth) {
      if(first == null) {
         first = new byte[0];
      }

      if(second == null) {
         second = new byte[0];
      }

      if(third == null) {
         third = new byte[0];
      }

      if(fourth == null) {
         fourth = new byte[0];
      }

      if(fifth == null) {
         fifth = new byte[0];
      }

      // Every copy below uses the count lengthOf returns, so that count must not exceed the
      // array's size or arraycopy throws.
      int firstLength = this.lengthOf(first, 16);
      int secondLength = this.lengthOf(second, 16);
      int thirdLength = this.lengthOf(third, 16);
      int fourthLength = this.lengthOf(fourth, 32);
      int fifthLength = this.lengthOf(fifth, 16);
      this.packetLength = 2 + firstLength + 2 + secondLength + 2 + 2 + thirdLength + 2 + fourthLength + 2 + fifthLength;
      byte[] buffer = new byte[this.packetLength];
      f_2.b(buffer, 0, firstLength);
      System.arraycopy(first, 0, buffer, 2, firstLength);
      int secondHeader = firstLength + 2;
      f_2.b(buffer, secondHeader, secondLength);
      int secondStart = secondHeader + 2;
      System.arraycopy(second, 0, buffer, secondStart, secondLength);
      int flagPosition = secondStart + secondLength;
      f_2.b(buffer, flagPosition, flag);
      f_2.b(buffer, flagPosition + 2, thirdLength);
      System.arraycopy(third, 0, buffer, flagPosition + 2 + 2, thirdLength);
      int fourthHeader = flagPosition + 2 + 2 + thirdLength;
      f_2.b(buffer, fourthHeader, fourthLength);
      System.arraycopy(fourth, 0, buffer, fourthHeader + 2, fourthLength);
      int fifthHeader = fourthHeader + 2 + fourthLength;
      f_2.b(buffer, fifthHeader, fifthLength);
      System.arraycopy(fifth, 0, buffer, fifthHeader + 2, fifthLength);
      this.finish(buffer, this.packetLength);
      return this.toBytes();
   }
}
