/*
 * Reads a command 312 response made of a counted list of 10-byte entries and keeps the values of
 * two entry types: 266 into firstValue and 323 into secondValue.
 */
package app.tlv;

import tencent.tls.tools.f_2;

public class ItemListResponse extends PacketBase {
   public int firstValue = 0;
   public int secondValue = 0;
   private int entryCount = 0;

   public ItemListResponse() {
      this.command = 312;
   }

   @Override
   public boolean parse() {
      boolean parsed;
      if(this.length < 4) {
         parsed = false;
      } else {
         this.entryCount = f_2.c(this.data, this.offset);
         // each entry takes 10 bytes: a 2-byte type followed by its value
         if(this.length >= 4 + (long) this.entryCount * 10) {
            int index = 0;

            while(true) {
               if(index >= this.entryCount) {
                  parsed = true;
                  break;
               }

               int entryOffset = this.offset + 4 + index * 10;
               int entryType = f_2.b(this.data, entryOffset);
               // Other types are skipped. If a type repeats, the last entry wins, and a type that
               // never appears leaves its field at its earlier value. Each value is read starting
               // two bytes after its type.
               if(entryType != 266) {
                  if(entryType == 323) {
                     this.secondValue = f_2.c(this.data, entryOffset + 2);
                  }
               } else {
                  this.firstValue = f_2.c(this.data, entryOffset + 2);
               }

               ++index;
            }
         } else {
            parsed = false;
         }
      }

      return parsed;
   }
}
