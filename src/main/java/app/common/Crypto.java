/*
 * Turns a password into Base64 AES ciphertext for login, deriving the cipher key from a given key
 * string.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录密码加密：AES（密钥为 key 的 MD5），结果 Base64
 */
public class Crypto {

    public static String encrypt(String plain, String key) throws Exception {
        // An MD5 digest is always 16 bytes, so the cipher uses a 128-bit key whatever the key
        // string's length.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // NO_WRAP keeps the Base64 result on one line with no line breaks.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
