/*
 * Stores and reads string values in the private "config" SharedPreferences file. It encrypts with
 * CipherUtil on write and decrypts on read, using the same fixed password both ways. A null
 * context falls back to the application context.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;

import com.torberel.sc.avacar.MyApplication;

public class SecurePrefs {

    /**
     * SharedPreference中设置数据  加密存储
     */
    public static void putSecureString(Context context, String key, String value) {
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        String password = "YOUR_PREFS_ENCRYPTION_KEY";
        value = CipherUtil.encrypt(password, value);
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * SharedPreference中取数据  解密取出
     */
    public static String getSecureString(Context context, String key) {

        String password = "YOUR_PREFS_ENCRYPTION_KEY";
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        // A missing key is read as the empty string before decryption, and a null or blank
        // decrypted result is returned as "".
        String data = CipherUtil.decrypt(password, context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, ""));
        if (Utils2.isEmpty(data)) {
            data = "";
        }
        return data;
    }


}
