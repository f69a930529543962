/*
 * Parses a command 326 response whose first two bytes choose a layout. Mode 0 carries a code and
 * three length-prefixed strings, and mode 1 carries a wider code and one description. Any other
 * mode returns true after reading only the mode. Strings are decoded with the platform default
 * charset. Fields are filled in order, so a failure partway leaves the earlier fields set and the
 * later ones at their previous values.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class StringFieldsResponse extends PacketBase {
   public int nameLength = 0;
   public int descriptionLength = 0;
   public int tokenLength = 0;
   int mode = 0;
   public int code = 0;
   public String name = "";
   public String description = "";
   public String token = "";

   public StringFieldsResponse() {
      this.command = 326;
   }

   @Override
   public boolean parse() {
      if(this.length < 4) {
         return false;
      } else {
         this.mode = f_2.b(this.data, this.offset);
         if(this.mode == 0) {
            if(this.length < 6) {
               return false;
            }

            this.code = f_2.b(this.data, 2 + this.offset);
            this.nameLength = f_2.b(this.data, 4 + this.offset);
            // This asks for 12 plus nameLength bytes, which also covers the description length
            // field just after the name.
            if(this.length < 4 + (4 + this.nameLength + 4)) {
               return false;
            }

            byte[] nameBytes = new byte[this.nameLength];
            System.arraycopy(this.data, 6 + this.offset, nameBytes, 0, this.nameLength);
            this.name = new String(nameBytes);
            // With a 3-byte name and 5-byte description, the description length is at 9 and its
            // text at 11, and the token length is at 18 with the token at 20.
            this.descriptionLength = f_2.b(this.data, 6 + this.nameLength + this.offset);
            if(this.length < 4 + (4 + (4 + this.nameLength) + this.descriptionLength)) {
               return false;
            }

            byte[] descriptionBytes = new byte[this.descriptionLength];
            System.arraycopy(this.data, 8 + this.nameLength + this.offset, descriptionBytes, 0, this.descriptionLength);
            this.description = new String(descriptionBytes);
            this.tokenLength = f_2.b(this.data, 10 + this.nameLength + this.descriptionLength + this.offset);
            if(this.length < 4 + (4 + (4 + this.nameLength) + this.descriptionLength + this.tokenLength)) {
               return false;
            }

            byte[] tokenBytes = new byte[this.tokenLength];
            System.arraycopy(this.data, 12 + this.nameLength + this.descriptionLength + this.offset, tokenBytes, 0, this.tokenLength);
            this.token = new String(tokenBytes);
         } else if(this.mode == 1) {
            if(this.length < 2 + 4 + 2) {
               return false;
            }

            // In mode 1 the code spans offsets 2 to 5, the description length is at 6 and the text
            // starts at 8.
            this.code = f_2.c(this.data, 2 + this.offset);
            this.descriptionLength = f_2.b(this.data, 2 + 4 + this.offset);
            if(this.length < 2 + 4 + 2 + this.descriptionLength) {
               return false;
            }

            byte[] descriptionBytes = new byte[this.descriptionLength];
            System.arraycopy(this.data, 2 + 4 + 2 + this.offset, descriptionBytes, 0, this.descriptionLength);
            this.description = new String(descriptionBytes);
         }

         return true;
      }
   }
}
