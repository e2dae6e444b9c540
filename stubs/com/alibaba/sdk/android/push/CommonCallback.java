/*
 * Stand-in for the Aliyun mobile push SDK (not served by the registries): the members the app
 * calls, working on this device alone. Registration answers through the callback with a device id
 * kept in the app's preferences; no network. A push is delivered to the app as a broadcast that
 * MessageReceiver turns into its callbacks.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
