package com.torberel.sc.avacar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.torberel.sc.avacar.AppTestRunner;

/** The trip upload is sent encrypted by AesEncryptor; the backend decrypts it with the shared key and IV. */
@RunWith(AppTestRunner.class)
public class AesEncryptorTest {

    @Test
    public void encryptedUploadDecryptsWithTheSharedKeyAndIv() throws Exception {
        String json = "[{\"id\":\"trip-1\",\"points\":[{\"lat\":31.2,\"lng\":121.5}]}]";

        String sent = new AesEncryptor().encrypt(json);

        assertNotEquals(json, sent);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("0392039203920300".getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(sent, Base64.NO_WRAP));
        assertEquals(json, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void clicksWithinTheWindowOfTheLastAcceptedOneAreRapid() throws Exception {
        Thread.sleep(2);
        assertFalse(RapidClickGuard.isRapidClickWithin(1));
        Thread.sleep(300);
        assertTrue(RapidClickGuard.isRapidClickWithin(60_000));
        // the rapid click did not restart the window: it is still measured from the accepted one
        Thread.sleep(300);
        assertFalse(RapidClickGuard.isRapidClickWithin(500));
    }
}
