/*
 * Stand-in for the Aliyun mobile push SDK (not served by the registries): the members the app
 * calls, working on this device alone. Registration answers through the callback with a device id
 * kept in the app's preferences; no network. A push is delivered to the app as a broadcast that
 * MessageReceiver turns into its callbacks.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** The Xiaomi vendor channel: there is no such channel here, so registering only records the ids. */
public final class MiPushRegister {

    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).edit()
                .putString("miAppId", appId).apply();
    }
}
