/*
 * Checks a command 336 response and keeps the length of the value whose two-byte length field sits
 * at offset 5; the value bytes are not copied.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class BodyLengthResponse extends PacketBase {
   public int bodyLength = 0;

   public BodyLengthResponse() {
      this.command = 336;
   }

   @Override
   public boolean parse() {
      if(this.length < 7) {
         return false;
      } else {
         // Success needs the seven header bytes plus that many value bytes, and bodyLength is left
         // unchanged on failure.
         int valueLength = f_2.b(this.data, 5 + this.offset);
         if(this.length < 7 + valueLength) {
            return false;
         } else {
            this.bodyLength = valueLength;
            return true;
         }
      }
   }
}
