/*
 * Static helpers over one private SharedPreferences file named "config": one stores a boolean, one
 * serializes a Map to a JSON string under a key, and one reads such a JSON object back as a
 * HashMap with String keys. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package com.example.updatalibrary.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SpUtils {

    private static String prefsName = "config";

    /**
     * 保存布尔值
     */
    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Map序列化到本地
     *
     * @param context
     * @param key
     * @param map     保存的Map数据
     * @return true：保存成功 false：保存失败
     */
    public static <K, V> boolean putMap(Context context, String key, Map<K, V> map) {
        // status turns true only once the JSON string is placed in the editor. apply runs even if
        // toJson throws, in which case nothing new is stored.
        boolean status = false;
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(map);
            editor.putString(key, jsonStr);
            status = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
        return status;
    }

    /**
     * 获取裸Map数据
     *
     * @param context
     * @param key
     * @return
     */
    public static <V> HashMap<String, V> getMap(Context context, String key, Class<V> clazz) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // When the key is absent or the stored text is not a JSON object, the exception is caught.
        // The returned map is then empty, or holds only the entries converted before a failing
        // value.
        String jsonStr = sp.getString(key, "");
        HashMap<String, V> map = new HashMap<String, V>();
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement objects = parser.parse(jsonStr);
            JsonObject json = objects.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                // Each value is converted on its own to clazz, so {"1.2.0":true} read with
                // Boolean.class gives key "1.2.0" mapped to Boolean.TRUE.
                map.put(entry.getKey(), gson.fromJson(value, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
