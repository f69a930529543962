/*
 * Builds the command 321 body from a type field fixed at 1, a length-prefixed key, a value and a
 * length-prefixed payload, with nulls sent as empty.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class KeyedRequest extends PacketBase {
   int type = 1;

   public KeyedRequest() {
      this.command = 321;
   }

   public byte[] buildKeyedRequest(byte[] key, int value, byte[] payload) {
      if(key == null) {
         key = new byte[0];
      }

      if(payload == null) {
         payload = new byte[0];
      }

      // Raw array lengths are used here, not lengthOf. A 5-byte key and 3-byte payload give 16
      // bytes, with value at 9, the payload length at 11 and the payload from 13.
      int totalLength = 4 + key.length + 2 + 2 + payload.length;
      byte[] buffer = new byte[totalLength];
      f_2.b(buffer, 0, this.type);
      f_2.b(buffer, 2, key.length);
      System.arraycopy(key, 0, buffer, 2 + 2, key.length);
      int valuePosition = 2 + 2 + key.length;
      f_2.b(buffer, valuePosition, value);
      int payloadHeader = valuePosition + 2;
      f_2.b(buffer, payloadHeader, payload.length);
      System.arraycopy(payload, 0, buffer, payloadHeader + 2, payload.length);
      this.finish(buffer, totalLength);
      return this.toBytes();
   }
}
