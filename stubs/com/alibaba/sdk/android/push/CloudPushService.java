/*
 * Stand-in for the Aliyun mobile push SDK (not served by the registries): the members the app
 * calls, working on this device alone. Registration answers through the callback with a device id
 * kept in the app's preferences; no network. A push is delivered to the app as a broadcast that
 * MessageReceiver turns into its callbacks.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, String appKey, String appSecret, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}
