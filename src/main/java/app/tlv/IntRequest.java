/*
 * Sends one integer as the command 340 body, written into a four-byte buffer that is the whole
 * payload.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class IntRequest extends PacketBase {
   public IntRequest() {
      this.command = 340;
   }

   public byte[] buildIntRequest(int value) {
      byte[] buffer = new byte[4];
      f_2.c(buffer, 0, value);
      this.finish(buffer, buffer.length);
      return this.toBytes();
   }
}
