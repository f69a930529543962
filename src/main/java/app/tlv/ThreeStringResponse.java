/*
 * Checks a command 329 response made of a code at offset 0 followed by three length-prefixed
 * strings. parse only records the three lengths. The getters later cut the text out of data using
 * those lengths, so they rely on parse having returned true with data and offset unchanged; before
 * that, the lengths are 0 and the getters return empty strings.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class ThreeStringResponse extends PacketBase {
   public int nameLength = 0;
   public int descriptionLength = 0;
   public int tokenLength = 0;

   public ThreeStringResponse() {
      this.command = 329;
   }

   @Override
   public boolean parse() {
      if(this.length < 8) {
         return false;
      } else {
         // Each check counts the 8 bytes of code and length fields plus the strings so far; a
         // 3-byte name and 2-byte description need 13 bytes plus the token.
         int firstLength = f_2.b(this.data, 2 + this.offset);
         if(this.length < 4 + (2 + firstLength + 2)) {
            return false;
         } else {
            this.nameLength = firstLength;
            int secondLength = f_2.b(this.data, 2 + (2 + firstLength) + this.offset);
            if(this.length < 8 + firstLength + secondLength) {
               return false;
            } else {
               this.descriptionLength = secondLength;
               int thirdLength = f_2.b(this.data, 2 + (2 + firstLength) + (2 + secondLength) + this.offset);
               if(this.length < 8 + firstLength + secondLength + thirdLength) {
                  return false;
               } else {
                  this.tokenLength = thirdLength;
                  return true;
               }
            }
         }
      }
   }

   public int getCode() {
      // The code is read from data on each call and is not stored.
      return f_2.b(this.data, this.offset);
   }

   public String getName() {
      byte[] value = new byte[this.nameLength];
      System.arraycopy(this.data, 2 + 2 + this.offset, value, 0, this.nameLength);
      return new String(value);
   }

   public String getDescription() {
      byte[] value = new byte[this.descriptionLength];
      // With a 3-byte name, the description starts at offset 9.
      System.arraycopy(this.data, 2 + (2 + this.nameLength + 2) + this.offset, value, 0, this.descriptionLength);
      return new String(value);
   }

   public String getToken() {
      byte[] value = new byte[this.tokenLength];
      // With a 3-byte name and 2-byte description, the token starts at offset 13.
      System.arraycopy(this.data, 2 + (2 + this.nameLength + 2 + (this.descriptionLength + 2)) + this.offset, value, 0, this.tokenLength);
      return new String(value);
   }
}
