/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using the key and IV held in the
 * fields, and returns the ciphertext as one line of Base64 text.
 */
package com.torberel.sc.avacar.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private String algorithm = "AES";
    private String transformation = "AES/CBC/PKCS5Padding";
    private String key = "AES_KEY_16_BYTES";
    private String iv = "0392039203920300";

    /**
     * The key and IV bytes come from String.getBytes() in the platform default charset, while the
     * input is encoded as UTF-8. NO_WRAP keeps line breaks out of the Base64 result.
     */
    public String encrypt(String src) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        byte[] encrypted = cipher.doFinal(src.getBytes("utf-8"));
        String base64 = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return base64;
    }
}
