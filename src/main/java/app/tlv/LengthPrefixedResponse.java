/*
 * Checks a command 294 response whose two-byte length at offset 2 must be followed by that many
 * bytes; only the length is stored.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class LengthPrefixedResponse extends PacketBase {
   int bodyLength = 0;

   public LengthPrefixedResponse() {
      this.command = 294;
   }

   @Override
   public boolean parse() {
      boolean result;
      if(this.length < 2) {
         result = false;
      } else if(this.length < 4) {
         result = false;
      } else {
         this.bodyLength = f_2.b(this.data, 2 + this.offset);
         // A declared length of 10 needs at least 14 bytes.
         if(2 + (2 + this.bodyLength) <= this.length) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }
}
