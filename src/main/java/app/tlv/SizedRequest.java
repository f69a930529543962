/*
 * Builds the command 322 body with a type field fixed at 0 at offset 0, the payload length at 2
 * and the payload from 4.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class SizedRequest extends PacketBase {
   int type = 0;
   int packetLength = 0;

   public SizedRequest() {
      this.command = 322;
   }

   public byte[] buildSizedRequest(byte[] payload) {
      if(payload == null) {
         payload = new byte[0];
      }

      // The copy uses this count, so it must not exceed the payload's size or arraycopy throws.
      int payloadLength = this.lengthOf(payload, 32);
      this.packetLength = (2 + 2) + payloadLength;
      byte[] buffer = new byte[this.packetLength];
      f_2.b(buffer, 0, this.type);
      f_2.b(buffer, 2, payloadLength);
      System.arraycopy(payload, 0, buffer, 4, payloadLength);
      this.finish(buffer, buffer.length);
      return this.toBytes();
   }
}
