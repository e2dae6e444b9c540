/*
 * Encrypts and decrypts short strings with one password: both directions derive the same 128-bit
 * key from it, and a fresh random IV on each call makes equal inputs encrypt differently. decrypt
 * reads the layout that encrypt writes, taking the first 16 bytes as the IV. Failures in encrypt
 * surface as IllegalStateException, while decrypt turns them into null.
 */
package com.torberel.sc.avacar.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a password (SHA-256). The stored text is Base64 of a random IV
 * followed by the cipher text.
 */
public class CipherUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /** Null stays null. */
    public static String encrypt(String password, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(password), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte text becomes 16 bytes, so
            // with the IV the result is 32 bytes, or 44 Base64 characters. An empty text still
            // yields one block.
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null for an empty value or one that this password did not encrypt. */
    public static String decrypt(String password, String cipherB64) {
        if (cipherB64 == null || cipherB64.isEmpty()) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherB64, Base64.NO_WRAP);
            // A value of 16 bytes or fewer holds no cipher block after the IV.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are used, giving an AES-128 key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
