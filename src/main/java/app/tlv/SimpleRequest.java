/*
 * Sends the given bytes unchanged as the command 325 body, with null sent as an empty body.
 */
package app.tlv;

public class SimpleRequest extends PacketBase {
   public SimpleRequest() {
      this.command = 325;
   }

   public byte[] buildSimpleRequest(byte[] payload) {
      if(payload == null) {
         payload = new byte[0];
      }

      this.finish(payload, payload.length);
      return this.toBytes();
   }
}
