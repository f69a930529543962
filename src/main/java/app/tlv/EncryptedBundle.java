/*
 * Packs up to four byte arrays behind a count of how many were present. The packed bytes and the
 * key then go through e_2.a, and that result is sent as the body for command 324, with its size
 * kept in encryptedLength.
 */
package app.tlv;

import tencent.tls.tools.e_2;
import tencent.tls.tools.f_2;

public class EncryptedBundle extends PacketBase {
   public int encryptedLength = 0;

   public EncryptedBundle() {
      this.command = 324;
   }

   /**
    * Null and empty arrays are both skipped and leave no gap, so the receiver sees only the count
    * and the joined bytes. For example, a 3-byte first, null second and 5-byte third give count 2
    * and a 10-byte plain buffer, with third starting at offset 5.
    */
   public byte[] buildEncryptedBundle(byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] key) {
      int count = 0;
      int totalLength = 0;
      if(first != null && first.length > 0) {
         count = 1;
         totalLength = first.length;
      }

      if(second != null && second.length > 0) {
         totalLength += second.length;
         ++count;
      }

      if(third != null && third.length > 0) {
         totalLength += third.length;
         ++count;
      }

      if(fourth != null && fourth.length > 0) {
         totalLength += fourth.length;
         ++count;
      }

      int bufferLength = 2 + totalLength;
      byte[] plain = new byte[bufferLength];
      // 2-byte count of non-empty parts, then the parts back to back
      f_2.b(plain, 0, count);
      int position = 2;
      if(first != null && first.length > 0) {
         System.arraycopy(first, 0, plain, 2, first.length);
         position = 2 + first.length;
      }

      if(second != null && second.length > 0) {
         System.arraycopy(second, 0, plain, position, second.length);
         position += second.length;
      }

      if(third != null && third.length > 0) {
         System.arraycopy(third, 0, plain, position, third.length);
         position += third.length;
      }

      if(fourth != null && fourth.length > 0) {
         System.arraycopy(fourth, 0, plain, position, fourth.length);
      }

      byte[] encrypted = e_2.a(plain, 0, plain.length, key);
      // encryptedLength stays 0 until a build has run, and each build overwrites it.
      this.encryptedLength = encrypted.length;
      this.finish(encrypted, encrypted.length);
      return this.toBytes();
   }
}
