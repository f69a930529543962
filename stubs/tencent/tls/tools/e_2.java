package tencent.tls.tools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the TLS login SDK's cipher e_2 (outside code no registry serves): encrypts with
 * AES-GCM under the SHA-256 of the key bytes and returns a random 12-byte IV followed by the
 * cipher text and its 16-byte tag. It does not interoperate with the original cipher.
 */
public class e_2 {
    public static byte[] a(byte[] in, int off, int len, byte[] key) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES"),
                    new GCMParameterSpec(128, iv));
            byte[] out = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(len));
            cipher.doFinal(in, off, len, out, iv.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
