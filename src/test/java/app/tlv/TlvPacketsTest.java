/*
 * Byte-level tests for the request builders and response parsers in app.tlv, with the expected
 * bytes written as spaced hex. Every packet starts with a two-byte tag and a two-byte big-endian
 * body length. The builder tests compare exact layouts. The parser tests feed whole packets
 * through the parse helper, then check the fields on success and expect false when the body is cut
 * short.
 */
package app.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class TlvPacketsTest {
   private static byte[] hex(String s) {
      return HexFormat.of().parseHex(s.replace(" ", ""));
   }

   private static void assertHex(String expected, byte[] actual) {
      // HexFormat.of() formats in lowercase, so expected strings must use lowercase hex digits.
      assertEquals(expected.replace(" ", ""), HexFormat.of().formatHex(actual));
   }

   /** Loads a whole packet, header included, the way a parser reads it. */
   private static boolean parse(PacketBase packet, String bytes) {
      // Offset 4 skips the tag and length fields, and length is set to the bytes that remain, so
      // the parser sees only the body.
      packet.data = hex(bytes);
      packet.offset = 4;
      packet.length = packet.data.length - 4;
      return packet.parse();
   }

   @Test
   public void buildersWriteTheirLayouts() {
      byte[] a = {'a'}, b = {'b'}, c = {'c'};
      // The body is the int in big-endian order, and its length field reads 4.
      assertHex("0154 0004 01020304", new IntRequest().buildIntRequest(0x01020304));
      assertHex("0145 0002 0908", new SimpleRequest().buildSimpleRequest(new byte[] {9, 8}));
      // 0x100000005L is written as 00000005, because only its low 32 bits are kept. Then come "ab"
      // and "c", each with a two-byte length prefix. The body is 4+2+2+2+1 = 11 bytes, which is
      // 0x0b.
      assertHex("0147 000b 00000005 0002 6162 0001 63",
            new TimedRequest().buildTimedRequest(0x100000005L, "ab".getBytes(), c));
      assertHex("0141 000b 0001 0001 6b 0007 0002 7070",
            new KeyedRequest().buildKeyedRequest("k".getBytes(), 7, "pp".getBytes()));
      // The final null argument is written as an empty field with length 0000.
      assertHex("0128 0011 0000 01 02 03 0a0b0c0d 0001 61 0001 62 0000",
            new HeaderedRequest().buildHeaderedRequest(1, 2, 3, 0x0a0b0c0d, a, b, null));
      assertHex("0124 000f 0001 61 0000 0005 0001 62 0000 0001 63",
            new AuthRequest().buildAuthRequest(a, null, 5, b, null, c));
   }

   @Test
   public void sizedRequestCutsItsPayloadTo32Bytes() {
      byte[] payload = new byte[33];
      Arrays.fill(payload, (byte) 0x41);
      // 33 bytes of 0x41 are cut to 32, which is 0x20. The body is 2+2+32 = 36 bytes, which is
      // 0x24.
      assertHex("0142 0024 0000 0020" + "41".repeat(32), new SizedRequest().buildSizedRequest(payload));
   }

   @Test
   public void encryptedBundleEncryptsTheCountAndTheNonEmptyParts() throws Exception {
      byte[] key = "key".getBytes();
      EncryptedBundle bundle = new EncryptedBundle();
      // The null part and the empty part are left out, so only A and B are encrypted, after a
      // count of 2.
      byte[] out = bundle.buildEncryptedBundle("A".getBytes(), null, "B".getBytes(), new byte[0], key);
      assertHex("0144", Arrays.copyOf(out, 2));
      assertEquals(bundle.encryptedLength, out.length - 4);
      // The length field must equal the bytes after the four-byte header.
      assertEquals(bundle.encryptedLength, (out[2] & 0xff) << 8 | out[3] & 0xff);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // The AES key is the SHA-256 digest of the key bytes. The 12-byte GCM nonce starts right
      // after the header, and the ciphertext with its 128-bit tag starts at 4 + 12 = 16.
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"),
            new GCMParameterSpec(128, out, 4, 12));
      assertHex("0002 4142", cipher.doFinal(out, 16, out.length - 16));
   }

   @Test
   public void stringFieldsResponseReadsBothModes() {
      StringFieldsResponse named = new StringFieldsResponse();
      // A leading 0000 selects the named mode: a two-byte code, then name, then description, then
      // a two-byte value that is read past, then token. A leading 0001 selects a four-byte code
      // followed by a single string that goes into description.
      assertTrue(parse(named, "0146 0010 0000 0007 0002 6e6d 0001 64 0009 0001 74"));
      assertEquals(7, named.code);
      assertEquals(Arrays.asList("nm", "d", "t"), Arrays.asList(named.name, named.description, named.token));
      StringFieldsResponse coded = new StringFieldsResponse();
      assertTrue(parse(coded, "0146 000b 0001 00000005 0003 616263"));
      assertEquals(5, coded.code);
      assertEquals("abc", coded.description);
      // The string declares 3 bytes but only "ab" follows, so the parse must fail.
      assertFalse(parse(new StringFieldsResponse(), "0146 000a 0001 00000005 0003 6162"));
      // The token declares one byte but none follows, so the parse must fail.
      assertFalse(parse(new StringFieldsResponse(), "0146 000f 0000 0007 0002 6e6d 0001 64 0009 0001"));
   }

   @Test
   public void threeStringResponseReadsItsFields() {
      ThreeStringResponse response = new ThreeStringResponse();
      // A two-byte code, then three strings with length prefixes. The body is 2+2+2+2+1+2+1 = 12
      // bytes, which is 0x0c.
      assertTrue(parse(response, "0149 000c 0003 0002 6e6d 0001 64 0001 74"));
      assertEquals(3, response.getCode());
      assertEquals(Arrays.asList("nm", "d", "t"),
            Arrays.asList(response.getName(), response.getDescription(), response.getToken()));
      assertFalse(parse(new ThreeStringResponse(), "0149 000b 0003 0002 6e6d 0001 64 0001"));
   }

   @Test
   public void itemListResponseReadsTheKnownTypes() {
      ItemListResponse response = new ItemListResponse();
      // A count of 2, then items that each hold a two-byte type, a four-byte value and four zero
      // bytes. Type 010a fills firstValue with 9 and type 0143 fills secondValue with 8. The body
      // is 24 bytes, which is 0x18.
      assertTrue(parse(response, "0138 0018 00000002 010a 00000009 00000000 0143 00000008 00000000"));
      assertEquals(9, response.firstValue);
      assertEquals(8, response.secondValue);
      // The count says two items but only one is present, so the parse must fail.
      assertFalse(parse(new ItemListResponse(), "0138 000e 00000002 010a 00000009 00000000"));
   }

   @Test
   public void twoTokenResponseReadsBothValues() {
      TwoTokenResponse response = new TwoTokenResponse();
      // A two-byte field, two four-byte values and four trailing bytes make a body of 14 bytes,
      // which is 0x0e.
      assertTrue(parse(response, "0130 000e 0000 01020304 05060708 00000000"));
      assertArrayEquals(hex("01020304"), response.getFirstValue());
      assertArrayEquals(hex("05060708"), response.getSecondValue());
      // Only three trailing bytes are present instead of four, so the parse must fail.
      assertFalse(parse(new TwoTokenResponse(), "0130 000d 0000 01020304 05060708 000000"));
   }

   @Test
   public void lengthPrefixedResponsesCheckTheirLengths() {
      LengthPrefixedResponse prefixed = new LengthPrefixedResponse();
      // bodyLength is taken from the two-byte length after the leading 0000, and the 2 declared
      // bytes are present.
      assertTrue(parse(prefixed, "0126 0006 0000 0002 6162"));
      assertEquals(2, prefixed.bodyLength);
      // The length declares 2 bytes but only one follows, so the parse must fail.
      assertFalse(parse(new LengthPrefixedResponse(), "0126 0005 0000 0002 61"));
      BodyLengthResponse body = new BodyLengthResponse();
      // Four bytes, one byte, a two-byte length of 3 and three body bytes make 4+1+2+3 = 10, which
      // is 0x0a.
      assertTrue(parse(body, "0150 000a 00000001 02 0003 010203"));
      assertEquals(3, body.bodyLength);
      assertFalse(parse(new BodyLengthResponse(), "0150 0009 00000001 02 0003 0102"));
   }
}
