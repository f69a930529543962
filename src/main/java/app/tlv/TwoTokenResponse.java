/*
 * Accepts a command 304 response of at least 14 bytes and returns two four-byte values from
 * offsets 2 and 6 as new arrays.
 */
package app.tlv;

public class TwoTokenResponse extends PacketBase {
   public TwoTokenResponse() {
      this.command = 304;
   }

   @Override
   public boolean parse() {
      boolean result;
      // Only the size is checked here, so the getters should be called only after this returns
      // true.
      if(this.length < 4 + 10) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public byte[] getFirstValue() {
      byte[] value = new byte[4];
      System.arraycopy(this.data, 2 + this.offset, value, 0, value.length);
      return value;
   }

   public byte[] getSecondValue() {
      byte[] value = new byte[4];
      System.arraycopy(this.data, 2 + (4 + this.offset), value, 0, value.length);
      return value;
   }
}
