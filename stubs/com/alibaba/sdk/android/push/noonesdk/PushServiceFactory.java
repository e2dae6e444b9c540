/*
 * Stand-in for the Aliyun mobile push SDK (not served by the registries): the members the app
 * calls, working on this device alone. Registration answers through the callback with a device id
 * kept in the app's preferences; no network. A push is delivered to the app as a broadcast that
 * MessageReceiver turns into its callbacks.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {

    private static final String PREFS = "push_stand_in";
    private static LocalPushService service;

    private PushServiceFactory() {
    }

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService(context.getApplicationContext());
        }
    }

    /** Null until init. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }

    private static final class LocalPushService implements CloudPushService {
        private final SharedPreferences prefs;

        LocalPushService(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public void register(Context context, String appKey, String appSecret, CommonCallback callback) {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
                if (callback != null) {
                    callback.onFailed("1001", "appKey or appSecret empty");
                }
                return;
            }
            if (TextUtils.isEmpty(prefs.getString("deviceId", null))) {
                prefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            if (callback != null) {
                callback.onSuccess("success");
            }
        }

        @Override
        public String getDeviceId() {
            return prefs.getString("deviceId", "");
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (TextUtils.isEmpty(getDeviceId())) {
                if (callback != null) {
                    callback.onFailed("1002", "not registered");
                }
                return;
            }
            prefs.edit().putString("account", account).apply();
            if (callback != null) {
                callback.onSuccess(account);
            }
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            setChannel(true, callback);
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            setChannel(false, callback);
        }

        private void setChannel(boolean on, CommonCallback callback) {
            // The channel switch only sets a local channelOn flag and answers at once; the real
            // SDK sends the switch to the push server and reports back asynchronously.
            prefs.edit().putBoolean("channelOn", on).apply();
            if (callback != null) {
                callback.onSuccess(on ? "on" : "off");
            }
        }
    }
}
