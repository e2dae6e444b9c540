/*
 * Checks that SessionStore writes the refresh token into the "config" preferences under
 * "refreshtoken" in a form other than the plain text, yet reads it back unchanged, and that
 * SecurePrefs gives an empty string, even with a null first argument, for a key never stored.
 */
package com.torberel.sc.avacar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.torberel.sc.avacar.AppTestRunner;
import com.torberel.sc.avacar.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SharedLayerTest {

    @Test
    public void sessionValuesAreStoredEncryptedAndReadBack() {
        SessionStore.setRefreshToken("refresh-token-1");

        String stored = MyApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("refreshtoken", null);
        assertNotEquals("refresh-token-1", stored);
        assertEquals("refresh-token-1", SessionStore.getRefreshToken());
        assertEquals("", SecurePrefs.getSecureString(null, "never-stored"));
    }

}
